/*
 * Covers the main screen's life with its match server link, using the CallTest sign-in and event
 * recorder. laterStart imitates a returning user by saving a login answer and a hashed password in
 * preferences before launching the entry screen, and account creates a registered user with a
 * price. Tests then watch the recorded event codes (32 after the TCP login, 33 for the keepalive,
 * 16 before a relink), the texts on screen and the OHApp state. Meanwhile, backend calls drop the
 * link or approve a user, and events are posted straight onto the EventBus.
 */
package com.nortavia.ouhe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nortavia.Partner;
import com.nortavia.R;
import com.nortavia.net.eventbus.EventBus;
import com.nortavia.net.eventbus.event.OHJavaSvrEvent;
import com.nortavia.ouhe.model.UserModel;
import com.nortavia.util.OHMD5;
import com.nortavia.util.SharedPreferencesUtil;
import com.nortavia.util.UserManager;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import main.OHApp;

/** The main screen with its TCP link to the match server, and the main guide. */
public class MainActivityTest extends CallTest {

	private final OHApp app = OHApp.getApplication();

	/** A later start: the user and password stored by an earlier login, then the launcher. */
	private void laterStart(String phone, String password) throws Exception {
		// The HTTP login always uses the account's real password so that there is a valid user to
		// save. The password argument only decides what is stored for the automatic login, and
		// "wrong" makes that login fail.
		JSONObject login = new JSONObject(get("/session.py/login?mobile=" + phone + "&password=" + OHMD5.md5("pw1234")));
		UserManager.saveUser(app, new UserModel(login, phone));
		SharedPreferencesUtil.putStringExtra(app, "password", OHMD5.md5(password));
		SharedPreferencesUtil.putBooleanExtra(app, "com.nortavia.guide", false);
		SharedPreferencesUtil.putBooleanExtra(app, "com.nortavia.main.guide", false);
		// Registered before the launch so that the events of the automatic login are recorded.
		EventBus.getDefault().register(events);
		host.launch(DoLoginOrRegistActivity.class);
		host.waitFor(MainActivity.class, 1000);
	}

	private String account(int sex, int payment) throws Exception {
		String phone = newPhone();
		registerAccount(phone, "pw1234", sex);
		JSONObject login = new JSONObject(get("/session.py/login?mobile=" + phone + "&password=" + OHMD5.md5("pw1234")));
		get("/session.py/setinfo?cookie=" + login.getString("cookie") + "&payment=" + payment);
		return phone;
	}

	/**
	 * Adds a screen dump to the failure message so that a timeout shows what was on screen.
	 */
	private void waitFor(String what, BooleanSupplier cond, long ms) {
		assertTrue(what + "\n" + host.dump(), host.waitUntil(cond, ms));
	}

	@Test
	public void laterStartLogsInLinksShowsAccountTopicsAndStartsChat() throws Exception {
		laterStart(account(1, 300), "pw1234");
		waitFor("TCP login", () -> events.codes.contains(32), 5000);
		assertEquals("连接成功", host.toast());
		// A price of 300 hundredths shows as 3.00 per minute.
		assertEquals("3.00/min", host.text(R.id.tv_payment));
		assertEquals("0.00元", host.text(R.id.tv_leave_money));
		assertEquals(1, app.GetUser().mLevel); // the info push after the TCP login
		// Marks when the link came up, used below to time the keepalive.
		long linked = System.currentTimeMillis();

		// Two other users talk: the dialogs push shows their topics, one after another.
		Partner man = Partner.start(1, 300, "100");
		Partner woman = Partner.start(0, 100, "100");
		try {
			man.enter("聊足球");
			woman.enter("聊电影");
			man.take("matched", 3000);
			woman.take("matched", 3000);
			man.send("callready");
			woman.send("callready");
			// Both partners are paired with each other and report callready, after which the
			// dialogs push lists both topics.
			waitFor("dialogs", () -> app.GetDialogs().contains("聊电影") && app.GetDialogs().contains("聊足球"), 3000);
			List<String> topics = app.GetDialogs();
			// The topic line shows the first topic inside curly quotes.
			waitFor("first topic", () -> ("“" + topics.get(0) + "”").equals(host.text(R.id.tv_topic)), 1000);
			long shown = System.currentTimeMillis();
			// Keepalive every 10 s; the topic line moves on every 10 s.
			waitFor("keepalive", () -> events.codes.contains(33), linked + 11000 - System.currentTimeMillis());
			// Timed the same way, from when the first topic showed.
			waitFor("next topic", () -> ("“" + topics.get(1) + "”").equals(host.text(R.id.tv_topic)),
					shown + 11000 - System.currentTimeMillis());
		} finally {
			man.close();
			woman.close();
		}

		// Starting a chat with no topic is refused with a toast, and the main screen stays.
		host.click(R.id.btn_start_chat);
		assertEquals("请输入话题", host.toast());
		assertTrue(host.top() instanceof MainActivity);
		startChat("聊旅行");
		assertEquals("聊旅行", app.GetSearchWord());
	}

	/** The main guide over the main screen: four pages, tapped through. */
	private void passGuide() {
		host.waitFor(MainGuideActivity.class, 1000);
		// Each guide page's view is looked up by resource name and clicked in turn.
		for (String page : new String[] { "guide_one", "guide_two", "guide_three", "guide_four" }) {
			host.click(host.id(page));
		}
	}

	@Test
	public void firstStartGuideThenManGetsShareOnce() throws Exception {
		String phone = account(1, 300);
		signIn(phone, "pw1234");
		passGuide();
		host.waitFor(ShareRegistActivity.class, 1000);
		host.click(R.id.btn_close);
		host.waitFor(MainActivity.class, 1000);

		// A later start shows neither again.
		host.close();
		host.launch(DoLoginOrRegistActivity.class);
		host.waitFor(MainActivity.class, 1000);
	}

	@Test
	public void womanAfterGuideIsSentToApprovalUnlessApproved() throws Exception {
		String approved = account(0, 100);
		get("/op.py/requestjiabin?mobile=" + approved + "&idcard=110101199001011234");
		backend.approve(approved);
		signIn(approved, "pw1234");
		passGuide();
		// The condition never holds, so this only lets one second pass before checking that the
		// main screen is still on top.
		host.waitUntil(() -> false, 1000);
		assertTrue(host.top() instanceof MainActivity);

		host.close();
		UserManager.clearUser(app);
		// Setting the main guide flag back to true makes the guide show again for the second
		// woman.
		SharedPreferencesUtil.putBooleanExtra(app, "com.nortavia.main.guide", true);
		// A fresh woman without approval is sent on to the approval screen after the guide.
		signIn(account(0, 100), "pw1234");
		passGuide();
		host.waitFor(ApproveActivity.class, 3000);
	}

	@Test
	public void bannersUpdateLinkAndDoubleBackExit() throws Exception {
		// An older build than the server's latest: the update link is stored for the about screen.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putInt("buildCode_eclipse", 99);
		signInAs(0, 100);
		MainActivity main = (MainActivity) host.top();
		ViewPager pager = (ViewPager) host.find(R.id.vp_content);
		ViewGroup dots = (ViewGroup) host.find(R.id.ll_point);
		// Before the banners arrive the pager holds one page. After the push it holds three, with
		// one dot each.
		assertEquals(1, pager.getAdapter().getCount());
		waitFor("banners", () -> dots.getVisibility() == View.VISIBLE, 5000);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isEnabled());
		host.swipe(R.id.vp_content);
		assertFalse(dots.getChildAt(0).isEnabled());
		assertTrue(dots.getChildAt(1).isEnabled());
		// Each 6 s of clock moves the pager one page: from page 1 to page 2, then wrapping from 2
		// back to 0.
		host.advance(6000);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(dots.getChildAt(2).isEnabled());
		host.advance(6000);
		assertEquals(0, pager.getCurrentItem());

		// A click on the pager opens the banner on show in a web page with the notice title.
		host.click(R.id.vp_content);
		BaseWebViewActivity news = host.waitFor(BaseWebViewActivity.class, 1000);
		assertEquals("公告", news.getIntent().getStringExtra("title"));
		// the page on show, the first, after the pager has paged on by itself
		assertTrue(news.getIntent().getStringExtra("url").endsWith("/archive/news-1.html"));
		host.back();
		assertTrue(host.top() == main);

		// The older build code leaves the update link in preferences under update.
		assertTrue(SharedPreferencesUtil.getStringExtra(main, "update", "").endsWith("/archive/build-100.html"));

		// The first back only shows a toast, and the second back finishes the main screen.
		host.back();
		assertEquals("再按一次退出程序", host.toast());
		assertTrue(host.top() == main);
		host.back();
		assertTrue(main.isFinishing());
		// idle runs the pending tasks so that the finish has taken effect before the handler is
		// checked.
		host.idle();
		assertFalse(((Handler) ReflectionHelpers.getField(main, "mInternalHandler")).hasMessages(0)); // paging stopped

		// Started again in the same process: the link comes back.
		events.codes.clear();
		// The codes were cleared first, so the 32 waited for comes from this new start.
		host.launch(DoLoginOrRegistActivity.class);
		host.waitFor(MainActivity.class, 1000);
		waitFor("relinked", () -> events.codes.contains(32), 5000);
		assertEquals("连接成功", host.toast());
	}

	@Test
	public void droppedLinkShowsOfflineThenStartChatAndReturnReconnect() throws Exception {
		signInAs(1, 300);
		MainActivity main = (MainActivity) host.top();
		String phone = UserManager.getPhone(main);

		// Dropping the link on the backend makes the main screen show the offline text and OHApp
		// report DISCONNECTION.
		backend.dropLink(phone);
		waitFor("offline", () -> "离线".equals(host.text(R.id.tv_topic)), 3000);
		assertEquals(OHApp.TCP_STATUS.DISCONNECTION, app.getTCPStatus());
		events.codes.clear();
		startChat("聊音乐");
		// Starting a chat while offline first posts event 16 and then 32, the TCP login code,
		// before any other event.
		assertEquals(Arrays.asList(16, 32), events.codes.subList(0, 2));
		// Back on the matching screen asks whether to leave, and tv_ok confirms it.
		host.back();
		host.click(R.id.tv_ok);
		host.waitFor(MainActivity.class, 2000);

		backend.dropLink(phone);
		waitFor("offline", () -> "离线".equals(host.text(R.id.tv_topic)), 3000);
		events.codes.clear();
		// Opening the balance screen and coming back makes the main screen relink, and the topic
		// line is hidden once linked.
		host.click(R.id.ll_banlance);
		host.back();
		waitFor("relinked on return", () -> events.codes.contains(32), 5000);
		assertEquals(View.GONE, host.find(R.id.tv_topic).getVisibility());
		assertTrue(host.top() == main);

		// The login on return fails: the loading closes and the entry shows.
		backend.dropLink(phone);
		waitFor("offline", () -> "离线".equals(host.text(R.id.tv_topic)), 3000);
		// A wrong stored password makes the HTTP login on return fail, which shows a toast and
		// goes back to the entry screen.
		SharedPreferencesUtil.putStringExtra(app, "password", OHMD5.md5("wrong"));
		host.click(R.id.ll_banlance);
		host.back();
		waitFor("entry", () -> "自动登录失败".equals(host.toast()), 3000);
		assertTrue(host.top() instanceof DoLoginOrRegistActivity);
	}

	@Test
	public void infoPushAndTcpLoginRefusal() throws Exception {
		signInAs(1, 300);
		String cookie = UserManager.getCookie(app);

		// info (34): money, level and status.
		EventBus.getDefault().post(new OHJavaSvrEvent(34, new JSONObject("{\"money\":\"1234\",\"lv\":3,\"exp\":25,\"status\":1}")));
		// The post is handled on the main thread, so idle runs it before the checks. Money of 1234
		// hundredths shows as 12.34.
		host.idle();
		assertEquals("12.34元", host.text(R.id.tv_leave_money));
		assertEquals(3, app.GetUser().mLevel);
		assertEquals(1, UserManager.getUser(app).getStatus());

		// A refused TCP login (35) logs in again over HTTP: a new cookie is stored.
		EventBus.getDefault().post(new OHJavaSvrEvent(35));
		// Only the cookie change is awaited, because the HTTP login runs asynchronously.
		waitFor("new cookie", () -> !cookie.equals(UserManager.getCookie(app)), 3000);
		assertEquals("3.00/min", host.text(R.id.tv_payment));
	}

	@Test
	public void autoLoginErrors() throws Exception {
		// Wrong stored password (1, no page): the screen stays, nothing links.
		String phone = account(1, 0);
		laterStart(phone, "wrong");
		// This only lets half a second pass. No code 16 means no link was attempted, yet the
		// stored user is kept.
		host.waitUntil(() -> false, 500);
		assertFalse(events.codes.contains(16));
		assertTrue(UserManager.isLogin(app));
		host.close();

		// No network (1000): a toast, the user kept.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so it can be restored for the last case.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		host.launch(DoLoginOrRegistActivity.class);
		host.waitFor(MainActivity.class, 1000);
		waitFor("toast", () -> "网络连接不可用，请检查网络设置".equals(host.toast()), 3000);
		assertTrue(UserManager.isLogin(app));
		host.close();

		// Any other error (2: number unknown): back to the entry, the user cleared.
		shadowOf(cm).setActiveNetworkInfo(net);
		// A made-up account with an unregistered phone makes the automatic login get an error
		// other than the two above.
		UserManager.saveUser(app, new UserModel(new JSONObject("{\"account\":\"1\",\"cookie\":\"c\"}"), newPhone()));
		host.launch(DoLoginOrRegistActivity.class);
		waitFor("entry", () -> "自动登录失败".equals(host.toast()), 3000);
		assertTrue(host.top() instanceof DoLoginOrRegistActivity);
		assertFalse(UserManager.isLogin(app));
		assertEquals(View.VISIBLE, host.find(R.id.btn_login).getVisibility());
	}
}
