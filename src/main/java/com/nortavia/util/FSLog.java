/*
 * Owns a set of log writers that share one root directory. Init builds a do-nothing writer, then
 * session, server and anonymous writers, each created with the given level and its own file name,
 * and marks each start with an Info line. The getters fall back to the do-nothing writer for any
 * log that was not created.
 */
package com.nortavia.util;

import java.io.File;
import java.io.IOException;

public class FSLog {

	// 记录日志的几个等级
	public static final int DEBUG = 0;
	/**
	 * Declared out of order; by number the levels run DEBUG 0, INFO 10, WARNING 20, ERROR 30.
	 */
	public static final int WARNING = 20;
	public static final int INFO = 10;
	public static final int ERROR = 30;
	

	protected FSLogWritter  m_oSvrLog = null;
	protected FSLogWritter  m_oSessionLog = null;
	protected FSLogWritter  m_oAnonymouseLog = null;
	protected FSLogWritter  m_oWebRTCLog = null;
	
	public FSLogWritter m_oNULLLog = null;

	/**
	 * Init must run first: until then m_oNULLLog is also null, so every getter returns null.
	 */
	public FSLogWritter GetSessionLogger()
	{
		return (m_oSessionLog == null) ? m_oNULLLog : m_oSessionLog ;
	}
	
	public FSLogWritter GetSvrLogger(){
		return (m_oSvrLog == null) ?  m_oNULLLog : m_oSvrLog;
	}

	public FSLogWritter GetAnonymouseLogger()
	{
		return (m_oAnonymouseLog == null) ?  m_oNULLLog : m_oAnonymouseLog;
	}
	
	public FSLogWritter GetNULLLogger()
	{
		return m_oNULLLog;
	} 
	
	
	protected String m_strRootPath = "";
	
	////////////////////////////////////////////////////////////////////////////////
	// Init
	// @brief 初始化
	// @param nLevel 日志等级
	// @return 0
	////////////////////////////////////////////////////////////////////////////////
	public int Init(int nLevel) {
		
		m_oNULLLog = CreateNULLWritter();
		
		m_oSessionLog = CreateLogWritter("log_session.log", nLevel);
		m_oSvrLog = CreateLogWritter("log_svr.log", nLevel);
		
		m_oSvrLog.Info("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\nsvr log Start");
		
		m_oSessionLog.Info("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\nSession log Start");
		
		
		m_oAnonymouseLog = CreateLogWritter("log_Anonymouse.log", nLevel);
		m_oAnonymouseLog.Info("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\nAnonymouse log Start");
		

		return 0;
	}
	
	public FSLog() throws IOException {
		// An empty path names the working directory, which is resolved here to its canonical
		// absolute form.
		m_strRootPath = new File("").getCanonicalPath();
	}
	
	
	
	public FSLog(String strPath) throws IOException {
		// Keeps the path as given, relative or not, without resolving it.
		m_strRootPath = new File(strPath).getPath();
	}


	FSLogWritter  CreateLogWritter(String strLoggerName, int nLevel) {
		FSLogWritter oWritter = new FSLogWritter(m_strRootPath);
		oWritter.SetLoggerInfo(strLoggerName, nLevel);
		
		return oWritter;
	}
	
	
	public FSLogWritter CreateNULLWritter()
	{
		FSLogWritter oWritter = new FSLogWritter();
		
		return oWritter;
	}
}
