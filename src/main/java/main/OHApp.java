/*
 * Process-wide Application that other classes reach through the static getApplication. onCreate
 * builds the shared pieces: crash handler, HTTP client, media handler manager, Agora engine, an
 * executor, EventBus registration, the bound OHNetworkService, the ImageLoader setup and a
 * connectivity receiver. Connectivity broadcasts become network events that restart the service
 * binder. Server events update the shared OHUser and the dialog list, or cancel the keep-alive
 * task, and changes reach the UI as posted OHFlushUIEvent objects. startKeepAlive pings the
 * service every ten seconds while it is connected.
 */
package main;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nortavia.R;
import com.nortavia.net.eventbus.EventBus;
import com.nortavia.net.eventbus.event.OHFlushUIEvent;
import com.nortavia.net.eventbus.event.OHJavaSvrEvent;
import com.nortavia.net.eventbus.event.OHNetworkEvent;
import com.nortavia.net.framework.OHHttpClient;
import com.nortavia.net.framework.OHNetworkService;
import com.nortavia.ouhe.constans.OHNetConfig;
import com.nortavia.ouhe.ui.AgoraMediaHandlerMgr;
import com.nortavia.util.CustomLog;
import com.nortavia.util.DfineAction;

import io.agoravoice.media.video.AgoraCameraAccessException;
import io.agoravoice.voiceengine.AgoraAudio;
import io.agoravoice.voiceengine.VideoCanvas;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class OHApp extends Application {

	public static boolean DEBUG = false;
	/**
	 * Set at the start of onCreate; getApplication returns null before that.
	 */
	private static OHApp mInstance;
	public long sStartTime;
	private String TAG = "OHAPP";
	protected OHHttpClient mHttpClient;
	/**
	 * Fixed pool of eight threads, created in onCreate.
	 */
	public ExecutorService mExecutorService;
	protected OHUser mUser = new OHUser();
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	protected OHNetConfig netConfig = new OHNetConfig();
	/**
	 * The same connection object is passed to bindService; its callbacks fill and stop m_Binder.
	 */
	private OHServiceConnection mServiceConnection = new OHServiceConnection();
	/**
	 * Stays null until the service connects; Logout, exit and the network-available handler check
	 * for null first.
	 */
	private OHNetworkService.OHNetworkBinder m_Binder;
	private TCP_STATUS tcpStatus = TCP_STATUS.DISCONNECTION;
	/**
	 * The one keep-alive task currently scheduled; startKeepAlive cancels it before replacing it,
	 * and an OnTCP_Error event cancels it.
	 */
	private TimerTask mTask;
	/**
	 * Daemon timer, created on first use and reused, so it never keeps the process alive by
	 * itself.
	 */
	private Timer mKeepAliveTimer;

	public static enum TCP_STATUS {
		CONNECTING, DISCONNECTION, CONNECTED
	}

	public enum enumUserLoginState {
		logout,
		loging,
		login
	};

	public OHNetConfig getNetConfig() {
		return netConfig;
	}

	public OHUser GetUser() {
		return mUser;
	}

	public TCP_STATUS getTCPStatus() {
		return tcpStatus;
	}

	public void setTCPStatus(TCP_STATUS tcpStatus) {
		this.tcpStatus = tcpStatus;
	}

	public enumUserLoginState GetUserLoginState() {
		return m_state;
	}

	public String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	public static OHApp getApplication() {
		return mInstance;
	}

	/**
	 * mInstance is assigned first so later steps can reach getApplication. m_HandlerMgr must exist
	 * before createAudioSDKInstance, because the engine receives it in its constructor.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		OHCrashHandler CreahHandler = OHCrashHandler.getInstance();
		CreahHandler.init(this);
		mHttpClient = new OHHttpClient();
		mHttpClient.Init();
		m_HandlerMgr = new AgoraMediaHandlerMgr(this);
		mExecutorService = Executors.newFixedThreadPool(8);
		createAudioSDKInstance(true);
		EventBus.getDefault().register(this);
		Intent intent = new Intent(this, OHNetworkService.class);
		// Binding is asynchronous; m_Binder is filled later in onServiceConnected.
		bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
		initImageLoader();
		IntentFilter filter = new IntentFilter();
		filter.addAction(CONNECTIVITY_CHANGE_ACTION);
		filter.setPriority(1000);
		registerReceiver(new OHNetworkReceiver(), filter);
	}

	public OHHttpClient GetHttpClient() {
		return mHttpClient;
	}

	/**
	 * Stops the network service binder when bound; always returns 0, just like exit.
	 */
	public int Logout() {

		CustomLog.v(TAG, "logout");
		if (m_Binder != null)
			m_Binder.Stop();
		return 0;
	}

	protected SurfaceView m_viewLocal;

	public SurfaceView GetLocalVideo() {
		return m_viewLocal;
	}

	/**
	 * Creates a fresh local renderer view on every call, replacing the previous one. It applies
	 * bitrate 320, resolution 480x270 and at most 13 frames per second, attaches the view as the
	 * local canvas, and sets the remote render mode for id 1001 when bMale is true, otherwise
	 * 1000. A camera access failure is printed and 0 is still returned. m_Native must already
	 * exist, which onCreate ensures.
	 */
	public int ResetVideo(boolean bMale) {
		m_viewLocal = AgoraAudio.CreateRendererView(getApplicationContext(), true);
		try {
			m_Native.setVideoMaxBitrate(320);
			m_Native.setVideoResolution(480, 270);
			m_Native.setVideoMaxFrameRate(13);
			m_Native.setupLocalVideo(new VideoCanvas(m_viewLocal));
			m_Native.setLocalRenderMode(1);

			if (bMale) {
				m_Native.setRemoteRenderMode(1001, 2);
			} else {
				m_Native.setRemoteRenderMode(1000, 2);
			}
		} catch (AgoraCameraAccessException e) {
			e.printStackTrace();
		}
		return 0;
	}

	protected AgoraAudio m_Native = null;
	protected AgoraMediaHandlerMgr m_HandlerMgr = null;

	/**
	 * Synchronized and idempotent: only the first call creates the engine; later calls keep the
	 * existing instance.
	 */
	public synchronized void createAudioSDKInstance(boolean useOpenslesRecordingDevice) {
		if (m_Native == null) {
			m_Native = new AgoraAudio(this, m_HandlerMgr, true);
		}
	}

	public AgoraAudio getAgoraAudio() {
		return m_Native;
	}

	/**
	 * Rebuilt on each non-empty dialogs event; GetDialogs returns this same list object.
	 */
	protected ArrayList<String> m_listDialogs = new ArrayList<String>();
	protected String m_strSearch = "";
	public enumUserLoginState m_state = enumUserLoginState.logout;
	protected String m_strSID = "";

	public int SetSearchWord(String strSeach) {
		m_strSearch = strSeach;
		return 0;
	}

	public String GetSearchWord() {
		return m_strSearch;
	}

	/**
	 * Registered in onCreate; when the receiver reports an available network, restarts the bound
	 * service's connection.
	 */
	public void onEventMainThread(OHNetworkEvent event) {
		if (event != null) {
			CustomLog.i(TAG, "event : " + event.m_nEvent);
			switch (event.m_nEvent) {
			case DfineAction.OnNetwork_Avaliable:
				if (m_Binder != null) {
					m_Binder.Start();
				}
				break;
			default:
			}
		}
	}

	public void onEventMainThread(OHJavaSvrEvent event) {
		if (event != null) {
			CustomLog.i(TAG, "event : " + event.m_nEvent);
			switch (event.m_nEvent) {
			case DfineAction.OnTCP_Info:
				// optInt yields 0 for a missing key, so experience and level drop to 0 rather than
				// staying at -1.
				mUser.mExperience = event.m_joData.optInt("exp");
				mUser.mLevel = event.m_joData.optInt("lv");
				EventBus.getDefault().post(
						new OHFlushUIEvent(DfineAction.OnUI_FlushUserInfo, event.m_joData));
				break;
			case DfineAction.OnTCP_Dialogs:
				JSONObject dialogsJson = event.m_joData;
				if (dialogsJson != null
						&& !TextUtils.isEmpty(dialogsJson.toString())) {
					JSONArray dialogsArray = dialogsJson.optJSONArray("dialogs");
					// The list is cleared only when the array is non-empty, so an empty or missing
					// array keeps the previous dialogs and posts no refresh.
					if (dialogsArray != null && dialogsArray.length() != 0) {
						m_listDialogs.clear();
						for (int i = 0; i < dialogsArray.length(); i++) {
							JSONObject json = dialogsArray.optJSONObject(i);
							int nStatus = json.optInt("status");
							// Only status 1 entries are kept, each adding its female search then
							// its male search. Example: entries with statuses 1, 0, 1 leave four
							// strings in the list.
							if (nStatus == 1) {
								String feSearch = json.optJSONObject("female")
										.optString("search");
								m_listDialogs.add(feSearch);
								String maleSearch = json.optJSONObject("male")
										.optString("search");
								m_listDialogs.add(maleSearch);
							}
						}
						EventBus.getDefault().post(new OHFlushUIEvent(DfineAction.OnUI_FlushDialogs));
					}
				}
				break;
			// Only the task is cancelled; the timer survives for the next startKeepAlive.
			case DfineAction.OnTCP_Error:
				if (mTask != null) {
					mTask.cancel();
					mTask = null;
				}
				break;
			default:

			}
		}
	}

	/**
	 * Android delivers both callbacks on the main thread.
	 */
	class OHServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			m_Binder = (OHNetworkService.OHNetworkBinder) service;

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Stops the binder but leaves m_Binder set.
			m_Binder.Stop();

		}

	}

	/**
	 * Memory cache is a quarter of the per-app memory class. Example: memClass 64 gives 16 * 1024
	 * * 1024 bytes, and below API level 5 a fixed 2 MB is used. The launcher icon serves as the
	 * placeholder while loading, for an empty URI and on failure. Images are cached in memory
	 * only, with four threads and LIFO order so the latest requests load first.
	 */
	private void initImageLoader() {
		int memoryCacheSize;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			int memClass = ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
					.getMemoryClass();
			// Division comes first, so memClass 66 also yields 16 MB.
			memoryCacheSize = (memClass / 4) * 1024 * 1024;
		} else {
			memoryCacheSize = 2 * 1024 * 1024;
		}
		DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisk(false).build();
		ImageLoaderConfiguration etConfiguration = new ImageLoaderConfiguration.Builder(
				this).threadPriority(Thread.NORM_PRIORITY)
				.memoryCacheSize(memoryCacheSize).denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO).threadPoolSize(4)
				.defaultDisplayImageOptions(defaultDisplayImageOptions).build();
		ImageLoader.getInstance().init(etConfiguration);
	}

	/**
	 * Posts an event only when an active network exists and is available; losing connectivity
	 * posts nothing.
	 */
	class OHNetworkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			System.out.println(action);
			if (TextUtils.equals(action, CONNECTIVITY_CHANGE_ACTION)) {
				ConnectivityManager mConnMgr = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo aActiveInfo = mConnMgr.getActiveNetworkInfo(); // 获取活动网络连接信息
				if (aActiveInfo != null && aActiveInfo.isAvailable()) {
					EventBus.getDefault().post(new OHNetworkEvent(DfineAction.OnNetwork_Avaliable));
				}
			}

		}

	}

	/**
	 * A cancelled TimerTask cannot be scheduled again, so each call builds a new one after
	 * cancelling the old. The first ping comes after 10 seconds, then every 10 seconds, and only
	 * while the binder reports a connection. The timer thread runs the task, not the main thread.
	 * Always returns 0.
	 */
	public int startKeepAlive() {
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		mTask = new TimerTask() {
			@Override
			public void run() {
				if (m_Binder.IsConnected()) {
					m_Binder.KeepAlive();
				}
			}
		};
		if (mKeepAliveTimer == null) {
			mKeepAliveTimer = new Timer(true);
		}
		mKeepAliveTimer.schedule(mTask, 1000 * 10, 1000 * 10);
		return 0;
	}

	/**
	 * Same effect as Logout: stops the binder if bound and returns 0.
	 */
	public int exit() {

		if (m_Binder != null) {
			m_Binder.Stop();
		}
		return 0;
	}

	public ArrayList<String> GetDialogs() {
		return m_listDialogs;

	}
}
