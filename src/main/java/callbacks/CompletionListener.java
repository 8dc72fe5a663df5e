/*
 * Forwards a Play services task's success result unchanged to fn; fn must be a Function1, or
 * onSuccess throws.
 */
package callbacks;

import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.jvm.functions.Function1;

/** Hands a task's result to a function. */
public final class CompletionListener implements OnSuccessListener {
	public final Object fn;
	public final int kind;

	public CompletionListener(Object fn, int kind) {
		this.fn = fn;
		this.kind = kind;
	}

	@Override
	public void onSuccess(Object result) {
		((Function1) fn).invoke(result);
	}
}
