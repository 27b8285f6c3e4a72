/*
 * Tests the two share screens shown after a call, each reached by posting its event on the bus.
 * The man's screen shows the call time and the partner's price, and the woman's shows her
 * earnings. A shared helper taps all four share targets, reads back each SDK's last request to
 * check its text, scene and page link, and then closes to the main screen.
 */
package com.nortavia.ouhe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nortavia.R;
import com.nortavia.net.eventbus.EventBus;
import com.nortavia.net.eventbus.event.FeMaleShareEvent;
import com.nortavia.net.eventbus.event.MaleShareEvent;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;

/** Sharing after a call, handed on by the main screen, to WeChat chat, Moments, Weibo and QQ. */
public class ShareTest extends CallTest {

	/**
	 * WeChat chat is checked in full but Moments only for its scene, since both read the same last
	 * request and carry the same text.
	 */
	private void shareFourWays(String text, String page) {
		host.click(R.id.ll_wx_friend);
		// The cast works because the chat target sends a SendMessageToWX.Req.
		SendMessageToWX.Req wx = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
		assertEquals(SendMessageToWX.Req.WXSceneSession, wx.scene);
		assertEquals(text, wx.message.description);
		assertTrue(wx.message.mediaObject.webpageUrl.contains(page));
		host.click(R.id.ll_wx_friends);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.getLastRequest()).scene);
		host.click(R.id.ll_wb);
		assertEquals(text, WeiboShareSDK.getLastRequest().multiMessage.textObject.text);
		assertTrue(WeiboShareSDK.getLastRequest().multiMessage.mediaObject.actionUrl.contains(page));
		host.click(R.id.ll_qq);
		assertEquals(text, Tencent.getLastShareParams().getString("summary"));
		assertTrue(Tencent.getLastShareParams().getString("targetUrl").contains(page));
		host.click(R.id.iv_share_close);
		host.waitFor(MainActivity.class, 1000);
	}

	@Test
	public void manAndWomanShareAfterCall() throws Exception {
		signInAs(1, 300);
		// The price 100 shows as 1.00, and below 250.0 shows as 2.50, so both amounts arrive in
		// hundredths of a yuan.
		EventBus.getDefault().post(new MaleShareEvent("00:42", "100007", "100"));
		host.advance(200);
		host.waitFor(MaleShareActivity.class, 1000);
		assertEquals("00:42", host.text(R.id.tv_total_time));
		assertEquals("100007， ￥ 1.00/分钟", host.text(R.id.tv_id));
		// The text joins the partner account and the call time; the man's link carries
		// jid=share_male.
		shareFourWays("我和“100007”聊了00:42分钟，感觉真好~~", "jid=share_male");

		// This runs from the main screen, where the helper's close left the man's flow.
		EventBus.getDefault().post(new FeMaleShareEvent("250.0"));
		host.advance(200);
		host.waitFor(FeMaleShareActivity.class, 1000);
		assertEquals("2.50元", host.text(R.id.tv_get));
		shareFourWays("刚用这个APP随便聊了几句我就赚了2.50元。这也能赚钱，太简单了吧~~", "money=2.50");
	}
}
