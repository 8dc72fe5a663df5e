/*
 * Gives each test a fresh WebServer on its own free port, started before the test and stopped
 * after it.
 */
package com.ralredex.samm;

import org.junit.After;
import org.junit.Before;

import standin.WebServer;

/** Runs the web-server stand-in around each test. */
abstract class WithServer {
	WebServer server;

	@Before
	public void startServer() throws Exception {
		server = WebServer.start();
	}

	@After
	public void stopServer() {
		server.close();
	}
}
