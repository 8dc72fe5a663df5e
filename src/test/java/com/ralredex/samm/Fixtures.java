/*
 * Shared helpers for the screen tests: waiting for work posted from worker threads, storing a
 * sign-in, and building a minimal WebResourceRequest.
 */
package com.ralredex.samm;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import prefs.AppPrefs;

final class Fixtures {
	/** Runs the main looper until worker threads have posted what a test waits for. */
	static void until(BooleanSupplier done) throws InterruptedException {
		// The loop gives up after 10 seconds. Each round runs every pending main-looper task,
		// checks done, then sleeps 10 ms so worker threads get time to post.
		long end = System.currentTimeMillis() + 10_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	static AppPrefs signedIn(String server, String role, String username, String password) {
		// It uses the real AppPrefs, so the screen under test reads the same stored values.
		AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());
		prefs.saveSignIn(server, role, username, password);
		return prefs;
	}

	static WebResourceRequest request(String url, boolean mainFrame) {
		// A fixed request: not a redirect, made with a gesture, method GET and no headers. Only
		// the URL and the main-frame flag vary.
		return new WebResourceRequest() {
			public Uri getUrl() {
				return Uri.parse(url);
			}

			public boolean isForMainFrame() {
				return mainFrame;
			}

			public boolean isRedirect() {
				return false;
			}

			public boolean hasGesture() {
				return true;
			}

			public String getMethod() {
				return "GET";
			}

			public Map<String, String> getRequestHeaders() {
				return Map.of();
			}
		};
	}
}
