/*
 * Drives MainActivity under Robolectric with a stored sign-in and checks its behavior end to end.
 * It covers the start page chosen by role or intent, WebView and window set-up, state restore,
 * link routing, downloads, the file chooser, pull to refresh, load errors, back handling and
 * notification set-up. Every test stores the sign-in through start or Fixtures.signedIn before
 * building the activity, because the screen reads it while starting. The WebView shadow's clients
 * are invoked directly with hand-built requests and errors.
 */
package com.ralredex.samm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.session.DownloadHandler;
import app.session.FileChooserResultHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Every URL the tests load builds on this base, and the same-origin checks compare against it.
	 */
	private static final String SERVER = "https://shop.example.com";

	/**
	 * Stores a sign-in for alice with the given role, then runs the activity through create, start
	 * and resume with the given intent.
	 */
	private static MainActivity start(String role, Intent intent) {
		Fixtures.signedIn(SERVER, role, "alice", "secret");
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void startPageByRoleOrIntentWithTheScreenSetUp() {
		MainActivity main = start("customer", new Intent());
		// A customer starts on the server's /info page, an admin starts on /admin/, and a url
		// extra overrides both.
		assertEquals(SERVER + "/info", shadowOf(main.webView).getLastLoadedUrl());
		assertEquals(SERVER + "/admin/", shadowOf(start("admin", new Intent()).webView).getLastLoadedUrl());
		MainActivity linked = start("admin", new Intent().putExtra("url", SERVER + "/admin/orders"));
		assertEquals(SERVER + "/admin/orders", shadowOf(linked.webView).getLastLoadedUrl());

		// The set-up accepts cookies, adds the app's own suffix to the user agent and takes the
		// background from a color resource.
		assertTrue(CookieManager.getInstance().acceptCookie());
		assertTrue(main.webView.getSettings().getUserAgentString().endsWith(" SAMMApp/1.1.4 (Android)"));
		assertEquals(main.getColor(2131034145), shadowOf(main.webView).getBackgroundColor());
		WindowInsetsControllerCompat bars = new WindowInsetsControllerCompat(main.getWindow(), main.getWindow().getDecorView());
		// Light status and navigation bars mean dark icons drawn over a light background.
		assertTrue(bars.isAppearanceLightStatusBars());
		assertTrue(bars.isAppearanceLightNavigationBars());
		View root = main.findViewById(2131296594);
		// Insets of 1, 24, 3, 48 on the system bars become the root view's padding: top 24 and
		// bottom 48.
		WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
				.setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 24, 3, 48)).build();
		ViewCompat.dispatchApplyWindowInsets(root, insets);
		assertEquals(24, root.getPaddingTop());
		assertEquals(48, root.getPaddingBottom());
	}

	@Test
	public void savedWebStateIsRestoredOnRecreation() {
		Fixtures.signedIn(SERVER, "customer", "alice", "secret");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		// An activity started from the saved bundle must not load a URL itself; its WebView is
		// expected to come back from the saved state.
		MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
		assertNull(shadowOf(restored.webView).getLastLoadedUrl());
	}

	@Test
	public void foreignLinksGoToAnotherAppAndSameOriginLinksLoad() {
		MainActivity main = start("customer", new Intent());
		WebView web = main.webView;
		// A different host is handed to another app: the override returns true and an ACTION_VIEW
		// intent for that URL is started.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Fixtures.request("https://other.example.com/x", true)));
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://other.example.com/x", view.getDataString());
		// The same host on port 8443 is a different origin, so it is also kept out of the WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Fixtures.request(SERVER + ":8443/x", true)));
		// With the same scheme, host and port, false lets the WebView load the page in place.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Fixtures.request(SERVER + "/orders", true)));
	}

	@Test
	public void downloadsAreEnqueuedWithCookieAndUserAgentElseViewed() {
		MainActivity main = start("customer", new Intent());
		// The cookie set for the server must be copied into the download request, together with
		// the user agent given to the handler.
		CookieManager.getInstance().setCookie(SERVER, "customer_session=abc");
		new DownloadHandler(main).onDownloadStart(SERVER + "/files/report.pdf", "UA", null, "application/pdf", 10);
		DownloadManager downloads = main.getSystemService(DownloadManager.class);
		DownloadManager.Request request = shadowOf(downloads).getRequest(shadowOf(downloads).getRequestCount() - 1);
		// The headers appear in the order Cookie, then User-Agent, and are compared through the
		// shadow's string form.
		assertEquals("[Pair{Cookie customer_session=abc}, Pair{User-Agent UA}]", shadowOf(request).getRequestHeaders().toString());
		// The toast shows report.pdf, the name at the end of the download URL.
		assertEquals("report.pdf", ShadowToast.getTextOfLatestToast());

		// A blob URL is not queued; it goes out as an ACTION_VIEW intent instead.
		new DownloadHandler(main).onDownloadStart("blob:" + SERVER + "/1", "UA", null, "text/plain", 1);
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void fileChooserResultOrCancelAnswersTheWebViewOnce() throws Exception {
		// The device's WebView provider, which Robolectric lacks, parses a chooser's result.
		Class<?> statics = Class.forName("android.webkit.WebViewFactoryProvider$Statics");
		// The parser returns an array holding the result's data URI for RESULT_OK, and null for
		// any other result code.
		Object parser = Proxy.newProxyInstance(statics.getClassLoader(), new Class<?>[] {statics}, (proxy, method, args) ->
				(int) args[0] == Activity.RESULT_OK ? new Uri[] {((Intent) args[1]).getData()} : null);
		Class<?> factory = Class.forName("android.webkit.WebViewFactoryProvider");
		// The factory's static provider field is replaced by a proxy whose every method returns
		// the parser, so any lookup of the statics finds it.
		Field provider = Class.forName("android.webkit.WebViewFactory").getDeclaredField("sProviderInstance");
		provider.setAccessible(true);
		provider.set(null, Proxy.newProxyInstance(factory.getClassLoader(), new Class<?>[] {factory}, (proxy, method, args) -> parser));
		MainActivity main = start("customer", new Intent());
		List<Object> answers = new ArrayList<>();
		ValueCallback<Uri[]> callback = answers::add;
		// Minimal params: open one file of any type, with no capture; createIntent supplies the
		// chooser intent that the activity starts.
		WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[0]; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
		};
		// Returning true means the activity has taken the callback and will answer it.
		assertTrue(shadowOf(main.webView).getWebChromeClient().onShowFileChooser(main.webView, callback, params));
		Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		// An OK result with data answers the callback once with that URI, and the activity then
		// drops its stored callback.
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
		assertEquals(1, answers.size());
		assertEquals(Uri.parse("content://files/1"), ((Uri[]) answers.get(0))[0]);
		assertNull(main.fileChooserCallback);

		shadowOf(main.webView).getWebChromeClient().onShowFileChooser(main.webView, callback, params);
		// A cancel answers with null, so each chooser gets exactly one answer and the WebView is
		// never left waiting.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(2, answers.size());
		assertNull(answers.get(1));
	}

	@Test
	public void pullRefreshesAtTheTopAndProgressAndErrorsShow() {
		MainActivity main = start("customer", new Intent());
		main.swipeRefresh.setRefreshing(true);
		// Refreshing is set first so that onRefresh runs as it would after a pull;
		// FileChooserResultHandler's onRefresh reloads the page once.
		new FileChooserResultHandler(main).onRefresh();
		assertEquals(1, shadowOf(main.webView).getReloadInvocations());
		// At scroll 0 a pull may start. After the WebView scrolls to 300, canChildScrollUp reports
		// true, so a pull cannot start.
		assertFalse(main.swipeRefresh.canChildScrollUp());
		main.webView.scrollTo(0, 300);
		assertTrue(main.swipeRefresh.canChildScrollUp());

		// Progress 40 from the chrome client goes straight to progressBar.
		shadowOf(main.webView).getWebChromeClient().onProgressChanged(main.webView, 40);
		assertEquals(40, main.progressBar.getProgress());

		WebResourceError error = new WebResourceError() {
			public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
			public CharSequence getDescription() { return "offline"; }
		};
		// An error on a sub-resource, where main frame is false, is ignored: refreshing stays on
		// and no toast appears.
		shadowOf(main.webView).getWebViewClient().onReceivedError(main.webView, Fixtures.request(SERVER + "/a.png", false), error);
		assertTrue(main.swipeRefresh.isRefreshing());
		assertNull(ShadowToast.getLatestToast());
		// The same error on the main frame stops refreshing and shows the page_load_error toast.
		shadowOf(main.webView).getWebViewClient().onReceivedError(main.webView, Fixtures.request(SERVER + "/", true), error);
		assertFalse(main.swipeRefresh.isRefreshing());
		assertEquals(main.getString(R.string.page_load_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backGoesThroughTheWebHistoryThenCloses() {
		MainActivity main = start("customer", new Intent());
		shadowOf(main.webView).pushEntryToHistory(SERVER + "/info");
		shadowOf(main.webView).pushEntryToHistory(SERVER + "/orders");
		// Two history entries let the first back press go back once without finishing.
		main.getOnBackPressedDispatcher().onBackPressed();
		assertEquals(1, shadowOf(main.webView).getGoBackInvocations());
		assertFalse(main.isFinishing());
		// With no earlier page left, the next back press closes the activity.
		main.getOnBackPressedDispatcher().onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void notificationPermissionIsAskedAndTheChannelExists() {
		MainActivity main = start("customer", new Intent());
		// Starting the screen requests POST_NOTIFICATIONS and leaves the channel named by
		// AppSetup.CHANNEL_ID in place.
		assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		assertNotNull(main.getSystemService(NotificationManager.class).getNotificationChannel("samm"));
	}
}
