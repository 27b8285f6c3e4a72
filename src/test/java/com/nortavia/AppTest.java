package com.nortavia;

import com.nortavia.net.eventbus.EventBus;
import com.nortavia.ouhe.ui.DoLoginOrRegistActivity;
import com.nortavia.ouhe.ui.LoginActivity;
import com.nortavia.util.OHMD5;
import com.nortavia.util.SharedPreferencesUtil;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
	private static int phones;
	protected Host host;

	@Before
	public void startHost() throws Exception {
		if (backend == null) {
			backend = BackendServer.start();
		}
		Field bus = EventBus.class.getDeclaredField("sDefault");
		bus.setAccessible(true);
		bus.set(null, null);
		// the user database helper keeps the first context it is given: a new process starts without it
		Field db = com.nortavia.ouhe.db.DBHelper.class.getDeclaredField("dbOpenHelper");
		db.setAccessible(true);
		db.set(null, null);
		EventBus.getDefault().register(OHApp.getApplication());
		host = new Host();
	}

	/** A phone number no other test of this run uses. */
	protected static String newPhone() {
		return String.format("139%08d", ++phones);
	}

	/** Registers an account on the backend stand-in, as RegisterActivity's requests do. */
	protected static void registerAccount(String phone, String password, int sex) throws Exception {
		get("/session.py/request_code?mobile=" + phone);
		get("/session.py/register?mobile=" + phone + "&verify=" + backend.codeFor(phone) + "&sex=" + sex
				+ "&password=" + OHMD5.md5(password));
	}

	protected static String get(String pathAndQuery) throws Exception {
		try (InputStream in = new URL("http://api.backend.example" + pathAndQuery).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * A registered user signs in through the entry and login screens (the first-run guide already
	 * seen); returns with the screen that login opens on top.
	 */
	protected void signIn(String phone, String password) {
		SharedPreferencesUtil.putBooleanExtra(OHApp.getApplication(), "com.nortavia.guide", false);
		host.launch(DoLoginOrRegistActivity.class);
		host.click(R.id.btn_login);
		host.waitFor(LoginActivity.class, 1000);
		host.type(R.id.et_phone, phone);
		host.type(R.id.et_password, password);
		host.click(R.id.btn_login);
		host.waitUntil(() -> !(host.top() instanceof LoginActivity), 5000);
	}

	@After
	public void closeHost() {
		host.close();
		OHApp.getApplication().exit();
	}
}
