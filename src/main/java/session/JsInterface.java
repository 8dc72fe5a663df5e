/*
 * Exposes signIn to the login page's JavaScript. Each call runs a SignInTask on its own worker
 * thread with save set to true, so a successful sign-in from the page is always stored.
 */
package session;

import android.webkit.JavascriptInterface;

import app.session.SignInTask;

import com.ralredex.samm.LoginActivity;

import threads.WorkerThread;

/** The bridge that assets/login.html calls as "SammApp". */
public final class JsInterface {
	public final LoginActivity activity;

	public JsInterface(LoginActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void signIn(String server, String role, String username, String password) {
		new WorkerThread(new SignInTask(server, role, username, password, true, activity)).start();
	}
}
