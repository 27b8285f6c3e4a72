/*
 * Static Android helpers: network and foreground checks, a cents-to-decimal formatter, request
 * URLs that carry shared query parameters, and a recording folder on external storage. getURL
 * pulls the session cookie from UserManager and the build code from VersionUtils, and the
 * no-argument network check uses the application from OHApp instead of a passed context.
 */
package com.nortavia.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import main.OHApp;

public class OHUtils {

	/**
	 * 获取网络是否可用
	 * 
	 * @param context
	 *            上下文
	 * @return true可用，false不可用
	 */
	public static boolean isNetWorkAvailable(Context context) {
		ConnectivityManager cv = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cv.getActiveNetworkInfo();
		// A null NetworkInfo means no active network; otherwise the isAvailable flag decides.
		return (info != null && info.isAvailable());
	}

	public static boolean isNetWorkAvailable() {
		ConnectivityManager cv = (ConnectivityManager) OHApp.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cv.getActiveNetworkInfo();
		return (info != null && info.isAvailable());
	}

	/**
	 * 判断当前app是否在前台运行
	 * 
	 * @param context
	 *            上下文
	 * @return --true在前台运行，false在后台运行
	 */
	public static boolean isAppOnForeground(Context context) {
		boolean isOnForeground = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses != null) {
			String packageName = context.getPackageName();
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				// Only a process whose name equals the package name counts, so other processes of
				// the app are ignored; a null process list leaves the result false.
				if (appProcess.processName.equals(packageName)
						&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isOnForeground = true;
					break;
				}
			}
		}
		return isOnForeground;
	}

	/**
	 * 数值字符串除以100后保留两位小数
	 * 
	 * @param str
	 *            字符串格式的数据
	 * @return 输入有误返回0
	 */
	public static String String2String(String str) {
		String result = null;
		try {
			double money = Double.parseDouble(str);
			// Example: "12345" gives 123.45 and "5" gives 0.05; the default locale may print a
			// comma as the decimal separator.
			result = String.format(Locale.getDefault(), "%1.2f", money / 100);
		} catch (Exception e) {
			e.printStackTrace();
			// Null or non-numeric input ends here and returns "0", not "0.00".
			result = "0";
		}
		return result;
	}

	/**
	 * 获得URL
	 * 
	 * @param api
	 *            接口路径
	 * @param params
	 *            请求参数，非空时追加公共参数
	 * @return 完整URL，出错时返回空串
	 */
	public static String getURL(String api, Map<String, String> params,
			Context context) {
		try {
			String baseURL = OHApp.getApplication().getNetConfig().URL_API_MAIN;
			baseURL += api;
			StringBuilder mbBuilder = new StringBuilder(baseURL);

			// Null or empty params yield base plus api with no query string and no shared
			// parameters; otherwise the shared keys are put into the caller's own map.
			if (params != null && params.isEmpty() == false) {
				// 未登录时（注册页的用户协议）还没有 cookie
				String cookie = UserManager.getCookie(context);
				// A null value would make URLEncoder.encode throw and the whole call return an
				// empty string, hence the empty-string substitute.
				params.put("cookie", cookie == null ? "" : cookie);
				params.put("clienttype", "android");

				if (OHApp.DEBUG) {
					params.put("debug", "debug");
				} else {
					params.put("debug", "online");
				}

				// 联网版本号
				params.put("buildcode", VersionUtils.getVersionBuildCode(context));

				mbBuilder.append("?");
				// Only values are URL-encoded and keys go in raw; parameter order follows the
				// map's iteration order.
				for (Map.Entry<String, String> entry : params.entrySet()) {
					mbBuilder
							.append(entry.getKey())
							.append("=")
							.append(URLEncoder.encode(entry.getValue(),
									"UTF-8")).append("&");
				}

				// Drops the trailing ampersand, so ...?a=1&b=2& becomes ...?a=1&b=2; the map holds
				// at least the shared keys here.
				mbBuilder.deleteCharAt(mbBuilder.length() - 1);
			}
			return mbBuilder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getSDCardPath() {
		String pathString = "";
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			String sdDir = Environment.getExternalStorageDirectory().toString();
			File path = new File(sdDir, "ouhe/record");
			if (!path.exists()) {
				path.mkdirs();
			}
			// An empty string comes back when storage is not mounted; the mkdirs result is not
			// checked.
			pathString = path.getPath();
		}
		return pathString;
	}
}
