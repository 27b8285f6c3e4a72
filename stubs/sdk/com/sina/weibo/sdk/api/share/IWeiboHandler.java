// Stand-in for the Weibo share SDK (com.sina.weibo.sdk), which can't be had here.
package com.sina.weibo.sdk.api.share;

/** What an activity implements to hear Weibo's answers. */
public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
