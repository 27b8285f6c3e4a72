package com.nortavia.ouhe.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.nortavia.AppTest;
import com.nortavia.Partner;
import com.nortavia.R;
import com.nortavia.net.eventbus.EventBus;
import com.nortavia.net.eventbus.event.OHFlushUIEvent;
import com.nortavia.net.eventbus.event.OHJavaSvrEvent;
import com.nortavia.util.OHMD5;
import com.nortavia.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;

import main.OHApp;

/**
 * Calls between the app's user and a partner (a second client of the match server): the app's
 * user signs in with a price, starts a chat with a topic, and the partner enters to be paired.
 */
public abstract class CallTest extends AppTest {

	/** The codes of the TCP and screen events posted, in order. */
	public static class Events {
		public final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());

		public void onEventMainThread(OHJavaSvrEvent e) {
			codes.add(e.m_nEvent);
		}

		public void onEventMainThread(OHFlushUIEvent e) {
			codes.add(e.m_nEvent);
		}
	}

	protected final Events events = new Events();
	/** The app's user's phone (signInAs). */
	protected String myPhone;
	private final List<Partner> partners = new ArrayList<Partner>();

	/** A user of that sex (1 man) and price (hundredths) signs in, the main guide already seen. */
	protected void signInAs(int sex, int payment) throws Exception {
		String phone = myPhone = newPhone();
		registerAccount(phone, "pw1234", sex);
		JSONObject login = new JSONObject(get("/session.py/login?mobile=" + phone + "&password=" + OHMD5.md5("pw1234")));
		get("/session.py/setinfo?cookie=" + login.getString("cookie") + "&payment=" + payment);
		SharedPreferencesUtil.putBooleanExtra(OHApp.getApplication(), "com.nortavia.main.guide", false);
		EventBus.getDefault().register(events);
		signIn(phone, "pw1234");
		host.waitFor(MainActivity.class, 1000);
		assertTrue("TCP login", host.waitUntil(() -> events.codes.contains(32), 5000));
	}

	/** Start chat with a topic on the main screen: the matching screen, entered. */
	protected MatchActivity startChat(String topic) {
		host.type(R.id.et_topic, topic);
		host.click(R.id.btn_start_chat);
		MatchActivity match = host.waitFor(MatchActivity.class, 1000);
		assertTrue("entered", host.waitUntil(() -> events.codes.contains(51), 3000));
		return match;
	}

	/** A partner of that sex, price and build code enters with its topic. */
	protected Partner partner(int sex, int payment, String buildcode) throws Exception {
		Partner p = Partner.start(sex, payment, buildcode);
		partners.add(p);
		p.enter("聊音乐");
		p.take("enter", 3000);
		return p;
	}

	protected boolean shown(int id) {
		return host.top().findViewById(id) != null && host.top().findViewById(id).isShown();
	}

	/** Waits until the view shows (true) or not. */
	protected void waitShown(int id, boolean shown) {
		assertTrue(host.dump(), host.waitUntil(() -> shown(id) == shown, 3000));
	}

	protected void waitText(int id, String text) {
		assertTrue(host.dump(), host.waitUntil(() -> {
			View v = host.top().findViewById(id);
			return v != null && text.equals(host.text(id));
		}, 3000));
	}

	/** The partner's next packet of that name, while the app runs. */
	protected JSONObject await(Partner p, String name) throws Exception {
		assertTrue(name, host.waitUntil(() -> p.has(name), 3000));
		return p.take(name, 0);
	}

	/** The partner's next message of that msg_type (its msg_data), while the app runs. */
	protected Object awaitMessage(Partner p, int type) throws Exception {
		assertTrue("message " + type, host.waitUntil(() -> p.has("message", type), 3000));
		while (true) {
			JSONObject m = p.take("message", 0);
			if (m.optInt("msg_type") == type) {
				return m.opt("msg_data");
			}
		}
	}

	@After
	public void closePartners() {
		for (Partner p : partners) {
			p.close();
		}
	}
}
