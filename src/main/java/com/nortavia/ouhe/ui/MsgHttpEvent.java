/*
 * Callback for one HTTP request. A subclass implements OnSuccess, which receives the JSON data,
 * and OnError, which receives a code and a payload. The public fields hold the request's method
 * (by default "get"), URL, path, body and parameters.
 */
package com.nortavia.ouhe.ui;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public abstract class MsgHttpEvent {
	public String m_strMethod = "get";
	public String m_strURL = "";
	public String m_strPath = "";
	public ByteArrayOutputStream m_data = null;
	public List<NameValuePair> m_listParam = new ArrayList<NameValuePair>();
	public MsgHttpEvent(){
	}
	
	public abstract int OnSuccess(JSONObject data);
	public abstract int OnError(int error,Object data);

}
