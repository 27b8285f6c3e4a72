// Stand-in for the QQ share SDK (com.tencent.tauth), which can't be had here.
// There is no QQ app: a share is kept (getLastShareParams) and reported as done at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private static Bundle lastShareParams;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** The parameters of the last shareToQQ call, or null. */
    public static synchronized Bundle getLastShareParams() {
        return lastShareParams;
    }

    private static synchronized void keep(Bundle params) {
        lastShareParams = params;
    }

    /** Shares the page the bundle describes; the listener hears onComplete with {"ret":0}. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        keep(params == null ? null : new Bundle(params));
        if (listener == null) {
            return;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            // cannot happen for a plain int
        }
        listener.onComplete(response);
    }
}
