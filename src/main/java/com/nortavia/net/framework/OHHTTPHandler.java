/*
 * Handler whose handleMessage ignores every message, because its switch has only a default branch.
 */
package com.nortavia.net.framework;

import android.os.Handler;
import android.os.Message;

public class OHHTTPHandler extends Handler {
	public void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
	}
}
