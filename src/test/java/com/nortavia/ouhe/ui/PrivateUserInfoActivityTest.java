/*
 * Tests the partner's profile screen during a call. The first test has a man start a chat, the
 * woman partner open the call, and the man view her profile. It then checks that her leaving
 * brings back the match screen. The second test opens the profile directly and posts server event
 * codes one at a time, checking which codes close it.
 */
package com.nortavia.ouhe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.nortavia.Partner;
import com.nortavia.R;
import com.nortavia.net.eventbus.EventBus;
import com.nortavia.net.eventbus.event.OHJavaSvrEvent;

import org.junit.Test;

/** The partner's profile during a call. */
public class PrivateUserInfoActivityTest extends CallTest {

	@Test
	public void partnerProfileOpensFromCallAndClosesWhenPartnerLeaves() throws Exception {
		signInAs(1, 300);
		MatchActivity match = startChat("聊电影");
		// A build code of "0" is below 100, so the call view opens without her sending callready.
		Partner woman = partner(0, 100, "0");
		waitShown(R.id.rl_matched_view, true);

		// The profile button shows from the start of the call.
		assertTrue(shown(R.id.iv_userinfo));
		host.click(R.id.iv_userinfo);
		host.waitFor(PrivateUserInfoActivity.class, 1000);
		assertEquals("TA的主页", host.text(R.id.title));
		assertEquals(woman.account, host.text(R.id.tv_account));
		assertEquals("wx" + woman.phone.substring(7), host.text(R.id.tv_wx_name));
		assertEquals("FeMale", host.text(R.id.tv_sex));
		// Part of the call: no "in the background" notification.
		assertNull(shadowOf((NotificationManager) match.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2));

		// Her leaving ends the call, which closes the profile and returns the match screen to
		// matching, where the voice mode button shows.
		woman.send("leave");
		host.waitFor(MatchActivity.class, 3000);
		assertTrue(shown(R.id.btn_voice_mode));
	}

	@Test
	public void profileClosesOnTimeupChangeAndLeaveOnly() throws Exception {
		signInAs(1, 300);
		// 54 comes last, so the only profile it leaves open is never beneath a later launch.
		for (int code : new int[] { 52, 53, 55, 54 }) {
			host.launch(new Intent(host.top(), PrivateUserInfoActivity.class).putExtra("account", "100001"));
			EventBus.getDefault().post(new OHJavaSvrEvent(code, new org.json.JSONObject()));
			host.idle();
			// Only code 54 leaves the profile on top; 52, 53 and 55 each finish it.
			assertEquals(code == 54, host.top() instanceof PrivateUserInfoActivity);
		}
	}
}
