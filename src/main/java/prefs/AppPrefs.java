/*
 * Reads and writes the stored sign-in in one private SharedPreferences file. Every AppPrefs
 * instance opens that file by the same name, so values saved through one instance are read through
 * any other.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The stored sign-in: server base URL, role, username and password. */
public final class AppPrefs {
	public final SharedPreferences store;

	public AppPrefs(Context context) {
		this.store = context.getSharedPreferences("samm", Context.MODE_PRIVATE);
	}

	public String serverUrl() {
		return store.getString("server", "");
	}

	public String getRole() {
		// With nothing stored, the role defaults to customer.
		return store.getString("role", "customer");
	}

	public String getUsername() {
		return store.getString("username", "");
	}

	/** Signed in while a password is stored; clearCredentials removes it. */
	public boolean isSignedIn() {
		return !store.getString("password", "").isEmpty();
	}

	public boolean shouldAutoLogin() {
		return isSignedIn();
	}

	/**
	 * apply updates memory at once and writes to disk in the background, so a read right after
	 * already sees the new values.
	 */
	public void saveSignIn(String server, String role, String username, String password) {
		store.edit()
				.putString("server", server)
				.putString("role", role)
				.putString("username", username)
				.putString("password", password)
				.apply();
	}
}
