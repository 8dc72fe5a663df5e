// Starts the app the way Android does, with Robolectric as its host (a stand-in for a device): the
// web-server stand-in runs on 127.0.0.1, the launcher activity is taken from the app's manifest and
// started, and what the sign-in screen shows is printed. Run: mvn -q test -Dtest=AppStart
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import util.UpdateFeed;

@RunWith(RobolectricTestRunner.class)
public final class AppStart {
	@Test
	public void start() throws Exception {
		try (WebServer server = WebServer.start()) {
			UpdateFeed.updateFeedUrl = server.base() + "/app/version.json";
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() runs create, start, postCreate, resume and visible at once on this thread,
			// not as a device's system drives them.
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			// The sign-in screen's content is its web view.
			ViewGroup content = activity.findViewById(android.R.id.content);
			ShadowWebView shown = shadowOf((WebView) content.getChildAt(0));
			String page = shown.getLastLoadedUrl();
			System.out.println("Web server stand-in: " + server.base() + " (customer alice / admin root, password secret)");
			System.out.println("Started: " + launcher.getName());
			System.out.println("Page: " + page);
			System.out.println("Page bridge SammApp: " + shown.getJavascriptInterface("SammApp").getClass().getName());
			// ShadowWebView renders nothing, so the loaded asset is read and stripped of tags
			// here.
			try (InputStream in = activity.getAssets().open(page.substring("file:///android_asset/".length()))) {
				String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				String body = html.substring(html.indexOf("<body>"), html.indexOf("<script>"));
				System.out.println("The page shows: " + body.replaceAll("<option[^>]*>", "[").replaceAll("</option>", "]")
						.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
			}
		}
	}

}
