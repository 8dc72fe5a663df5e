/*
 * Exposes ComponentActivity's result registry and back dispatcher as public members and adds a
 * shared request-code counter.
 */
package activity;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResultRegistry;

import java.util.concurrent.atomic.AtomicInteger;

/** Base of the app's screens: result registry, request-code counter and back dispatcher. */
public abstract class ActivityHolder extends ComponentActivity {
	public final ActivityResultRegistry resultRegistry = getActivityResultRegistry();
	/**
	 * The counter starts at 0; because it is atomic, increments from different threads never
	 * return the same value.
	 */
	public final AtomicInteger nextRequestCode = new AtomicInteger();

	public final OnBackPressedDispatcher backDispatcher() {
		return getOnBackPressedDispatcher();
	}
}
