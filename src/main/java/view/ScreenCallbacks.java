/*
 * Implements an insets listener and an activity-result callback in one class, so one instance can
 * be registered as either.
 */
package view;

import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Kind 9 pads a view by the system-bar insets; kind 10 takes the answer to the notification
 * permission request.
 */
public final class ScreenCallbacks implements OnApplyWindowInsetsListener, ActivityResultCallback {
	public final int kind;

	public ScreenCallbacks(int kind) {
		this.kind = kind;
	}

	@Override
	public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
		Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
		// The padding replaces any padding the view had on all four sides; insets 1, 24, 3, 48
		// become exactly those paddings.
		view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
		// Returning the insets unconsumed lets child views still receive them.
		return insets;
	}

	@Override
	public void onActivityResult(Object granted) {
		// Notifications are only asked for: the app works the same whatever the answer.
	}
}
