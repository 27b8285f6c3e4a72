/*
 * Runs one whole call on CopyOfMatchActivity. A man with price 300 signs in and the screen is
 * launched directly with the search word set on OHApp. A woman partner then enters, and the test
 * accepts the ring, shakes, switches the audio mode and exits.
 */
package com.nortavia.ouhe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.nortavia.Partner;
import com.nortavia.R;

import org.junit.Test;

import main.OHApp;

/** The older call screen, started by an explicit intent. */
public class CopyOfMatchActivityTest extends CallTest {

	@Test
	public void matchesRingsCallsShakesSwitchesSpeakerAndExits() throws Exception {
		signInAs(1, 300);
		OHApp.getApplication().SetSearchWord("聊电影");
		CopyOfMatchActivity screen = (CopyOfMatchActivity) host.launch(new Intent(host.top(), CopyOfMatchActivity.class));
		// Event 51 is the same entered code that startChat waits for.
		assertTrue(host.waitUntil(() -> events.codes.contains(51), 3000));
		assertTrue(shown(R.id.iv_match_bg));

		Partner woman = partner(0, 100, "100");
		waitShown(R.id.rl_ring_view, true);
		assertEquals(woman.account, host.text(R.id.tv_matching_account));
		host.click(R.id.ll_match_accept);
		waitShown(R.id.rl_matched_view, true);
		waitText(R.id.tv_count_time, "00:01");

		host.click(R.id.btn_shark);
		// A shake shows a 29’ countdown on the button and sends message type 6 to the partner.
		assertEquals("29’", host.text(R.id.btn_shark));
		awaitMessage(woman, 6);
		Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
		host.advance(1000);
		// The partner's type 6 message with empty msg_data makes the app vibrate.
		woman.message(6, null, null);
		assertTrue(host.waitUntil(() -> shadowOf(vibrator).isVibrating(), 3000));

		assertEquals("听筒", host.text(R.id.btn_mode));
		host.click(R.id.btn_mode);
		assertEquals("扬声器", host.text(R.id.btn_mode));

		host.click(R.id.btn_close);
		// Closing asks for confirmation. Confirming sends change to the partner and returns to the
		// main screen.
		assertEquals("退出匹配吗？", host.text(R.id.tv_title));
		host.click(R.id.tv_ok);
		await(woman, "change");
		host.waitFor(MainActivity.class, 1000);
	}
}
