/*
 * Abstract request record: OHHTTPConnection.request fills httpUrl and paramList, and subclasses
 * receive the reply through onSuccess with the JSON result, or through onError with a code and
 * payload.
 */
package com.nortavia.net.framework;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public abstract class MsgStructure {
	
	public String httpUrl;
	public List<NameValuePair> paramList;
	public int methodType;
	
	public MsgStructure(){
	}
	
	public MsgStructure(List<NameValuePair> paramList){
		this.paramList = paramList;
	}
	
	public abstract void onSuccess(JSONObject res);
	
	public abstract void onError(int code, Object obj);
}
