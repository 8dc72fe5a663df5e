/*
 * Tests the app's update flow against the test server's feed at /app/version.json, which each test
 * points UpdateFeed at. The feed is offered only when its version is newer. A check at start
 * announces an update by toast and by page script. Tapping the admin update link downloads the APK
 * to the cache, checks its SHA-256 and opens the package installer. When installs are not allowed,
 * the tap opens the unknown-sources settings instead.
 */
package com.ralredex.samm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import session.UpdateInfo;
import standin.WebServer;
import util.UpdateFeed;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends WithServer {
	@Before
	public void pointTheFeed() {
		// UpdateFeed reads a static url, so it has to be set before each test.
		UpdateFeed.updateFeedUrl = server.base() + "/app/version.json";
	}

	/**
	 * Opens the main screen signed in, sets whether the package manager lets the app request
	 * installs, and taps the update link; pendingReload is set when the tap is taken over and
	 * cleared once the update step is over.
	 */
	private MainActivity tapUpdate(boolean installsAllowed) throws Exception {
		Fixtures.signedIn(server.base(), "customer", "alice", "secret");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(installsAllowed);
		assertTrue(shadowOf(main.webView).getWebViewClient().shouldOverrideUrlLoading(main.webView,
				Fixtures.request(server.base() + "/admin/app/update", true)));
		assertTrue(main.pendingReload);
		Fixtures.until(() -> !main.pendingReload);
		return main;
	}

	@Test
	public void theFeedOffersOnlyNewerVersions() throws Exception {
		// 1.1.10 is newer than the default 1.1.4 because the parts compare as numbers, 10 against
		// 4, not as text.
		server.updateVersion = "1.1.10";
		UpdateInfo update = UpdateFeed.fetchUpdateInfo();
		assertEquals("1.1.10", update.versionName);
		assertEquals(server.base() + "/app/samm.apk", update.downloadUrl);
		assertEquals(WebServer.sha256(server.apk), update.sha256);
		server.updateVersion = "1.1.4";
		// 1.1.4 and 1.0.9 are not offered, and an unreachable feed also gives null.
		assertNull(UpdateFeed.fetchUpdateInfo());
		server.updateVersion = "1.0.9";
		assertNull(UpdateFeed.fetchUpdateInfo());
		UpdateFeed.updateFeedUrl = "http://127.0.0.1:1/app/version.json";
		assertNull(UpdateFeed.fetchUpdateInfo());
		assertEquals(0, UpdateFeed.compareVersions("1.1.4.0", "1.1.4"));
		assertTrue(UpdateFeed.compareVersions("2.0", "1.9.9") > 0);
	}

	@Test
	public void aNewerVersionAtStartIsAnnounced() throws Exception {
		server.updateVersion = "1.2.0";
		Fixtures.signedIn(server.base(), "customer", "alice", "secret");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The check at start is awaited until lazyHelper is set and a toast has appeared.
		Fixtures.until(() -> main.lazyHelper != null && ShadowToast.getLatestToast() != null);
		assertEquals(main.getString(R.string.update_available_toast), ShadowToast.getTextOfLatestToast());
		// The page is also told by script, with the has-update marker.
		assertTrue(shadowOf(main.webView).getLastEvaluatedJavascript().contains("has-update"));
	}

	@Test
	public void withoutAnUpdateTheVersionIsShown() throws Exception {
		MainActivity main = tapUpdate(true);
		// With the feed at its default 1.1.4 nothing newer exists, so the tap only shows a toast
		// naming that version.
		assertEquals(main.getString(R.string.update_installing_toast, "1.1.4"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blockedInstallsOpenTheSettings() throws Exception {
		server.updateVersion = "1.2.0";
		MainActivity main = tapUpdate(false);
		assertEquals(main.getString(R.string.update_install_blocked_toast), ShadowToast.getTextOfLatestToast());
		// Installs not allowed: a toast and the system settings screen for unknown app sources,
		// with no download.
		assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void theVerifiedDownloadOpensTheInstaller() throws Exception {
		server.updateVersion = "1.2.0";
		// An upper-case hash still matches, so the comparison ignores case.
		server.feedSha256 = WebServer.sha256(server.apk).toUpperCase();
		MainActivity main = tapUpdate(true);
		// The download lands in the cache's update folder, named after the version.
		File apk = new File(main.getCacheDir(), "update/SAMM-1.2.0.apk");
		assertArrayEquals(server.apk, Files.readAllBytes(apk.toPath()));
		assertEquals(100, main.progressBar.getProgress());
		assertEquals(View.GONE, main.progressBar.getVisibility());
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer gets a content uri from the app's FileProvider with read permission
		// granted, not a file path.
		assertEquals("content://com.ralredex.samm.fileprovider/update/SAMM-1.2.0.apk", install.getDataString());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void aHashMismatchDeletesTheDownload() throws Exception {
		server.updateVersion = "1.2.0";
		// A hash that cannot match: the file is deleted, no ACTION_VIEW installer starts, and the
		// progress bar is hidden.
		server.feedSha256 = "00";
		MainActivity main = tapUpdate(true);
		assertFalse(new File(main.getCacheDir(), "update/SAMM-1.2.0.apk").exists());
		// Checks every started activity, not only the next one.
		for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
			assertNotEquals(Intent.ACTION_VIEW, started.getAction());
		}
		assertEquals(View.GONE, main.progressBar.getVisibility());
	}
}
