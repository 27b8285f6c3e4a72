/*
 * Shows a web page titled with a fixed prompt and with the left title button hidden. Any key press
 * ends the whole process through System.exit.
 */
package com.nortavia.ouhe.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nortavia.R;
import com.nortavia.util.SharedPreferencesUtil;
import com.nortavia.util.UserManager;

import main.OHApp;

/**
 * 登录错误提示页面
 */

public class LoginErrorActivity extends BaseWebViewActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView)findViewById(R.id.title)).setText("温馨提示");
		findViewById(R.id.btn_left).setVisibility(View.GONE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按任意键直接退出应用
		System.exit(0);
		// This value is never seen, because System.exit does not return.
		return false;
	}
	
	/**
	 * 清除用户信息
	 */
	@SuppressWarnings("unused")
	private void signOutUser() {
		UserManager.clearUser(this);
		OHApp.getApplication().Logout();
		SharedPreferencesUtil.putStringExtra(this, "password", "");
	}

}
