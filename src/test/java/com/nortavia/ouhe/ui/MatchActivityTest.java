package com.nortavia.ouhe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.nortavia.Partner;
import com.nortavia.R;
import com.nortavia.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Matching, ringing and the call on MatchActivity, the app as the man and as the woman. */
public class MatchActivityTest extends CallTest {

	@Test
	public void manCallsWomanFromStartChatToShare() throws Exception {
		signInAs(1, 300);
		MatchActivity match = startChat("聊电影");
		Partner woman = partner(0, 100, "100");

		// The man accepts by himself; the woman (a newer client) has not confirmed yet.
		waitText(R.id.tv_ring_state, "正在等待对方响应...");
		assertFalse(shown(R.id.ll_match_accept));
		assertEquals("聊电影", await(woman, "matched").getString("search"));
		woman.send("callready");

		waitShown(R.id.rl_matched_view, true);
		assertFalse(shown(R.id.rl_ring_view));
		assertEquals("『聊音乐』", host.text(R.id.tv_topic));
		assertEquals("slogan" + woman.phone.substring(7) + "(" + woman.account + ")", host.text(R.id.tv_account));
		assertEquals("出价:  3.00元/分钟", host.text(R.id.tv_payment));
		assertEquals("实付:  1.00元/分钟", host.text(R.id.tv_turnover));
		waitText(R.id.tv_balance, "余额:  -1.00元");
		waitText(R.id.tv_count_time, "00:01");

		// The first minute leaves less than three minutes of balance: the banner leads to the balance.
		waitShown(R.id.tv_prise_view, true);
		host.click(R.id.rl_price_view);
		assertEquals("-1.00元", host.text(R.id.tv_balance));
		host.back();

		host.click(R.id.btn_close);
		assertEquals("退出匹配吗？", host.text(R.id.tv_title));
		host.click(R.id.tv_ok);
		await(woman, "change");
		host.waitFor(MaleShareActivity.class, 2000);
		assertNull(match.mTimer); // the call clock stopped with the screen
		assertTrue(host.text(R.id.tv_total_time).startsWith("00:0"));
		assertEquals(woman.account + "， ￥ 1.00/分钟", host.text(R.id.tv_id));
	}

	@Test
	public void womanAnswersShakesChangesPartnerAndEarns() throws Exception {
		signInAs(0, 100);
		MatchActivity match = startChat("聊电影");
		Partner man = partner(1, 300, "100");

		waitShown(R.id.ll_match_accept, true);
		assertTrue(shown(R.id.ll_match_refuse));
		assertTrue(host.waitUntil(() -> match.mPlayer != null
				&& shadowOf(match.mPlayer).getState() == ShadowMediaPlayer.State.STARTED, 2000));
		MediaPlayer ring = match.mPlayer;
		host.click(R.id.ll_match_accept);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
		man.send("callready");
		waitShown(R.id.rl_matched_view, true);
		assertEquals("收费:  1.00元/分钟", host.text(R.id.tv_payment));
		assertEquals("实收:  1.00元/分钟", host.text(R.id.tv_turnover));
		waitText(R.id.tv_balance, "余额:  1.00元");

		// Shake: the partner vibrates, the button waits two seconds; the partner's shake vibrates here.
		host.click(R.id.btn_shark);
		assertEquals("1’", host.text(R.id.btn_shark));
		assertEquals("", awaitMessage(man, 6));
		host.advance(3000);
		assertEquals("抖动", host.text(R.id.btn_shark));
		Vibrator vibrator = (Vibrator) match.getSystemService(Context.VIBRATOR_SERVICE);
		man.message(6, null, null);
		assertTrue(host.waitUntil(() -> shadowOf(vibrator).isVibrating(), 3000));

		// Earpiece (a woman starts on it) and speaker.
		assertEquals("听筒", host.text(R.id.btn_mode));
		host.click(R.id.btn_mode);
		assertEquals("扬声器", host.text(R.id.btn_mode));

		// 换人: both sides go back to matching.
		events.codes.clear();
		host.click(R.id.btn_change);
		await(man, "change");
		assertTrue(host.waitUntil(() -> events.codes.contains(55) && events.codes.contains(51), 3000));
		assertTrue(shown(R.id.btn_voice_mode));

		host.click(R.id.btn_left);
		assertEquals("停止搜索吗？", host.text(R.id.tv_title));
		host.click(R.id.tv_ok);
		host.waitFor(FeMaleShareActivity.class, 2000);
		assertEquals("1.00元", host.text(R.id.tv_get));
	}

	@Test
	public void matchingScreenStopHideVoiceModeAndRingSound() throws Exception {
		signInAs(1, 300);
		MatchActivity match = startChat("聊电影");
		assertTrue(host.waitUntil(() -> ((ImageView) match.findViewById(R.id.iv_match_bg)).getDrawable() != null, 3000));

		// Stop (or back, a quick press whose up reaches the screen too): cancel keeps matching, OK leaves.
		match.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		match.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.idle();
		assertFalse(match.isFinishing());
		assertEquals("停止搜索吗？", host.text(R.id.tv_title));
		host.click(R.id.tv_cancel);
		host.click(R.id.btn_left);
		host.click(R.id.tv_cancel);
		assertNull(host.dialog());
		assertTrue(host.top() == match);

		// Hide: the launcher comes up and a notification leads back.
		host.click(R.id.btn_hide);
		NotificationManager nm = (NotificationManager) match.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(2);
		assertEquals("正在后台匹配...", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MatchActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Voice mode: earpiece (call mode) and back to the speaker.
		AudioManager audio = (AudioManager) match.getSystemService(Context.AUDIO_SERVICE);
		host.click(R.id.btn_voice_mode);
		assertEquals("听筒", host.text(R.id.btn_voice_mode));
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
		host.click(R.id.btn_voice_mode);
		assertEquals("扬声器", host.text(R.id.btn_voice_mode));
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

		// Ring sound: the choice is kept.
		assertFalse(SharedPreferencesUtil.getBooleanExtra(match, "isneedplay", false));
		host.click(R.id.iv_start_stop);
		assertTrue(SharedPreferencesUtil.getBooleanExtra(match, "isneedplay", false));
		assertEquals(shadowOf(match.getResources().getDrawable(R.drawable.icon_match_stop_play)).getCreatedFromResId(),
				shadowOf(host.find(R.id.iv_start_stop).getBackground()).getCreatedFromResId());

		host.click(R.id.btn_left);
		host.click(R.id.tv_ok);
		host.waitFor(MainActivity.class, 1000);
		assertNull(shadowOf(nm).getNotification(2));
	}
}
