/*
 * Drives the account screens end to end under Robolectric. Most tests sign up a fresh phone number
 * on the test server, sign in, and then move through MainActivity, user info, account info,
 * invite, approval, level, about, price and balance with the shared host helper. Assertions check
 * what the screens show and also what the server or UserManager stored afterwards, often by
 * querying the server directly with the app's cookie. Failure paths come from loginElsewhere,
 * which makes the stored cookie stale so the next server call answers error code 1.
 */
package com.nortavia.ouhe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.nortavia.AppTest;
import com.nortavia.R;
import com.nortavia.util.OHMD5;
import com.nortavia.util.SharedPreferencesUtil;
import com.nortavia.util.UserManager;

import java.io.InputStream;
import java.net.URL;

import main.OHApp;

import org.junit.Test;

/** User info, account info, invite, approval, level, about, price, balance. */
public class UserinfoTest extends AppTest {

	/**
	 * Phone number of the account created by user(). loginElsewhere and the direct server queries
	 * reuse it, so user() must run first.
	 */
	private String phone;

	/** A new user signed in, on MainActivity (the main guide already seen). */
	private void user(int sex) throws Exception {
		// A fresh number gives each test its own account, with status 0 and no WeChat name, which
		// later assertions rely on.
		phone = newPhone();
		registerAccount(phone, "123456", sex);
		// Written before signIn so the flag is already in place when MainActivity starts.
		SharedPreferencesUtil.putBooleanExtra(OHApp.getApplication(), "com.nortavia.main.guide", false);
		signIn(phone, "123456");
		host.waitFor(MainActivity.class, 1000);
	}

	/** The user signs in elsewhere: the app's cookie is no longer valid. */
	private void loginElsewhere() throws Exception {
		get("/session.py/login?mobile=" + phone + "&password=" + OHMD5.md5("123456"));
	}

	/**
	 * Used to query setinfo directly, so assertions see what the server holds and not only what
	 * the UI shows.
	 */
	private String cookie() {
		return UserManager.getCookie(OHApp.getApplication());
	}

	private void waitText(int id, String text) {
		// The result of waitUntil is not checked. The assertEquals after it turns a timeout into a
		// failure that shows both the expected and the actual text.
		host.waitUntil(() -> text.equals(host.text(id)), 3000);
		assertEquals(text, host.text(id));
	}

	/**
	 * Uses the same poll-then-assert pattern as waitText, applied to the latest toast.
	 */
	private void waitToast(String text) {
		host.waitUntil(() -> text.equals(host.toast()), 3000);
		assertEquals(text, host.toast());
	}

	/** The user taps the avatar and the picker answers with data. */
	private Intent pickAvatar(Activity a, Intent data) {
		// performClick runs synchronously, so the picker intent is already recorded on the shadow
		// when it is peeked.
		host.find(R.id.img_avatar).performClick();
		Intent pick = shadowOf(a).peekNextStartedActivityForResult().intent;
		// receiveResult hands RESULT_OK and data to the activity as the picker's answer. An Intent
		// without a data extra simulates a pick that returned no image.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, data);
		return pick;
	}

	private String url() {
		// The web screens receive their address in the url extra, and the tests check only a jid
		// fragment of it.
		return host.top().getIntent().getStringExtra("url");
	}

	@Test
	public void userInfoOpensAccountLevelTaskAndAbout() throws Exception {
		user(1);
		host.click(R.id.iv_user);
		host.waitFor(UserinfoActivity.class, 1000);
		// rows and screens are parallel arrays: row i must open screens[i], and btn_left must
		// bring back UserinfoActivity before the next row is tapped.
		int[] rows = { R.id.rl_account, R.id.rl_level_info, R.id.rl_task, R.id.rl_aboutus };
		Class<?>[] screens = { AccountInfoActivity.class, LevelInfoActivity.class, TaskActivity.class,
				AboutUsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			host.click(rows[i]);
			// asSubclass turns the Class<?> entry into the Activity class that waitFor takes.
			host.waitFor(screens[i].asSubclass(Activity.class), 1000);
			host.click(R.id.btn_left);
			host.waitFor(UserinfoActivity.class, 1000);
		}
	}

	@Test
	public void accountInfoShowsUserSetsWeChatNameAndUploadsPickedAvatar() throws Exception {
		user(1);
		AccountInfoActivity a = (AccountInfoActivity) host.launch(AccountInfoActivity.class);
		assertEquals(UserManager.getUser(a).getAccount(), host.text(R.id.tv_account));
		assertEquals(phone, host.text(R.id.tv_phone));
		assertEquals("Male", host.text(R.id.tv_sex));
		// A new account has status 0 and shows this label; the invite test shows the activated
		// one.
		assertEquals("（未激活）", host.text(R.id.tv_status));

		host.click(R.id.ll_wx);
		// The space and the ampersand must reach the server intact, since the setinfo check below
		// compares the stored name exactly. Appending the phone makes the name unique.
		host.type(R.id.et_wx, "wx &" + phone);
		host.click(R.id.tv_sure);
		waitText(R.id.tv_setwx, "wx &" + phone);
		assertEquals("微信设置成功", host.toast());
		assertEquals("wx &" + phone, UserManager.getWXName(a));
		assertTrue(get("/session.py/setinfo?cookie=" + cookie()).contains("\"wx &" + phone + "\""));

		ImageView avatar = (ImageView) host.find(R.id.img_avatar);
		host.waitUntil(() -> avatar.getDrawable() != null, 3000); // the server's avatar first
		Bitmap picked = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		assertEquals("image/*", pickAvatar(a, new Intent().putExtra("data", picked)).getType());
		assertEquals(picked, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
		waitToast("头像设置成功");
		// Reads the avatar the server now holds for this account. The bytes 0xFF 0xD8 are the JPEG
		// start-of-image marker.
		try (InputStream in = new URL("http://avatar.app.example/" + UserManager.getUser(a).getAccount())
				.openStream()) {
			assertEquals(0xFF, in.read()); // the uploaded JPEG, not the PNG placeholder
			assertEquals(0xD8, in.read());
		}
	}

	@Test
	public void accountInfoErrors() throws Exception {
		// Sex 0 shows Female, the other label from the male tests.
		user(0);
		AccountInfoActivity a = (AccountInfoActivity) host.launch(AccountInfoActivity.class);
		assertEquals("Female", host.text(R.id.tv_sex));
		// Captured before the failures, so the test can show that a failed server update leaves
		// the label unchanged.
		String shown = host.text(R.id.tv_setwx);
		// an empty WeChat name is refused and the dialog stays
		host.click(R.id.ll_wx);
		host.click(R.id.tv_sure);
		assertEquals("请填写微信号!", host.toast());
		assertTrue(host.dialog().isShowing());
		// The dialog stays open after the refusal, so it is dismissed by hand before the avatar is
		// tapped.
		host.dialog().dismiss();
		// a picked result without an image
		pickAvatar(a, new Intent());
		// idle runs the queued main-thread work from the result before the toast is read.
		host.idle();
		assertEquals("图片获取失败", host.toast());

		// From here on the stored cookie is stale. Both server updates below therefore answer
		// error code 1 and change nothing locally.
		loginElsewhere();
		host.click(R.id.ll_wx);
		host.type(R.id.et_wx, "new_wx");
		host.click(R.id.tv_sure);
		waitToast("设置微信失败,错误码为:1");
		assertEquals(shown, host.text(R.id.tv_setwx));
		assertEquals("", UserManager.getWXName(a));
		pickAvatar(a, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		waitToast("设置头像失败,错误码为:1");
	}

	@Test
	public void inviteActivatesAccountAndLabelsAccountInfo() throws Exception {
		user(1);
		String other = newPhone();
		// A second account supplies a valid invite code from the backend, since the user's own
		// code is refused, as inviteCodeChecks shows.
		registerAccount(other, "123456", 0);
		host.launch(AccountInfoActivity.class);
		host.click(R.id.tv_status);
		host.waitFor(InviteActivity.class, 1000);
		host.click(R.id.tv_how_to_get_invite);
		host.waitFor(BaseWebViewActivity.class, 1000);
		assertTrue(url().contains("jid=getinvite"));
		// Returns from the help page to InviteActivity so the code can be typed.
		host.back();
		host.type(R.id.et_invitecode, backend.inviteCodeOf(other));
		host.click(R.id.btn_set_invite);
		// A valid code closes the invite screen and returns to account info with the status
		// updated.
		host.waitFor(AccountInfoActivity.class, 3000);
		assertEquals("设置邀请码成功", host.toast());
		assertEquals("已激活", host.text(R.id.tv_status));
		assertEquals(1, UserManager.getUser(host.top()).getStatus());
		// reopened: activated, and the label no longer opens the invite screen
		host.back();
		host.launch(AccountInfoActivity.class);
		assertEquals("（已激活）", host.text(R.id.tv_status));
		host.click(R.id.tv_status);
		// Once the account is activated, tapping the status starts nothing, so the top activity is
		// unchanged.
		assertTrue(host.top() instanceof AccountInfoActivity);
	}

	@Test
	public void inviteCodeChecks() throws Exception {
		user(1);
		host.launch(InviteActivity.class);
		// Lengths 0, 11 and 13 sit around the twelve used below. All three are refused with the
		// same toast, which is checked at once with no wait.
		for (String code : new String[] { "", "12345678901", "1234567890123" }) {
			host.type(R.id.et_invitecode, code);
			host.click(R.id.btn_set_invite);
			assertEquals("邀请码填写错误", host.toast());
		}
		// twelve characters, but the user's own code: the server refuses it with its message
		host.type(R.id.et_invitecode, backend.inviteCodeOf(phone));
		host.click(R.id.btn_set_invite);
		waitToast("邀请码无效");
		// The server's refusal leaves the screen open and the user's status at 0.
		assertTrue(host.top() instanceof InviteActivity);
		assertEquals(0, UserManager.getUser(host.top()).getStatus());
	}

	@Test
	public void approveQueriesSubmitsAndShowsStates() throws Exception {
		user(0);
		host.launch(ApproveActivity.class);
		// The state query's loading dialog must close before the form is used.
		host.waitUntil(() -> host.dialog() == null, 3000);
		assertEquals(View.VISIBLE, host.find(R.id.tv_commit).getVisibility());
		host.click(R.id.tv_commit);
		// Submitting with an empty ID card field is refused.
		assertEquals("请输入正确信息", host.toast());
		host.click(R.id.tv_agreen);
		assertEquals("驻场嘉宾申请", host.waitFor(BaseWebViewActivity.class, 1000).getIntent().getStringExtra("title"));
		host.back();

		host.type(R.id.et_idcard, "110101199001011234");
		host.click(R.id.tv_commit);
		// After a successful submit the state shows pending and the commit button is hidden. The
		// server reports status 2 for the pending request.
		waitText(R.id.tv_state, "审核中");
		assertEquals("提交成功，请等待审核结果", host.toast());
		assertEquals(View.GONE, host.find(R.id.tv_commit).getVisibility());
		assertEquals("{\"ret\":0,\"status\":2}", get("/op.py/get_requestjiabin?mobile=" + phone));
	}

	@Test
	public void approveStatesFromServer() throws Exception {
		user(0);
		get("/op.py/requestjiabin?mobile=" + phone + "&idcard=110101199001011234");
		host.launch(ApproveActivity.class);
		waitText(R.id.tv_state, "审核中");
		assertEquals(View.GONE, host.find(R.id.tv_commit).getVisibility());
		host.back();
		// backend.approve changes the state on the server. Relaunching queries again and shows the
		// approved label, still without the commit button.
		backend.approve(phone);
		host.launch(ApproveActivity.class);
		waitText(R.id.tv_state, "审核通过");
		assertEquals(View.GONE, host.find(R.id.tv_commit).getVisibility());
	}

	@Test
	public void levelInfoShowsLevelAndExperienceFromInfoNotify() throws Exception {
		user(1);
		// The test waits until the user object holds a level before launching, so the screen reads
		// the level delivered by the info notify.
		host.waitUntil(() -> OHApp.getApplication().GetUser().mLevel > 0, 3000);
		host.launch(LevelInfoActivity.class);
		assertEquals("Lv.1", host.text(R.id.tv_level));
		assertEquals("0", host.text(R.id.tv_experience));
		host.click(R.id.rl_intruduce);
		host.waitFor(BaseWebViewActivity.class, 1000);
		assertTrue(url().contains("jid=lvup"));
	}

	@Test
	public void aboutShowsVersionLatestToastAndAgreement() throws Exception {
		user(1);
		host.launch(AboutUsActivity.class);
		assertEquals("1.0.0_0100", host.text(R.id.tv_version));
		host.click(R.id.rl_update);
		// With no update link stored, tapping update only shows the latest-version toast.
		assertEquals("当前已是最新版本", host.toast());
		host.click(R.id.tv_span);
		host.waitFor(BaseWebViewActivity.class, 1000);
		assertTrue(url().contains("jid=verbose"));
	}

	@Test
	public void aboutOffersStoredUpdateLink() {
		String link = "http://www.app.example/archive/build-101.html";
		SharedPreferencesUtil.putStringExtra(OHApp.getApplication(), "update", link);
		Activity about = host.launch(AboutUsActivity.class);
		assertEquals("有更新", host.text(R.id.tv_mind));
		// performClick leaves the started intent on this activity's shadow, where its ACTION_VIEW
		// action and the link are checked.
		host.find(R.id.rl_update).performClick();
		Intent view = shadowOf(about).peekNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(link, view.getDataString());
	}

	@Test
	public void priceIsPickedSavedAndConfirmedToServerAndUser() throws Exception {
		user(1);
		host.click(R.id.ll_payment);
		host.waitFor(PayMentActivity.class, 1000);
		// A male user sees this title; the female test shows the other one.
		assertEquals("当前出价", host.text(R.id.title));
		NumberPicker picker = (NumberPicker) host.find(R.id.np_price_selecte);
		// A maximum of 99 gives 100 entries, from free at index 0 to 9.90 per minute at index 99,
		// which is 0.10 apart.
		assertEquals(99, picker.getMaxValue());
		assertEquals("免费", picker.getDisplayedValues()[0]);
		assertEquals("9.90元/分钟", picker.getDisplayedValues()[99]);
		host.click(R.id.rl_payment);
		assertEquals(View.VISIBLE, host.find(R.id.ll_view).getVisibility());
		// Choosing 0.50 and saving updates the label and hides the panel. The server and the user
		// then hold 50, the price in hundredths.
		host.type(R.id.np_price_selecte, "0.50");
		host.click(R.id.btn_save);
		assertEquals("0.50元/分钟", host.text(R.id.tv_payment));
		assertEquals(View.INVISIBLE, host.find(R.id.ll_view).getVisibility());
		host.click(R.id.btn_makesure);
		// Confirming returns to MainActivity once the server accepts the price.
		host.waitFor(MainActivity.class, 3000);
		assertEquals("设置成功", host.toast());
		assertEquals("50", OHApp.getApplication().GetUser().getPayment());
		assertTrue(get("/session.py/setinfo?cookie=" + cookie()).contains("\"payment\":\"50\""));
	}

	@Test
	public void priceCancelAndConfirmError() throws Exception {
		user(0);
		host.launch(PayMentActivity.class);
		assertEquals("收费", host.text(R.id.title));
		assertEquals("收费", host.text(R.id.tv_tip));
		host.click(R.id.rl_payment);
		((NumberPicker) host.find(R.id.np_price_selecte)).setValue(7);
		host.click(R.id.btn_cancel);
		assertEquals(View.INVISIBLE, host.find(R.id.ll_view).getVisibility());
		assertEquals("0.00元/分钟", host.text(R.id.tv_payment));

		host.click(R.id.rl_payment);
		host.click(R.id.btn_save);
		// The price is saved first and the cookie is then made stale, so the confirm request
		// fails.
		loginElsewhere();
		host.click(R.id.btn_makesure);
		host.waitUntil(() -> host.dialog() == null, 3000); // the error hides the loading
		assertEquals(null, host.dialog());
		assertTrue(host.top() instanceof PayMentActivity);
		// The failed confirm leaves the screen open and the user's payment at its starting 0.
		assertEquals("0", OHApp.getApplication().GetUser().getPayment());
	}

	@Test
	public void balanceShowsUsersMoney() throws Exception {
		user(1);
		host.waitUntil(() -> OHApp.getApplication().GetUser().mLevel > 0, 3000); // after the info notify
		// 1234 in hundredths is shown as 12.34, the same unit the payment uses.
		OHApp.getApplication().GetUser().setMoney("1234");
		host.click(R.id.ll_banlance);
		host.waitFor(BalanceActivity.class, 1000);
		assertEquals("12.34元", host.text(R.id.tv_balance));
	}
}
