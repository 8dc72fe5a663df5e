/*
 * Applies a finished brand-logo load to the main screen's logo view. The stored logo URL and
 * lastBrandLogo are state it shares with the main screen. It changes views, so it must run on the
 * main thread.
 */
package actions;

import android.graphics.Bitmap;

import com.ralredex.samm.MainActivity;
import com.ralredex.samm.R;

/**
 * Runs on the main thread after the brand logo was loaded: shows it and stores its URL, or shows
 * the built-in image and lets a later page try again.
 */
public final class BitmapUiTask implements Runnable {
	public final Bitmap bitmap;
	public final MainActivity activity;
	public final String url;
	public final int kind;

	public BitmapUiTask(Bitmap bitmap, MainActivity activity, String url, int kind) {
		this.bitmap = bitmap;
		this.activity = activity;
		this.url = url;
		this.kind = kind;
	}

	@Override
	public void run() {
		if (bitmap != null) {
			activity.brandLogo.setImageBitmap(bitmap);
			// The URL is saved only when a real bitmap arrived, so a failed load never overwrites
			// the stored one.
			activity.prefs.store.edit().putString("brand_logo", url).apply();
		} else {
			activity.brandLogo.setImageResource(R.drawable.brand_logo_default);
			activity.lastBrandLogo = null;
		}
	}
}
