/*
 * Builds HTTP requests for the app's server API and queues them to a background sender. Init
 * starts a HandlerThread and binds an OHMsgSender to its looper. Each API method fills a
 * caller-supplied MsgHttpEvent with the configured server URL, an OHMsgSender path constant and
 * its own parameters. SendMessage then appends the common debug, buildcode and clienttype
 * parameters and posts the event. The sender performs the request on that thread and calls the
 * event's OnSuccess or OnError there; request adapts a MsgStructure whose URL is already complete.
 */
package com.nortavia.net.framework;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.nortavia.ouhe.model.UserModel;
import com.nortavia.ouhe.ui.MsgHttpEvent;
import com.nortavia.util.OHMD5;
import com.nortavia.util.VersionUtils;

import java.io.ByteArrayOutputStream;

import main.OHApp;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OHHttpClient {
	/**
	 * Handler bound to the background looper; it is null until Init runs, and every send method
	 * dereferences it, so Init must come first.
	 */
	protected OHMsgSender m_sender;

	public OHHttpClient()
	{

	}

	/**
	 * Starts one looper thread, so all requests run one at a time in posting order; getLooper
	 * waits until that thread's looper exists. It always returns 0, and calling it again starts
	 * another thread and replaces m_sender.
	 */
	public int Init()
	{
		HandlerThread senderThread = new HandlerThread("AsyncHttpClient");
		senderThread.start();
		Looper looper = senderThread.getLooper();
		m_sender = new OHMsgSender(looper);

		return 0;
	}

	/**
	 * Queues a request_code call whose only specific parameter is the mobile number; it always
	 * returns 0.
	 */
	public int getRequestCode(MsgHttpEvent event, String strMobile){
		event.m_strURL = OHApp.getApplication().getNetConfig().getHttpSvr();
		event.m_strPath = OHMsgSender.CMD_GET_REQUEST_CODE;
		event.m_listParam.add(new  BasicNameValuePair("mobile", strMobile));
		SendMessage(event);
		return 0;
	}
	
	
	/**
	 * Returns 1 without sending when userModel is null, otherwise 0. The plain password is hashed
	 * with OHMD5.md5 here, unlike Login, which takes a hash. invite is added only when the invite
	 * code is non-empty, so the server sees it absent rather than blank.
	 */
	public int registUser(MsgHttpEvent event, UserModel userModel){
		if (userModel == null) {
			return 1;
		}
		event.m_strURL = OHApp.getApplication().getNetConfig().getHttpSvr();
		event.m_strPath = OHMsgSender.CMD_REGIST_USER;
		event.m_listParam.add(new BasicNameValuePair("mobile", userModel.getPhone()));
		event.m_listParam.add(new BasicNameValuePair("verify", userModel.getVerifyCode()));
		event.m_listParam.add(new BasicNameValuePair("sex", String.valueOf(userModel.getSex())));
		event.m_listParam.add(new BasicNameValuePair("password", OHMD5.md5(userModel.getPassword())));
		if (!TextUtils.isEmpty(userModel.getInviteCode())) {
			event.m_listParam.add(new BasicNameValuePair("invite", userModel.getInviteCode()));
		}
		SendMessage(event);
		return 0;
	}
		
	/**
	 * Sends only the common parameters that SendMessage adds.
	 */
	public void updateVersion(MsgHttpEvent event) {
		event.m_strURL = OHApp.getApplication().getNetConfig().getHttpSvr();
		event.m_strPath = OHMsgSender.CMD_UPDATE;
		SendMessage(event);
	}

	/**
	 * Passes strText as the search parameter and always returns 0.
	 */
	public int GetToken(MsgHttpEvent m, String strText)
	{
		m.m_strURL = OHApp.getApplication().getNetConfig().getHttpSvr();
		m.m_strPath = OHMsgSender.CMD_GetToken;
		m.m_listParam.add(new BasicNameValuePair("search", strText));
		SendMessage(m);
		return 0;
	}

	// strPWDMD5: the password's MD5, as the server takes it
	public int Login(MsgHttpEvent m, String strMobile, String strPWDMD5)
	{
		m.m_strURL = OHApp.getApplication().getNetConfig().getHttpSvr();
		m.m_strPath = OHMsgSender.CMD_Login;
		m.m_listParam.add(new BasicNameValuePair("mobile", strMobile));
		m.m_listParam.add(new BasicNameValuePair("password", strPWDMD5));
		m.m_listParam.add(new BasicNameValuePair("market", VersionUtils.getMarket(OHApp.getApplication())));
		SendMessage(m);
		return 0;
	}
	
	/**
	 * Hashes strPWD here before sending, as registUser does, so callers pass the plain password.
	 */
	public int forgetPwd(MsgHttpEvent m, String strMobile, String strPWD, String verify)
	{
		m.m_strURL = OHApp.getApplication().getNetConfig().getHttpSvr();
		m.m_strPath = OHMsgSender.CMD_FORGET_PASSWORD;
		m.m_listParam.add(new BasicNameValuePair("mobile", strMobile));
		m.m_listParam.add(new BasicNameValuePair("password", OHMD5.md5(strPWD)));
		m.m_listParam.add(new BasicNameValuePair("verify", verify));
		SendMessage(m);
		return 0;
	}
	
	/**
	 * Each value is added even when null; buildURL then sends it as the text null, through
	 * String.valueOf.
	 */
	public void setInfo(MsgHttpEvent m, String cookie, String wxName, String slogan, String payment){
		m.m_strURL = OHApp.getApplication().getNetConfig().getHttpSvr();
		m.m_strPath = OHMsgSender.CMD_SET_WX;
		m.m_listParam.add(new BasicNameValuePair("cookie", cookie));
		m.m_listParam.add(new BasicNameValuePair("weixin", wxName));
		m.m_listParam.add(new BasicNameValuePair("slogan", slogan));
		m.m_listParam.add(new BasicNameValuePair("payment", payment));
		SendMessage(m);
	}
	
	public void setInvite(MsgHttpEvent m, String invite, String phone){
		m.m_strURL = OHApp.getApplication().getNetConfig().getHttpSvr();
		m.m_strPath = OHMsgSender.CMD_SET_INVITE;
		m.m_listParam.add(new BasicNameValuePair("code", invite));
		m.m_listParam.add(new BasicNameValuePair("mobile_number", phone));
		SendMessage(m);
	}
	

	public int getSceneList(MsgHttpEvent m, String cookie){
		m.m_strURL = OHApp.getApplication().getNetConfig().getHttpSvr();
		m.m_strPath = OHMsgSender.CMD_GET_SCENE_LIST;
		m.m_listParam.add(new BasicNameValuePair("cookie", cookie));
		SendMessage(m);
		return 0;
	}

	
	/**
	 * The integer type and number are turned into decimal strings, for example 3 becomes "3";
	 * price is sent as given.
	 */
	public int genTradeNO(MsgHttpEvent m, String strCookie, int nType, int nNumber, String strPrice){
		m.m_strURL = OHApp.getApplication().getNetConfig().getHttpSvr();
		m.m_strPath = OHMsgSender.CMD_GENTRADENO;
		m.m_listParam.add(new BasicNameValuePair("cookie", strCookie));
		m.m_listParam.add(new BasicNameValuePair("type", String.valueOf(nType)));
		m.m_listParam.add(new BasicNameValuePair("number", String.valueOf(nNumber)));
		m.m_listParam.add(new BasicNameValuePair("price", strPrice));
		SendMessage(m);
		return 0;
	}
	
	/**
	 * Like getonSalePayment, getWithdraw and getNotify, this carries no call-specific parameters.
	 */
	public void getPicture(MsgHttpEvent m){
		m.m_strURL = OHApp.getApplication().getNetConfig().getHttpSvr();
		m.m_strPath = OHMsgSender.CMD_GET_PICTURE;
		SendMessage(m);
	}

	public void getMatchingInfo(String strCookie, MsgHttpEvent m){
		m.m_strURL = OHApp.getApplication().getNetConfig().getHttpSvr();
		m.m_strPath = OHMsgSender.CMD_GET_MATCHING_INFO;
		m.m_listParam.add(new BasicNameValuePair("cookie", strCookie));
		SendMessage(m);
	}
	
	public void getSceneClass(MsgHttpEvent m, String cookie){
		m.m_strURL = OHApp.getApplication().getNetConfig().getHttpSvr();
		m.m_strPath = OHMsgSender.CMD_GET_SCENE_CLASS;
		m.m_listParam.add(new BasicNameValuePair("cookie", cookie));
		SendMessage(m);
	}
	
	public void getonSalePayment(MsgHttpEvent m){
		m.m_strURL = OHApp.getApplication().getNetConfig().getHttpSvr();
		m.m_strPath = OHMsgSender.CMD_GET_ON_SALE_PAYMENT;
		SendMessage(m);
	}
	
	public void getWithdraw(MsgHttpEvent m){
		m.m_strURL = OHApp.getApplication().getNetConfig().getHttpSvr();
		m.m_strPath = OHMsgSender.CMD_GET_WITHDRAW;
		SendMessage(m);
	}
	
	public void getTaskStatus(MsgHttpEvent m, String cookie){
		m.m_strURL = OHApp.getApplication().getNetConfig().getHttpSvr();
		m.m_strPath = OHMsgSender.CMD_GET_TASKSTATUS;
		m.m_listParam.add(new BasicNameValuePair("cookie", cookie));
		SendMessage(m);
	}	
	
	public void didTask(MsgHttpEvent m, String taskName, String cookie){
		m.m_strURL = OHApp.getApplication().getNetConfig().getHttpSvr();
		m.m_strPath = OHMsgSender.CMD_DID_TASK;
		m.m_listParam.add(new BasicNameValuePair("taskname", taskName));
		m.m_listParam.add(new BasicNameValuePair("cookie", cookie));
		SendMessage(m);
	}
	
	public void getNotify(MsgHttpEvent m){
		m.m_strURL = OHApp.getApplication().getNetConfig().getHttpSvr();
		m.m_strPath = OHMsgSender.CMD_GET_NOTIFY;
		SendMessage(m);
	}
	
	public void getApproveState(MsgHttpEvent m, String mobile){
		m.m_strURL = OHApp.getApplication().getNetConfig().getHttpSvr();
		m.m_strPath = OHMsgSender.CMD_GET_APPROVE_STATE;	
		m.m_listParam.add(new BasicNameValuePair("mobile", mobile));
		SendMessage(m);
	}	
	
	public void updateIdCard(MsgHttpEvent m, String mobile, String idCard){
		m.m_strURL = OHApp.getApplication().getNetConfig().getHttpSvr();
		m.m_strPath = OHMsgSender.CMD_UPDATE_ID_CARD;	
		m.m_listParam.add(new BasicNameValuePair("mobile", mobile));
		m.m_listParam.add(new BasicNameValuePair("idcard", idCard));
		SendMessage(m);
	}	
	
	/**
	 * Unlike the other calls, this targets the URL_API_MAIN base and switches the event to post,
	 * with data as the body. The cookie still travels in the query string, because buildURL puts
	 * every parameter in the URL for POST as well.
	 */
	public int UploadAvatar(MsgHttpEvent m, String cookie, ByteArrayOutputStream data) {
		m.m_strURL = OHApp.getApplication().getNetConfig().URL_API_MAIN;
		m.m_strPath = OHMsgSender.POST_UPLOAD_AVATAR;
		m.m_data = data;
		m.m_strMethod = "post";
		m.m_listParam.add(new BasicNameValuePair("cookie", cookie));
		SendMessage(m);
		return 0;
	}
	
	
	/**
	 * Appends the shared parameters to the event's own list, so sending the same event twice
	 * repeats them. debug is "debug" or "online" depending on OHApp.DEBUG.
	 */
	public void SendMessage(MsgHttpEvent m) {
		if (OHApp.DEBUG) {
			m.m_listParam.add(new BasicNameValuePair("debug", "debug"));
		} else {
			m.m_listParam.add(new BasicNameValuePair("debug", "online"));
		}
		m.m_listParam.add(new BasicNameValuePair("buildcode", VersionUtils.getVersionBuildCode(OHApp.getApplication())));
		m.m_listParam.add(new BasicNameValuePair("clienttype", "android"));
		Message msg = m_sender.obtainMessage();
		// m_strMethod must equal get or post exactly. Any other value leaves what at the obtained
		// message's cleared 0, which OHMsgSender's switch ignores, so the event gets no callback.
		if (m.m_strMethod.equals("get")) {
			msg.what = OHMsgSender.HTTP_TYPE_GET;
		} else if (m.m_strMethod.equals("post")) {
			msg.what = OHMsgSender.HTTP_TYPE_POST;
		}
		// The handler thread takes the event from obj and runs its callbacks there, not on the
		// caller's thread.
		msg.obj = m;
		msg.sendToTarget();
	}

	/**
	 * Wraps m in an anonymous MsgHttpEvent whose callbacks forward to m.onSuccess and m.onError
	 * and return 0. It posts straight to m_sender as a GET, bypassing SendMessage, so no common
	 * parameters are added. m.paramList is not read; when OHHTTPConnection built m.httpUrl, the
	 * query is already inside it.
	 */
	public void request(final MsgStructure m){
		MsgHttpEvent event = new MsgHttpEvent() {
			@Override
			public int OnSuccess(JSONObject data) {
				m.onSuccess(data);
				return 0;
			}

			@Override
			public int OnError(int error, Object data) {
				m.onError(error, data);
				return 0;
			}
		};
		event.m_strURL = m.httpUrl;
		Message msg = m_sender.obtainMessage();
		msg.what = OHMsgSender.HTTP_TYPE_GET;
		msg.obj = event;
		msg.sendToTarget();
	}

}
