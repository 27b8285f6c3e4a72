// Stand-in for the Weibo share SDK (com.sina.weibo.sdk), which can't be had here.
package com.sina.weibo.sdk.api.share;

/** Weibo's answer to a request; errCode is one of WBConstants.ErrorCode. */
public class BaseResponse {
    public int errCode;
    public String errMsg;
}
