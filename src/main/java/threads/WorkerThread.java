/*
 * Runs a Function0 once on a plain thread when start is called and drops its return value.
 */
package threads;

import kotlin.jvm.functions.Function0;

/** A thread that runs one task off the main thread. */
public final class WorkerThread extends Thread {
	public final Function0 task;

	public WorkerThread(Function0 task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.invoke();
	}
}
