package com.nortavia.net.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.net.ConnectivityManager;

import com.nortavia.AppTest;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import main.OHApp;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;

/** A plain GET request with a MsgStructure, answered through onSuccess / onError. */
public class OHHTTPConnectionTest extends AppTest {

	/**
	 * The test thread blocks on this queue until one of the callbacks posts its answer, one entry
	 * per request.
	 */
	private final BlockingQueue<Object[]> answers = new LinkedBlockingQueue<Object[]>();

	private Object[] request(String path, String... nameValues) throws Exception {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// Arguments come in name, value pairs, so "mobile", phone becomes one parameter.
		for (int i = 0; i < nameValues.length; i += 2) {
			params.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
		}
		new OHHTTPConnection().request(OHApp.getApplication(), params, path, 0, new MsgStructure() {
			@Override
			public void onSuccess(JSONObject res) {
				answers.add(new Object[] {0, res});
			}

			@Override
			public void onError(int code, Object obj) {
				answers.add(new Object[] {code, obj});
			}
		});
		// A null from poll means neither callback ran within five seconds, and assertNotNull turns
		// that into a failure.
		Object[] answer = answers.poll(5, TimeUnit.SECONDS);
		assertNotNull(answer);
		return answer;
	}

	@Test
	public void getReachesServerAndSucceeds() throws Exception {
		String phone = newPhone();
		Object[] answer = request("/session.py/request_code", "mobile", phone);
		assertEquals(0, answer[0]);
		assertEquals(0, ((JSONObject) answer[1]).getInt("ret"));
		assertNotNull(backend.codeFor(phone));
	}

	/** ret other than 0 -> its code and the answer; not found -> 3000; no network -> 1000. */
	@Test
	public void errorsCarryTheirCode() throws Exception {
		Object[] answer = request("/session.py/login", "mobile", newPhone(), "password", "x");
		// Logging in an unregistered number answers ret 2, which is passed on as the error code
		// with the whole JSON answer as the payload.
		assertEquals(2, answer[0]);
		assertEquals("该手机号未注册", ((JSONObject) answer[1]).getString("msg"));

		answer = request("/session.py/nothing");
		assertEquals(OHMsgSender.ERROR_HTTP_RESPONSE_STATUS, answer[0]);

		// With no active network the connection reports ERROR_NET_UNAVAIABLE instead of sending.
		Shadows.shadowOf((ConnectivityManager) OHApp.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		answer = request("/session.py/request_code", "mobile", newPhone());
		assertEquals(OHMsgSender.ERROR_NET_UNAVAIABLE, answer[0]);
	}
}
