package com.nortavia.util;

/**
 * Whether the debug file ouhe/debug.xml on external storage says debug="true".
 */
public class DebugConfig {

	private static DebugConfig mInstance;
	private XmlUtils mXmlUtils = new XmlUtils();

	private DebugConfig() {
	}

	public static synchronized DebugConfig getInstance() {
		if (mInstance == null) {
			mInstance = new DebugConfig();
		}
		return mInstance;
	}

	/**
	 * Read on every call, so a debug file added or changed later takes effect. Synchronized because
	 * XmlUtils' reader is not thread-safe and CustomLog is called from many threads.
	 */
	public synchronized boolean isDebug_available() {
		return mXmlUtils.isDebug();
	}
}
