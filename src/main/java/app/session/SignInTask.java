/*
 * Carries one sign-in attempt across two threads. A WorkerThread calls invoke, which normalizes
 * the server address, logs in and stores the result, then posts this same object to the main
 * thread, where run acts on it. On success, run may save the sign-in, picks the start page and
 * replaces the login screen with the main screen. Otherwise it maps the failure state to a short
 * key and passes that key to the page's showError script.
 */
package app.session;

import android.content.Intent;

import com.ralredex.samm.LoginActivity;
import com.ralredex.samm.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import results.LoginResult;

/**
 * Signs in on a worker thread, then on the main thread opens the main screen, or shows on the page
 * why the sign-in failed. With save, a successful sign-in is stored for the next start.
 */
public final class SignInTask implements Function0, Runnable {
    public final String server;
    public final String role;
    public final String username;
    public final String password;
    public final boolean save;
    public final LoginActivity activity;
    /**
     * result is written in invoke before the post and read in run after it, so run always sees the
     * login outcome.
     */
    public LoginResult result;

    public SignInTask(String server, String role, String username, String password, boolean save, LoginActivity activity) {
        this.server = server;
        this.role = role;
        this.username = username;
        this.password = password;
        this.save = save;
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        String base = SessionClient.INSTANCE.normalizeBaseUrl(server);
        result = SessionClient.login(base, role, username, password, 0);
        activity.runOnUiThread(this);
        return Unit.INSTANCE;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (result instanceof OkResult) {
            OkResult ok = (OkResult) result;
            if (save) {
                // The normalized ok.base is stored, not the server text as typed.
                activity.prefs.saveSignIn(ok.base, role, username, password);
            }
            // A tapped notification's page opens instead of the home page.
            String pushUrl = activity.getIntent().getStringExtra("push_url");
            // A null or empty extra both fall back to ok.home, so a push_url of "" still opens the
            // home page.
            String url = pushUrl == null || pushUrl.isEmpty() ? ok.home : pushUrl;
            activity.startActivity(new Intent(activity, MainActivity.class).putExtra("url", url));
            // finish closes the login screen, so going back from the main screen does not return
            // to it.
            activity.finish();
            return;
        }
        String reason;
        if (result == ResultState.initial) {
            reason = "credentials";
        } else if (result == ResultState.ready) {
            reason = "tries";
        } else if (result == ResultState.loading) {
            reason = "session";
        } else {
            reason = "unreachable";
        }
        // The reason is always one of four fixed words, so quoting it inside the script needs no
        // escaping.
        activity.webView.evaluateJavascript("showError('" + reason + "')", null);
    }
}
