/*
 * Main screen: hosts the server's web app in a WebView inside a pull-to-refresh layout, under a
 * brand name and logo header. onCreate wires views, WebView settings, cookies, clients and back
 * handling. It then requests notification permission, registers the push token and starts a
 * background update task. Finally it either restores the saved WebView state or loads a start URL.
 * applyBrand and clearCredentials read and edit the shared AppPrefs store. prefs must be set in
 * onCreate before any of these run, or the uninitialized-property checks throw.
 */
package com.ralredex.samm;

import androidx.core.view.ViewCompat;

import activity.ActivityHolder;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import callbacks.CompletionListener;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.messaging.FirebaseMessaging;

import messaging.AuthPayload;

import prefs.AppPrefs;

import app.session.BackPressCallbacks;
import app.session.BitmapLoader;
import app.session.DownloadHandler;
import app.session.FileChooserResultHandler;
import app.session.LogoutTask;
import app.session.MainUiRunnable;
import session.UpdateInfo;
import app.session.UpdateDownloader;
import app.session.WebChromeHandler;
import app.session.WebPageClient;

import setup.AppSetup;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import threads.WorkerThread;

import view.ScreenCallbacks;

public final class MainActivity extends ActivityHolder {
	public boolean waitingForResult = false;
	/**
	 * Both launchers are registered in the constructor, because result launchers must be
	 * registered before the activity is started.
	 */
	public final ActivityResultLauncher fileChooserLauncher;
	public final ActivityResultLauncher permissionLauncher;

	public WebView webView;
	public SwipeRefreshLayout swipeRefresh;
	public ProgressBar progressBar;
	public ImageView brandLogo;
	public TextView brandName;
	public AppPrefs prefs;
	public ValueCallback fileChooserCallback;
	
	
	public MainActivity() {
		super();
		ActivityResultContracts.StartActivityForResult fileChooserContract = new ActivityResultContracts.StartActivityForResult();
		FileChooserResultHandler fileChooserResult = new FileChooserResultHandler(this);
		// Each key takes the next number from the shared counter, so the two launchers never share
		// a key. Example: if the counter starts at 0, the keys are activity_rq#0 and
		// activity_rq#1.
		String fileChooserKey = "activity_rq#" + nextRequestCode.getAndIncrement();
		this.fileChooserLauncher = resultRegistry.register(fileChooserKey, this, fileChooserContract, fileChooserResult);
		ActivityResultContracts.RequestPermission permissionContract = new ActivityResultContracts.RequestPermission();
		ScreenCallbacks permissionCallback = new ScreenCallbacks(10);
		String permissionKey = "activity_rq#" + nextRequestCode.getAndIncrement();
		this.permissionLauncher = resultRegistry.register(permissionKey, this, permissionContract, permissionCallback);
	}

	/**
	 * Last logo string handed to the bitmap loader; applyBrand returns early when the same value
	 * arrives again.
	 */
	public String lastBrandLogo = null;
	public volatile UpdateInfo lazyHelper;
	public boolean pendingReload = false;

	/** Whether the URI has the same host (ignoring case) and port as the configured server. */
	public static final boolean isSameOrigin(MainActivity activity, Uri uri) {
		AppPrefs appPrefs = activity.prefs;
		if (appPrefs == null) Intrinsics.throwUninitializedPropertyAccessException("prefs");
		Uri serverUri = Uri.parse(appPrefs.serverUrl());
		String host = uri.getHost();
		String serverHost = serverUri.getHost();
		// Two null hosts count as equal, and the scheme is not compared, so http and https on the
		// same host and port match.
		boolean hostMatch = (host == null ? serverHost == null : host.equalsIgnoreCase(serverHost));
		return hostMatch && uri.getPort() == serverUri.getPort();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null.
		this.setContentView(2131492892);
		AppPrefs appPrefs = new AppPrefs(this);
		prefs = appPrefs;
		this.webView = (WebView) this.findViewById(2131296715);
		this.brandLogo = (ImageView) this.findViewById(2131296347);
		this.brandName = (TextView) this.findViewById(2131296348);
		View root = this.findViewById(2131296594);
		Intrinsics.checkNotNullExpressionValue(root, "findViewById(...)");
		ViewCompat.setOnApplyWindowInsetsListener(root, new ScreenCallbacks(9));

		Window window = this.getWindow();
		// The compat controller picks the insets controller for the running API level; light bars
		// make the status and navigation icons dark.
		WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
		insetsController.setAppearanceLightStatusBars(true);
		insetsController.setAppearanceLightNavigationBars(true);
		AppPrefs appPrefs1 = prefs;
		if (appPrefs1 == null) Intrinsics.throwUninitializedPropertyAccessException("prefs");
		String storedName = appPrefs1.store.getString("brand_name", "");
		// Runs before swipeRefresh and webView settings exist; applyBrand needs only brandName,
		// brandLogo and prefs, which are set above. The null logo makes it read the stored logo
		// without clearing it.
		this.applyBrand(storedName != null ? storedName : "", null);

		this.swipeRefresh = (SwipeRefreshLayout) this.findViewById(2131296652);
		this.progressBar = (ProgressBar) this.findViewById(2131296339);

		// Enable cookies, third-party ones included, for the WebView
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// The third-party cookie setting is per WebView, so it needs webView to be assigned first.
		CookieManager thirdPartyCookies = CookieManager.getInstance();
		WebView webView1 = webView;
		if (webView1 == null) Intrinsics.throwUninitializedPropertyAccessException("web");
		thirdPartyCookies.setAcceptThirdPartyCookies(webView1, true);

		WebView settingsView = webView;
		if (settingsView == null) Intrinsics.throwUninitializedPropertyAccessException("web");
		WebSettings settings = settingsView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setSupportZoom(true);
		String userAgent = settings.getUserAgentString();
		// Appends an app marker to the default user agent, so the server can tell requests from
		// this app.
		settings.setUserAgentString(userAgent + " SAMMApp/1.1.4 (Android)");
		WebView webView2 = webView;
		if (webView2 == null) Intrinsics.throwUninitializedPropertyAccessException("web");
		webView2.setBackgroundColor(this.getColor(2131034145));
		SwipeRefreshLayout swipe = swipeRefresh;
		if (swipe == null) Intrinsics.throwUninitializedPropertyAccessException("swipe");
		swipe.setColorSchemeColors(this.getColor(2131034881));
		swipe = swipeRefresh;
		if (swipe == null) Intrinsics.throwUninitializedPropertyAccessException("swipe");
		swipe.setProgressBackgroundColorSchemeColor(this.getColor(2131034158));
		swipe = swipeRefresh;
		if (swipe == null) Intrinsics.throwUninitializedPropertyAccessException("swipe");
		swipe.setOnChildScrollUpCallback(new FileChooserResultHandler(this));
		swipe = swipeRefresh;
		if (swipe == null) Intrinsics.throwUninitializedPropertyAccessException("swipe");
		swipe.setOnRefreshListener(new FileChooserResultHandler(this));
		WebView webView3 = webView;
		if (webView3 == null) Intrinsics.throwUninitializedPropertyAccessException("web");
		// Kind 1 selects this screen's page handling; LoginActivity uses kind 0 of the same
		// client.
		webView3.setWebViewClient(new WebPageClient(this, 1));
		WebView webView4 = webView;
		if (webView4 == null) Intrinsics.throwUninitializedPropertyAccessException("web");
		webView4.setWebChromeClient(new WebChromeHandler(this));
		WebView webView5 = webView;
		if (webView5 == null) Intrinsics.throwUninitializedPropertyAccessException("web");
		webView5.setDownloadListener(new DownloadHandler(this));
		// Tied to this activity's lifecycle, so the callback is removed when the activity is
		// destroyed.
		backDispatcher().addCallback(this, new BackPressCallbacks(this));

		AppSetup.initialize(this);

		// Android 13+ requires the runtime POST_NOTIFICATIONS permission to show notifications
		if (Build.VERSION.SDK_INT >= 33) {
			String postNotifications = "android.permission.POST_NOTIFICATIONS";
			// checkSelfPermission returns 0 when granted, so the request is launched only when the
			// permission is missing.
			if (checkSelfPermission(postNotifications) != 0) {
				permissionLauncher.launch(postNotifications);
			}
		}

		// Fetch the push token and pass it, with the server URL and role, to the registration
		// callback.
		AppPrefs serverPrefs = prefs;
		if (serverPrefs == null) Intrinsics.throwUninitializedPropertyAccessException("prefs");
		String serverUrl = serverPrefs.serverUrl();
		AppPrefs userPrefs = prefs;
		if (userPrefs == null) Intrinsics.throwUninitializedPropertyAccessException("prefs");
		String role = userPrefs.getRole();

		try {
			// getInstance throws when Firebase is not initialized, and the catch keeps that from
			// aborting onCreate.
			FirebaseMessaging messaging = FirebaseMessaging.getInstance();
			Task tokenTask = messaging.getToken();
			// The token result goes to a listener together with the server URL and role read
			// above.
			AuthPayload registration = new AuthPayload(serverUrl, role, 4);
			CompletionListener listener = new CompletionListener(registration, 5);
			// Only success is listened to; a failed token fetch calls nothing.
			tokenTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, listener);
		} catch (Exception pushError) {
			// Failures here are ignored
		}

		UpdateDownloader updateDownloader = new UpdateDownloader(this, 1);
		// Runs off the main thread, so network work does not block the UI.
		new WorkerThread(updateDownloader).start();

		// A non-null bundle means the activity is being recreated, so the WebView restores the
		// history saved by onSaveInstanceState instead of loading a fresh page.
		if (savedInstanceState != null) {
			WebView restoredView = webView;
			if (restoredView == null) Intrinsics.throwUninitializedPropertyAccessException("web");
			restoredView.restoreState(savedInstanceState);
		} else {
			WebView startView = webView;
			if (startView == null) Intrinsics.throwUninitializedPropertyAccessException("web");
			// A "url" extra in the intent wins over the computed start page.
			String startUrl = this.getIntent().getStringExtra("url");
			if (startUrl == null) {
				AppPrefs urlPrefs = prefs;
				if (urlPrefs == null) Intrinsics.throwUninitializedPropertyAccessException("prefs");
				String serverBase = urlPrefs.serverUrl();

				AppPrefs userPrefs2 = prefs;
				if (userPrefs2 == null) Intrinsics.throwUninitializedPropertyAccessException("prefs");
				String userRole = userPrefs2.getRole();

				startUrl = serverBase.concat(userRole.equals("admin") ? "/admin/" : "/info");
			}
			startView.loadUrl(startUrl);
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		Intrinsics.checkNotNullParameter(outState, "out");
		super.onSaveInstanceState(outState);
		WebView savedView = webView;
		if (savedView == null) Intrinsics.throwUninitializedPropertyAccessException("web");
		// Writes the WebView history into the same bundle that onCreate restores from.
		savedView.saveState(outState);
	}

	/**
	 * Shows the brand name, or the app name when it is blank, and the brand logo. A blank, SVG or
	 * "s-box-logo" logo falls back to the built-in image; a given logo of that kind is also
	 * cleared from the stored preferences.
	 */
	public final void applyBrand(final String name, final String logo) {
		TextView nameView = brandName;
		if (nameView == null) Intrinsics.throwUninitializedPropertyAccessException("brandName");
		String trimmed = name;
		// Scans for the first non-blank character. Reaching the end means the name is empty or all
		// blank, and the app-name string is used instead. Example: "  " is replaced, while " Acme
		// " is shown as is, spaces included.
		int index = 0;

		while(true) {
			if (index >= trimmed.length()) {
				trimmed = getString(2131820573);
				break;
			}

			char it = trimmed.charAt(index);
			if (!Character.isWhitespace(it) && !Character.isSpaceChar(it)) {
				break;
			}
			++index;
		}

		nameView.setText(trimmed);

		TextView postView = brandName;
		if (postView == null) Intrinsics.throwUninitializedPropertyAccessException("brandName");
		// Posted to the view's queue, so it runs on the UI thread after this call returns.
		postView.post(new MainUiRunnable(this, 1));

		String allLogos;
		if (logo == null) {
			AppPrefs logoPrefs = prefs;
			if (logoPrefs == null) Intrinsics.throwUninitializedPropertyAccessException("prefs");
			allLogos = logoPrefs.store.getString("brand_logo", "");
			if (allLogos == null) {
				allLogos = "";
			}
		} else {
			allLogos = logo;
		}
		index = 0;

		// Leading blanks are skipped, and the first non-blank character triggers a single
		// decision. An empty or all-blank logo ends the loop and falls through to the built-in
		// image.
		while (index < allLogos.length()) {
			char ch = allLogos.charAt(index);
			if (Character.isWhitespace(ch) || Character.isSpaceChar(ch)) {
				++index;
				continue;
			}

			// Both tests are case-sensitive (the false argument turns ignoreCase off). Example:
			// "logo.png" is loaded as a bitmap, "a.svg" falls back, and "A.SVG" is loaded as a
			// bitmap.
			if (!allLogos.endsWith(".svg") && StringsKt.indexOf(allLogos, "s-box-logo", 0, false) < 0) {
				// The same logo as the last load returns early, so repeated calls do not start
				// more loader threads.
				if (allLogos.equals(lastBrandLogo)) return;

				// Recorded before the thread starts, so a second call made during the load is
				// skipped too.
				lastBrandLogo = allLogos;

				BitmapLoader logoLoader = new BitmapLoader(allLogos, this);
				new WorkerThread(logoLoader).start();
				return;
			}
			break;
		}

		ImageView logoView = brandLogo;
		if (logoView == null) Intrinsics.throwUninitializedPropertyAccessException("brandLogo");
		logoView.setImageResource(2131165359);
		if (logo != null) {
			AppPrefs editPrefs = prefs;
			if (editPrefs == null) Intrinsics.throwUninitializedPropertyAccessException("prefs");
			SharedPreferences.Editor editor = editPrefs.store.edit();
			editor.putString("brand_logo", "");
			editor.apply();
		}
	}

	/**
	 * Removes the stored password and branding, then runs a background task with the previous
	 * server URL and role.
	 */
	public final void clearCredentials() {
		AppPrefs p = prefs;
		if (p == null) Intrinsics.throwUninitializedPropertyAccessException("prefs");
		// Server URL and role are read first and handed to the logout task; only the password and
		// branding are removed.
		String serverUrl = p.serverUrl();
		AppPrefs userPrefs = prefs;
		if (userPrefs == null) Intrinsics.throwUninitializedPropertyAccessException("prefs");
		String role = userPrefs.getRole();
		AppPrefs editPrefs = prefs;
		if (editPrefs == null) Intrinsics.throwUninitializedPropertyAccessException("prefs");
		SharedPreferences.Editor editor = editPrefs.store.edit();
		// apply() writes in the background, but the in-memory values change at once. The server
		// URL and role keys are left in place.
		editor.remove("password");
		editor.remove("brand_name");
		editor.remove("brand_logo");
		editor.apply();

		// Gets the server URL and role read before the edit above.
		LogoutTask logoutTask = new LogoutTask(serverUrl, role, this, 1);
		new WorkerThread(logoutTask).start();
	}

	public static final int DEFAULT_FLAGS = 0;
}
