// Stand-in for the Weibo share SDK (com.sina.weibo.sdk), which can't be had here.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

/** The app's link to Weibo. */
public interface IWeiboShareAPI {
    boolean registerApp();

    /** Hands the request to Weibo; the answer comes back to the sending activity's onNewIntent. */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    /** Reads Weibo's answer from the intent; false when the intent carries none. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
