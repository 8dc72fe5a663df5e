/*
 * Performs a login as a task on a worker thread. It sends the stored server, role, username and
 * password to SessionClient, then posts the result to the UI thread inside a FileOpenAction with
 * mode 3.
 */
package app.session;

import com.ralredex.samm.MainActivity;

import actions.FileOpenAction;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import results.LoginResult;

public final class LoginTask implements Function0 {
    public final MainActivity activity;
    public final String password;
    public final String role;
    public final String server;
    public final String username;

    public LoginTask(String str, String str2, String str3, String str4, MainActivity mainActivity) {
        this.server = str;
        this.role = str2;
        this.username = str3;
        this.password = str4;
        this.activity = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = MainActivity.DEFAULT_FLAGS;
        // WebPageClient starts this task on a WorkerThread, so the result goes back through
        // runOnUiThread before any view is touched.
        LoginResult loginResult = SessionClient.login(this.server, this.role, this.username, this.password, 0);
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new FileOpenAction(mainActivity, loginResult, 3));
        return Unit.INSTANCE;
    }
}
