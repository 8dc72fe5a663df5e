package chip.support;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

import chip.support.f;

/**
 * A ViewOutlineProvider that uses the chip drawable's outline if the drawable is set on the chip.
 */
public final class ChipOutlineProvider extends ViewOutlineProvider {
	public final Chip chip;

	public ChipOutlineProvider(Chip chip) {
		this.chip = chip;
	}

	@Override
	public final void getOutline(View view, Outline outline) {
		f chipDrawable = this.chip.j;
		// Without a drawable the outline gets zero alpha, so the view casts no shadow.
		if (chipDrawable != null) {
			chipDrawable.getOutline(outline);
		} else {
			outline.setAlpha(0.0f);
		}
	}
}
