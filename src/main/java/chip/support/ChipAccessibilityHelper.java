/*
 * Exposes a chip to accessibility services as two virtual views: id 0 for the chip itself and id 1
 * for its close icon. Id 1 is listed only when chip.c() returns true, the drawable j is non-null
 * with P set, and the listener m is non-null. Touch lookup, node population and click handling all
 * route id 1 to the rectangle from Chip.a and to m, and every other id to the chip.
 */
package chip.support;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import chip.support.f;

import com.google.android.material.chip.Chip;

import java.util.List;

/**
 * Accessibility virtual view helper for the close icon in chip.
 */
public final class ChipAccessibilityHelper extends ExploreByTouchHelper {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip,  Chip parent) {
        super(parent);
        this.chip = chip;
    }

    @Override
    protected final void getVisibleVirtualViews(List<Integer> virtualViewIds) {
        // Id 0 is always reported, so the chip stays reachable even without a close icon.
        virtualViewIds.add(0);
        Rect rect = Chip.B;
        Chip chip = this.chip;
        if (chip.c()) {
            f chipDrawable = chip.j;
            // The m check matters: the click handler calls m.onClick for id 1 without testing it.
            if (chipDrawable != null && chipDrawable.P && chip.m != null) {
                virtualViewIds.add(1);
            }
        }
    }

    @Override
    protected final void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
        CharSequence chipText;
        AccessibilityNodeInfo nodeInfo = node.unwrap();
        if (virtualViewId != 1) {
            // Any view other than the close icon gets an empty description and empty bounds.
            nodeInfo.setContentDescription("");
            nodeInfo.setBoundsInParent(Chip.B);
            return;
        }
        Chip chip = this.chip;
        CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
        if (closeIconContentDescription != null) {
            nodeInfo.setContentDescription(closeIconContentDescription);
        } else {
            CharSequence text = chip.getText();
            Context context = chip.getContext();
            // Null or empty text becomes "", and trim() then drops the whitespace the format
            // string leaves around it.
            if (TextUtils.isEmpty(text)) {
                chipText = "";
            } else {
                chipText = text;
            }
            nodeInfo.setContentDescription(context.getString(2131820683, chipText).trim());
        }
        // This is the same rectangle getVirtualViewAt tests touches against, so the reported
        // bounds and hit testing agree.
        Rect closeIconTouchBoundsInt = Chip.a(chip);
        nodeInfo.setBoundsInParent(closeIconTouchBoundsInt);
        node.addAction(AccessibilityActionCompat.ACTION_CLICK);
        // Mirrors the chip's enabled state, so services see the icon as disabled when the chip is.
        nodeInfo.setEnabled(chip.isEnabled());
    }

    /** A point in the close icon's bounds is the close icon (1), any other the chip (0). */
    @Override
    protected final int getVirtualViewAt(float x, float y) {
        // Coordinates are truncated before the test; for example, x = 10.9 is tested as 10.
        return Chip.a(this.chip).contains((int) x, (int) y) ? 1 : 0;
    }

    /** A click on the close icon calls the chip's close-icon listener, on 0 the chip's own click. */
    @Override
    protected final boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        // Only clicks are handled; returning false leaves any other action unhandled.
        if (action != AccessibilityNodeInfoCompat.ACTION_CLICK) {
            return false;
        }
        Chip chip = this.chip;
        if (virtualViewId == 1) {
            chip.m.onClick(chip);
            return true;
        }
        return chip.performClick();
    }
}
