/*
 * Builds the activity's only view, a WebView, in onCreate and loads the bundled page through
 * WebPageClient with kind 0. onNewIntent replaces the stored intent, so later getIntent() calls
 * see the newest extras.
 */
package com.ralredex.samm;

import androidx.core.view.ViewCompat;

import activity.ActivityHolder;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import prefs.AppPrefs;

import kotlin.jvm.internal.Intrinsics;

import session.JsInterface;
import app.session.WebPageClient;

import view.ScreenCallbacks;

/**
 * Sign-in screen: shows assets/login.html in a WebView and exposes a native bridge to the page
 * as "SammApp".
 */
public final class LoginActivity extends ActivityHolder {
	public static final int DEFAULT_FLAGS = 0;
	public AppPrefs prefs;
	public WebView webView;
	public boolean loggedIn;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = new AppPrefs(this);
		// Computed once at creation. Example: stored prefs say signed in, but the intent carries
		// signed_out=true, giving false. A later new intent does not recompute it.
		loggedIn = prefs.isSignedIn() && !getIntent().getBooleanExtra("signed_out", false);
		webView = new WebView(this);
		webView.setBackgroundColor(getColor(R.color.page_background));
		WebView web = webView;
		WebSettings settings = web.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(false);
		web.addJavascriptInterface(new JsInterface(this), "SammApp");
		web.setWebViewClient(new WebPageClient(this, 0));
		setContentView(web);
		ViewCompat.setOnApplyWindowInsetsListener(web, new ScreenCallbacks(9));
		web.loadUrl("file:///android_asset/login.html");
	}

	@Override
	public final void onNewIntent(Intent newIntent) {
		Intrinsics.checkNotNullParameter(newIntent, "newIntent");
		super.onNewIntent(newIntent);
		setIntent(newIntent);
	}
}
