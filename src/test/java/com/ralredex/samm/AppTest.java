/*
 * Starts both screens through Robolectric with the real manifest and resources and checks what
 * they build. The login screen must load its bundled page and register the SammApp bridge. The
 * main screen must inflate views of the expected types, keep its webView field pointing at the
 * inflated WebView and show the brand name from resources.
 */
package com.ralredex.samm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	@Test
	public void bothScreensStartFromTheManifestAndResources() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("file:///android_asset/login.html", shadowOf(login.webView).getLastLoadedUrl());
		assertNotNull(shadowOf(login.webView).getJavascriptInterface("SammApp"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.findViewById(0x7f0901cb) instanceof WebView);
		// The test checks for the same object, not just the same type, so code that uses webView
		// drives the visible view.
		assertTrue(main.findViewById(0x7f0901cb) == main.webView);
		assertTrue(main.findViewById(0x7f09005b) instanceof ImageView);
		assertTrue(main.findViewById(0x7f09005c) instanceof TextView);
		assertTrue(main.findViewById(0x7f09018c) instanceof SwipeRefreshLayout);
		assertTrue(main.findViewById(0x7f090053) instanceof ProgressBar);
		assertNotNull(main.findViewById(0x7f090152));
		assertEquals("SAMM", main.brandName.getText().toString());
	}
}
