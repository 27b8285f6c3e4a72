/*
 * Holds app-wide constants, shared through an interface: numeric error and message codes,
 * notification ids, preference and intent keys, Weibo authorization settings, and WeChat sharing
 * settings.
 */
package com.nortavia.ouhe.constans;

public interface Constans {

    String TEMP_TAG = "------------";

    //  CLIENTPROTOCOLEXCEPTION		5xxx
    //  IOEXCEPTION					6xxx
    //  JSONEXCEPTION				7xxx
    //  HANDLER MSG RECEIVE			8xxx

    int ERROR_CODE_NET_UNAVAILABLE = 1000;
    /**
     * 404 sits outside the thousand-step scheme the other error codes follow, and no other code
     * here has that value.
     */
    int ERROR_CODE_RESP_NULL = 404;
    int ERROR_CODE_RESPONSE_IS_NULL = 2000;
    int ERROR_CODE_RESPONSE_FALSE = 3000;
    int ERROR_CODE_URISYNTAXEXCEPTION = 4000;
    int ERROR_CODE_CLIENTPROTOCOLEXCEPTION = 5000;
    int ERROR_CODE_IOEXCEPTION = 6000;
    int ERROR_CODE_JSONEXCEPTION = 7000;
    int HANDLER_RECEIVE_MSG = 8000;
    int ON_TCP_DISCONNECTION = 9000;

    int ERROR_SERVER_RET = 1;

    /**
     * The two notification ids differ, so the call and disconnection notices can be shown or
     * cancelled separately.
     */
    int NOTIFY_ID_CALL_BACKGROUND = 2;
    int NOTIFY_ID_TCP_DISCONNECTION = 3;

    int METHOD_GET = 1;

    String SP_NAME = "ouhe";
    String SP_GUIDE = "com.nortavia.guide";
    String SP_MAIN_GUIDE = "com.nortavia.main.guide";
    String SP_MAIN_REGIST_GUIDE = "com.nortavia.main.regist.guide";
    String SP_IS_NEED_PLAY = "isneedplay";
    String SP_UPDATE = "update";

    String INTENT_PRIVATE_INFO = "com.nortavia.private.info";
    String USER_MOBILE_PHONE = "user_mobile_phone";

    String WEIBO_APP_KEY      = "YOUR_WEIBO_APP_KEY";      // 应用的APP_KEY
    String REDIRECT_URL       = "http://www.app.example";// 应用的回调页
    /**
     * The scopes are joined with commas and no spaces, forming one list of eight scope names.
     */
    String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";

    String SHARE_WEIXN_SUCCESS = "com.nortavia.share.wx.success";
    String DEBUG_MODEL = "debug_model";


    String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * The two share types differ only in their values, 0 and 1, so a caller passes exactly one of
     * them.
     */
    int WEIXIN_SHARE_TYPE_FRIEND = 0;
    int WEIXIN_SHARE_TYPE_FRIENDS = 1;
    String WX_SHARE_TITLE = "藕荷热线";
    String WX_SHARE_DES = "全天在线的专享一对一实时语音情感伴侣。藕荷，贴心倾听每一秒。";

}
