// Stand-in for Material's Chip: the members that chip.support calls, which the served library keeps
// private. The close icon is a square at the chip's end.
package com.google.android.material.chip;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.CheckBox;

import chip.support.f;

public class Chip extends CheckBox {
	/** Empty bounds, for a virtual view that is not the close icon. */
	public static final Rect B = new Rect();

	/** The chip drawable. */
	public f j;
	/** The close icon's click listener. */
	public View.OnClickListener m;
	public CharSequence closeIconContentDescription;

	public Chip(Context context) {
		super(context);
	}

	/** Whether the chip shows a close icon. */
	public boolean c() {
		return j != null && j.P;
	}

	/** The close icon's touch bounds: the square at the chip's end, or empty without a close icon. */
	public static Rect a(Chip chip) {
		if (!chip.c()) {
			return new Rect();
		}
		// A height-wide square at the right; Material's Chip takes these bounds from its drawable.
		return new Rect(chip.getWidth() - chip.getHeight(), 0, chip.getWidth(), chip.getHeight());
	}

	public CharSequence getCloseIconContentDescription() {
		return closeIconContentDescription;
	}
}
