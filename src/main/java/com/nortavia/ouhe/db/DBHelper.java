/*
 * Opens the app's SQLite files by name, building the user table when a file is first created and
 * adding a column when upgrading from version 1. A process-wide instance comes from getInstance.
 * Each attempt in getWritableDatabase and getReadableDatabase builds a fresh open-helper through
 * getDatabase and createMUserDB, and the methods retry up to 10 times with 200 ms pauses before
 * throwing a bare Exception. The schema lives in the anonymous subclass of PWSqlOpenHelper, whose
 * own callbacks do nothing.
 */
package com.nortavia.ouhe.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.Locale;

public class DBHelper {
    /**
     * Created once by getInstance and kept for the process; it holds the Context from the first
     * call, and contexts passed later are ignored.
     */
    private static DBHelper dbOpenHelper = null;
    private Context mContxt;

    private static final int DATABASE_VERSION = 2;


    public synchronized static DBHelper getInstance(Context context) {
        if (dbOpenHelper == null) {
            dbOpenHelper = new DBHelper(context);
        }
        return dbOpenHelper;
    }

    private DBHelper(Context context) {
        this.mContxt = context;
    }

    public SQLiteDatabase getWritableDatabase(String dbFName) throws Exception {
        // Ten attempts with a 200 ms sleep after each failure give about 2 seconds of waiting
        // before the bare Exception. An empty name makes getDatabase return null, and the
        // resulting NullPointerException is retried like any other failure.
        int retry = 10;
        while (retry > 0) {
            try {
                return getDatabase(dbFName).getWritableDatabase();
            } catch (Exception e) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                }
                e.printStackTrace();
                retry--;
            }
        }
        throw new Exception();
    }

    public SQLiteDatabase getReadableDatabase(String dbFName) throws Exception {

        int retry = 10;
        while (retry > 0) {
            try {
                // getDatabase runs twice here and builds two helpers. For an empty name the null
                // check skips the attempt, so all ten tries are used up before the throw.
                if (getDatabase(dbFName) != null) {
                    return getDatabase(dbFName).getReadableDatabase();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // wait before returning or retrying
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                }
            }
            retry--;
        }
        throw new Exception();
    }

    private PWSqlOpenHelper getDatabase(String dbFName) {
        if (TextUtils.isEmpty(dbFName)) {
            return null;
        }

        return createMUserDB(dbFName);


    }

    private PWSqlOpenHelper createMUserDB(String file) {
        // Because DATABASE_VERSION is 2, SQLiteOpenHelper calls onCreate for a new file and
        // onUpgrade with oldVersion 1 for an existing version-1 file.
        return new PWSqlOpenHelper(mContxt, file, null, DATABASE_VERSION) {

            @Override
            public void onCreate(SQLiteDatabase db) {
                String sql = "CREATE TABLE %s (_id integer primary key autoincrement, account varchar(80), sex integer, cookie varchar(20), status integer, phone varchar(20), money varchar(20), vip_valid varchar(20), weixin varchar(20), payment varchar(20))";
                db.execSQL(String.format(Locale.getDefault(), sql, DBConfig.TB_NAME_USER));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Only the step from version 1 to 2 is handled; the table name comes from DBConfig
                // through the format call.
                if (oldVersion == 1) {
                    String sql = "ALTER TABLE %s ADD COLUMN payment BLOB";
                    db.execSQL(String.format(Locale.getDefault(), sql, DBConfig.TB_NAME_USER));
                }
            }

        };
    }

    private class PWSqlOpenHelper extends SQLiteOpenHelper {

        public PWSqlOpenHelper(Context context, String name,
                               SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }

}
