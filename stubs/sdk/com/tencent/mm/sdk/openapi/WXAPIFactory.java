// Stand-in for the WeChat share SDK (com.tencent.mm.sdk), which can't be had here.
// There is no WeChat app: a sent request is kept (getLastRequest) and answered at once with a
// success response, delivered the way WeChat delivers it, by starting the app's
// <package>.wxapi.WXEntryActivity with the response in the intent.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    private static final String EXTRA_RESP = "wx.standin.resp";
    private static final String EXTRA_ERR_CODE = "wx.standin.resp.errCode";
    private static final String EXTRA_ERR_STR = "wx.standin.resp.errStr";
    private static final String EXTRA_TRANSACTION = "wx.standin.resp.transaction";

    private static BaseReq lastRequest;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    /** The last request any IWXAPI was asked to send, or null. */
    public static synchronized BaseReq getLastRequest() {
        return lastRequest;
    }

    private static synchronized void keep(BaseReq req) {
        lastRequest = req;
    }

    private static class Api implements IWXAPI {
        private final Context context;
        private String appId;
        private boolean registered;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        public boolean registerApp(String id) {
            if (id != null) {
                appId = id;
            }
            registered = true;
            return true;
        }

        public void unregisterApp() {
            registered = false;
        }

        public boolean sendReq(BaseReq req) {
            if (req == null || context == null) {
                return false;
            }
            keep(req);
            String pkg = context.getPackageName();
            Intent answer = new Intent();
            answer.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answer.putExtra(EXTRA_RESP, true);
            answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            answer.putExtra(EXTRA_ERR_STR, "");
            answer.putExtra(EXTRA_TRANSACTION, req.transaction);
            try {
                context.startActivity(answer);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            return true;
        }

        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.getBooleanExtra(EXTRA_RESP, false)) {
                return false;
            }
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_FAIL);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
