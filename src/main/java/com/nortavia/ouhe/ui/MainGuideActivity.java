/*
 * Steps through four guide layouts within one activity. Each tap on the current page swaps in the
 * next layout and wires it to the same listener, and the fourth tap closes the screen. finish is
 * overridden so that every exit, including back, reports result code 10 to the caller.
 */
package com.nortavia.ouhe.ui;

import android.os.Bundle;
import android.view.View;

import com.nortavia.R;

/**
 * 首页引导页
 */
public class MainGuideActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_guide_one);
		findViewById(R.id.guide_one).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.guide_one:
			setContentView(R.layout.activity_main_guide_two);
			// The listener must be set again after each setContentView, because the new layout
			// holds new view objects.
			findViewById(R.id.guide_two).setOnClickListener(this);
			break;
		case R.id.guide_two:
			setContentView(R.layout.activity_main_guide_three);
			findViewById(R.id.guide_three).setOnClickListener(this);
			break;
		case R.id.guide_three:
			setContentView(R.layout.activity_main_guide_four);
			findViewById(R.id.guide_four).setOnClickListener(this);
			break;
		case R.id.guide_four:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void finish() {
		setResult(10);
		super.finish();
	}

}
