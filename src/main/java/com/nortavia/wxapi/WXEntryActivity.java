/*
 * Receives WeChat SDK callbacks: the intent that starts or reaches this activity goes to the SDK,
 * which calls onReq or onResp. The activity finishes when the SDK cannot handle the intent and
 * after any request or response.
 */
package com.nortavia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nortavia.ouhe.constans.Constans;
import com.nortavia.util.CustomLog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调页面：分享成功时发出广播 Constans.SHARE_WEIXN_SUCCESS，然后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXEntryActivity";
	private IWXAPI mWXApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWXApi = WXAPIFactory.createWXAPI(this, Constans.WX_APP_ID, false);
		if (!mWXApi.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Updates getIntent(), which would otherwise still return the first intent on a reused
		// instance.
		setIntent(intent);
		if (!mWXApi.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		CustomLog.d(TAG, "wx response: " + resp.errCode);
		// Cancelled, denied or failed shares are logged with their code but send no broadcast.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			sendBroadcast(new Intent(Constans.SHARE_WEIXN_SUCCESS));
		}
		finish();
	}
}
