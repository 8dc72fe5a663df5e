/*
 * Reacts to a font load for one of two targets, chosen by kind: kind 0 holds a Chip, any other
 * kind a FontRequestState. For a chip, a retrieved font re-sets the text (the drawable's J when
 * its H0 flag is set, otherwise the current text) and requests layout and redraw, while a failed
 * load is ignored. For a request state, a failure or a late success marks it dirty and, if its
 * owner still yields a drawable, calls u() on it and invalidates it.
 */
package chip.support;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

import chip.support.f;

import core.FontCallback;

import text.DrawableOwner;
import text.FontRequestState;

/**
 * Typeface callback for a chip (kind 0) or for a font request state (any other kind). Once the
 * font is resolved it refreshes the chip's text, or marks the request dirty and redraws its
 * drawable.
 */
public final class ChipTypefaceCallback extends FontCallback {
	public final int kind;
	public final Object target;

	public ChipTypefaceCallback(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	private final void ignoreIndex(int index) {
	}

	@Override
	public final void onFontRetrievalFailed(int reason) {
		switch (kind) {
			case 0:
				return;
			default:
				// Any non-zero kind assumes target is a FontRequestState; anything else fails this
				// cast.
				FontRequestState fontRequestState = (FontRequestState) target;
				fontRequestState.dirty = true;
				DrawableOwner drawableOwner = (DrawableOwner) fontRequestState.owner.get();
				if (drawableOwner != null) {
					f chipDrawable = (f) drawableOwner;
					chipDrawable.u();
					chipDrawable.invalidateSelf();
				}
				return;
		}
	}

	@Override
	public final void onFontRetrieved(Typeface typeface, boolean fontWasRetrievedSynchronously) {
		switch (kind) {
			case 0: {
				Chip chip = (Chip) target;
				f chipDrawable = chip.j;
				chip.setText(chipDrawable.H0 ? chipDrawable.J : chip.getText());
				chip.requestLayout();
				chip.invalidate();
				return;
			}
			default:
				// A synchronous result is skipped; only a font that arrives later triggers the
				// refresh.
				if (fontWasRetrievedSynchronously) {
					return;
				}
				FontRequestState fontRequestState = (FontRequestState) target;
				fontRequestState.dirty = true;
				DrawableOwner drawableOwner = (DrawableOwner) fontRequestState.owner.get();
				if (drawableOwner != null) {
					f chipDrawable = (f) drawableOwner;
					chipDrawable.u();
					chipDrawable.invalidateSelf();
				}
				return;
		}
	}
}
