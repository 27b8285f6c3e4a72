/*
 * Defines the integer message codes and command strings passed between the Agora voice/video
 * layer, the TCP backend, the HTTP layer and the UI. Codes are unique only within their own group:
 * 0x0001, for example, is used by OnNetwork_Avaliable, MSG_TYPE_SET_SENCE, OnUI_FlushDialogs and
 * OnHTTP_GetLogin. A receiver has to know which group a value came from. Some values are written
 * in decimal and some in hex.
 */
package com.nortavia.util;

/**
 * 消息号的定义.
 */
public class DfineAction {

	// *********************************Agora服务器相关的定义*****************************************************
	public static final int ON_AGORA_FIRST_REMOTE_VIDEO = 0x0101;
	public static final int LOGOUT_USER = 0x0102;
	public static final int NET_WORK_EVENT = 0x0110;

	//后台的状态码，恢复正常的码
	public static final int OnNetwork_Avaliable = 0x0001;
	// *********************************Agora服务器相关的定义********************************************************


	// ************************************后台服务器相关的定义***************************************************
	public static final int MSG_TYPE_SET_SENCE = 0x0001;
	/**
	 * Message types 0x0001 to 0x0009 pair requests with responses: scene 1 and 2, frame 3 and 4,
	 * private 7 and 8.
	 */
	public static final int MSG_TYPE_GET_SENCE_RESP = 0x0002;
	public static final int MSG_TYPE_SET_FRAME = 0x0003;
	public static final int MSG_TYPE_GET_FRAME_RESP = 0x0004;
	public static final int MSG_TYPE_LEAVE_SENCE = 0x0005;
	// 0x0006用来做震动.
	public static final int MSG_TYPE_DO_VIBRATOR = 0x0006;
	public static final int MSG_TYPE_PRIVATE = 0x0007;
	public static final int MSG_TYPE_PRIVATE_RESP = 0x0008;
	public static final int MSG_TYPE_CALL_ACCEPT = 0x0009;


	/**
	 * Go by the values, not the names: Cmd_GetFrameResp holds "get_index_resp", and the scene
	 * strings spell "sence".
	 */
	public static final String Cmd_ScenePrepareOK = "sence_prepareok";
	public static final String Cmd_SceneChanged = "sence_changed";
	public static final String Cmd_SetFrame = "set_frame";
	public static final String Cmd_GetFrameResp = "get_index_resp";

	//后台服务器代码的状态.
	public static final int OnTcpConnection = 0x0010;

	/**
	 * Consecutive codes 0x0032 to 0x0038; Enter and Leave are each followed by their own error
	 * code.
	 */
	public static final int OnTCP_Matched = 0x0032;
	public static final int OnTCP_Enter = 0x0033;
	public static final int OnTCP_TimeUp = 0x0034;
	public static final int OnTCP_Changed = 0x0035;
	public static final int OnTCP_Enter_Error = 0x0036;
	public static final int OnTCP_Leave = 0x0037;
	public static final int OnTCP_Leave_Error = 0x0038;


	/**
	 * -0x0001 is -1, the same value as OnHTTP_Error.
	 */
	public static final int OnTCP_Error = -0x0001;

	// 女方发起提前通话
	public static final int OnUI_getRespFromFemale = 0x0015;
	// 男方发起正常计时 男方响应女方发起提前通话
	public static final int OnUI_getRespFromMale = 0x0016;

	public static final int OnUI_OnSetFrameID = 0x0017;
	public static final int OnUI_FlushDialogs = 0x0001;
	public static final int OnUI_FlushUserInfo = 0x0002;
	public static final int OnUI_getFrameRespFromMale = 0x0018;
	public static final int OnUI_getFrameRespFromFeMale = 0x0019;
	/**
	 * 0x0020 to 0x0022 here equal OnTCP_Login, OnTCP_KeepAlive and OnTCP_Info below.
	 */
	public static final int OnUI_getFeMalePrivate = 0x0020;
	public static final int OnUI_OnGetSenceLeave = 0x0021;
	public static final int OnUI_OnGetVibrator = 0x0022;

	public static final int OnTCP_Login = 0x0020;
	public static final int OnTCP_KeepAlive = 0x0021;


	//后台的错误状态码.
	public static final int OnTCP_Info = 0x0022;
	public static final int OnTCP_LoginFailed = 0x0023;
	/**
	 * 0x0101 is also the value of ON_AGORA_FIRST_REMOTE_VIDEO.
	 */
	public static final int OnTCP_Dialogs = 0x0101;

	/**
	 * Together with 0x0015 to 0x0022 above, the UI codes run from 0x0011 to 0x0022 without gaps.
	 */
	public static final int OnUI_OnSetSence = 0x0011;
	public static final int OnUI_OnScenePrepareOK = 0x0012;
	public static final int OnUI_OnSceneChanged = 0x0013;
	public static final int OnUI_OnGotTradeNo = 0x0014;
	

	// *********************************后台服务器相关的定义*****************************************************

	// ************************************HTTP基本响应服务器相关的定义******************************************
	public static final String TCP_TAG = "TCP_TAG";
	public static final String TCP_VERSION = "v1.0";


	/**
	 * -2 keeps On_Error apart from the -1 error codes.
	 */
	public static final int On_Error = -2;
	public static final int OnHTTP_Error = -0x0001;

	public static final int OnHTTP_GetLogin = 0x0001;
	public static final int OnHTTP_GetToken = 0x0002;
	//*********************************HTTP基本响应服务器相关的定义**********************************************


	//************************************Agora声音服务器收发相关的定义************************************
	public static final int ON_AGORA_JOIN_SUCCESS = 35;
	/**
	 * 35 and 36 are decimal, 0x23 and 0x24; 35 equals OnTCP_LoginFailed.
	 */
	public static final int ON_USER_ACCEPT_CALL = 36;
	public static final int ON_GET_OTHER_USER_CALL_READY = 0x0104;
	public static final int ON_GET_RESP_CALL_READY = 0x0103;
	public static final int ON_AGORA_NETWORK_BAD = 0x0105;
	public static final int ON_AGORA_NETWORK_GOOD = 0x0106;
	public static final int ON_GET_RESP_LIKE = 0x0107;
	public static final int ON_GET_MALE_CLICK_LIKE = 0x0108;
	/**
	 * After 0x0109 come the stream codes, which mix bases: 513 is 0x0201, and 529 and 530 are
	 * 0x0211 and 0x0212. Each notify code is its response code plus 0x10.
	 */
	public static final int ON_GET_NET_QUALITY = 0x0109;

	//视频流的请求定义
	public static final int ON_GET_RESP_STARTVIDEO = 513;
	//音频流的请求的定义
	public static final int ON_GET_RESP_ENABLEVIDEO = 0x0202;
	//视频流正确获取后，给的反馈
	public static final int ON_NOTIFY_STARTVIDEO = 529;
	//音频流正确获取后给的反馈
	public static final int ON_NOTIFY_ENABLEVIDEO = 530;
	//将流正确关闭后,给的反馈(包括音频和视频流)
	public static final int ON_GET_RESP_STOPVIDEO = 0x0203;
	//将流正确关闭的通知（包括音频和视频流）
	public static final int ON_NOTIFY_STOPVIDEO = 0x0213;
	//**********************************Agora声音服务器收发相关的定义*****************************************
}
