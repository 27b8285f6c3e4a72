package com.nortavia.ouhe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.nortavia.AppTest;
import com.nortavia.R;
import com.nortavia.net.framework.OHHttpClient;
import com.nortavia.util.OHMD5;
import com.nortavia.util.SharedPreferencesUtil;
import com.nortavia.util.UserManager;

import java.lang.reflect.Field;

import main.OHApp;

import org.json.JSONObject;
import org.junit.Test;

/** Register, login, forgot password, login error page, web page; and their checks. */
public class AccountTest extends AppTest {

	/** The entry screen after the first-run guide; a login goes straight to MainActivity. */
	private void entry() {
		// Both guide flags set to false mark the first-run guide and the main guide as seen, so
		// the launcher shows the entry screen and a later login does not stop at the main guide.
		SharedPreferencesUtil.putBooleanExtra(OHApp.getApplication(), "com.nortavia.guide", false);
		SharedPreferencesUtil.putBooleanExtra(OHApp.getApplication(), "com.nortavia.main.guide", false);
		host.launch(DoLoginOrRegistActivity.class);
	}

	/**
	 * Registration is reached through the sex choice, and picking male is why the registered
	 * account later logs in with sex 1.
	 */
	private RegisterActivity openRegister() {
		entry();
		host.click(R.id.btn_regist);
		host.waitFor(ChooseSexActivity.class, 1000);
		host.click(R.id.btn_male);
		return host.waitFor(RegisterActivity.class, 1000);
	}

	private void requestCode(String phone) {
		host.type(R.id.et_phone, phone);
		host.click(R.id.btn_send_verify);
		// codeFor turns non-null only once the backend has handled the code request, so this waits
		// out the asynchronous send.
		assertTrue(host.waitUntil(() -> backend.codeFor(phone) != null, 5000));
	}

	/** The next login request of the screen gets this error answer instead of the server's. */
	private static void loginAnswers(LoginActivity login, final int code, final JSONObject data) throws Exception {
		// The field is private, so reflection replaces it. The stub calls OnError at once and
		// returns 0, so the server is never reached for that login.
		Field f = LoginActivity.class.getDeclaredField("mHttpClient");
		f.setAccessible(true);
		f.set(login, new OHHttpClient() {
			@Override
			public int Login(MsgHttpEvent m, String strMobile, String strPWD) {
				m.OnError(code, data);
				return 0;
			}
		});
	}

	private void toastAfter(int click, String toast) {
		host.click(click);
		assertEquals(toast, host.toast());
	}

	@Test
	public void registerHandsThePhoneToLogin() throws Exception {
		String inviter = newPhone(), phone = newPhone();
		registerAccount(inviter, "secret1", 0);
		openRegister();
		host.type(R.id.et_phone, phone);
		host.click(R.id.btn_send_verify);
		// The countdown starts at 59 s on the click. Fifty-eight advances of one second reach 1 s
		// with the button still disabled, and one more restores the label and enables the button.
		assertEquals("重新获取(59s)", host.text(R.id.btn_send_verify));
		for (int i = 0; i < 58; i++) {
			host.advance(1000);
		}
		assertEquals("重新获取(1s)", host.text(R.id.btn_send_verify));
		assertFalse(host.find(R.id.btn_send_verify).isEnabled());
		host.advance(1000);
		assertEquals("获取验证码", host.text(R.id.btn_send_verify));
		assertTrue(host.find(R.id.btn_send_verify).isEnabled());
		assertTrue(host.waitUntil(() -> backend.codeFor(phone) != null, 5000));

		host.type(R.id.et_verify_code, backend.codeFor(phone));
		host.type(R.id.et_password, "secret");
		// The invite code of the user registered first goes into the request field.
		host.type(R.id.et_request, backend.inviteCodeOf(inviter));
		host.click(R.id.btn_regist);
		host.waitFor(LoginActivity.class, 5000);
		assertEquals("注册成功", host.toast());
		assertEquals(phone, host.text(R.id.et_phone));
		// A direct HTTP login with the MD5 of the new password confirms the account exists on the
		// server and was stored with sex 1 from the male choice.
		JSONObject login = new JSONObject(get("/session.py/login?mobile=" + phone + "&password=" + OHMD5.md5("secret")));
		assertEquals(0, login.getInt("ret"));
		assertEquals(1, login.getInt("sex"));
	}

	@Test
	public void loginReachesMainWithTheUserStored() throws Exception {
		String phone = newPhone();
		registerAccount(phone, "secret1", 0);
		SharedPreferencesUtil.putBooleanExtra(OHApp.getApplication(), "com.nortavia.main.guide", false);
		signIn(phone, "secret1");
		host.waitFor(MainActivity.class, 1000);
		assertEquals(phone, UserManager.getPhone(host.top()));
		assertTrue(UserManager.isLogin(host.top()));
		assertEquals(0, UserManager.getSex(host.top()));
		// The stored password is the MD5 hash, the same form the HTTP login sends.
		assertEquals(OHMD5.md5("secret1"), SharedPreferencesUtil.getStringExtra(host.top(), "password", ""));
		assertEquals(OHApp.enumUserLoginState.login, OHApp.getApplication().m_state);
		assertEquals("svr.app.example", OHApp.getApplication().getNetConfig().getTcpSvr());
		assertEquals(8411, OHApp.getApplication().getNetConfig().getTcpPort());
		assertEquals(UserManager.getCookie(host.top()), OHApp.getApplication().GetUser().getCookie());
	}

	@Test
	public void forgotPasswordResetsAndHandsThePhoneBack() throws Exception {
		String phone = newPhone();
		registerAccount(phone, "oldpass", 1);
		entry();
		host.click(R.id.btn_login);
		host.waitFor(LoginActivity.class, 1000);
		host.click(R.id.tv_forget_password);
		host.waitFor(ForgetPasswordActivity.class, 1000);
		requestCode(phone);
		assertTrue(host.text(R.id.btn_send_verify).startsWith("重新获取("));
		host.type(R.id.et_verify_code, backend.codeFor(phone));
		host.type(R.id.et_new_password, "newpass");
		host.click(R.id.btn_reset_password);
		host.waitFor(LoginActivity.class, 5000);
		assertEquals("找回密码成功", host.toast());
		assertEquals(phone, host.text(R.id.et_phone));
		host.type(R.id.et_password, "newpass");
		host.click(R.id.btn_login);
		host.waitFor(MainActivity.class, 5000);
	}

	@Test
	public void loginErrorWithUrlShowsTheErrorPage() throws Exception {
		entry();
		host.click(R.id.btn_login);
		LoginActivity login = host.waitFor(LoginActivity.class, 1000);
		String url = "http://www.app.example/j.py/j?jid=locked";
		// A ret of 1 with a url makes the screen open the error page instead of showing a toast.
		loginAnswers(login, 1, new JSONObject().put("ret", 1).put("url", url).put("msg", "x"));
		host.type(R.id.et_phone, newPhone());
		host.type(R.id.et_password, "secret1");
		host.click(R.id.btn_login);
		LoginErrorActivity page = host.waitFor(LoginErrorActivity.class, 1000);
		assertEquals("温馨提示", host.text(R.id.title));
		assertEquals(View.GONE, host.find(R.id.btn_left).getVisibility());
		assertEquals(url, shadowOf((WebView) host.find(R.id.wv_content)).getLastLoadedUrl());
		// The islogin extra marks the page as opened from a login, and the login button stays
		// clickable after the failure.
		assertTrue(page.getIntent().getBooleanExtra("islogin", false));
		assertTrue(login.findViewById(R.id.btn_login).isClickable());
	}

	@Test
	public void agreementOpensTheWebPage() {
		openRegister();
		host.click(R.id.tv_span);
		host.waitFor(BaseWebViewActivity.class, 1000);
		assertEquals("用户协议", host.text(R.id.title));
		WebView web = (WebView) host.find(R.id.wv_content);
		String url = shadowOf(web).getLastLoadedUrl();
		// The url itself is the assertion message, so a failure shows what was loaded.
		assertTrue(url, url.startsWith("http://api.backend.example/j.py/j?") && url.contains("jid=verbose"));
		String link = "http://api.backend.example/archive/rules.html";
		// The web view client returns true for this link and loads it in the same view, so the
		// last loaded url changes to it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		host.click(R.id.btn_left);
		host.waitFor(RegisterActivity.class, 1000);
	}

	@Test
	public void registerChecksFieldsAndShowsServerErrors() throws Exception {
		String taken = newPhone();
		registerAccount(taken, "secret1", 0);
		openRegister();
		// Each toastAfter follows a fix to the previous field. The sequence is a short phone, then
		// no code, a five-digit code, no password, five characters and then thirteen characters. A
		// four-digit code passes the format check.
		host.type(R.id.et_phone, "1390000");
		toastAfter(R.id.btn_send_verify, "请输入正确的手机号");
		// A rejected phone leaves the send button label unchanged, so no countdown started.
		assertEquals("获取验证码", host.text(R.id.btn_send_verify));
		toastAfter(R.id.btn_regist, "请输入正确的手机号");
		host.type(R.id.et_phone, newPhone());
		toastAfter(R.id.btn_regist, "请输入验证码");
		host.type(R.id.et_verify_code, "12345");
		toastAfter(R.id.btn_regist, "验证码格式错误");
		host.type(R.id.et_verify_code, "0000");
		toastAfter(R.id.btn_regist, "请输入密码");
		host.type(R.id.et_password, "12345");
		toastAfter(R.id.btn_regist, "密码不得少于6位!");
		host.type(R.id.et_password, "1234567890123");
		toastAfter(R.id.btn_regist, "密码不得多于12位!");

		host.type(R.id.et_password, "secret1");
		host.click(R.id.btn_regist);
		// 0000 passes the format check but not the server, which answers with a wrong-code error.
		// The toast arrives asynchronously, hence the wait.
		assertTrue(host.waitUntil(() -> "验证码错误".equals(host.toast()), 5000));
		host.type(R.id.et_phone, taken);
		host.click(R.id.btn_regist);
		assertTrue(host.waitUntil(() -> "该手机号已注册".equals(host.toast()), 5000));
		assertTrue(host.top() instanceof RegisterActivity);
		// After both server errors the register screen is still on top and no dialog is left open.
		assertEquals(null, host.dialog());
	}

	@Test
	public void loginChecksFieldsAndShowsServerErrors() throws Exception {
		String phone = newPhone();
		registerAccount(phone, "secret1", 0);
		entry();
		host.click(R.id.btn_login);
		LoginActivity login = host.waitFor(LoginActivity.class, 1000);
		host.type(R.id.et_phone, phone);
		// Leaving either of the two fields empty gives the same combined toast.
		toastAfter(R.id.btn_login, "请输入手机号和密码");
		host.type(R.id.et_phone, "");
		host.type(R.id.et_password, "secret1");
		toastAfter(R.id.btn_login, "请输入手机号和密码");

		host.type(R.id.et_phone, newPhone());
		host.click(R.id.btn_login);
		assertTrue(host.waitUntil(() -> "该手机号未注册".equals(host.toast()), 5000));
		host.type(R.id.et_phone, phone);
		host.type(R.id.et_password, "wrong12");
		host.click(R.id.btn_login);
		assertTrue(host.waitUntil(() -> "密码错误".equals(host.toast()), 5000));
		assertTrue(host.find(R.id.btn_login).isClickable());
		assertFalse(UserManager.isLogin(login));

		// Code 6000 with a null payload still reaches a toast that shows the raw error code.
		loginAnswers(login, 6000, null);
		toastAfter(R.id.btn_login, "登录失败错误码为:6000");
		assertTrue(host.top() instanceof LoginActivity);
	}

	@Test
	public void forgotPasswordChecksFieldsAndShowsServerErrors() throws Exception {
		String phone = newPhone();
		registerAccount(phone, "secret1", 0);
		host.launch(ForgetPasswordActivity.class);
		host.type(R.id.et_phone, "139");
		toastAfter(R.id.btn_send_verify, "请输入正确的手机号");
		assertEquals("获取验证码", host.text(R.id.btn_send_verify));
		toastAfter(R.id.btn_reset_password, "请输入正确的手机号");
		host.type(R.id.et_phone, phone);
		toastAfter(R.id.btn_reset_password, "请输入密码");
		host.type(R.id.et_new_password, "12345");
		toastAfter(R.id.btn_reset_password, "密码不得少于6位!");
		host.type(R.id.et_new_password, "1234567890123");
		toastAfter(R.id.btn_reset_password, "密码不得多于12位!");
		host.type(R.id.et_new_password, "newpass");
		toastAfter(R.id.btn_reset_password, "请输入验证码");
		host.type(R.id.et_verify_code, "12345");
		toastAfter(R.id.btn_reset_password, "验证码格式错误");

		requestCode(phone);
		// Of 0000 and 0001, whichever differs from the real code is typed. The code is then well
		// formed but surely wrong, and the server answers ret 1.
		host.type(R.id.et_verify_code, backend.codeFor(phone).equals("0000") ? "0001" : "0000");
		host.click(R.id.btn_reset_password);
		assertTrue(host.waitUntil(() -> "找回密码失败错误码为:1".equals(host.toast()), 5000));
		assertTrue(host.find(R.id.btn_reset_password).isClickable());
		// An unregistered number gets ret 2, shown in the same failure toast.
		host.type(R.id.et_phone, newPhone());
		host.click(R.id.btn_reset_password);
		assertTrue(host.waitUntil(() -> "找回密码失败错误码为:2".equals(host.toast()), 5000));
		assertTrue(host.top() instanceof ForgetPasswordActivity);
	}
}
