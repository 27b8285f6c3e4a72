/*
 * Tests the red-packet share screen and the task screen against the test server. Each test
 * registers and signs in a fresh account, with the main guide either shown or skipped. Shares go
 * through the WeChat, Weibo and QQ SDK classes, whose last request is read back. Each share's
 * record is polled from the server's task status until its name appears. The task screen's share
 * dialog takes its per-target states from that same server record, and reads as not done when the
 * query fails.
 */
package com.nortavia.ouhe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nortavia.AppTest;
import com.nortavia.R;
import com.nortavia.util.OHMD5;
import com.nortavia.util.SharedPreferencesUtil;
import com.nortavia.util.UserManager;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import main.OHApp;

import org.junit.Test;

/** The red-packet share screen and the task screen, each share recorded on the server. */
public class TaskShareTest extends AppTest {

	private String phone;

	/**
	 * A guideSeen of false stores true under the guide key, so the main screen opens its four-step
	 * guide; that guide ends on the red-packet share screen.
	 */
	private void user(int sex, boolean guideSeen) throws Exception {
		phone = newPhone();
		registerAccount(phone, "123456", sex);
		SharedPreferencesUtil.putBooleanExtra(OHApp.getApplication(), "com.nortavia.main.guide", !guideSeen);
		signIn(phone, "123456");
	}

	/**
	 * Queries with the app's own session cookie and returns raw text, matched by quoted task name.
	 */
	private String tasks() throws Exception {
		return get("/task.py/gettaskstatus?cookie=" + UserManager.getCookie(OHApp.getApplication()));
	}

	private void waitTask(String name) throws Exception {
		// Request failures count as not yet recorded, so polling goes on until the timeout.
		host.waitUntil(() -> {
			try {
				return tasks().contains("\"" + name + "\"");
			} catch (Exception e) {
				return false;
			}
		}, 3000);
		// Repeating the query here makes a timeout fail with the server's text as its message.
		assertTrue(tasks(), tasks().contains("\"" + name + "\""));
	}

	private void openTasks() {
		host.launch(TaskActivity.class);
		host.waitUntil(() -> host.dialog() == null, 3000); // the task state has arrived
	}

	/** The share dialog's state of one target. */
	private String state(int id) {
		host.click(R.id.task_two);
		String s = host.text(id);
		host.dialog().dismiss();
		return s;
	}

	@Test
	public void maleAfterMainGuideSharesRedPacketToMomentsAndWeibo() throws Exception {
		user(1, false);
		host.click(R.id.guide_one);
		host.click(R.id.guide_two);
		host.click(R.id.guide_three);
		host.click(R.id.guide_four);
		host.waitFor(ShareRegistActivity.class, 1000);

		host.click(R.id.iv_share_wx);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		// The Moments share records share_pyq alone; share_weibo stays unrecorded until its own
		// share.
		waitTask("share_pyq");
		assertFalse(tasks().contains("share_weibo"));

		host.click(R.id.iv_share_wb);
		waitTask("share_weibo");
		assertTrue(WeiboShareSDK.getLastRequest().multiMessage.mediaObject.actionUrl.contains("jid=share_hongbao"));
		// The share screen stays open after a share, and its close button leads to the main
		// screen.
		host.waitFor(ShareRegistActivity.class, 1000);
		host.click(R.id.btn_close);
		host.waitFor(MainActivity.class, 1000);
	}

	@Test
	public void fourSharesRecordTheirTasksThenTaskShowsDone() throws Exception {
		user(1, true);
		openTasks();
		assertEquals("分享领红包", host.text(R.id.tv_task_two));
		int[] items = { R.id.ll_wx_friend, R.id.ll_wx_friends, R.id.ll_wb, R.id.ll_qq };
		String[] names = { "share_wx", "share_pyq", "share_weibo", "share_qq" };
		// Each pass reopens the dialog, since a share returns to the task screen. Names pair with
		// targets by index: chat to share_wx, Moments to share_pyq, Weibo to share_weibo and QQ to
		// share_qq.
		for (int i = 0; i < items.length; i++) {
			host.click(R.id.task_two);
			host.click(items[i]);
			waitTask(names[i]);
			host.waitFor(TaskActivity.class, 1000);
		}
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.getLastRequest()).scene);
		assertTrue(Tencent.getLastShareParams().getString("targetUrl").contains("jid=share_hongbao"));
		// With all four recorded, the QQ target reads as done.
		assertEquals("已领取", state(R.id.tv_qq_state));

		host.back();
		// Reopening reloads the state: task two now reads done, and tapping it only shows a toast,
		// with no dialog.
		openTasks();
		assertEquals("已领取", host.text(R.id.tv_task_two));
		host.click(R.id.task_two);
		assertEquals("您已完成该任务", host.toast());
		assertEquals(null, host.dialog());
	}

	@Test
	public void taskStatesFromServerAndStateError() throws Exception {
		user(0, true);
		// Recording two shares on the server before the screen opens shows that the states come
		// from the server: chat and QQ done, Moments and Weibo not.
		String cookie = UserManager.getCookie(OHApp.getApplication());
		get("/task.py/didtask?taskname=share_wx&cookie=" + cookie);
		get("/task.py/didtask?taskname=share_qq&cookie=" + cookie);
		openTasks();
		host.click(R.id.task_one);
		assertEquals("您已完成该任务", host.toast());
		assertEquals("分享领红包", host.text(R.id.tv_task_two));
		assertEquals("已领取", state(R.id.tv_wx_friend_state));
		assertEquals("去分享", state(R.id.tv_wx_friends_state));
		assertEquals("去分享", state(R.id.tv_wb_state));
		assertEquals("已领取", state(R.id.tv_qq_state));
		host.click(R.id.task_two);
		host.click(R.id.ll_qq); // a done target does nothing
		assertTrue(host.dialog().isShowing());
		host.dialog().dismiss();
		host.back();

		// signed in elsewhere: the state query fails, the screen still opens with nothing done
		get("/session.py/login?mobile=" + phone + "&password=" + OHMD5.md5("123456"));
		openTasks();
		assertEquals(null, host.dialog());
		// Chat and QQ read as not done here, even though the server recorded both above.
		assertEquals("去分享", state(R.id.tv_wx_friend_state));
		assertEquals("去分享", state(R.id.tv_qq_state));
	}
}
