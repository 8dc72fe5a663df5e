// Stand-in for Material's chip drawable: the members that chip.support calls, which the served
// library keeps private. It draws a rounded background and measures its text.
package chip.support;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import text.DrawableOwner;

public class f extends Drawable implements DrawableOwner {
	/** Whether the close icon is visible. */
	public boolean P;
	/** Whether the chip shows the drawable's text J instead of its own. */
	public boolean H0;
	public CharSequence J;
	public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	public final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
	public float textWidth;

	/** Measures the text again, as after a typeface change. */
	public void u() {
		textWidth = J == null ? 0f : textPaint.measureText(J, 0, J.length());
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// Only the rounded background is drawn; Material's ChipDrawable also draws its text, icons
		// and stroke.
		canvas.drawRoundRect(new RectF(bounds), bounds.height() / 2f, bounds.height() / 2f, background);
	}

	@Override
	public void getOutline(Outline outline) {
		outline.setRoundRect(getBounds(), getBounds().height() / 2f);
	}

	@Override
	public void setAlpha(int alpha) {
		background.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		background.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
