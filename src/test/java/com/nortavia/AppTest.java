package com.nortavia;

import com.nortavia.net.eventbus.EventBus;

import java.lang.reflect.Field;

import main.OHApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Base of the app's tests: the backend stand-in (one per run, on the ports the app's addresses
 * name), a fresh event bus as a new process has, and the host's activity stack.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static BackendServer backend;
	protected Host host;

	@Before
	public void startHost() throws Exception {
		if (backend == null) {
			backend = BackendServer.start();
		}
		Field bus = EventBus.class.getDeclaredField("sDefault");
		bus.setAccessible(true);
		bus.set(null, null);
		EventBus.getDefault().register(OHApp.getApplication());
		host = new Host();
	}

	@After
	public void closeHost() {
		host.close();
		OHApp.getApplication().exit();
	}
}
