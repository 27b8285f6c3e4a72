/*
 * Performs queued HTTP calls on the looper it is built with and reports each outcome to the
 * MsgHttpEvent carried in the message. handleMessage picks GET or POST from what, checks
 * connectivity, builds the URL with buildURL and passes the response to respond, which parses the
 * JSON body and routes on its ret field. Failures before a usable reply map to the ERROR_ codes
 * and reach OnError with null data. A nonzero ret reaches OnError with the parsed JSON instead.
 */
package com.nortavia.net.framework;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nortavia.ouhe.ui.MsgHttpEvent;
import com.nortavia.util.CustomLog;
import com.nortavia.util.OHUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import main.OHApp;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OHMsgSender extends Handler {
	
    private String TAG = "OHMsgSender";
    
	/**
	 * One client serves all requests; only handleMessage uses it, so it is touched only from this
	 * handler's looper thread.
	 */
	protected HttpClient m_client;
	/**
	 * Server paths that buildURL appends to the event's base URL; OHHttpClient stores one of them
	 * in m_strPath for each API call.
	 */
	public final  static String CMD_UPDATE = "/update.py/check";
	public final  static String CMD_GetToken = "/session.py/get_token";
	public final  static String CMD_Login = "/session.py/login";
	public final static String CMD_GET_REQUEST_CODE = "/session.py/request_code";
	public final static String CMD_REGIST_USER = "/session.py/register";
	public final static String CMD_FORGET_PASSWORD = "/session.py/resetpwd";
	public final static String CMD_SET_WX = "/session.py/setinfo";
	public final static String CMD_SET_INVITE = "/session.py/active";
	public final static String CMD_GET_SCENE_LIST = "/chat.py/getmyscene";
	public final static String CMD_GENTRADENO = "/pay.py/genTradeNO";
	public final static String CMD_GET_PICTURE = "/op.py/getopinfo";
	public final static String CMD_GET_MATCHING_INFO = "/op.py/getmatchingbk";
	public final static String CMD_GET_SCENE_CLASS = "/chat.py/getsceneclass";
	public final static String CMD_GET_ON_SALE_PAYMENT = "/pay.py/getonsalepayment";
	public final static String CMD_GET_WITHDRAW = "/pay.py/getwithdraw";
	public final static String CMD_GET_TASKSTATUS = "/task.py/gettaskstatus";
	public final static String CMD_DID_TASK = "/task.py/didtask";
	public final static String CMD_GET_NOTIFY = "/op.py/getnotify";
	public final static String CMD_GET_APPROVE_STATE = "/op.py/get_requestjiabin";
	public final static String CMD_UPDATE_ID_CARD = "/op.py/requestjiabin";
	public final static String POST_UPLOAD_AVATAR = "/post/avatar.py/upload";
	
	/**
	 * Binding to the given looper makes handleMessage run on that thread; OHHttpClient passes a
	 * HandlerThread's looper.
	 */
	public OHMsgSender(Looper looper){
		super(looper);
		m_client = new DefaultHttpClient();
	}
	
	
	public void handleMessage(Message m)
	{
		switch(m.what)
		{
			case HTTP_TYPE_POST:
				MsgHttpEvent msg = (MsgHttpEvent)m.obj;
				// Connectivity is checked first, so an offline device gets ERROR_NET_UNAVAIABLE
				// without any network attempt.
				if (!OHUtils.isNetWorkAvailable(OHApp.getApplication())) {
				    CustomLog.i(TAG, "Net UnAvaiable");
					msg.OnError(ERROR_NET_UNAVAIABLE, null);
					break;
				}
				try
				{
					HttpPost p = new HttpPost();
					String strURL = buildURL(msg);
					p.setURI(new URI(strURL));
					// Parameters still go in the query string; the body holds only m_data's bytes,
					// so a POST event must carry m_data.
					HttpEntity e = new ByteArrayEntity(msg.m_data.toByteArray());
					p.setEntity(e);
					respond(msg, m_client.execute(p));

				}catch (ClientProtocolException e) {
					e.printStackTrace();
					msg.OnError(ERROR_HTTP_PROTOCAL_ERROR, null);
				} catch (IOException e) {
					e.printStackTrace();
					msg.OnError(ERROR_HTTP_IO_ERROR, null);
				} catch (URISyntaxException e) {
					e.printStackTrace();
					msg.OnError(ERROR_HTTP_URI_ERROR, null);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.OnError(ERROR_HTTP_JSON_ERROR, null);
				}
				break;
			case HTTP_TYPE_GET:
				{
					// Reuses the msg variable declared in the POST case, since all cases share the
					// switch's scope.
					msg = (MsgHttpEvent)m.obj;
					if (!OHUtils.isNetWorkAvailable(OHApp.getApplication())) {
					    CustomLog.i(TAG, "Net UnAvaiable");
						msg.OnError(ERROR_NET_UNAVAIABLE, null);
						break;
					}
					HttpGet httpGet = new HttpGet();
	 				// buildURL throws nothing checked, so only URI parsing, execution and parsing
	 				// of the response sit in the try.
	 				String strURL = buildURL(msg);
 				try {
					httpGet.setURI(new URI(strURL));
					respond(msg, m_client.execute(httpGet));
 				}catch (URISyntaxException e) {
					e.printStackTrace();
					msg.OnError(ERROR_HTTP_URI_ERROR, null);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					msg.OnError(ERROR_HTTP_PROTOCAL_ERROR, null);
				} catch (IOException e) {
					e.printStackTrace();
					msg.OnError(ERROR_HTTP_IO_ERROR, null);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.OnError(ERROR_HTTP_JSON_ERROR, null);
				}
				}
				break;
			// Unknown what values are dropped without calling the event, including the 0 left when
			// the method was neither get nor post.
			default:
				break;
		}
	}
	
	// 拼接请求地址: 参数值经过编码
	private String buildURL(MsgHttpEvent msg) {
		// For base B, path /session.py/login and params mobile=1 and market=a b, this yields
		// B/session.py/login?mobile=1&market=a%20b. Names are appended unencoded.
		String strURL = msg.m_strURL+msg.m_strPath;
		if (msg.m_listParam.size() != 0)
		{
			strURL += "?";
			for(NameValuePair n : msg.m_listParam)
			{
				strURL+= n.getName();
				strURL+= "=";
				strURL+= Uri.encode(String.valueOf(n.getValue()));
				strURL+= "&";
			}
			// Drops the trailing & left by the loop; an empty list skips this block, so the URL
			// gets no ? at all.
			strURL = strURL.substring(0, strURL.length()-1);
		}
		// the query string carries cookies and password hashes, so only the endpoint is logged
		CustomLog.i(TAG, "Http Connect URL" + msg.m_strURL + msg.m_strPath);
		return strURL;
	}

	// 读取返回: ret 0 -> OnSuccess, 其他 -> OnError
	private void respond(MsgHttpEvent msg, HttpResponse resp) throws IOException, JSONException {
		// A null response reports ERROR_HTTP_RESPONSE_NULL.
		if (resp == null) {
		    msg.OnError(ERROR_HTTP_RESPONSE_NULL, null);
		    CustomLog.i(TAG, "HTTP Resp NULL");
		    return;
		}
		if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
		{
		    CustomLog.i(TAG, "HTTP Code != 200");
		    // Consuming the body of a non-200 reply releases the connection, so the shared
		    // m_client can run the next request.
		    if (resp.getEntity() != null) {
		        resp.getEntity().consumeContent();
		    }
			msg.OnError(ERROR_HTTP_RESPONSE_STATUS, null);
		    return;
		}
		// The body is decoded as UTF-8 through OHHTTPConnection.ENCODEING, and it is logged in
		// full.
		String respData = EntityUtils.toString(resp.getEntity(), OHHTTPConnection.ENCODEING);
		CustomLog.i(TAG, "HTTP Resp Data" + respData);
		JSONObject result = new JSONObject(respData);

		// getInt throws JSONException when ret is missing or not numeric, and the caller maps that
		// to ERROR_HTTP_JSON_ERROR. A nonzero ret is passed through as the error code, with the
		// whole result as data.
		int nRet = result.getInt("ret");
		if (nRet == 0)
		{
			msg.OnSuccess(result);
		}else
		{
			msg.OnError(nRet, result);
		}
	}

	/**
	 * The what values that OHHttpClient sets; handleMessage ignores any other value.
	 */
	public static final int HTTP_TYPE_GET = 1;
	public static final int HTTP_TYPE_POST = 2;
	
	/**
	 * Local failure codes, spaced by 1000; each reaches OnError with null data.
	 */
	public static final int ERROR_NET_UNAVAIABLE= 1000;
	public static final int ERROR_HTTP_RESPONSE_NULL = 2000;
	public static final int ERROR_HTTP_RESPONSE_STATUS = 3000;
    public static final int ERROR_HTTP_URI_ERROR = 4000; 
    public static final int ERROR_HTTP_PROTOCAL_ERROR = 5000; 
    public static final int ERROR_HTTP_IO_ERROR = 6000; 
    public static final int ERROR_HTTP_JSON_ERROR = 7000; 
}
