/*
 * Turns an API path and a parameter list into a full GET URL against the configured server, then
 * hands the MsgStructure to the application's HTTP client. request stores both the URL and the
 * parameters on msg before submitting it. buildGetUrl returns null when the URI cannot be formed.
 */
package com.nortavia.net.framework;

import android.content.Context;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import main.OHApp;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;

public class OHHTTPConnection {
	public static final String ENCODEING = "UTF-8";

	
	
	public void request(Context context, ArrayList<NameValuePair> params, String apiMethod, int way, MsgStructure msg){
		msg.httpUrl = buildGetUrl(apiMethod, params);
		msg.paramList = params;
		OHApp.getApplication().GetHttpClient().request(msg);
	}

	
	
	private String buildGetUrl(final String path, final List<NameValuePair> paramList){
		String url = null;
		try {
			String strHTTPType = "http";
			// Only the host of the configured server URI is kept: the scheme is forced to http,
			// and the port comes from getHttpPort instead. Parameters are form-encoded in UTF-8,
			// so a=1 and b=x y give a=1&b=x+y; a null or empty list gives an empty query.
			String strHTTPSvr = new URI(OHApp.getApplication().getNetConfig().getHttpSvr()).getHost();
			int nPort = OHApp.getApplication().getNetConfig().getHttpPort();
			String query = "";
			
			if (paramList != null && paramList.size() > 0)
			{
				query = URLEncodedUtils.format(paramList, ENCODEING);
			} 
			
			URI uri = URIUtils.createURI(strHTTPType, strHTTPSvr, nPort, path, query, null);
			url = uri.toString();
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		
		return url;
	}
}
