/*
 * Shows a read-only profile built from intent extras. The avatar is loaded from a fixed base
 * address followed by the account extra, and the name and account fields come from the wx_name and
 * account extras. The screen stays subscribed to the event bus from onCreate to onDestroy and
 * closes itself on a connection timeout, change or leave event.
 */
package com.nortavia.ouhe.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nortavia.R;
import com.nortavia.net.eventbus.EventBus;
import com.nortavia.net.eventbus.event.OHJavaSvrEvent;
import com.nortavia.util.DfineAction;
import com.nortavia.util.UserManager;

public class PrivateUserInfoActivity extends BaseActivity{
	private ImageLoader m_ImageLoader;
	private DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privateuserinfo);
		m_ImageLoader = ImageLoader.getInstance();
		ImageView img_avatar =(ImageView)findViewById(R.id.img_avatar);
		// Exceptions from starting the image load are printed and ignored, so the rest of the
		// screen still fills in.
		try {
			m_ImageLoader.displayImage("http://avatar.example/"+ getIntent().getStringExtra("account"),img_avatar,OPTIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView tv_wx_name = (TextView)findViewById(R.id.tv_wx_name);
		tv_wx_name.setText(getIntent().getStringExtra("wx_name"));
		TextView tv_account = (TextView)findViewById(R.id.tv_account);
		tv_account.setText(getIntent().getStringExtra("account"));
		TextView tv_sex = (TextView)findViewById(R.id.tv_sex);
		// The sex label comes from UserManager for this context, not from the intent.
		tv_sex.setText(UserManager.getSex(PrivateUserInfoActivity.this) == 1 ? "FeMale":"Male");
		setTitleBar("TA的主页");
		EventBus.getDefault().register(this);
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(OHJavaSvrEvent event) {
		if (event == null) {
			return;
		}
		switch (event.m_nEvent) {
			case DfineAction.OnTCP_TimeUp:
			case DfineAction.OnTCP_Changed:
			case DfineAction.OnTCP_Leave:
				finish();
				break;
			default:
				break;
		}
	}
}
