/*
 * Reads the build code, version and distribution channel from the meta-data in the app's own
 * manifest entry. The static flag m_bIsEclipse chooses between two key names for the build code
 * and the channel, and it affects every later call.
 */
package com.nortavia.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class VersionUtils
{
	//一个标记位
	public static boolean m_bIsEclipse = true;

	public static String getVersionBuildCode(Context context)
	{
		String buildcode = "";
		try
		{
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			if (m_bIsEclipse)
			{
				// A numeric meta-data value is stored in the Bundle as an integer, so getString
				// returns null for it and the int fallback below runs.
				buildcode = metaData.getString("buildCode_eclipse");
			}
			else
			{
				buildcode = metaData.getString("buildCode");
			}
            if (TextUtils.isEmpty(buildcode))
            {
            	int code = 0;
            	if (m_bIsEclipse)
    			{
            		code = metaData.getInt("buildCode_eclipse");
    			}
    			else
    			{
    				code = metaData.getInt("buildCode");
    			}
            	// A missing key or a value of 0 gives an empty string, which getURL then sends as
            	// buildcode.
            	if(code == 0)
            	{
            		buildcode = "";
            	}
            	else 
            	{
            		buildcode = String.valueOf(code);
            		// Three-digit codes get one leading zero: 123 becomes "0123", while 12 stays
            		// "12" and 1234 is unchanged.
            		if(buildcode.length() == 3)
                	{
                		buildcode = "0" + buildcode;
                	}
            	}
            }
		}
		catch(Exception e)
		{
			// When the manifest has no meta-data the bundle is null, and the method returns an
			// empty string.
			e.printStackTrace();
		}
		return buildcode;
	}
	
	public static String getVersion(Context context)
	{
		String version = "";
		try
		{
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			// Null when the key is missing, but an empty string when reading the meta-data fails.
			version = metaData.getString("version");
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return version;
	}
	
	public static String getMarket(Context context)
	{
		String market = "";
		try
		{
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			if (m_bIsEclipse)
			{
				market = metaData.getString("UMENG_CHANNEL_ECLIPSE");
			}
			else
			{
				market = metaData.getString("UMENG_CHANNEL");
			}
            if (TextUtils.isEmpty(market))
            {
            	// Same integer fallback as the build code, without zero padding.
            	int code = metaData.getInt(m_bIsEclipse ? "UMENG_CHANNEL_ECLIPSE" : "UMENG_CHANNEL");
            	if(code == 0)
            	{
            		market = "";
            	}
            	else 
            	{
            		market = String.valueOf(code);
            	}
            }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return market;
	}
}
