package com.nortavia.ouhe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nortavia.Partner;
import com.nortavia.R;
import com.nortavia.net.eventbus.EventBus;
import com.nortavia.net.eventbus.event.OHFlushUIEvent;
import com.nortavia.net.eventbus.event.OHJavaSvrEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** MatchActivity's event branches (50-56, -1 and the screen events) and the gate before the call view. */
public class MatchEventsTest extends CallTest {

	private void post(Object event) {
		EventBus.getDefault().post(event);
		host.idle();
	}

	private static JSONObject msg(String text) throws Exception {
		return new JSONObject().put("msg", text);
	}

	@Test
	public void refuseTimeupChangeErrorsAndLostLink() throws Exception {
		signInAs(0, 100);
		MatchActivity match = startChat("聊电影");
		Partner man = partner(1, 300, "100");

		// 50 rings; refusing leaves (55): back to matching, the partner gets change.
		waitShown(R.id.ll_match_refuse, true);
		assertTrue(host.waitUntil(() -> match.mPlayer != null, 2000));
		host.click(R.id.ll_match_refuse);
		assertEquals(null, match.mPlayer);
		await(man, "change");
		assertTrue(host.waitUntil(() -> events.codes.contains(55), 3000));
		waitShown(R.id.btn_voice_mode, true);

		// Matched again; 52 (timeup) answers and goes back to matching.
		man.enter("聊音乐");
		waitShown(R.id.ll_match_accept, true);
		events.codes.clear();
		post(new OHJavaSvrEvent(52, new JSONObject()));
		assertTrue(shown(R.id.btn_voice_mode));
		assertTrue(host.waitUntil(() -> events.codes.contains(51), 3000));

		// In a call, the partner leaving (53) goes back to matching.
		man.enter("聊音乐");
		waitShown(R.id.ll_match_accept, true);
		host.click(R.id.ll_match_accept);
		man.send("callready");
		waitShown(R.id.rl_matched_view, true);
		man.send("leave");
		waitShown(R.id.btn_voice_mode, true);

		// 56 shows its message; 54 shows its message and closes a second later.
		post(new OHJavaSvrEvent(56, msg("当前没有通话")));
		assertEquals("当前没有通话", host.toast());
		post(new OHJavaSvrEvent(54, msg("请先登录")));
		assertEquals("请先登录", host.toast());
		assertTrue(host.top() == match);
		host.advance(1000);
		host.waitFor(FeMaleShareActivity.class, 1000);
		host.back();
		host.waitFor(MainActivity.class, 1000);

		// The link drops (-1) while matching: a notification, and the screen closes.
		MatchActivity again = startChat("聊电影");
		events.codes.clear();
		backend.dropLink(myPhone);
		host.waitFor(MainActivity.class, 3000);
		// (the main screen logs in again: let it finish)
		assertTrue(host.waitUntil(() -> events.codes.contains(32), 5000));
		Notification n = shadowOf((NotificationManager) again.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(3);
		assertEquals("与服务器断开连接", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void manLikesStartsVideoAndSeesNetworkQuality() throws Exception {
		signInAs(1, 300);
		MatchActivity match = startChat("聊电影");
		Partner woman = partner(0, 100, "100");
		await(woman, "matched");
		woman.send("callready");
		waitShown(R.id.rl_matched_view, true);

		// Like: the partner hears it and vibrates; the answer (263) frees the button.
		host.click(R.id.btn_scene);
		await(woman, "like");
		awaitMessage(woman, 6);
		assertTrue(host.waitUntil(() -> host.find(R.id.btn_scene).isClickable(), 3000));

		// Video: refused until she enables it (530); then its price, and start.
		assertFalse(host.find(R.id.btn_change).isClickable());
		woman.send("enablevideo");
		assertTrue(host.waitUntil(() -> host.find(R.id.btn_change).isClickable(), 3000));
		host.click(R.id.btn_change);
		assertEquals("视频收费为: ￥10.0/分钟", host.text(R.id.tv_title));
		host.click(R.id.tv_ok);
		await(woman, "startvideo");
		ViewGroup video = (ViewGroup) host.find(R.id.rl_video);
		assertTrue(host.waitUntil(() -> video.getChildCount() == 1, 3000));
		assertEquals(1, ((ViewGroup) host.find(R.id.rl_video_male)).getChildCount());
		assertTrue(MatchActivity.isShow);
		// She stops it (531): video hidden, bars back.
		woman.send("stopvideo");
		assertTrue(host.waitUntil(() -> video.getVisibility() == View.INVISIBLE, 3000));
		assertFalse(MatchActivity.isShow);

		// Network quality texts: hers (265), this network's (261/262), the keepalive's word on hers (33).
		woman.send(3000, "voicequality", new JSONObject().put("quality", 5).put("delay", 300));
		waitText(R.id.tv_net_quality, "对方网络质量较差(延迟300ms)");
		assertTrue(shown(R.id.tv_net_quality));
		post(new OHFlushUIEvent(262));
		assertFalse(shown(R.id.tv_net_quality));
		post(new OHFlushUIEvent(261));
		assertEquals("当前网络状态不稳定", host.text(R.id.tv_net_quality));
		post(new OHFlushUIEvent(262));
		post(new OHJavaSvrEvent(33, new JSONObject().put("remote_cycle", 0)));
		assertEquals("对方当前网络状态不稳定", host.text(R.id.tv_net_quality));
		assertTrue(shown(R.id.tv_net_quality));
		post(new OHJavaSvrEvent(33, new JSONObject().put("remote_cycle", 100)));
		assertFalse(shown(R.id.tv_net_quality));
	}

	@Test
	public void womanEnablesVideoOpensPartnerPageAndGatesWaitForJoinAndConfirmation() throws Exception {
		signInAs(0, 100);
		MatchActivity match = startChat("聊电影");

		// An older partner (build code below 100) never confirms: the own join and callready open the call.
		Partner old = partner(1, 300, "0");
		waitShown(R.id.ll_match_accept, true);
		host.click(R.id.ll_match_accept);
		waitShown(R.id.rl_matched_view, true);

		// Video: she enables it once; his start (529) shows her camera, his picture follows (257).
		host.click(R.id.btn_scene);
		await(old, "enablevideo");
		assertFalse(host.find(R.id.btn_scene).isClickable());
		old.send("startvideo");
		ViewGroup male = (ViewGroup) host.find(R.id.rl_video_male);
		assertTrue(host.waitUntil(() -> male.getChildCount() == 1, 3000));
		assertEquals(1, ((ViewGroup) host.find(R.id.rl_video)).getChildCount());

		// His page.
		host.click(R.id.tv_account);
		BaseWebViewActivity page = host.waitFor(BaseWebViewActivity.class, 1000);
		assertEquals("顾客信息", host.text(R.id.title));
		String url = page.getIntent().getStringExtra("url");
		assertTrue(url, url.contains("jid=male_homepage") && url.contains("account=" + old.account));
		host.back();

		// 换人; a newer partner confirms (260) before she answers: still ringing until her join.
		host.click(R.id.btn_change);
		waitShown(R.id.btn_voice_mode, true);
		Partner newer = partner(1, 300, "100");
		waitShown(R.id.ll_match_accept, true);
		events.codes.clear();
		newer.send("callready");
		assertTrue(host.waitUntil(() -> events.codes.contains(260), 3000));
		assertTrue(shown(R.id.rl_ring_view));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(match.mPlayer).getState());
		host.click(R.id.ll_match_accept);
		waitShown(R.id.rl_matched_view, true);
		assertTrue(events.codes.indexOf(35) < events.codes.indexOf(259));
	}
}
