/*
 * Sends log messages to Android logcat and, while DebugConfig reports debug available, appends
 * them to a per-tag file on the SD card. The one-argument methods use LOGTAG and forward to the
 * tag overloads, which print only when SHOW_LOG is set. Null or empty messages are dropped.
 */
package com.nortavia.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomLog {
	public static final String LOGTAG = "ouhe";
	public static boolean SHOW_LOG = true;
	private static SimpleDateFormat sDateFormatYMD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");

	/**
	 * SHOW_LOG is checked before forwarding, so with it off the calls without a tag skip the file
	 * as well, while the tag overloads still write it.
	 */
	public static void v(String logMe) {
		if (!TextUtils.isEmpty(logMe)) {
			if (SHOW_LOG)
				v(LOGTAG, logMe);
		}
	}

	public static void d(String logMe) {
		if (!TextUtils.isEmpty(logMe)) {
			if (SHOW_LOG)
				d(LOGTAG, logMe);
		}
	}

	public static void d(String tag, String logMe) {
		if (!TextUtils.isEmpty(logMe)) {
			if (SHOW_LOG)
				Log.d(tag, logMe);
			if (needWriteFile())
				writeTestFile(tag, logMe);
		}
	}

	public static void i(String logMe) {
		if (!TextUtils.isEmpty(logMe)) {
			if (SHOW_LOG)
				i(LOGTAG, logMe);
		}
	}

	public static void e(String logMe) {
		if (!TextUtils.isEmpty(logMe)) {
			if (SHOW_LOG)
				e(LOGTAG, logMe);
		}
	}

	/**
	 * Unlike the other overloads, this one never writes to file.
	 */
	public static void e(String logMe, Exception ex) {
		if ((!TextUtils.isEmpty(logMe)) && (SHOW_LOG)) {
			Log.e(LOGTAG, logMe, ex);
		}
	}

	public static void v(String tag, String logMe) {
		if (!TextUtils.isEmpty(logMe)) {
			if (SHOW_LOG)
				Log.v(tag, logMe);
			if (needWriteFile())
				writeTestFile(tag, logMe);
		}
	}

	public static void i(String tag, String logMe) {
		if (!TextUtils.isEmpty(logMe)) {
			if (SHOW_LOG)
				Log.i(tag, logMe);
			if (needWriteFile())
				writeTestFile(tag, logMe);
		}
	}

	public static void e(String tag, String logMe) {
		if (!TextUtils.isEmpty(logMe)) {
			if (SHOW_LOG)
				Log.e(tag, logMe);
			if (needWriteFile())
				writeTestFile(tag, logMe);
		}
	}

	public static void e(String tag, String logMe, Exception ex) {
		if (!TextUtils.isEmpty(logMe)) {
			if (SHOW_LOG)
				Log.e(tag, logMe, ex);
			if (needWriteFile())
				writeTestFile(tag, logMe);
		}
	}

	private static boolean needWriteFile() {
		return DebugConfig.getInstance().isDebug_available();
	}

	/**
	 * Writes to LogFolder/<fileName> under the SD card path, where fileName is the log tag.
	 * Synchronizing keeps lines from concurrent callers from interleaving and serialises use of
	 * the shared SimpleDateFormat, which is not thread-safe. I/O errors are printed and swallowed.
	 */
	public synchronized static void writeTestFile(String fileName, String data) {
		String sdCardPath = FileWRHelper.getSdCardPath();//获取SDCard的路径
		try {
			File filePath = new File(sdCardPath);//SDCard目录
			if (filePath.exists() || filePath.mkdirs()) {
				File logFilePath = new File(filePath, "LogFolder");//存放路径
				if (logFilePath.exists() || logFilePath.mkdirs()) {
					File file = new File(logFilePath, fileName);//日志文件
					if (file.exists()) {
						// The check runs before the append, so a file can end a little over 5 *
						// 1024 * 1024 = 5,242,880 bytes; the next call then restarts it empty.
						if (file.length() > 5 * 1024 * 1024) {//文件大小 5MB
							file.delete();
							file.createNewFile();
						}
					} else {
						file.createNewFile();
					}

					StringBuffer buffer = new StringBuffer();
					String date = sDateFormatYMD.format(new Date(System.currentTimeMillis()));//时间-年月日
					buffer.append(date).append("   ").append(data).append("\r\n");
					try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
						// Seeking to the end makes the "rw" handle append instead of overwriting
						// from offset 0.
						raf.seek(file.length());
						raf.write(buffer.toString().getBytes());
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
