package com.nortavia.ouhe.constans;

import main.OHApp;

public class OHNetConfig {

	/**
	 * Public and non-final: changing URL_API_TEST changes what getHttpSvr returns in debug.
	 */
	public String URL_API_MAIN = "http://api.backend.example";
	public String URL_API_TEST = "http://testapi.backend.example";

	private String httpSvr    = URL_API_MAIN;
    private int    httpPort   = 80;
    private String httpType   = "http";

    private String tcpSvr      = "svr.app.example";
    private int    tcpPort    = 8411;
    /**
     * No initial value, so getTcpType returns null until setTcpType is called.
     */
    private String tcpType;


	/**
	 * @return the httpSvr
	 */
	public String getHttpSvr() {
		// In debug the test server; otherwise httpSvr (URL_API_MAIN unless setHttpSvr changed it).
		return OHApp.DEBUG ? URL_API_TEST : httpSvr;
	}
	/**
	 * @param httpSvr the httpSvr to set
	 */
	public void setHttpSvr(String httpSvr) {
		this.httpSvr = httpSvr;
	}
	/**
	 * @return the httpPort
	 */
	public int getHttpPort() {
		return httpPort;
	}
	/**
	 * @param httpPort the httpPort to set
	 */
	public void setHttpPort(int httpPort) {
		this.httpPort = httpPort;
	}
	/**
	 * @return the httpType
	 */
	public String getHttpType() {
		return httpType;
	}
	/**
	 * @param httpType the httpType to set
	 */
	public void setHttpType(String httpType) {
		this.httpType = httpType;
	}
	/**
	 * @return the tcpSvr
	 */
	public String getTcpSvr() {
		return tcpSvr;
	}
	/**
	 * @param tcpSvr the tcpSvr to set
	 */
	public void setTcpSvr(String tcpSvr) {
		this.tcpSvr = tcpSvr;
	}
	/**
	 * @return the tcpPort
	 */
	public int getTcpPort() {
		return tcpPort;
	}
	/**
	 * @param tcpPort the tcpPort to set
	 */
	public void setTcpPort(int tcpPort) {
		this.tcpPort = tcpPort;
	}
	/**
	 * @return the tcpType
	 */
	public String getTcpType() {
		return tcpType;
	}
	/**
	 * @param tcpType the tcpType to set
	 */
	public void setTcpType(String tcpType) {
		this.tcpType = tcpType;
	}


}
