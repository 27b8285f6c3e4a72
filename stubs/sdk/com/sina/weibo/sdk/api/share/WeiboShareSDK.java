// Stand-in for the Weibo share SDK (com.sina.weibo.sdk), which can't be had here.
// There is no Weibo app: a sent request is kept (getLastRequest) and answered at once with a
// success response, delivered the way Weibo delivers it, by starting the sending activity's own
// class again (single top, so it arrives in onNewIntent) with the response in the extras.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {

    private static final String EXTRA_RESP = "weibo.standin.resp";
    private static final String EXTRA_ERR_CODE = "weibo.standin.resp.errCode";
    private static final String EXTRA_ERR_MSG = "weibo.standin.resp.errMsg";

    private static SendMultiMessageToWeiboRequest lastRequest;

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new Api(appKey);
    }

    /** The last request any IWeiboShareAPI was asked to send, or null. */
    public static synchronized SendMultiMessageToWeiboRequest getLastRequest() {
        return lastRequest;
    }

    private static synchronized void keep(SendMultiMessageToWeiboRequest request) {
        lastRequest = request;
    }

    private static class Api implements IWeiboShareAPI {
        private final String appKey;
        private boolean registered;

        Api(String appKey) {
            this.appKey = appKey;
        }

        public boolean registerApp() {
            registered = true;
            return true;
        }

        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            if (activity == null || request == null) {
                return false;
            }
            keep(request);
            Intent answer = new Intent(activity, activity.getClass());
            answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            answer.putExtra(EXTRA_RESP, true);
            answer.putExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_OK);
            answer.putExtra(EXTRA_ERR_MSG, "");
            try {
                activity.startActivity(answer);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            return true;
        }

        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || handler == null || !intent.getBooleanExtra(EXTRA_RESP, false)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
            response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
            handler.onResponse(response);
            return true;
        }
    }
}
