// Stand-in for Material's SideSheetBehavior: the members that UiUpdateRunnable calls, which the
// served library keeps private. Settling moves the sheet to its state's place.
package com.google.android.material.sidesheet;

import android.view.View;

import java.lang.ref.WeakReference;

public class SideSheetBehavior {
	public static final int STATE_EXPANDED = 3;
	public static final int STATE_HIDDEN = 5;

	public WeakReference viewRef;
	public int state = STATE_EXPANDED;

	/** Moves the sheet: a hidden one beyond the parent's end, any other in place. */
	public void startSettling(View child, int state, boolean performSettling) {
		this.state = state;
		// Jumps at once; Material's SideSheetBehavior animates the settle.
		child.setTranslationX(state == STATE_HIDDEN ? child.getWidth() : 0f);
	}
}
