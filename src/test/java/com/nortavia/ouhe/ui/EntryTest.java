/*
 * Checks the entry flow from the launcher: the first-run guide with its pager and dots, and a
 * later start where a stored login skips the entry screen. The second test signs in once, then
 * closes the host, exits the app and resets the login state to logout, so the relaunch must log in
 * again by itself.
 */
package com.nortavia.ouhe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.nortavia.AppTest;
import com.nortavia.R;
import com.nortavia.util.SharedPreferencesUtil;
import com.nortavia.util.UserManager;

import main.OHApp;

import org.junit.Test;

/** The first-run guide and the entry screen. */
public class EntryTest extends AppTest {

	@Test
	public void firstRunShowsGuideThenEntryWithRegisterAndLogin() {
		host.launch(DoLoginOrRegistActivity.class);
		GuideActivity guide = host.waitFor(GuideActivity.class, 1000);
		host.swipe(R.id.vp_content);
		host.swipe(R.id.vp_content);
		// Two swipes reach the third page, whose dot is the enabled one.
		assertTrue(((android.view.ViewGroup) guide.findViewById(R.id.ll_point)).getChildAt(2).isEnabled());
		host.click(R.id.vp_content);

		host.waitFor(DoLoginOrRegistActivity.class, 1000);
		// Passing the guide stores its flag as false. The default of true would fail this check if
		// nothing were stored.
		assertFalse(SharedPreferencesUtil.getBooleanExtra(guide, "com.nortavia.guide", true));
		assertEquals(View.VISIBLE, host.find(R.id.btn_regist).getVisibility());
		assertEquals(View.VISIBLE, host.find(R.id.btn_login).getVisibility());
		host.click(R.id.btn_login);
		host.waitFor(LoginActivity.class, 1000);
	}

	@Test
	public void storedLoginOpensMainAndLogsIn() throws Exception {
		String phone = newPhone();
		registerAccount(phone, "secret1", 0);
		SharedPreferencesUtil.putBooleanExtra(OHApp.getApplication(), "com.nortavia.main.guide", false);
		signIn(phone, "secret1");
		host.waitFor(MainActivity.class, 1000);
		host.close();
		OHApp.getApplication().exit();
		// Setting logout by hand makes the wait below show that the relaunch logs in again.
		OHApp.getApplication().m_state = OHApp.enumUserLoginState.logout;

		host.launch(DoLoginOrRegistActivity.class);
		host.waitFor(MainActivity.class, 1000);
		assertTrue(host.waitUntil(() -> OHApp.getApplication().m_state == OHApp.enumUserLoginState.login, 5000));
		assertEquals(phone, UserManager.getPhone(host.top()));
	}
}
