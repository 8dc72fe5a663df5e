/*
 * Serves three callbacks for the main activity. It passes a file-picker activity result to the web
 * page's waiting file callback, reloads the web view on pull-to-refresh, and tells the swipe
 * layout whether the web view can still scroll up.
 */
package app.session;

import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.ralredex.samm.MainActivity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class FileChooserResultHandler implements ActivityResultCallback, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnChildScrollUpCallback {
    public final MainActivity activity;

    public FileChooserResultHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        ActivityResult activityResult = (ActivityResult) obj;
        MainActivity mainActivity = this.activity;
        ValueCallback valueCallback = mainActivity.fileChooserCallback;
        if (valueCallback != null) {
            // parseResult turns the result code and the returned intent into the URI array that
            // the page's file input expects.
            valueCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(activityResult.getResultCode(), activityResult.getData()));
        }
        // Cleared even when no callback was waiting, so a stored callback is answered at most
        // once.
        mainActivity.fileChooserCallback = null;
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public final void onRefresh() {
        this.activity.webView.reload();
    }

    /** A pull refreshes only while the page is scrolled to its top. */
    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnChildScrollUpCallback
    public final boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        return this.activity.webView.getScrollY() > 0;
    }
}
