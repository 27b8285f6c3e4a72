/*
 * Sets up the Weibo share API and builds a message of description text plus a web-page card, with
 * the card's link taken from OHUtils.getURL. It then sends the message to Weibo and finishes at
 * once if sending fails. Weibo's reply arrives either as a fresh launch, caught in onCreate before
 * any new share, or through onNewIntent. Either way onResponse posts a success event on the app
 * bus only for ERR_OK and finishes in every case. The savedInstanceState check keeps a recreated
 * activity from sending a second share.
 */
package com.nortavia.ouhe.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.nortavia.R;
import com.nortavia.net.eventbus.EventBus;
import com.nortavia.net.eventbus.event.ShareWeiBoSuccessEvent;
import com.nortavia.ouhe.constans.Constans;
import com.nortavia.util.CustomLog;
import com.nortavia.util.OHUtils;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享红包页面到微博。调用者带 extra "com.nortavia.sbweibosdk"（true：通过微博 SDK 分享）。
 * 微博的回复回到本页面的 onNewIntent；成功时发出 ShareWeiBoSuccessEvent，然后关闭。
 */
public class WeiBoShareActivity extends BaseActivity implements IWeiboHandler.Response {

	private static final String TAG = "WeiBoShareActivity";
	private IWeiboShareAPI mWeiboShareAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, Constans.WEIBO_APP_KEY);
		mWeiboShareAPI.registerApp();
		// 由微博的回复重新创建时，只处理回复
		if (mWeiboShareAPI.handleWeiboResponse(getIntent(), this)) {
			return;
		}
		if (savedInstanceState == null) {
			shareToWeiBo();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the reply rather than the launching intent.
		setIntent(intent);
		// The return value is ignored here; an intent that is not a Weibo reply leaves the screen
		// as it is.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		CustomLog.d(TAG, "weibo response: " + baseResp.errCode);
		if (baseResp.errCode == WBConstants.ErrorCode.ERR_OK) {
			EventBus.getDefault().post(new ShareWeiBoSuccessEvent());
		}
		// Finishing on failure or cancel too closes this screen, which never sets a layout of its
		// own.
		finish();
	}

	private void shareToWeiBo() {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = getTextObj();
		weiboMessage.mediaObject = getWebpageObj();
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		if (!mWeiboShareAPI.sendRequest(this, request)) {
			finish();
		}
	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = Constans.WX_SHARE_DES;
		return textObject;
	}

	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// Each share gets a fresh GUID as the card's identity.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = Constans.WX_SHARE_TITLE;
		mediaObject.description = Constans.WX_SHARE_DES;
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		mediaObject.setThumbImage(bmp);
		mediaObject.actionUrl = getShareURL();
		mediaObject.defaultText = Constans.WX_SHARE_DES;
		return mediaObject;
	}

	private String getShareURL() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("jid", "share_hongbao");
		// The card's link is built by OHUtils.getURL from the path /j.py/j and the single pair
		// jid=share_hongbao.
		return OHUtils.getURL("/j.py/j", params, this);
	}
}
