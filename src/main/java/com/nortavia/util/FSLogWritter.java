package com.nortavia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends lines to one log file under a root folder. A line is written when its level is at or
 * above the writer's level (FSLog: DEBUG 0 < INFO 10 < WARNING 20 < ERROR 30). A writer made
 * without a root path, or before SetLoggerInfo, writes nothing.
 */
public class FSLogWritter {

	private String m_strRootPath = null;
	private String m_strFileName = null;
	private int m_nLevel = FSLog.ERROR;
	private SimpleDateFormat m_oDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");

	public FSLogWritter() {
	}

	public FSLogWritter(String strRootPath) {
		m_strRootPath = strRootPath;
	}

	public int SetLoggerInfo(String strFileName, int nLevel) {
		m_strFileName = strFileName;
		m_nLevel = nLevel;
		return 0;
	}

	public int Info(String strInfo) {
		return Write(FSLog.INFO, "INFO", strInfo);
	}

	protected synchronized int Write(int nLevel, String strLevel, String strInfo) {
		if (m_strRootPath == null || m_strFileName == null || nLevel < m_nLevel) {
			return 0;
		}
		Writer writer = null;
		try {
			File dir = new File(m_strRootPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			writer = new OutputStreamWriter(new FileOutputStream(new File(dir, m_strFileName), true), "UTF-8");
			writer.write(m_oDateFormat.format(new Date()) + " [" + strLevel + "] " + strInfo + "\n");
		} catch (IOException e) {
			e.printStackTrace();
			return 1;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}
}
