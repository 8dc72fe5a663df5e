/*
 * Handles the system back press in one of two modes chosen by the constructor. With the main
 * activity as owner, back steps through the web view's history and closes the activity once none
 * is left. With a fragment manager as owner, back pops its back stack immediately. The boolean
 * constructor sets the starting enabled state and creates an empty callback list.
 */
package app.session;

import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

import com.ralredex.samm.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function0;

public final class BackPressCallbacks extends OnBackPressedCallback {
    public Function0 backCallback;
    public final CopyOnWriteArrayList callbacks;
    public boolean enabled;
    /**
     * 0 means owner is the main activity and 1 means it is a fragment manager; handleOnBackPressed
     * casts owner according to this value.
     */
    public int kind;
    public Object owner;

    public BackPressCallbacks(MainActivity mainActivity) {
        this(true);
        this.kind = 0;
        this.owner = mainActivity;
    }

    public BackPressCallbacks(FragmentManager fragmentManager) {
        // Starts disabled, so it does not take back presses until it is enabled.
        this(false);
        this.kind = 1;
        this.owner = fragmentManager;
    }

    public BackPressCallbacks(boolean z) {
        super(z);
        this.enabled = z;
        this.callbacks = new CopyOnWriteArrayList();
    }

    @Override // androidx.activity.OnBackPressedCallback
    public final void handleOnBackPressed() {
        // Kind 1 returns straight after popping, so it never touches the web view.
        if (this.kind == 1) {
            ((FragmentManager) this.owner).popBackStackImmediate();
            return;
        }
        // Back goes through the web history first; with none left the screen closes.
        MainActivity mainActivity = (MainActivity) this.owner;
        WebView webView = mainActivity.webView;
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            mainActivity.finish();
        }
    }
}
