package core;

import android.graphics.Typeface;
import android.os.Trace;

/** Base of a font callback; also tells whether system tracing is on. */
public abstract class CoreUtils {
	public abstract void onFontRetrievalFailed(int reason);

	public abstract void onFontRetrieved(Typeface typeface, boolean fontWasRetrievedSynchronously);

	public static boolean isTracingEnabled() {
		return Trace.isEnabled();
	}
}
