/*
 * Routes app start: while the guide preference is set it opens the guide, a logged-in user goes to
 * the main screen, and otherwise a fullscreen splash animation is shown with register and login
 * buttons. A successful registration chains into login, prefilled with the phone number it
 * returned. A successful login closes this screen, and cancelled results leave it showing.
 */
package com.nortavia.ouhe.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortavia.R;
import com.nortavia.ouhe.constans.Constans;
import com.nortavia.util.SharedPreferencesUtil;
import com.nortavia.util.UserManager;

import main.OHApp;

public class DoLoginOrRegistActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Distinguish the two flows when their results come back in onActivityResult.
	 */
	private static final int REQUEST_CODE_REGIST = 10000;
	private static final int REQUEST_CODE_LOGIN = 20000;
	private ImageView iv_anim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The guide shows while "com.nortavia.guide" is true, including when it is unset. Debug builds
		// always skip it.
		if (SharedPreferencesUtil.getBooleanExtra(this,
				Constans.SP_GUIDE, true) && !OHApp.DEBUG) {
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
			finish();
		} else {

			if (UserManager.isLogin(this)) {
				Intent intent = new Intent(this, MainActivity.class);

				startActivity(intent);
				finish();
			} else {
				// Fullscreen is requested before setContentView so it applies to the first layout.
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
				setContentView(R.layout.activity_dologin_regist);
				iv_anim = (ImageView) findViewById(R.id.iv_anim);
				// The frame-animation resource is set as the image, so getDrawable() returns an
				// AnimationDrawable, which must be started explicitly.
				iv_anim.setImageResource(R.anim.splash_anim);
				AnimationDrawable mAnim = (AnimationDrawable) iv_anim
						.getDrawable();
				mAnim.start();
				findViewById(R.id.btn_regist).setOnClickListener(this);
				findViewById(R.id.btn_login).setOnClickListener(this);
				tv_debug = (TextView) findViewById(R.id.tv_debug);
				tv_debug.setOnClickListener(this);
				// Outside debug builds the label keeps the layout's visibility.
				if (OHApp.DEBUG) {
					tv_debug.setVisibility(View.VISIBLE);
				}
				
			}
		}
	}

	private TextView tv_debug;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_regist:
			Intent intent = new Intent(this, ChooseSexActivity.class);
			startActivityForResult(intent, REQUEST_CODE_REGIST);
			// Slides the sex-choice screen in from the right as registration starts.
			overridePendingTransition(R.anim.anim_in_to_right,R.anim.anim_out_to_left);
			break;
		case R.id.btn_login:
			Intent intent2 = new Intent(this, LoginActivity.class);
			startActivityForResult(intent2, REQUEST_CODE_LOGIN);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so a cancelled register or login leaves this
		// screen showing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_REGIST:// 注册回来喽
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("phone", data.getStringExtra("phone"));
				startActivityForResult(intent, REQUEST_CODE_LOGIN);
				break;
			case REQUEST_CODE_LOGIN:
				finish();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
