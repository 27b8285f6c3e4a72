package com.nortavia;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.nortavia.net.framework.OHTcpConnection;
import com.nortavia.util.OHMD5;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import main.OHApp;

/**
 * The other side of a call: a second user of the backend stand-in, signed in over HTTP and linked
 * to its match server with the app's own OHTcpConnection, sending the packets OHNetworkService
 * builds. Packets received are kept in order; take(name) hands out the oldest of that name.
 */
public class Partner extends Handler {

	public final String phone;
	public String account;
	private final List<JSONObject> received = new ArrayList<JSONObject>();
	private final OHTcpConnection con;
	private final HandlerThread thread;

	/** Registers and signs in a user (sex 1 man, 0 woman) with that price, build code and topic set. */
	public static Partner start(int sex, int payment, String buildcode) throws Exception {
		HandlerThread t = new HandlerThread("partner");
		t.start();
		return new Partner(t, AppTest.newPhone(), sex, payment, buildcode);
	}

	private Partner(HandlerThread t, String phone, int sex, int payment, String buildcode) throws Exception {
		super(t.getLooper());
		thread = t;
		this.phone = phone;
		AppTest.registerAccount(phone, "pw1234", sex);
		JSONObject login = new JSONObject(AppTest.get("/session.py/login?mobile=" + phone + "&password="
				+ OHMD5.md5("pw1234") + "&market=test&buildcode=" + buildcode));
		account = login.getString("account");
		AppTest.get("/session.py/setinfo?cookie=" + login.getString("cookie") + "&payment=" + payment
				+ "&slogan=slogan" + phone.substring(7) + "&weixin=wx" + phone.substring(7));
		con = new OHTcpConnection(OHApp.getApplication(), this);
		if (!con.StartConnect(login.getString("svr"), login.getInt("port"))) {
			throw new AssertionError("partner cannot reach the match server");
		}
		send(1000, "login", new JSONObject().put("mobile", phone).put("cookie", login.getString("cookie")));
		take("login", 3000);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 8000) {
			synchronized (received) {
				received.add((JSONObject) msg.obj);
				received.notifyAll();
			}
		}
	}

	public void send(int tid, String name, JSONObject data) throws Exception {
		JSONObject p = new JSONObject().put("tid", tid).put("type", "request").put("name", name).put("seq", 0)
				.put("cid", "123");
		if (data != null) {
			p.put("data", data);
		}
		con.sendPacket(p);
	}

	public void send(String name) throws Exception {
		send(3000, name, new JSONObject());
	}

	public void enter(String topic) throws Exception {
		send(3000, "enter", new JSONObject().put("search", topic));
	}

	/** A scene message as SetSceneAndFrame sends it: msg_type and {name: value}. */
	public void message(int type, String name, String value) throws Exception {
		JSONObject data = new JSONObject().put("msg_type", type);
		data.put("msg_data", name == null ? "" : new JSONObject().put(name, value));
		send(3000, "message", data);
	}

	/** The data of the oldest packet of that name not yet taken; waits up to ms (without the main looper). */
	public JSONObject take(String name, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		synchronized (received) {
			while (true) {
				for (JSONObject p : received) {
					if (name.equals(p.optString("name"))) {
						received.remove(p);
						return p.optJSONObject("data") != null ? p.optJSONObject("data") : new JSONObject();
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new AssertionError("partner got no " + name + "; has " + received);
				}
				received.wait(left);
			}
		}
	}

	/** Whether a packet of that name (and, for messages, that msg_type) waits. */
	public boolean has(String name, int msgType) {
		synchronized (received) {
			for (JSONObject p : received) {
				if (name.equals(p.optString("name")) && (msgType < 0
						|| p.optJSONObject("data").optInt("msg_type") == msgType)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean has(String name) {
		return has(name, -1);
	}

	public void clear() {
		synchronized (received) {
			received.clear();
		}
	}

	public void close() {
		con.shutdown();
		thread.quit();
	}
}
