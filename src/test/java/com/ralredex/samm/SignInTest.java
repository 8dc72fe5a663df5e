/*
 * Covers sign-in from LoginActivity and from SessionClient against the test server. formSignIn
 * calls the page bridge registered as SammApp, as the sign-in page's script would. It then waits
 * until the activity either finishes, having started MainActivity, or reports an error back to the
 * page by script. Other tests pin how the server url is normalized, how HTTP outcomes map to
 * SessionClient results, and that the automatic sign-in from stored details runs once and not
 * after a sign-out.
 */
package com.ralredex.samm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.session.OkResult;
import app.session.ResultState;
import app.session.SessionClient;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prefs.AppPrefs;
import session.JsInterface;
import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends WithServer {

	/**
	 * Waiting on either condition covers both outcomes; callers tell them apart through
	 * isFinishing and the last evaluated script.
	 */
	private LoginActivity formSignIn(Intent intent, String server, String role, String username, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((JsInterface) shadowOf(login.webView).getJavascriptInterface("SammApp")).signIn(server, role, username, password);
		Fixtures.until(() -> login.isFinishing() || shadowOf(login.webView).getLastEvaluatedJavascript() != null);
		return login;
	}

	/**
	 * The url extra handed to the MainActivity that the sign-in started; the check fails if some
	 * other activity was started.
	 */
	private static String startedUrl(LoginActivity login) {
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		return started.getStringExtra("url");
	}

	@Test
	public void formSignInStoresTheSignInAndOpensHome() throws Exception {
		// Spaces and a trailing slash around the server url are dropped before it is stored, as
		// the serverUrl check shows.
		LoginActivity login = formSignIn(new Intent(), " " + server.base() + "/ ", "customer", "alice", "secret");
		assertEquals(server.base() + "/info", startedUrl(login));
		AppPrefs prefs = new AppPrefs(login);
		assertEquals(server.base(), prefs.serverUrl());
		assertEquals("customer", prefs.getRole());
		assertEquals("alice", prefs.getUsername());
		// The password is stored as well, and the automatic sign-in tested below reads it.
		assertEquals("secret", prefs.store.getString("password", ""));

		LoginActivity admin = formSignIn(new Intent(), server.base(), "admin", "root", "secret");
		// The admin role lands on /admin/ rather than /info.
		assertEquals(server.base() + "/admin/", startedUrl(admin));
		assertEquals("admin", new AppPrefs(admin).getRole());
	}

	@Test
	public void pushUrlOpensInsteadOfHome() throws Exception {
		Intent intent = new Intent().putExtra("push_url", server.base() + "/orders/7");
		// A push_url extra, as a notification tap supplies, replaces the role's home page.
		assertEquals(server.base() + "/orders/7", startedUrl(formSignIn(intent, server.base(), "customer", "alice", "secret")));
	}

	@Test
	public void failuresShowOnThePageWithTheirReason() throws Exception {
		LoginActivity login = formSignIn(new Intent(), server.base(), "customer", "alice", "wrong");
		assertFalse(login.isFinishing());
		// Errors reach the page as a showError call with a reason key; a wrong password gives
		// credentials and stores nothing.
		assertEquals("showError('credentials')", shadowOf(login.webView).getLastEvaluatedJavascript());
		assertFalse(new AppPrefs(login).isSignedIn());
		// Starts at 1 because the failure above already counted, so the loop brings the account to
		// MAX_FAILURES failures.
		for (int i = 1; i < WebServer.MAX_FAILURES; i++) {
			formSignIn(new Intent(), server.base(), "customer", "alice", "wrong");
		}
		LoginActivity blocked = formSignIn(new Intent(), server.base(), "customer", "alice", "secret");
		// Once the account is blocked, even the right password gets 429, which is reported as
		// tries.
		assertEquals("showError('tries')", shadowOf(blocked.webView).getLastEvaluatedJavascript());
		LoginActivity empty = formSignIn(new Intent(), "  ", "customer", "alice", "secret");
		// A blank server url is reported as unreachable.
		assertEquals("showError('unreachable')", shadowOf(empty.webView).getLastEvaluatedJavascript());
	}

	@Test
	public void autoSignInRunsOnceWithTheStoredSignIn() throws Exception {
		Fixtures.signedIn(server.base(), "admin", "root", "secret");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The sign-in page finishing its load is what starts the automatic sign-in.
		shadowOf(login.webView).getWebViewClient().onPageFinished(login.webView, "file:///android_asset/login.html");
		Fixtures.until(login::isFinishing);
		assertEquals(server.base() + "/admin/", startedUrl(login));
		assertFalse(login.loggedIn);

		// signed_out, as set after a sign-out, suppresses the automatic sign-in, so the page load
		// starts nothing.
		LoginActivity signedOut = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("signed_out", true)).setup().get();
		shadowOf(signedOut.webView).getWebViewClient().onPageFinished(signedOut.webView, "file:///android_asset/login.html");
		assertFalse(signedOut.loggedIn);
		assertNull(shadowOf(signedOut).getNextStartedActivity());
	}

	@Test
	public void normalizeBaseUrl() {
		// Worked cases: the scheme defaults to https, scheme and host are lowercased, the path is
		// dropped, port 80 is removed for http while 8443 stays, and blank input gives an empty
		// string.
		assertEquals("https://example.com", SessionClient.INSTANCE.normalizeBaseUrl("  Example.COM/shop/ "));
		assertEquals("http://example.com", SessionClient.INSTANCE.normalizeBaseUrl("http://example.com:80/"));
		assertEquals("https://example.com:8443", SessionClient.INSTANCE.normalizeBaseUrl("HTTPS://example.com:8443"));
		assertEquals("", SessionClient.INSTANCE.normalizeBaseUrl("   "));
	}

	@Test
	public void loginResultsFollowTheStatusCodes() {
		String base = server.base();
		// A 302 with the role's cookie gives OkResult with the home url and the base.
		assertEquals(new OkResult(base + "/info", base), SessionClient.login(base, "customer", "alice", "secret", 0));
		for (int i = 0; i < WebServer.MAX_FAILURES; i++) {
			// Each 401 maps to initial; after MAX_FAILURES of them the server answers 429, which
			// maps to ready.
			assertSame(ResultState.initial, SessionClient.login(base, "customer", "alice", "wrong", 0));
		}
		assertSame(ResultState.ready, SessionClient.login(base, "customer", "alice", "secret", 0));
		// Nothing listens on port 1, and the connection error maps to failed.
		assertSame(ResultState.failed, SessionClient.login("http://127.0.0.1:1", "customer", "alice", "secret", 0));
	}

	@Test
	public void onlyTheRolesSessionCookieSignsIn() throws Exception {
		// A server that redirects every sign-in with a customer session cookie.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("Set-Cookie", "customer_session=abc; Path=/");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		http.start();
		try {
			String base = "http://127.0.0.1:" + http.getAddress().getPort();
			// For admin, a redirect carrying only a customer_session cookie is not a sign-in and
			// gives loading; for customer the same response gives OkResult.
			assertSame(ResultState.loading, SessionClient.login(base, "admin", "root", "secret", 0));
			assertTrue(SessionClient.login(base, "customer", "alice", "secret", 0) instanceof OkResult);
		} finally {
			// stop(0) closes the server at once, without waiting for open exchanges.
			http.stop(0);
		}
	}
}
