package chip.support;

import accessibility.ActionCompat;
import accessibility.NodeInfoCompat;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import chip.support.f;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;

/**
 * Accessibility virtual view helper for the close icon in chip.
 */
public final class ChipAccessibilityHelper extends P.b_2 {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip,  Chip parent) {
        super(parent);
        this.chip = chip;
    }

    @Override
    public final void l(ArrayList virtualViewIds) {
        // Id 0 is always listed; id 1, the close icon, only when all three conditions below hold.
        virtualViewIds.add(0);
        Rect rect = Chip.B;
        Chip chip = this.chip;
        if (chip.c()) {
            f chipDrawable = chip.j;
            if (chipDrawable != null && chipDrawable.P && chip.m != null) {
                virtualViewIds.add(1);
            }
        }
    }

    @Override
    public final void o(int virtualViewId, NodeInfoCompat node) {
        CharSequence chipText;
        AccessibilityNodeInfo nodeInfo = node.info;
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
            // An empty text is passed as "", and trim removes any whitespace the format leaves
            // around it.
            if (TextUtils.isEmpty(text)) {
                chipText = "";
            } else {
                chipText = text;
            }
            nodeInfo.setContentDescription(context.getString(2131820683, chipText).trim());
        }
        // The node's bounds, click action and enabled state follow the chip.
        Rect closeIconTouchBoundsInt = Chip.a(chip);
        nodeInfo.setBoundsInParent(closeIconTouchBoundsInt);
        node.addAction(ActionCompat.CLICK);
        nodeInfo.setEnabled(chip.isEnabled());
    }
}
