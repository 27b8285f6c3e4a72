/*
 * Shows the logged-in user's level and experience from the app-wide user object, and opens a web
 * page with the level-up rules when the intro row is tapped. onCreate must call initView before
 * fillData, because fillData writes into the TextViews that initView looks up.
 */
package com.nortavia.ouhe.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nortavia.R;
import com.nortavia.util.OHUtils;

import java.util.HashMap;
import java.util.Map;

import main.OHApp;
import main.OHUser;

/**
 * 等级信息
 */
public class LevelInfoActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView tv_level, tv_experience;
	private View rl_intruduce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_levelinfo);
		setTitleBar("等级信息");
		initView();
		// fillData runs only here, so the numbers on screen do not refresh if the user object
		// changes while this screen stays open.
		fillData();
	}

	private void initView(){
		tv_level = (TextView) findViewById(R.id.tv_level);
		tv_experience = (TextView) findViewById(R.id.tv_experience);
		rl_intruduce = findViewById(R.id.rl_intruduce);
		rl_intruduce.setOnClickListener(this);
	}
	
	private void fillData(){
		OHUser user = OHApp.getApplication().GetUser();
		// For example, level 3 is shown as "Lv.3".
		tv_level.setText("Lv."+user.mLevel);
		tv_experience.setText(user.mExperience+"");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_intruduce:
			Intent intent = new Intent(this,BaseWebViewActivity.class);
			intent.putExtra("title", "升级规则");
			intent.putExtra("url", buildURL());
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * The rules page is chosen only by the jid value, and OHUtils.getURL turns the path and this
	 * map into the full address.
	 */
	private String buildURL(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("jid", "lvup");
		return OHUtils.getURL("/j.py/j", params, this);
	}

}
