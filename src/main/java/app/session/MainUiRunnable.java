/*
 * Performs one UI action on the main activity, chosen by the action code given at construction, so
 * that one Runnable type can be posted for each case. Codes 0 to 4 mark the page's update elements
 * and announce an update, paint the brand title with a gradient, report an update install
 * starting, report an install blocked, and show an update check in progress. Any other code signs
 * out to the login screen. A branch throws if a lateinit view it reads has not been set yet.
 */
package app.session;

import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralredex.samm.LoginActivity;
import com.ralredex.samm.MainActivity;
import com.ralredex.samm.R;

import kotlin.jvm.internal.Intrinsics;

public final class MainUiRunnable implements Runnable {
    public final int action;
    public final MainActivity activity;

    public MainUiRunnable(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                // The page's elements are tagged only when lazyHelper is set, but the toast shows
                // either way.
                if (mainActivity.lazyHelper != null) {
                    WebView webView = mainActivity.webView;
                    if (webView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("web");
                        throw null;
                    }
                    // Adds the has-update class to every element with the js-app-update class. The
                    // script returns nothing, so no result callback is passed.
                    webView.evaluateJavascript("document.querySelectorAll('.js-app-update').forEach(function(e){e.classList.add('has-update')})", null);
                }
                Toast.makeText(mainActivity, R.string.update_available_toast, 1).show();
                return;
            case 1:
                TextView brandName = mainActivity.brandName;
                if (brandName == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("brandName");
                    throw null;
                }
                Paint paint = brandName.getPaint();
                TextView brandName2 = mainActivity.brandName;
                if (brandName2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("brandName");
                    throw null;
                }
                float measureText = paint.measureText(brandName2.getText().toString());
                // Keeps the gradient width at least one pixel, so an empty title with width 0
                // still gives a positive span.
                if (measureText < 1.0f) {
                    measureText = 1.0f;
                }
                TextView brandName3 = mainActivity.brandName;
                if (brandName3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("brandName");
                    throw null;
                }
                Paint paint2 = brandName3.getPaint();
                TextView brandName4 = mainActivity.brandName;
                if (brandName4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("brandName");
                    throw null;
                }
                float textSize = brandName4.getTextSize();
                int color = mainActivity.getColor(R.color.brand_gradient_start);
                int color2 = mainActivity.getColor(R.color.brand_gradient_end);
                Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                // The gradient runs diagonally from the top-left to (text width, text size). For a
                // title 200 px wide with a text size of 40 px, it ends at (200, 40), and CLAMP
                // holds the end colour past that point.
                paint2.setShader(new LinearGradient(0.0f, 0.0f, measureText, textSize, color, color2, tileMode));
                TextView brandName5 = mainActivity.brandName;
                if (brandName5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("brandName");
                    throw null;
                }
                // Only the Paint's shader changed, so the view is asked to redraw to show it.
                brandName5.invalidate();
                return;
            case 2:
                // Clears the flag that WebPageClient sets before it starts an update download, so
                // the update link can start a new download.
                mainActivity.pendingReload = false;
                Toast.makeText(mainActivity, mainActivity.getString(R.string.update_installing_toast, "1.1.4"), 1).show();
                return;
            case 3:
                mainActivity.pendingReload = false;
                Toast.makeText(mainActivity, R.string.update_install_blocked_toast, 1).show();
                // The per-app screen for installing from unknown sources exists only from API 26;
                // older devices get the toast alone.
                if (Build.VERSION.SDK_INT >= 26) {
                    Uri parse = Uri.parse("package:" + mainActivity.getPackageName());
                    mainActivity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", parse));
                    return;
                }
                return;
            case 4:
                // A duration of 0 is a short toast, and the other branches use 1, a long toast;
                // setVisibility(0) below makes the bar visible.
                Toast.makeText(mainActivity, R.string.checking_for_update_toast, 0).show();
                ProgressBar progressBar = mainActivity.progressBar;
                if (progressBar != null) {
                    progressBar.setVisibility(0);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("bar");
                    throw null;
                }
            // Code 5 and every unlisted code sign out. Web history is cleared and the cache is
            // cleared without its disk files, because the argument is false. Then the login screen
            // opens with signed_out set and this activity closes.
            default:
                WebView webView2 = mainActivity.webView;
                if (webView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
                webView2.clearHistory();
                WebView webView3 = mainActivity.webView;
                if (webView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
                webView3.clearCache(false);
                // 268468224 is FLAG_ACTIVITY_NEW_TASK combined with FLAG_ACTIVITY_CLEAR_TASK, so
                // the login screen starts a fresh task with no screen to go back to.
                mainActivity.startActivity(new Intent(mainActivity, LoginActivity.class).putExtra("signed_out", true).addFlags(268468224));
                mainActivity.finish();
                return;
        }
    }
}
