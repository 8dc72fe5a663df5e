/*
 * Applies a background result to the main screen, and kind chooses how: a re-login outcome or a
 * finished update download. target must be the MainActivity and value must have the type its kind
 * expects, or a cast fails.
 */
package actions;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import app.session.OkResult;

import com.ralredex.samm.MainActivity;

import java.io.File;

/**
 * Runs on the main thread. Kind 3 takes a re-login result: a success loads its home page, anything
 * else signs out. Kind 4 takes the downloaded update, or null, and opens the package installer on
 * it.
 */
public final class FileOpenAction implements Runnable {
	public final Object target;
	public final Object value;
	public final int kind;

	public FileOpenAction(Object target, Object value, int kind) {
		this.target = target;
		this.value = value;
		this.kind = kind;
	}

	@Override
	public void run() {
		MainActivity activity = (MainActivity) target;
		// Any kind other than 3 takes the update path below.
		if (kind == 3) {
			if (value instanceof OkResult) {
				activity.webView.loadUrl(((OkResult) value).home);
			} else {
				activity.clearCredentials();
			}
			return;
		}
		// Both resets happen before the null check, so they also run when the download produced no
		// file.
		activity.pendingReload = false;
		activity.progressBar.setVisibility(View.GONE);
		if (value != null) {
			// FileProvider gives a content URI under the app's ".fileprovider" authority, and the
			// read grant lets the installer open that URI.
			Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", (File) value);
			Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
					.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(install);
		}
	}
}
