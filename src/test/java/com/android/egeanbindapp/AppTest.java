/*
 * Gives each test a new backend from Host before it runs, then stops it and resets the process
 * state after.
 */
package com.android.egeanbindapp;

import org.junit.After;
import org.junit.Before;

import backend.Backend;

/** A test of the app against a fresh backend stand-in, in a fresh process state. */
public abstract class AppTest {
	protected Backend backend;

	@Before
	public void startHost() throws Exception {
		backend = Host.startBackend();
	}

	@After
	public void stopHost() {
		Host.stopBackend();
		Host.newProcess();
	}
}
