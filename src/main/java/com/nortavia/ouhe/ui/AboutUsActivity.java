/*
 * Shows the app's version and build code, tells whether an update link is stored, and opens either
 * that link or the user agreement page. The update URL is read once in onCreate from shared
 * preferences, and the click handler reuses it. An empty value means no update is available.
 */
package com.nortavia.ouhe.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nortavia.R;
import com.nortavia.ouhe.constans.Constans;
import com.nortavia.util.OHUtils;
import com.nortavia.util.SharedPreferencesUtil;
import com.nortavia.util.VersionUtils;

import java.util.HashMap;
import java.util.Map;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{

	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		setTitleBar("关于藕荷");
		// The empty-string default stands for no stored link, and both the label below and the
		// update click treat it as already up to date.
		url=SharedPreferencesUtil.getStringExtra(this, Constans.SP_UPDATE, "");
		findViewById(R.id.rl_update).setOnClickListener(this);
		findViewById(R.id.tv_span).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_version)).setText(VersionUtils.getVersion(this)+"_"+VersionUtils.getVersionBuildCode(this));
		if(!TextUtils.isEmpty(url)){
			((TextView)findViewById(R.id.tv_mind)).setText("有更新");
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_update:
			if(TextUtils.isEmpty(url)){
				Toast.makeText(AboutUsActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				return;
			}
			// Hands the stored link to whichever app handles ACTION_VIEW for this URI.
			Uri uri = Uri.parse(url);  
			Intent it = new Intent(Intent.ACTION_VIEW, uri);  
			startActivity(it); 
			break;

		case R.id.tv_span:
			Intent intent = new Intent(this,
					BaseWebViewActivity.class);
			intent.putExtra("title", "用户协议");
			// The jid parameter goes into the address that OHUtils.getURL builds from the path,
			// and the web view activity loads that address under the given title.
			Map<String, String> params = new HashMap<String, String>();
			params.put("jid", "verbose");
			intent.putExtra("url", OHUtils.getURL(
					"/j.py/j", params, this));
			startActivity(intent);
			break;
		}
	}



}
