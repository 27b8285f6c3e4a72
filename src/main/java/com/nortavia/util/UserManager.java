/*
 * Keeps the signed-in user as a single row in an SQLite table reached through DBHelper, with calls
 * to replace, clear, update and read it. Every method opens the database, runs one statement, and
 * closes the cursor and database in finally, so no connection outlives a call. Errors are printed
 * and swallowed: writes report false or nothing, reads fall back to null, 0 or an empty model.
 * Reads look only at the first row and the updates have no WHERE clause, so they rely on saveUser
 * having left one row.
 */
package com.nortavia.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nortavia.ouhe.db.DBConfig;
import com.nortavia.ouhe.db.DBHelper;
import com.nortavia.ouhe.model.UserModel;

import java.util.Locale;

public class UserManager {

	/**
	 * Column names of the user table, used both in the SQL text and in the cursor lookups;
	 * renaming one breaks both.
	 */
	public static final String KEY_ACCOUNT = "account"; // 帐号
	public static final String KEY_COOKIE = "cookie";
	public static final String KEY_STATUS = "status";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_WXNAME = "weixin";
	public static final String KEY_SEX = "sex";
	public static final String KEY_PAYMENT = "payment";
	public static final String KEY_MONEY = "money";

	public static boolean saveUser(final Context context, final UserModel user) {
		boolean result = true;
		SQLiteDatabase db = null;
		try {
			db = DBHelper.getInstance(context).getWritableDatabase(
					DBConfig.DB_NAME_USER);
			// Existing rows are deleted first, so after a successful save the table holds only
			// this user. The delete and insert are not in one transaction: if the insert fails the
			// table stays empty and false is returned.
			String del_sql = "delete from %s";
			db.execSQL(String.format(Locale.getDefault(), del_sql,
					DBConfig.TB_NAME_USER));

			String sql = "insert into %s (account, sex, cookie, status, phone, money, vip_valid, weixin, payment) values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
			// Values are bound by position and must stay in the same order as the column list
			// above.
			Object[] objects = { user.getAccount(), user.getSex(),
					user.getCookie(), user.getStatus(), user.getPhone(),
					user.getMoney(), user.getVipdata(), user.getWeixin(),
					user.getPayment() };
			// Only the table name is formatted into the SQL text; user values go through bind
			// arguments.
			db.execSQL(
					String.format(Locale.getDefault(), sql,
							DBConfig.TB_NAME_USER), objects);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	public static boolean isLogin(final Context context) {
		boolean result = true;
		SQLiteDatabase db = null;
		Cursor c = null;
		String account = null;
		String cookie = null;
		try {
			db = DBHelper.getInstance(context).getReadableDatabase(
					DBConfig.DB_NAME_USER);
			String sql = "select " + KEY_ACCOUNT + ", " + KEY_COOKIE
					+ " from %s";
			c = db.rawQuery(String.format(Locale.getDefault(), sql,
					DBConfig.TB_NAME_USER), null);
			// With no row, account and cookie stay null and the result below becomes false; a
			// query error has the same effect.
			if (c != null && c.moveToFirst()) {
				account = c.getString(c.getColumnIndex(KEY_ACCOUNT));
				cookie = c.getString(c.getColumnIndex(KEY_COOKIE));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}

			if (db != null) {
				db.close();
			}
		}

		// Logged in means both account and cookie are non-empty, so clearUser makes this false.
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(cookie)) {
			result = false;
		}
		return result;
	}

	public static void clearUser(final Context context) {
		SQLiteDatabase db = null;
		try {
			db = DBHelper.getInstance(context).getWritableDatabase(
					DBConfig.DB_NAME_USER);
			String sql = "delete from %s";
			db.execSQL(String.format(Locale.getDefault(), sql,
					DBConfig.TB_NAME_USER));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public static void updateWXName(final Context context,
			final String wxname) {
		SQLiteDatabase db = null;
		try {
			db = DBHelper.getInstance(context).getWritableDatabase(
					DBConfig.DB_NAME_USER);
			// With no WHERE clause this changes every row, which after saveUser is the single
			// saved user.
			String sql = "update %s set " + KEY_WXNAME + " = ?";
			Object[] objects = { wxname };
			db.execSQL(String.format(Locale.getDefault(), sql,
					DBConfig.TB_NAME_USER), objects);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public static void updateStatus(final Context context, final int status) {
		SQLiteDatabase db = null;
		try {
			db = DBHelper.getInstance(context).getWritableDatabase(
					DBConfig.DB_NAME_USER);
			// Same single-row update as updateWXName, applied to the status column.
			String sql = "update %s set " + KEY_STATUS + " = ?";
			Object[] objects = { status };
			db.execSQL(String.format(Locale.getDefault(), sql,
					DBConfig.TB_NAME_USER), objects);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public static String getPhone(final Context context) {
		String phone = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = DBHelper.getInstance(context).getReadableDatabase(
					DBConfig.DB_NAME_USER);
			String sql = "select " + KEY_PHONE + " from %s";
			c = db.rawQuery(String.format(Locale.getDefault(), sql,
					DBConfig.TB_NAME_USER), null);
			// Null when no user is saved or the query fails.
			if (c != null && c.moveToFirst()) {
				phone = c.getString(c.getColumnIndex(KEY_PHONE));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return phone;
	}

	public static String getCookie(final Context context) {
		SQLiteDatabase db = null;
		String cookie = null;
		Cursor c = null;
		try {
			db = DBHelper.getInstance(context).getReadableDatabase(
					DBConfig.DB_NAME_USER);
			String sql = "select " + KEY_COOKIE + " from %s";
			c = db.rawQuery(String.format(Locale.getDefault(), sql,
					DBConfig.TB_NAME_USER), null);
			// getURL sends this value; it is null before login, and getURL replaces that null with
			// an empty string.
			if (c != null && c.moveToFirst()) {
				cookie = c.getString(c.getColumnIndex(KEY_COOKIE));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return cookie;
	}

	public static String getWXName(final Context context) {
		SQLiteDatabase db = null;

		String wxName = null;
		Cursor c = null;
		try {
			db = DBHelper.getInstance(context).getReadableDatabase(
					DBConfig.DB_NAME_USER);
			String sql = "select " + KEY_WXNAME + " from %s";
			c = db.rawQuery(String.format(Locale.getDefault(), sql,
					DBConfig.TB_NAME_USER), null);
			if (c != null && c.moveToFirst()) {
				wxName = c.getString(c.getColumnIndex(KEY_WXNAME));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return wxName;
	}

	public static int getSex(final Context context) {
		SQLiteDatabase db = null;
		// 0 is returned when no row exists or the query fails; ResloveXMLUtils treats only 1 as
		// male.
		int sex = 0;
		Cursor c = null;
		try {
			db = DBHelper.getInstance(context).getReadableDatabase(
					DBConfig.DB_NAME_USER);
			String sql = "select " + KEY_SEX + " from %s";
			c = db.rawQuery(String.format(Locale.getDefault(), sql,
					DBConfig.TB_NAME_USER), null);
			if (c != null && c.moveToFirst()) {
				sex = c.getInt(c.getColumnIndex(KEY_SEX));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return sex;
	}

	public static UserModel getUser(final Context context) {
		SQLiteDatabase db = null;
		Cursor c = null;
		UserModel user = null;

		try {
			db = DBHelper.getInstance(context).getReadableDatabase(
					DBConfig.DB_NAME_USER);
			String sql = "select * from %s";
			c = db.rawQuery(String.format(Locale.getDefault(), sql,
					DBConfig.TB_NAME_USER), null);
			// The model is created before the row check, so an empty table yields an empty
			// UserModel, while an exception thrown before this line leaves null.
			user = new UserModel();
			if (c.moveToFirst()) {
				// The cookie and vip_valid columns are not copied into the model; getCookie reads
				// the cookie separately.
				user.setAccount(c.getString(c.getColumnIndex(KEY_ACCOUNT)));
				user.setStatus(c.getInt(c.getColumnIndex(KEY_STATUS)));
				user.setPhone(c.getString(c.getColumnIndex(KEY_PHONE)));
				user.setWeixin(c.getString(c.getColumnIndex(KEY_WXNAME)));
				user.setSex(c.getInt(c.getColumnIndex(KEY_SEX)));
				user.setPayment(c.getString(c.getColumnIndex(KEY_PAYMENT)));
				user.setMoney(c.getString(c.getColumnIndex(KEY_MONEY)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return user;
	}
}
