/*
 * Profile menu screen: each of the four rows opens its own screen with a plain intent and no
 * extras, and this screen stays underneath on the back stack. onClick dispatches on the view id,
 * so a new row needs both a listener registration in onCreate and a case in the switch.
 */
package com.nortavia.ouhe.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nortavia.R;

/**
 * 个人信息：账号信息、等级信息、任务、关于
 */
public class UserinfoActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		setTitleBar("个人信息");
		findViewById(R.id.rl_account).setOnClickListener(this);
		findViewById(R.id.rl_level_info).setOnClickListener(this);
		findViewById(R.id.rl_task).setOnClickListener(this);
		findViewById(R.id.rl_aboutus).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_account:
			startActivity(new Intent(this, AccountInfoActivity.class));
			break;
		case R.id.rl_level_info:
			startActivity(new Intent(this, LevelInfoActivity.class));
			break;
		case R.id.rl_task:
			startActivity(new Intent(this, TaskActivity.class));
			break;
		case R.id.rl_aboutus:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		default:
			break;
		}
	}
}
