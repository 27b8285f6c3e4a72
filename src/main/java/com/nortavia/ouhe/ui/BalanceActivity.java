/*
 * Balance screen: the layout and title are set once in onCreate, and the label is filled in
 * onResume from the money string of OHApp's user. That string passes through OHUtils.String2String
 * and is followed by 元.
 */
package com.nortavia.ouhe.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.nortavia.R;
import com.nortavia.util.OHUtils;

import main.OHApp;

/**
 * 余额页面：显示当前用户的余额
 */
public class BalanceActivity extends BaseActivity {

	private TextView tv_balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);
		setTitleBar("余额");
		tv_balance = (TextView) findViewById(R.id.tv_balance);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 通话中余额每分钟变化，回到页面时重新读取
		tv_balance.setText(OHUtils.String2String(OHApp.getApplication()
				.GetUser().getMoney()) + "元");
	}
}
