/*
 * Subclasses implement both outcomes: a failure carries an int reason, and a success carries the
 * typeface and whether it arrived synchronously.
 */
package core;

import android.graphics.Typeface;

/** Base of a callback that is told when a requested font is ready or could not be had. */
public abstract class FontCallback {
	public abstract void onFontRetrievalFailed(int reason);

	public abstract void onFontRetrieved(Typeface typeface, boolean fontWasRetrievedSynchronously);
}
