/*
 * Checks how the main screen keeps and ends a session against the test server, by calling its
 * WebViewClient hooks directly, as the web view would. When a load of the role's sign-in page
 * finishes, the session counts as expired and the app signs in once more without asking. A tap on
 * the role's logout link ends the session on the server, clears cookies, history and the stored
 * sign-in, and opens LoginActivity. The brand test checks that the name and logo reported by a
 * page are shown, stored for the next start, and replaced by built-in ones when they are missing.
 */
package com.ralredex.samm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.session.SessionClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prefs.AppPrefs;
import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends WithServer {

	/**
	 * Stores a sign-in for the role, using the admin account for admin and the customer account
	 * otherwise, then opens MainActivity at url through its url extra.
	 */
	private static MainActivity start(String server, String role, String password, String url) {
		Fixtures.signedIn(server, role, "admin".equals(role) ? "root" : "alice", password);
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("url", url)).setup().get();
	}

	/**
	 * The client that MainActivity installed on its web view, read back through the Robolectric
	 * shadow.
	 */
	private static WebViewClient client(MainActivity main) {
		return shadowOf(main.webView).getWebViewClient();
	}

	@Test
	public void anExpiredSessionSignsInAgainAndLoadsHome() throws Exception {
		MainActivity main = start(server.base(), "customer", "secret", server.base() + "/orders");
		// Landing on the customer sign-in page means the session ran out; waitingForResult marks a
		// re-login in progress, and a successful one loads the role's home path, /info.
		client(main).onPageFinished(main.webView, server.base() + "/login");
		assertTrue(main.waitingForResult);
		Fixtures.until(() -> (server.base() + "/info").equals(shadowOf(main.webView).getLastLoadedUrl()));
		// The new session cookie for the role is now in the shared CookieManager.
		assertTrue(CookieManager.getInstance().getCookie(server.base()).startsWith("customer_session="));
	}

	@Test
	public void aFailedOrRepeatedReLoginSignsOut() throws Exception {
		MainActivity main = start(server.base(), "admin", "wrong", server.base() + "/admin/orders");
		// The admin re-login fails with the wrong stored password, and the app then clears the
		// stored sign-in.
		client(main).onPageFinished(main.webView, server.base() + "/admin/login");
		Fixtures.until(() -> !main.prefs.isSignedIn());

		MainActivity pending = start(server.base(), "customer", "secret", server.base() + "/orders");
		// A re-login is already pending, so a second arrival at the sign-in page signs out at once
		// instead of trying again; the next line checks this without waiting.
		pending.waitingForResult = true;
		client(pending).onPageFinished(pending.webView, server.base() + "/login");
		assertFalse(pending.prefs.isSignedIn());
	}

	@Test
	public void signOutEndsTheSessionAndOpensSignIn() throws Exception {
		// Signs in through SessionClient before the screen opens; the test then waits for the
		// screen to register exactly one push token.
		SessionClient.login(server.base(), "customer", "alice", "secret", 0);
		MainActivity main = start(server.base(), "customer", "secret", server.base() + "/orders");
		Fixtures.until(() -> server.pushTokens.size() == 1);

		// Returning true means the app takes over the logout link instead of letting the web view
		// load it, and the trailing slash still counts as logout.
		assertTrue(client(main).shouldOverrideUrlLoading(main.webView, Fixtures.request(server.base() + "/logout/", true)));
		// Sign-out is not finished when the call returns, so the test waits for the activity to
		// finish.
		Fixtures.until(main::isFinishing);
		Intent signIn = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
		// The signed_out extra keeps LoginActivity from signing in automatically, as SignInTest
		// checks; the asserts that follow expect the token to be unregistered, the server session
		// gone, the logout page requested, cookies and web history cleared and no sign-in stored.
		assertTrue(signIn.getBooleanExtra("signed_out", false));
		assertTrue(server.pushTokens.isEmpty());
		assertTrue(server.sessions.isEmpty());
		assertTrue(server.requests.contains("GET /logout"));
		assertNull(CookieManager.getInstance().getCookie(server.base()));
		assertTrue(shadowOf(main.webView).wasClearHistoryCalled());
		assertFalse(main.prefs.isSignedIn());
	}

	@Test
	public void loginAndLogoutPathsFollowTheRoleAndOrigin() {
		// Port 1 on loopback, where nothing answers; none of these checks needs a server.
		String base = "http://127.0.0.1:1";
		MainActivity admin = start(base, "admin", "secret", base + "/admin/");
		// The customer sign-in page does not count as expiry for an admin session.
		client(admin).onPageFinished(admin.webView, base + "/login");
		assertFalse(admin.waitingForResult);
		// The customer logout path is not the admin's, so the web view is left to load it.
		assertFalse(client(admin).shouldOverrideUrlLoading(admin.webView, Fixtures.request(base + "/logout", true)));
		// A logout path on another origin is taken over but does not sign out.
		assertTrue(client(admin).shouldOverrideUrlLoading(admin.webView, Fixtures.request("http://127.0.0.2:1/admin/logout", true)));
		assertTrue(admin.prefs.isSignedIn());
		// Only the admin logout path on the stored origin signs out.
		assertTrue(client(admin).shouldOverrideUrlLoading(admin.webView, Fixtures.request(base + "/admin/logout", true)));
		assertFalse(admin.prefs.isSignedIn());
	}

	@Test
	public void theBrandFromThePageShowsAndIsStored() throws Exception {
		MainActivity main = start(server.base(), "customer", "secret", server.base() + "/info");
		WebView web = main.webView;
		// A finished page makes the app run its brand script; the callback below stands for the
		// web view's reply, which is the JSON result quoted as a JSON string.
		client(main).onPageFinished(web, server.base() + "/info");
		String logo = server.base() + "/brand/logo.png";
		// Without a session the logo cannot be had: the built-in image shows and a later page tries again.
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(
				JSONObject.quote(new JSONObject().put("logo", logo).put("name", " Acme ").toString()));
		// The logo fetch fails because the server serves the logo only with a session, so no logo
		// is remembered.
		Fixtures.until(() -> main.lastBrandLogo == null);
		// The name is trimmed and drawn with a gradient shader, and the logo falls back to a
		// built-in drawable, checked by its raw resource id.
		assertEquals("Acme", main.brandName.getText().toString());
		assertTrue(main.brandName.getPaint().getShader() instanceof LinearGradient);
		assertEquals(2131165359, shadowOf(main.brandLogo.getDrawable()).getCreatedFromResId());

		// With a session the same logo now downloads, shows as a bitmap and is stored under
		// brand_logo.
		SessionClient.login(server.base(), "customer", "alice", "secret", 0);
		main.applyBrand("Acme", logo);
		Fixtures.until(() -> logo.equals(main.prefs.store.getString("brand_logo", "")));
		assertTrue(main.brandLogo.getDrawable() instanceof BitmapDrawable);
		// Two requests in all, the failed try and the one that succeeded: applying the same stored
		// logo again sends none.
		main.applyBrand("Acme", logo);
		assertEquals(2, server.requests.stream().filter("GET /brand/logo.png"::equals).count());

		MainActivity next = start(server.base(), "customer", "secret", server.base() + "/info");
		// A new screen shows the stored brand name straight away.
		assertEquals("Acme", next.brandName.getText().toString());
		// A blank name and a logo path the server does not serve: the screen falls back to the
		// default name and the built-in logo, and the stored logo becomes empty.
		next.applyBrand(" ", server.base() + "/brand/s-box-logo.png");
		assertEquals("SAMM", next.brandName.getText().toString());
		assertEquals(2131165359, shadowOf(next.brandLogo.getDrawable()).getCreatedFromResId());
		assertEquals("", new AppPrefs(next).store.getString("brand_logo", null));
	}
}
