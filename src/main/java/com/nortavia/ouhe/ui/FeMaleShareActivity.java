/*
 * Shows the amount earned, passed in the "money" extra, and lets the user share it to a WeChat
 * chat, the WeChat timeline, Weibo or QQ. Each share button builds a message from the same
 * description text (buideDes) and the same link (getShareURL), then hands it to that platform's
 * SDK. The QQ and Weibo clients are set up once in onCreate. The WeChat client is created on each
 * share and unregistered in onDestroy. A completed QQ share is posted to MyHandler, which holds
 * the activity only weakly.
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

public class FeMaleShareActivity extends BaseActivity implements View.OnClickListener {
    public static Tencent mTencent;
    public static final String mAppid = "YOUR_QQ_APP_ID";// 官方获取的APPID
    private MyHandler mHandler;
    private static final int ON_SHARE_QQ_SUCCESS = 1;
    private IWXAPI mWXApi;
    private IWeiboShareAPI mWeiboShareAPI;
    /**
     * Raw "money" extra. Every display and share use passes it through OHUtils.String2String,
     * either directly or inside buideDes.
     */
    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.after_matched_female_share);
        findViewById(R.id.ll_wx_friend).setOnClickListener(this);
        findViewById(R.id.ll_wx_friends).setOnClickListener(this);
        findViewById(R.id.ll_wb).setOnClickListener(this);
        findViewById(R.id.ll_qq).setOnClickListener(this);
        findViewById(R.id.iv_share_close).setOnClickListener(this);
        // getStringExtra returns null when the starting intent lacks the extra; the value is shown
        // and shared as OHUtils.String2String returns it.
        money = getIntent().getStringExtra("money");
        TextView tv_get = (TextView) findViewById(R.id.tv_get);
        tv_get.setText(OHUtils.String2String(money) + "元");
        findViewById(R.id.tv_yuan).setVisibility(View.VISIBLE);
        mHandler = new MyHandler(this);

        // mTencent is static, so the first instance in the process creates the QQ client and later
        // instances of this screen reuse it.
        if (mTencent == null) {
            mTencent = Tencent.createInstance(mAppid, this);
        }

        // Registered once here so that shareToWeiBo can send requests later without further setup.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishing with a zero transition removes the exit animation when the back key is
        // pressed.
        if (keyCode ==KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a QQ share bundle: the app title, the earnings description as summary and the
     * earnings link as target. It hands the bundle to the static Tencent client, and the outcome
     * arrives in qqShareListener.
     */
    private void shareToQQ() {
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", "藕荷热线");
        bundle.putString("summary", buideDes(money));

        bundle.putString("targetUrl", getShareURL(OHUtils.String2String(money)));
        bundle.putString("appName", "藕荷热线");
        mTencent.shareToQQ(this, bundle, this.qqShareListener);
    }

    /**
     * Cancel and error are ignored; only completion is forwarded to mHandler as
     * ON_SHARE_QQ_SUCCESS.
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

    /**
     * Creates and registers a fresh WeChat API on every call and replaces mWXApi, so onDestroy
     * unregisters only the one from the last share. shareType picks the scene:
     * WEIXIN_SHARE_TYPE_FRIEND sends to a chat, and any other value posts to the timeline.
     */
    private void shareToWX(int shareType) {
        mWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        mWXApi.registerApp("YOUR_WECHAT_APP_ID");

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = getShareURL(OHUtils.String2String(money));
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "藕荷热线";
        msg.description = buideDes(money);
        // The launcher icon is decoded on every share and converted to bytes for the WeChat
        // thumbnail.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        msg.thumbData = Util.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = shareType == Constans.WEIXIN_SHARE_TYPE_FRIEND ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        req.transaction = buildTransaction("webpage");
        req.message = msg;

        mWXApi.sendReq(req);
    }

    /**
     * Returns type followed by System.currentTimeMillis(); for example, "webpage" at 1234 ms gives
     * "webpage1234". A null type yields the digits alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no WeChat share was started during this activity's life.
        if (mWXApi != null) {
            mWXApi.unregisterApp();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share_close:
                finish();
                break;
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

            default:
                break;
        }
    }

    /**
     * Link parameters are jid share_female and the given amount; OHUtils.getURL turns the
     * "/j.py/j" path and these parameters into the shared link.
     */
    private String getShareURL(String money) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", "share_female");
        params.put("money", money);
        return OHUtils.getURL("/j.py/j", params, this);
    }

    /**
     * Inserts the converted amount into the boast text; callers pass the raw money field.
     */
    private String buideDes(String money) {
        return String.format("刚用这个APP随便聊了几句我就赚了%s元。这也能赚钱，太简单了吧~~", OHUtils.String2String(money));
    }

    /**
     * A Weibo share carries both a text body and a webpage card, and the transaction id is the
     * current time in milliseconds.
     */
    private void shareToWeiBo() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();
        weiboMessage.mediaObject = getWebpageObj();
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mWeiboShareAPI.sendRequest(this, request);
    }

    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = buideDes(money);
        return textObject;
    }

    /**
     * Each card gets a new GUID as identify. Its description, default text and action link are the
     * same values used for WeChat and QQ.
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = "藕荷热线";
        mediaObject.description = buideDes(money);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        mediaObject.setThumbImage(bmp);
        mediaObject.actionUrl = getShareURL(OHUtils.String2String(money));
        mediaObject.defaultText = buideDes(money);
        return mediaObject;
    }


    /**
     * Holds the activity weakly so a late QQ callback does not keep a closed screen alive.
     * Messages that arrive for a collected or finishing activity are dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<FeMaleShareActivity> activity_ref;

        public MyHandler(FeMaleShareActivity activity) {
            activity_ref = new WeakReference<FeMaleShareActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final FeMaleShareActivity theActivity = activity_ref.get();

            if (theActivity == null) {
                return;
            }
            if (theActivity.isFinishing()) {
                return;
            }

            // A successful QQ share currently triggers no further action.
            switch (msg.what) {
                case ON_SHARE_QQ_SUCCESS:
                    break;
            }
        }
    }
}
