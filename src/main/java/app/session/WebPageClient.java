/*
 * Handles web page events for two screens, with the kind code from construction deciding how each
 * override behaves. Kind 0 serves the login screen and acts only when a page finishes, starting a
 * sign-in after a login. Kind 1 serves the main activity. It shows and hides the progress bar,
 * reports main-frame load errors, catches logout, update and off-origin links, and after each load
 * reads the brand, ends the refresh animation, flushes cookies and handles the login page. State
 * shared with other code lives on the host activity: prefs, plus the pendingReload and
 * waitingForResult flags that stop work started on WorkerThreads from being started twice.
 */
package app.session;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralredex.samm.LoginActivity;
import com.ralredex.samm.MainActivity;
import com.ralredex.samm.R;

import kotlin.jvm.internal.Intrinsics;
import prefs.AppPrefs;
import threads.WorkerThread;
import activity.ActivityHolder;

public final class WebPageClient extends WebViewClient {
    /**
     * 0 means the host is the login screen and 1 means it is the main activity. onPageFinished
     * treats every nonzero kind as the main activity, while the other overrides use it only for 1.
     */
    public final int kind;
    public final ActivityHolder host;

    public WebPageClient(ActivityHolder activityHolder, int i) {
        this.kind = i;
        this.host = activityHolder;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String str) {
        Object obj;
        int i = this.kind;
        ActivityHolder activityHolder = this.host;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(webView, "view");
                Intrinsics.checkNotNullParameter(str, "url");
                LoginActivity loginActivity = (LoginActivity) activityHolder;
                // loggedIn is consumed here: it is set false before the task starts, so only the
                // first page finish after it was set starts a sign-in.
                if (loginActivity.loggedIn) {
                    loginActivity.loggedIn = false;
                    AppPrefs appPrefs = loginActivity.prefs;
                    if (appPrefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    String server = appPrefs.serverUrl();
                    AppPrefs appPrefs2 = loginActivity.prefs;
                    if (appPrefs2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    String role = appPrefs2.getRole();
                    AppPrefs appPrefs3 = loginActivity.prefs;
                    if (appPrefs3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    String username = appPrefs3.getUsername();
                    AppPrefs appPrefs4 = loginActivity.prefs;
                    if (appPrefs4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    // A missing password becomes an empty string, never null, before it is passed
                    // to the task.
                    String string = appPrefs4.store.getString("password", "");
                    if (string == null) {
                        string = "";
                    }
                    SignInTask signInTask = new SignInTask(server, role, username, string, false, loginActivity);
                    // Page callbacks arrive on the UI thread, so the sign-in runs on a worker
                    // thread instead.
                    new WorkerThread(signInTask).start();
                    return;
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(webView, "view");
                Intrinsics.checkNotNullParameter(str, "url");
                MainActivity mainActivity = (MainActivity) activityHolder;
                ProgressBar progressBar = mainActivity.progressBar;
                if (progressBar == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("bar");
                    throw null;
                }
                // 8 is View.GONE, so the bar hides when the page finishes; onPageStarted shows it
                // again.
                progressBar.setVisibility(8);
                // The tagging runs after every load, because a newly loaded page does not keep the
                // classes added to the previous one.
                if (mainActivity.lazyHelper != null) {
                    WebView webView2 = mainActivity.webView;
                    if (webView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("web");
                        throw null;
                    }
                    webView2.evaluateJavascript("document.querySelectorAll('.js-app-update').forEach(function(e){e.classList.add('has-update')})", null);
                }
                WebView webView3 = mainActivity.webView;
                if (webView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
                // The script returns a JSON string with logo set to the sidebar image's src and
                // name set to the trimmed brand text, with empty strings for missing elements.
                // evaluateJavascript passes BrandNameCallback that string JSON-encoded once more.
                String str2 = "(function(){var i=document.querySelector('.sidebar__brand-mark img');var t=document.querySelector('.sidebar__brand-text');return JSON.stringify({logo:i?i.src:'',name:t?t.textContent.trim():''});})()";
                BrandNameCallback brandNameCallback = new BrandNameCallback(mainActivity);
                webView3.evaluateJavascript(str2, brandNameCallback);
                SwipeRefreshLayout swipeRefreshLayout = mainActivity.swipeRefresh;
                if (swipeRefreshLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("swipe");
                    throw null;
                }
                // Ends any pull-to-refresh animation now that the load is done.
                swipeRefreshLayout.setRefreshing(false);
                // Writes the cookies held in memory, including any this page set, to persistent
                // storage.
                CookieManager.getInstance().flush();
                String path = Uri.parse(str).getPath();
                // A URL with no path compares as an empty string, so it never matches the login
                // paths.
                if (path == null) {
                    path = "";
                }
                Uri parse = Uri.parse(str);
                Intrinsics.checkNotNullExpressionValue(parse, "parse(...)");
                // The login page check applies only to URLs that isSameOrigin accepts; other pages
                // return after the common steps above.
                if (MainActivity.isSameOrigin(mainActivity, parse)) {
                    AppPrefs appPrefs5 = mainActivity.prefs;
                    if (appPrefs5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    // Admins use /admin/login and any other role uses /login, so an admin landing
                    // on /login does not match.
                    if (appPrefs5.getRole().equals("admin")) {
                        obj = "/admin/login";
                    } else {
                        obj = "/login";
                    }
                    // On the login page, the code either starts one automatic login or clears the
                    // saved credentials.
                    if (path.equals(obj)) {
                        // While waitingForResult is set, a second arrival on the login page clears
                        // credentials instead of trying again, which prevents an automatic login
                        // loop.
                        if (!mainActivity.waitingForResult) {
                            AppPrefs appPrefs6 = mainActivity.prefs;
                            if (appPrefs6 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                                throw null;
                            }
                            if (appPrefs6.shouldAutoLogin()) {
                                // The flag is set before the task starts, so a reload that
                                // finishes while the login runs cannot start another.
                                mainActivity.waitingForResult = true;
                                AppPrefs appPrefs7 = mainActivity.prefs;
                                if (appPrefs7 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                                    throw null;
                                }
                                String server2 = appPrefs7.serverUrl();
                                AppPrefs appPrefs8 = mainActivity.prefs;
                                if (appPrefs8 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                                    throw null;
                                }
                                String role2 = appPrefs8.getRole();
                                AppPrefs appPrefs9 = mainActivity.prefs;
                                if (appPrefs9 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                                    throw null;
                                }
                                String username2 = appPrefs9.getUsername();
                                AppPrefs appPrefs10 = mainActivity.prefs;
                                if (appPrefs10 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                                    throw null;
                                }
                                String string2 = appPrefs10.store.getString("password", "");
                                if (string2 == null) {
                                    string2 = "";
                                }
                                LoginTask loginTask = new LoginTask(server2, role2, username2, string2, mainActivity);
                                new WorkerThread(loginTask).start();
                                return;
                            }
                        }
                        // Reached when automatic login is off or one is already pending.
                        mainActivity.clearCredentials();
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        switch (this.kind) {
            case 1:
                Intrinsics.checkNotNullParameter(webView, "view");
                Intrinsics.checkNotNullParameter(str, "url");
                // Each new load makes the bar visible, since setVisibility(0) is VISIBLE;
                // onPageFinished hides it again.
                ProgressBar progressBar = ((MainActivity) this.host).progressBar;
                if (progressBar != null) {
                    progressBar.setVisibility(0);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("bar");
                    throw null;
                }
            // Kinds other than 1 keep the default behaviour.
            default:
                super.onPageStarted(webView, str, bitmap);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        switch (this.kind) {
            case 1:
                Intrinsics.checkNotNullParameter(webView, "view");
                Intrinsics.checkNotNullParameter(webResourceRequest, "req");
                Intrinsics.checkNotNullParameter(webResourceError, "err");
                // Only a failure of the main page is reported; a failed subresource such as an
                // image leaves the page as it is.
                if (webResourceRequest.isForMainFrame()) {
                    MainActivity mainActivity = (MainActivity) this.host;
                    SwipeRefreshLayout swipeRefreshLayout = mainActivity.swipeRefresh;
                    if (swipeRefreshLayout == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("swipe");
                        throw null;
                    }
                    // Ends the refresh animation and shows a long toast saying the page failed to
                    // load.
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(mainActivity, R.string.page_load_error, 1).show();
                    return;
                }
                return;
            default:
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        String obj;
        switch (this.kind) {
            case 1:
                Intrinsics.checkNotNullParameter(webView, "view");
                Intrinsics.checkNotNullParameter(webResourceRequest, "req");
                Uri url = webResourceRequest.getUrl();
                String path = url.getPath();
                if (path == null) {
                    path = "";
                }
                MainActivity mainActivity = (MainActivity) this.host;
                // Links to other origins are sent out as ACTION_VIEW and never load in this web
                // view. If starting the activity throws, the exception is swallowed and the tap
                // does nothing.
                if (MainActivity.isSameOrigin(mainActivity, url)) {
                    AppPrefs appPrefs = mainActivity.prefs;
                    if (appPrefs == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    // The logout path depends on role: /admin/logout for admins and /logout
                    // otherwise. Each also matches with a trailing slash, so a non-admin's
                    // /logout/ is handled the same as /logout.
                    if (appPrefs.getRole().equals("admin")) {
                        obj = "/admin/logout";
                    } else {
                        obj = "/logout";
                    }
                    if (!path.equals(obj)) {
                        AppPrefs appPrefs2 = mainActivity.prefs;
                        if (appPrefs2 != null) {
                            if (appPrefs2.getRole().equals("admin")) {
                                obj = "/admin/logout";
                            } else {
                                obj = "/logout";
                            }
                            if (!path.equals(obj.concat("/"))) {
                                // Both update paths are intercepted and never loaded.
                                // pendingReload blocks a second UpdateDownloader until something
                                // clears it, as MainUiRunnable's install and blocked cases do, and
                                // repeat taps in the meantime are simply consumed.
                                if (path.equals("/app/update") || path.equals("/admin/app/update")) {
                                    if (!mainActivity.pendingReload) {
                                        mainActivity.pendingReload = true;
                                        UpdateDownloader updateDownloader = new UpdateDownloader(mainActivity, 0);
                                        new WorkerThread(updateDownloader).start();
                                    }
                                    return true;
                                }
                                // Any other same-origin link loads in the web view as usual.
                                return false;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            throw null;
                        }
                    }
                    // Reached for either form of the logout path; the method then returns true, so
                    // the web view does not load the logout URL itself.
                    mainActivity.clearCredentials();
                } else {
                    try {
                        mainActivity.startActivity(new Intent("android.intent.action.VIEW", url));
                    } catch (Exception unused) {
                    }
                }
                // Returning true stops the web view from loading the URL itself.
                return true;
            // Kinds other than 1 keep the default link handling.
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }
}
