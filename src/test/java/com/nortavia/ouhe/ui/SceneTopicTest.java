/*
 * Tests the scene chooser and the topic market, each launched directly rather than from a call.
 * Each scene test registers and signs in a fresh man with the main guide marked seen. In the
 * first, the chooser loads three scenes, and a pick must be confirmed in a dialog before the
 * chooser returns its sid as the result. In the second, a second login from the server side makes
 * the scene request fail. The topic market test needs no user; it checks that tapping a tab moves
 * the pager and moves the selected colour.
 */
package com.nortavia.ouhe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortavia.AppTest;
import com.nortavia.R;
import com.nortavia.ouhe.widget.ViewPagerIndicator;
import com.nortavia.util.OHMD5;
import com.nortavia.util.SharedPreferencesUtil;

import main.OHApp;

import org.junit.Test;

/** Scene choice and the topic market, each started by explicit intent. */
public class SceneTopicTest extends AppTest {

	private String user() throws Exception {
		String phone = newPhone();
		registerAccount(phone, "123456", 1);
		// A false guide flag keeps the main screen's guide from showing after sign-in.
		SharedPreferencesUtil.putBooleanExtra(OHApp.getApplication(), "com.nortavia.main.guide", false);
		signIn(phone, "123456");
		return phone;
	}

	@Test
	public void sceneIsPickedWithCoverAndConfirmedAsResult() throws Exception {
		user();
		Activity scenes = host.launch(SceneChooseActivity.class);
		GridView grid = (GridView) host.find(R.id.photo_wall);
		// This wait is not asserted itself; the assertions on the second cell fail if the grid
		// never fills.
		host.waitUntil(() -> grid.getChildCount() == 3, 3000);
		assertEquals("海边", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_topic_1)).getText().toString());
		ImageView cover = (ImageView) grid.getChildAt(1).findViewById(R.id.iv_pic_1);
		host.waitUntil(() -> cover.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 3000);
		assertTrue(cover.getDrawable() instanceof android.graphics.drawable.BitmapDrawable); // not icon_loading

		// The first pick is refused with the negative button and the chooser stays on top; the
		// second is confirmed and finishes it with RESULT_OK and the second scene's sid, 1002.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		host.idle();
		((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.idle();
		assertTrue(host.top() == scenes);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		host.idle();
		((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		assertTrue(scenes.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scenes).getResultCode());
		assertEquals("1002", shadowOf(scenes).getResultIntent().getStringExtra("sid"));
	}

	@Test
	public void sceneListError() throws Exception {
		String phone = user();
		get("/session.py/login?mobile=" + phone + "&password=" + OHMD5.md5("123456"));
		// The login just made stands for signing in elsewhere: the app's session no longer holds,
		// the scene request reports error code 1 in its toast, and the grid stays empty.
		host.launch(SceneChooseActivity.class);
		host.waitUntil(() -> host.toast() != null && host.toast().startsWith("获取场景失败"), 3000);
		assertEquals("获取场景失败,错误码为:1", host.toast());
		assertEquals(0, ((GridView) host.find(R.id.photo_wall)).getChildCount());
	}

	@Test
	public void topicMarketTabsSelectFragmentPages() {
		host.launch(TopicMarketActivity.class);
		ViewPagerIndicator tabs = (ViewPagerIndicator) host.find(R.id.id_indicator);
		ViewPager pager = (ViewPager) host.find(R.id.id_vp);
		assertEquals(8, tabs.getChildCount());
		// The first tab's colour is read before any click, as the colour of a selected tab.
		int selected = ((TextView) tabs.getChildAt(0)).getCurrentTextColor();
		tabs.getChildAt(2).performClick();
		host.idle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(selected, ((TextView) tabs.getChildAt(2)).getCurrentTextColor());
		assertNotEquals(selected, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
		// finds the fragment at position 2.
		android.support.v4.app.Fragment page = ((TopicMarketActivity) host.top()).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.id_vp + ":2");
		assertEquals("互动", ((TextView) ((ViewGroup) page.getView()).getChildAt(0)).getText().toString());
	}
}
