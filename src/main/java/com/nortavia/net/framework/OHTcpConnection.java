package com.nortavia.net.framework;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.nortavia.ouhe.constans.Constans;
import com.nortavia.util.CustomLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One TCP link to the match server. Wire format: one UTF-8 JSON object per line, both ways.
 * A reader thread posts each packet to the handler as what=HANDLER_RECEIVE_MSG, obj=JSONObject,
 * and ON_TCP_DISCONNECTION once when the link ends without shutdown() having been called.
 * Packets go out in order from a sender thread, so sendPacket may be called from any thread.
 */
public class OHTcpConnection {

	private static final String TAG = "OHTcpConnection";
	private static final int CONNECT_TIMEOUT = 10 * 1000;

	private Handler mHandler;
	private Socket mSocket;
	private Writer mWriter;
	private BufferedReader mReader;
	private final LinkedBlockingQueue<String> mSendQueue = new LinkedBlockingQueue<String>();
	private Thread mReadThread;
	private Thread mSendThread;
	private volatile boolean mConnected = false;
	private volatile boolean mShutdown = false;
	private boolean mReported = false;

	public OHTcpConnection(Context context, Handler handler) {
		mHandler = handler;
	}

	/**
	 * Blocks until connected or failed (at most CONNECT_TIMEOUT); on success starts the reader and
	 * sender threads.
	 */
	public boolean StartConnect(String host, int port) {
		if (TextUtils.isEmpty(host) || port <= 0) {
			CustomLog.e(TAG, "StartConnect: no server address (" + host + ":" + port + ")");
			return false;
		}
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			mWriter = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			mReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		} catch (Exception e) {
			CustomLog.e(TAG, "StartConnect " + host + ":" + port + " failed: " + e);
			closeQuietly(socket);
			return false;
		}
		synchronized (this) {
			// shutdown() during the connect wins.
			if (mShutdown) {
				closeQuietly(socket);
				return false;
			}
			mSocket = socket;
			mConnected = true;
		}
		CustomLog.i(TAG, "connected " + host + ":" + port);
		mReadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				readLoop();
			}
		}, "OHTcpConnection-read");
		mReadThread.setDaemon(true);
		mReadThread.start();
		mSendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				sendLoop();
			}
		}, "OHTcpConnection-send");
		mSendThread.setDaemon(true);
		mSendThread.start();
		return true;
	}

	public boolean isConnection() {
		return mConnected;
	}

	/**
	 * Queues the packet; it is dropped when the link is down.
	 */
	public void sendPacket(JSONObject packet) {
		if (packet == null || !mConnected) {
			return;
		}
		mSendQueue.offer(packet.toString());
	}

	/**
	 * Closes the link from the app's side; no ON_TCP_DISCONNECTION is posted for it.
	 */
	public void shutdown() {
		synchronized (this) {
			mShutdown = true;
			mConnected = false;
		}
		if (mSendThread != null) {
			mSendThread.interrupt();
		}
		closeSocket();
	}

	private void readLoop() {
		try {
			String line;
			while ((line = mReader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				try {
					JSONObject packet = new JSONObject(line);
					mHandler.obtainMessage(Constans.HANDLER_RECEIVE_MSG, packet).sendToTarget();
				} catch (JSONException e) {
					CustomLog.e(TAG, "bad packet: " + line);
				}
			}
			CustomLog.i(TAG, "closed by peer");
		} catch (IOException e) {
			if (!mShutdown) {
				CustomLog.e(TAG, "read failed: " + e);
			}
		}
		linkEnded();
	}

	private void sendLoop() {
		try {
			while (mConnected) {
				String packet = mSendQueue.take();
				mWriter.write(packet);
				mWriter.write('\n');
				mWriter.flush();
			}
		} catch (InterruptedException e) {
			// shutdown()
		} catch (IOException e) {
			if (!mShutdown) {
				CustomLog.e(TAG, "send failed: " + e);
			}
			linkEnded();
		}
	}

	/**
	 * Called by either thread when the link is gone; reports it once unless the app shut it down.
	 */
	private void linkEnded() {
		mConnected = false;
		if (mSendThread != null) {
			mSendThread.interrupt();
		}
		closeSocket();
		synchronized (this) {
			if (mShutdown || mReported) {
				return;
			}
			mReported = true;
		}
		mHandler.sendEmptyMessage(Constans.ON_TCP_DISCONNECTION);
	}

	private synchronized void closeSocket() {
		if (mSocket != null) {
			closeQuietly(mSocket);
		}
	}

	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
