/*
 * Each call looks the preferences file up again from the context it is given; each write opens its
 * own editor, puts one key and commits at once.
 */
package com.nortavia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortavia.ouhe.constans.Constans;

/**
 * Reads and writes single values in the app's preferences file (Constans.SP_NAME).
 */
public class SharedPreferencesUtil {

	private static SharedPreferences getPreferences(Context context) {
		// MODE_PRIVATE limits the file to this app.
		return context.getSharedPreferences(Constans.SP_NAME, Context.MODE_PRIVATE);
	}

	public static String getStringExtra(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void putStringExtra(Context context, String key, String value) {
		// commit() writes synchronously, so the value is stored by the time this returns, but the
		// calling thread waits for the disk.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean getBooleanExtra(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void putBooleanExtra(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}
}
