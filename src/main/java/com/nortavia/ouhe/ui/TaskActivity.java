/*
 * Shows the task page. It loads which share tasks the user has already finished and marks the
 * second task as claimed when all four shares are done; otherwise it opens ShareDialog to share a
 * fixed link to WeChat chat, WeChat timeline, Weibo or QQ. Completions come back through a QQ
 * IUiListener, a broadcast for WeChat and a ShareWeiBoSuccessEvent for Weibo. Each of these posts
 * a message to MyHandler, which reports the task with didTask and sets the matching flag. The four
 * flags are shared by the status load, the handler and the dialog, which receives them when it is
 * opened.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nortavia.R;
import com.nortavia.net.eventbus.EventBus;
import com.nortavia.net.eventbus.event.ShareWeiBoSuccessEvent;
import com.nortavia.net.framework.OHHttpClient;
import com.nortavia.ouhe.constans.Constans;
import com.nortavia.ouhe.widget.ShareDialog;
import com.nortavia.util.OHUtils;
import com.nortavia.util.UserManager;
import com.nortavia.util.Util;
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

import main.OHApp;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务页面
 *
 */
public class TaskActivity extends BaseActivity implements View.OnClickListener, ShareDialog.onShareItemClick {

	/**
	 * Message codes for MyHandler; only their distinctness matters within this class.
	 */
	private static final int ON_SHARE_QQ_SUCCESS = 1;
	private static final int ON_GET_TASK_SUCCESS = 2;
	private static final int ON_SHARE_WEIXIN_SUCCESS = 3;
	private static final int ON_SHARE_WEIBO_SUCCESS = 4;
	/**
	 * Records which WeChat scene was sent last, so the WeChat broadcast, which carries no scene,
	 * can be mapped to share_pyq or share_wx.
	 */
	private static final int WEIXIN_TYPE_FRIENDS = 1;
	private static final int WEIXIN_TYPE_FRIEND = 2;
	public static final String mAppid = "YOUR_QQ_APP_ID";
	/**
	 * Static, so the instance is created once and reused by later instances of this activity.
	 */
	public static Tencent mTencent;
	private IWXAPI mWXApi;
	private MyHandler mHandler;
	private OHHttpClient mHttpClient;
	private TextView mTwoTaskView;
	private BroadcastReceiver wxReceiver;
	/**
	 * Completion flags for each share channel. They are set from the server's task list and again
	 * when a share completes here.
	 */
	private boolean mHasShareQQSuccess = false;
	private boolean mHasShareWXSuccess = false;
	private boolean mHasShareWXFriendsSuccess = false;
	private boolean mHasShareWBSuccess = false;
	/**
	 * Keys in the order getTaskState's switch expects: indexes 0 to 3 map to the four share flags,
	 * while charge and thirtyminute are matched but set nothing.
	 */
	private String[] mTaskArray = { "share_wx", "share_pyq", "share_weibo",
			"share_qq", "charge", "thirtyminute" };
	/**
	 * Stays 0 until the first WeChat share; while it is 0, a WeChat success broadcast reports no
	 * task.
	 */
	private int SHARE_WEIXIN_TYPE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);
		initView();
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		mHandler = new MyHandler(this);
		mHttpClient = OHApp.getApplication().GetHttpClient();
		// The reply is handled through mHandler, which is already assigned at this point.
		getTaskState();
		wxReceiver = new WXReceiver();
		registerReceiver(wxReceiver, new IntentFilter(Constans.SHARE_WEIXN_SUCCESS));
		EventBus.getDefault().register(this);
	}

	private void initView() {
		setTitleBar("做任务拿红包");
		findViewById(R.id.task_one).setOnClickListener(this);
		findViewById(R.id.task_two).setOnClickListener(this);
		mTwoTaskView = (TextView) findViewById(R.id.tv_task_two);
	}

	private void getTaskState() {
		// The loading indicator stays until ON_GET_TASK_SUCCESS, which both the success and the
		// error callback send.
		showAnimLoading("", false, false);
		mHttpClient.getTaskStatus(new MsgHttpEvent() {

			@Override
			public int OnSuccess(JSONObject jobj) {
				// A task counts as done when its key has a non-empty value in any entry of
				// tasklist; for example, an entry {"share_qq":"1"} sets mHasShareQQSuccess. A
				// missing or empty list leaves every flag false.
				JSONArray list = jobj.optJSONArray("tasklist");
				if (list != null && list.length() > 0) {
					for (int i = 0; i < list.length(); i++) {
						JSONObject jo = list.optJSONObject(i);
						for (int j = 0; j < mTaskArray.length; j++) {
							if (!TextUtils.isEmpty(jo.optString(mTaskArray[j]))) {
								switch (j) {
								case 0:
									mHasShareWXSuccess = true;
									break;
								case 1:
									mHasShareWXFriendsSuccess = true;
									break;
								case 2:
									mHasShareWBSuccess = true;
									break;
								case 3:
									mHasShareQQSuccess = true;
									break;

								default:
									break;
								}
							}
						}
					}
				}
				// The view update is left to the handler rather than done in this callback.
				mHandler.sendEmptyMessage(ON_GET_TASK_SUCCESS);
				return 0;
			}

			@Override
			public int OnError(int errCode, Object errObj) {
				mHandler.sendEmptyMessage(ON_GET_TASK_SUCCESS);
				return 0;
			}
		}, UserManager.getCookie(this));
	}

	private void didTask(String task) {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.task_one:
			Toast.makeText(this, "您已完成该任务", Toast.LENGTH_SHORT).show();
			break;
		case R.id.task_two:
			// The label text serves as the completion check; it reads 已领取 only after
			// ON_GET_TASK_SUCCESS found all four flags set.
			if ("已领取".equals(mTwoTaskView.getText().toString())) {
				Toast.makeText(this, "您已完成该任务", Toast.LENGTH_SHORT).show();
			} else {
				aleartShare();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The dialog gets the four flag values as they are at this moment; later changes do not reach
	 * a dialog that is already open.
	 */
	private void aleartShare() {
		ShareDialog dialog = new ShareDialog(this, this, mHasShareWXSuccess,
				mHasShareWXFriendsSuccess, mHasShareWBSuccess, mHasShareQQSuccess);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWXApi != null) {
			mWXApi.unregisterApp();
		}
		if (wxReceiver != null) {
			unregisterReceiver(wxReceiver);
			wxReceiver = null;
		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Static with a weak reference, so pending messages do not keep the activity alive; messages
	 * are dropped once it is finishing.
	 */
	private static class MyHandler extends Handler {
		WeakReference<TaskActivity> activity_ref;

		public MyHandler(TaskActivity activity) {
			activity_ref = new WeakReference<TaskActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			TaskActivity theActivity = activity_ref.get();
			if (theActivity == null || theActivity.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case ON_SHARE_QQ_SUCCESS:
				theActivity.didTask("share_qq");
				theActivity.mHasShareQQSuccess = true;
				break;
			// Only this message updates the label, so shares completed in this session set flags,
			// but the label does not change until the status is loaded again.
			case ON_GET_TASK_SUCCESS:
				theActivity.dismissAnimLoading();
				if (theActivity.mHasShareQQSuccess
						&& theActivity.mHasShareWBSuccess
						&& theActivity.mHasShareWXFriendsSuccess
						&& theActivity.mHasShareWXSuccess) {
					theActivity.mTwoTaskView.setText("已领取");
					theActivity.mTwoTaskView.setTextColor(theActivity
							.getResources().getColor(R.color.red));
				}
				break;
			case ON_SHARE_WEIXIN_SUCCESS:
				// Uses the scene recorded by the latest shareToWX call; for example, after
				// onWXFriendsClick it is WEIXIN_TYPE_FRIENDS, and share_pyq is reported.
				if (theActivity.SHARE_WEIXIN_TYPE == WEIXIN_TYPE_FRIENDS) {
					theActivity.didTask("share_pyq");
					theActivity.mHasShareWXFriendsSuccess = true;
				} else if (theActivity.SHARE_WEIXIN_TYPE == WEIXIN_TYPE_FRIEND) {
					theActivity.didTask("share_wx");
					theActivity.mHasShareWXSuccess = true;
				}
				break;
			case ON_SHARE_WEIBO_SUCCESS:
				theActivity.didTask("share_weibo");
				theActivity.mHasShareWBSuccess = true;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Only onComplete reports success; cancel and error do nothing, so the task stays undone.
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

	class WXReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent _data) {
			mHandler.sendEmptyMessage(ON_SHARE_WEIXIN_SUCCESS);
		}
	}

	@Override
	public void onWXFriendClick() {
		shareToWX(SendMessageToWX.Req.WXSceneSession);
	}

	@Override
	public void onWXFriendsClick() {
		shareToWX(SendMessageToWX.Req.WXSceneTimeline);
	}

	@Override
	public void onWBClick() {
		Intent intent = new Intent(TaskActivity.this, WeiBoShareActivity.class);
		intent.putExtra("com.nortavia.sbweibosdk", true);
		startActivity(intent);
	}

	@Override
	public void onQQClick() {
		shareToQQ();
	}

	private void shareToQQ() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", "藕荷热线");
		params.putString("summary", "全天在线的专享一对一实时语音情感伴侣。藕荷，贴心倾听每一秒。");
		params.putString("targetUrl", getShareURL());
		params.putString("appName", "藕荷热线");
		mTencent.shareToQQ(this, params, qqShareListener);
	}

	private String getShareURL() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("jid", "share_hongbao");
		return OHUtils.getURL("/j.py/j", params, this);
	}

	private void shareToWX(int type) {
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
		// A type of 0 selects the chat scene and any other value selects the timeline;
		// onWXFriendClick and onWXFriendsClick pass the SDK scene constants as the type.
		req.scene = (type == 0) ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		mWXApi.sendReq(req);

		// Set after sendReq so the later success broadcast can tell which task to report; a second
		// share made before that broadcast overwrites it.
		SHARE_WEIXIN_TYPE = (type == 0) ? WEIXIN_TYPE_FRIEND
				: WEIXIN_TYPE_FRIENDS;
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Forwards each ShareWeiBoSuccessEvent to the handler, which reports share_weibo and sets the
	 * Weibo flag.
	 */
	public void onEventMainThread(ShareWeiBoSuccessEvent event) {
		mHandler.sendEmptyMessage(ON_SHARE_WEIBO_SUCCESS);
	}
}
