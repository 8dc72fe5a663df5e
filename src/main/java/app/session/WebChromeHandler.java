/*
 * Connects the web view's chrome events to the main activity. Load progress from 0 to 100 drives
 * the progress bar. A file input request opens a system picker through the activity's launcher,
 * after the page's callback is stored on the activity to be answered when the pick ends.
 */
package app.session;

import android.content.ActivityNotFoundException;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ralredex.samm.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class WebChromeHandler extends WebChromeClient {
    public final MainActivity activity;

    public WebChromeHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.webkit.WebChromeClient
    public final void onProgressChanged(WebView webView, int i) {
        Intrinsics.checkNotNullParameter(webView, "view");
        MainActivity mainActivity = this.activity;
        ProgressBar progressBar = mainActivity.progressBar;
        if (progressBar != null) {
            progressBar.setProgress(i);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("bar");
            throw null;
        }
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        Intrinsics.checkNotNullParameter(webView, "v");
        Intrinsics.checkNotNullParameter(valueCallback, "cb");
        Intrinsics.checkNotNullParameter(fileChooserParams, "params");
        MainActivity mainActivity = this.activity;
        ValueCallback valueCallback2 = mainActivity.fileChooserCallback;
        // A request that is still waiting is answered with null before it is replaced, so it is
        // not left unanswered.
        if (valueCallback2 != null) {
            valueCallback2.onReceiveValue(null);
        }
        mainActivity.fileChooserCallback = valueCallback;
        try {
            // Returning true tells the web view that the callback will be answered later.
            mainActivity.fileChooserLauncher.launch(fileChooserParams.createIntent());
            return true;
        } catch (ActivityNotFoundException unused) {
            // If no app can handle the picker intent, the stored callback is dropped and false is
            // returned, so the web view treats the request as not handled.
            mainActivity.fileChooserCallback = null;
            return false;
        }
    }
}
