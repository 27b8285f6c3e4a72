/*
 * Step before registration. The user picks male or female, and RegisterActivity is started for a
 * result with the choice as the int extra "sex". When registration succeeds, this screen returns
 * RESULT_OK carrying the same "phone" extra and finishes. Back finishes with no result, while a
 * cancelled registration leaves this screen open for another choice.
 */
package com.nortavia.ouhe.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nortavia.R;

/**
 * 注册前选择性别，选好后进入注册页面；注册成功时把手机号交回调用者
 */
public class ChooseSexActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Matched in onActivityResult to tell the registration result apart from any other result.
	 */
	private static final int REQUEST_CODE_REGIST = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choosesex);
		findViewById(R.id.btn_male).setOnClickListener(this);
		findViewById(R.id.btn_female).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_male:
			toRegist(1);
			break;
		case R.id.btn_female:
			toRegist(0);
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * @param sex
	 *            1男，0女
	 */
	private void toRegist(int sex) {
		Intent intent = new Intent(this, RegisterActivity.class);
		intent.putExtra("sex", sex);
		startActivityForResult(intent, REQUEST_CODE_REGIST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 注册成功：手机号交回调用者
		if (requestCode == REQUEST_CODE_REGIST && resultCode == RESULT_OK
				&& data != null) {
			Intent intent = new Intent();
			intent.putExtra("phone", data.getStringExtra("phone"));
			setResult(RESULT_OK, intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
