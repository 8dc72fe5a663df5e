/*
 * A Function1 that, given a token, starts a new WorkerThread running a LogoutTask built from
 * server, role, that token and kind 0. It then returns Unit at once.
 */
package messaging;

import app.session.LogoutTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import threads.WorkerThread;

/** Takes a push token and registers it with the server for the role, off the main thread. */
public final class AuthPayload implements Function1 {
	public final String server;
	public final String role;
	public final int kind;

	public AuthPayload(String server, String role, int kind) {
		this.server = server;
		this.role = role;
		this.kind = kind;
	}

	@Override
	public Object invoke(Object token) {
		// Every call starts its own thread, and the caller never waits for it.
		new WorkerThread(new LogoutTask(server, role, token, 0)).start();
		return Unit.INSTANCE;
	}
}
