/*
 * Shows a total time, an id and a per-minute price taken from intent extras, and lets the user
 * share them to WeChat chat or timeline, Weibo or QQ. Every share path builds the same description
 * with buideDes and the same link with getShareURL. The QQ client is a static field created only
 * when it is still null, while a new WeChat API object is made on each WeChat share and
 * unregistered in onDestroy. When a QQ share completes, ON_SHARE_QQ_SUCCESS is posted to
 * MyHandler, which takes no action on it.
 */
package com.nortavia.ouhe.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.nortavia.R;
import com.nortavia.ouhe.constans.Constans;
import com.nortavia.util.OHUtils;
import com.nortavia.util.Util;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MaleShareActivity extends BaseActivity implements View.OnClickListener {

	// QQ分享
	public static Tencent mTencent = null;
	// APP ID - QQ
	public static final String mAppid = "YOUR_QQ_APP_ID";
	private MyHandler mHandler;
	private String userTime;
	private String userID;
	private String userCharge;
	/**
	 * Posted by qqShareListener on completion; MyHandler matches it but does nothing.
	 */
	private final static int ON_SHARE_QQ_SUCCESS = 1;
	// 微信
	private IWXAPI mWXApi;
	// 微博分享api
	private IWeiboShareAPI mWeiboShareAPI;

	/**
	 * Passed to shareToQQ. Only onComplete reacts, and cancel and error are silent.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
			mHandler.sendEmptyMessage(ON_SHARE_QQ_SUCCESS);
		}

		@Override
		public void onError(UiError e) {

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.after_matched_male_share);
		findViewById(R.id.ll_wx_friend).setOnClickListener(this);
		findViewById(R.id.ll_wx_friends).setOnClickListener(this);
		findViewById(R.id.ll_wb).setOnClickListener(this);
		findViewById(R.id.ll_qq).setOnClickListener(this);
		findViewById(R.id.iv_share_close).setOnClickListener(this);
		userTime = getIntent().getStringExtra("totaltime");
		userID = getIntent().getStringExtra("id");
		// A missing extra stays null, and both string concatenation and String.format render it as
		// the text "null".
		userCharge = getIntent().getStringExtra("price");

		((TextView) findViewById(R.id.tv_total_time)).setText(userTime);
		((TextView) findViewById(R.id.tv_id)).setText(userID + "， ￥ "
				+ OHUtils.String2String(userCharge) + "/分钟");

		mHandler = new MyHandler(this);

		// Static, so the first created instance is reused by later instances of this activity.
		if (mTencent == null) {
			mTencent = Tencent.createInstance(mAppid, this);
		}

		/****************** 分享类微博 *****************/
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// Registered once here, before any shareToWeiBo call uses the API.
		mWeiboShareAPI.registerApp();
		/* 微博end */
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishing with overridePendingTransition(0, 0) closes the screen without an exit
		// animation, and the key still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MaleShareActivity.this.finish();
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void shareToQQ() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", "藕荷热线");
		// The summary and targetUrl reuse the same text and link as the WeChat and Weibo shares.
		params.putString("summary", buideDes(userID, userTime));
		params.putString(
				"targetUrl",
				getShareURL(OHUtils.String2String(userCharge), userTime, userID));
		params.putString("appName", "藕荷热线");
		mTencent.shareToQQ(this, params, qqShareListener);
	}

	private void shareToWX(int shareType) {
		// Created and registered again on every WeChat share, so mWXApi holds only the latest
		// object for onDestroy to unregister.
		mWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		mWXApi.registerApp("YOUR_WX_APP_ID");
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = getShareURL(OHUtils.String2String(userCharge),
				userTime, userID);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "藕荷热线";
		msg.description = buideDes(userID, userTime);

		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		msg.thumbData = Util.bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Any type other than WEIXIN_SHARE_TYPE_FRIEND, including WEIXIN_SHARE_TYPE_FRIENDS, goes
		// to the timeline scene.
		req.scene = shareType == Constans.WEIXIN_SHARE_TYPE_FRIEND ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		mWXApi.sendReq(req);
	}

	/**
	 * Tags each request by appending the current milliseconds. For example, "webpage" at 123 ms
	 * gives "webpage123", and a null type gives just "123".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when no WeChat share was made during this screen's life.
		if (mWXApi != null)
			mWXApi.unregisterApp();
	}

	private static class MyHandler extends Handler {

		WeakReference<MaleShareActivity> activity_ref;

		public MyHandler(MaleShareActivity activity) {
			activity_ref = new WeakReference<MaleShareActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MaleShareActivity theActivity = activity_ref.get();
			// If the activity is gone or finishing, the message is dropped.
			if (theActivity == null || theActivity.isFinishing()) {
				return;
			}

			switch (msg.what) {
			case ON_SHARE_QQ_SUCCESS:
				break;
			}
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_wx_friend:
			shareToWX(Constans.WEIXIN_SHARE_TYPE_FRIEND);
			break;
		case R.id.ll_wx_friends:
			shareToWX(Constans.WEIXIN_SHARE_TYPE_FRIENDS);
			break;
		case R.id.ll_wb:
			shareToWeiBo();
			break;
		case R.id.ll_qq:
			shareToQQ();
			break;
		case R.id.iv_share_close:
			finish();
			break;
		}
	}

	private void shareToWeiBo() {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = getTextObj();
		weiboMessage.mediaObject = getWebpageObj();
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current milliseconds serve as this request's tag.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		mWeiboShareAPI.sendRequest(this, request);
	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = buideDes(userID, userTime);
		return textObject;
	}

	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID makes each shared web object distinct.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = "藕荷热线";
		mediaObject.description = buideDes(userID, userTime);

		// 设置 Bitmap 类型的图片到网页对象里
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),R.drawable.ic_launcher);
		mediaObject.setThumbImage(bmp);
		mediaObject.actionUrl = getShareURL(
				OHUtils.String2String(userCharge), userTime, userID);
		mediaObject.defaultText = buideDes(userID, userTime);
		return mediaObject;
	}
	
	/**
	 * The jid value selects the page, and payment, time and id are passed with it to
	 * OHUtils.getURL to build the full link.
	 */
	private String getShareURL(String payment, String time, String id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("jid", "share_male");
		params.put("payment", payment);
		params.put("time", time);
		params.put("id", id);
		return OHUtils.getURL("/j.py/j", params, MaleShareActivity.this);
	}
	
	/**
	 * For example, id "abc" and time "12" fill the two %s slots in order. The time is inserted as
	 * text, exactly as the extra gave it.
	 */
	private String buideDes(String userID, String time) {
		return String.format("我和“%s”聊了%s分钟，感觉真好~~", userID, time);
	}
}
