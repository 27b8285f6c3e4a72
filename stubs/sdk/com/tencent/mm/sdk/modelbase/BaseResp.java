// Stand-in for the WeChat share SDK (com.tencent.mm.sdk), which can't be had here.
package com.tencent.mm.sdk.modelbase;

/** WeChat's answer to a request. */
public abstract class BaseResp {

    /** Values of errCode. */
    public static class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_CANCEL = 1;
        public static final int ERR_FAIL = 2;
    }

    public int errCode;
    public String errStr;
    /** The transaction of the request this answers. */
    public String transaction;
}
