/*
 * Carries one integer to a UI target and applies it when run, with the action code choosing how.
 * Action 0 sets the activity's progress bar to the integer, action 1 settles a side sheet at that
 * state, and any other code passes it to a progress listener.
 */
package app.session;

import android.view.View;
import android.widget.ProgressBar;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.ralredex.samm.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import progress.ProgressListener;

public final class UiUpdateRunnable implements Runnable {
    public final int action;
    public final Object target;
    public final int value;

    /**
     * The arguments come in the order target, value, action: the first number is the payload and
     * the second selects the branch.
     */
    public UiUpdateRunnable(Object obj, int i, int i2) {
        this.action = i2;
        this.target = obj;
        this.value = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        int i2 = this.value;
        Object obj = this.target;
        switch (i) {
            case 0:
                ProgressBar progressBar = ((MainActivity) obj).progressBar;
                if (progressBar != null) {
                    progressBar.setProgress(i2);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("bar");
                    throw null;
                }
            case 1:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) obj;
                View view = (View) sideSheetBehavior.viewRef.get();
                // If the sheet's view reference holds no view, the value is dropped.
                if (view != null) {
                    sideSheetBehavior.startSettling(view, i2, false);
                    return;
                }
                return;
            // Every action other than 0 or 1 treats the target as a ProgressListener.
            default:
                ((ProgressListener) obj).onProgress(i2);
                return;
        }
    }
}
