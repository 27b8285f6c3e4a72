/*
 * Shows a share screen whose buttons send a fixed web page link to the WeChat timeline or open
 * WeiBoShareActivity, then reports the finished share task to the server. Completion arrives in
 * two ways: a broadcast with action Constans.SHARE_WEIXN_SUCCESS for WeChat, and a
 * ShareWeiBoSuccessEvent on the EventBus for Weibo. Both only post a message to MyHandler, which
 * calls didTask with "share_pyq" or "share_weibo". The receiver and bus registrations made in
 * onCreate are undone in onDestroy.
 */
package com.nortavia.ouhe.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.nortavia.R;
import com.nortavia.net.eventbus.EventBus;
import com.nortavia.net.eventbus.event.ShareWeiBoSuccessEvent;
import com.nortavia.net.framework.OHHttpClient;
import com.nortavia.ouhe.constans.Constans;
import com.nortavia.util.OHUtils;
import com.nortavia.util.UserManager;
import com.nortavia.util.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import main.OHApp;

import org.json.JSONObject;

/**
 * 分享页面
 *
 */
public class ShareRegistActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes for MyHandler; they are only compared inside this class, so they need only
	 * differ from each other.
	 */
	private static final int ON_SHARE_WEIXIN_SUCCESS = 1;
	private static final int ON_SHARE_WEIBO_SUCCESS = 2;
	/**
	 * Created on each WeChat share, so it stays null until the first share; onDestroy checks for
	 * that.
	 */
	private IWXAPI mWXApi;
	private MyHandler mHandler;
	private OHHttpClient mHttpClient;
	private BroadcastReceiver wxReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_main);
		findViewById(R.id.iv_share_wb).setOnClickListener(this);
		findViewById(R.id.iv_share_wx).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
		mHandler = new MyHandler(this);
		mHttpClient = OHApp.getApplication().GetHttpClient();
		
		wxReceiver = new WXReceiver();
		// Registered here and unregistered in onDestroy; the pair must stay balanced, because
		// unregistering a receiver that is not registered throws.
		registerReceiver(wxReceiver, new IntentFilter(Constans.SHARE_WEIXN_SUCCESS));
		EventBus.getDefault().register(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.iv_share_wb:
			Intent intent = new Intent(ShareRegistActivity.this,
					WeiBoShareActivity.class);
			// Weibo completion does not come back as an activity result; it arrives later as a
			// ShareWeiBoSuccessEvent handled by onEventMainThread.
			intent.putExtra("com.nortavia.sbweibosdk", true);
			startActivity(intent);
			break;
		case R.id.iv_share_wx:
			shareToWX();
			break;
		default:
			break;
		}
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the user never tapped the WeChat button.
        if(mWXApi!=null){
        	mWXApi.unregisterApp();
        }
        if(wxReceiver!=null){
            unregisterReceiver(wxReceiver);
            wxReceiver = null;
        }
        EventBus.getDefault().unregister(this);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Builds a webpage message with the share link, title, description and launcher-icon
	 * thumbnail, and sends it to the timeline scene, so every WeChat completion here is reported
	 * as the share_pyq task.
	 */
	private void shareToWX(){
		mWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		mWXApi.registerApp("YOUR_WX_APP_ID");
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = getShareURL();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "藕荷热线";
		msg.description = "全天在线的专享一对一实时语音情感伴侣。藕荷，贴心倾听每一秒。";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		// The result is "webpage" followed by the current millisecond count, so two requests made
		// in the same millisecond get the same id.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		mWXApi.sendReq(req);
	}
	
	/**
	 * The path /j.py/j and the single parameter jid=share_hongbao are passed to OHUtils.getURL,
	 * which forms the returned link.
	 */
	private String getShareURL(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("jid", "share_hongbao");
		return OHUtils.getURL("/j.py/j", params, this);
	}
	
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	/**
	 * Reports a finished task together with the user's cookie; both callbacks return 0 and ignore
	 * the reply, so a failed report is neither retried nor shown.
	 */
	private void didTask(String task){
		mHttpClient.didTask(new MsgHttpEvent() {
			
			@Override
			public int OnSuccess(JSONObject jobj) {
				return 0;
			}
			
			@Override
			public int OnError(int errCode, Object errObj) {
				return 0;
			}
		}, task, UserManager.getCookie(this));
	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a destroyed
	 * activity alive; a message that arrives while the activity is finishing reports no task.
	 */
	private static class MyHandler extends Handler {
		WeakReference<ShareRegistActivity> activity_ref;

		public MyHandler(ShareRegistActivity activity) {
			activity_ref = new WeakReference<ShareRegistActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ShareRegistActivity theActivity = activity_ref.get();
			if (theActivity == null || theActivity.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case ON_SHARE_WEIXIN_SUCCESS:
				theActivity.didTask("share_pyq");
				break;
			case ON_SHARE_WEIBO_SUCCESS:
				theActivity.didTask("share_weibo");
				break;
			default:
				break;
			}
		}
	}
	
	class WXReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent _data) {
			// Any intent with the registered action counts as success; its extras are not read.
			mHandler.sendEmptyMessage(ON_SHARE_WEIXIN_SUCCESS);
		}
	}

	/**
	 * Called for each ShareWeiBoSuccessEvent while this activity is registered; it only forwards
	 * to the handler, so both completion paths go through the same finishing check.
	 */
	public void onEventMainThread(ShareWeiBoSuccessEvent event) {
		mHandler.sendEmptyMessage(ON_SHARE_WEIBO_SUCCESS);
	}
}
