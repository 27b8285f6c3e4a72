/*
 * Runs one voice-match session inside a single screen: it binds to the network service and, once
 * connected, shows the searching layout and asks the service to enter matching. Server events then
 * drive the flow, with match events ringing and offering accept, while change events restart the
 * search and error or timeout events finish. Accepting swaps to the in-call layout with an
 * elapsed-time clock, speaker toggle and a rate-limited vibrate button. Work from the HTTP
 * callback and the timer thread reaches the views only through MyHandler. finish() is the single
 * teardown path for user state, voice channel, ringtone and the service session.
 */
package com.nortavia.ouhe.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortavia.R;
import com.nortavia.net.eventbus.EventBus;
import com.nortavia.net.eventbus.event.OHFlushUIEvent;
import com.nortavia.net.eventbus.event.OHJavaSvrEvent;
import com.nortavia.net.framework.OHHttpClient;
import com.nortavia.net.framework.OHNetworkService;
import com.nortavia.ouhe.model.MatchedModel;
import com.nortavia.ouhe.widget.ExitMatchDialog;
import com.nortavia.util.DfineAction;

import io.agoravoice.voiceengine.AgoraAudio;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import main.OHApp;
import main.OHUser;

import org.json.JSONObject;

/**
 * Match Activity. The View
 */
public class CopyOfMatchActivity extends BaseActivity implements
		View.OnClickListener, ExitMatchDialog.onExitClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	/**
	 * Created in onCreate on the main thread, so its messages are handled there; the HTTP callback
	 * and the timer thread use it to update views.
	 */
	private MyHandler mHandler;
	private OHHttpClient mHttpClient;
	private AgoraAudio mAgoraAudio;
	private OHUser mUser;
	private MatchedModel mMatchedInfoModel;
	private OHServiceConnection mConnection;
	private TextView mCountTimeView;
	private Button mSpeakVoiceModeButton;
	private Button mSharkButton;
	private ImageView mMatchingBackGroundView;
	private TextView mTextRingStateView;

	/**
	 * Default options, built once and passed to every background image load.
	 */
	private DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.build();
	private ImageLoader imageLoader;
	private static final int ON_GET_MATCHING_BACK_GROUND_SUCCESS = 1;

	private Timer mCountTimeTimer;
	private static final int ON_COUNT_TIME_VIEW_NEED_UPDATE = 0x100;
	// 0 时摇动倒计时继续
	private int FLAG_VIBRATOR = 0;
	/**
	 * Null until onServiceConnected; enter() and leave() do nothing while it is null.
	 */
	private OHNetworkService.OHNetworkBinder mBinder;

	private OHApp mApplication;

	/**
	 * Reused across rings through reset(); releaseIncommingCallMusic() releases it and sets it to
	 * null, so the next ring builds a new player.
	 */
	private MediaPlayer mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();
	}

	/**
	 * No layout is set here; the first screen appears only when the service connects and
	 * onServiceConnected calls setMatchingView().
	 */
	private void initData() {

		mConnection = new OHServiceConnection();

		Intent intent = new Intent(this, OHNetworkService.class);
		bindService(intent, mConnection, BIND_AUTO_CREATE);

		EventBus.getDefault().register(this);

		imageLoader = ImageLoader.getInstance();

		mHandler = new MyHandler(this);
		mApplication = OHApp.getApplication();
		mHttpClient = mApplication.GetHttpClient();
		mAgoraAudio = OHApp.getApplication().getAgoraAudio();
		mUser = mApplication.GetUser();
	}

	/**
	 * Runs on connect and again on OnTCP_Changed, so each time it resets the user to Idle,
	 * rebuilds the searching layout, leaves any voice channel and re-enters matching.
	 */
	private void setMatchingView() {

		mUser.SetState(OHUser.UserState.Idle);
		setContentView(R.layout.activity_matching);
		initMatchingView();
		mAgoraAudio.leaveChannel();
		// Moves the user to Entering; the OnTCP_Enter event later moves it to Matching.
		this.enter();
		getMatchingBackGround();
	}

	private void initMatchingView() {
		mMatchingBackGroundView = (ImageView) this
				.findViewById(R.id.iv_match_bg);
		this.findViewById(R.id.btn_left).setOnClickListener(this);
	}

	/**
	 * On error nothing happens and the background image keeps the layout's default.
	 */
	private void getMatchingBackGround() {
		mHttpClient.getMatchingInfo(mUser.getCookie(), new MsgHttpEvent() {

			@Override
			public int OnSuccess(JSONObject data) {
				String url;
				// A missing "bk" key gives an empty url rather than an exception.
				url = data.optString("bk");
				Message msg = mHandler
						.obtainMessage(ON_GET_MATCHING_BACK_GROUND_SUCCESS);
				msg.obj = url;
				mHandler.sendMessage(msg);
				return 0;
			}

			@Override
			public int OnError(int errorCode, Object errorData) {
				return 0;
			}
		});

	}

	/**
	 * Needs mMatchedInfoModel set first; the OnTCP_Matched handler only calls this when
	 * initMatchedModel did not finish the activity.
	 */
	private void setRingView() {

		playIncommingCallMusic();
		this.findViewById(R.id.rl_ring_view).setVisibility(View.VISIBLE);
		TextView ohterUserID = (TextView) this
				.findViewById(R.id.tv_matching_account);
		ohterUserID.setText(mMatchedInfoModel.getOhterUserID());
		// Text state accept/refuse
		mTextRingStateView = (TextView) this.findViewById(R.id.tv_ring_state);
		this.findViewById(R.id.ll_match_accept).setOnClickListener(this);
		this.findViewById(R.id.ll_match_refuse).setOnClickListener(this);
	}

	/**
	 * If audio is still in communication mode from a voice call, it switches to normal mode with
	 * the speakerphone on. Music volume is set to 80% of max, so a max of 15 gives (int) 12.0 =
	 * 12.
	 */
	private void playIncommingCallMusic() {
		try {
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (mAudioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
				// 确保此时处于正常的通话模式
				mAudioManager.setMode(AudioManager.MODE_NORMAL);

				// 如果现在没有使用外置扬声器
				if (!mAudioManager.isSpeakerphoneOn()) {
					mAudioManager.setSpeakerphoneOn(true);
				}

				// 调节音量到MAX的0.8
				mAudioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC,
						(int) (mAudioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.8),
						0);

			}

			// 播放来电响铃
			AssetFileDescriptor afd = this.getResources()
					.openRawResourceFd(R.raw.incomming);
			if (mPlayer != null) {
				mPlayer.reset();
			} else
				mPlayer = new MediaPlayer();

			mPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());

			// MediaPlayer.setDataSource with a descriptor leaves closing it to the caller, and it
			// may be closed once the call returns.
			afd.close();

			mPlayer.setLooping(true);
			// 异步准备铃声，准备好将调用OnPreparedListener.onPrepared()
			mPlayer.setOnPreparedListener(CopyOfMatchActivity.this);
			mPlayer.setOnCompletionListener(CopyOfMatchActivity.this);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			// Any failure here only means no ringtone; the ring view is still shown and the match
			// can still be accepted.
			e.printStackTrace();
		}
	}

	/**
	 * Calling this twice does nothing the second time because mPlayer is set to null.
	 */
	private void releaseIncommingCallMusic() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Replacing the content view drops the ring layout and its listeners.
	 */
	private void setMatchedView() {
		setContentView(R.layout.activity_match);
		initMatchedView();
	}

	private void initMatchedView() {
		this.findViewById(R.id.btn_close).setOnClickListener(this);
		mCountTimeView = (TextView) this.findViewById(R.id.tv_count_time);
		countTime();
		this.findViewById(R.id.iv_userinfo).setOnClickListener(this);
		mSpeakVoiceModeButton = (Button) this.findViewById(R.id.btn_mode);
		mSpeakVoiceModeButton.setOnClickListener(this);
		mSharkButton = (Button) this.findViewById(R.id.btn_shark);
		mSharkButton.setOnClickListener(this);
	}

	/**
	 * The old timer is cancelled first, so only one clock ever feeds mCountTimeView. The task runs
	 * on the Timer's background thread every second and sends the text through mHandler. Seconds
	 * start at -1, so the first tick, at delay 0, shows 00:00. Hours appear only once non-zero:
	 * 125 ticks show 02:05, and 3725 ticks show 01:02:05.
	 */
	private void countTime() {
		if (null != mCountTimeTimer) {
			mCountTimeTimer.cancel();
			mCountTimeTimer = null;
		}
		mCountTimeView.setText(null);
		mCountTimeTimer = new Timer();
		mCountTimeTimer.schedule(new TimerTask() {
			int counttimeM = 0;
			int counttimeS = -1;
			int counttimeH = 0;

			@Override
			public void run() {
				counttimeS++;
				if (counttimeS == 60) {
					counttimeS = 0;
					counttimeM++;
				}
				if (counttimeM == 60) {
					counttimeM = 0;
					counttimeH++;
				}
				StringBuilder result = new StringBuilder();
				if (counttimeH > 0) {
					if (counttimeH < 10) {
						result.append("0");
					}
					result.append(counttimeH).append(":");
				}
				if (counttimeM < 10) {
					result.append("0");
				}
				result.append(counttimeM).append(":");
				if (counttimeS < 10) {
					result.append("0");
				}
				result.append(counttimeS);

				Message msg = mHandler
						.obtainMessage(ON_COUNT_TIME_VIEW_NEED_UPDATE);
				msg.obj = result.toString();
				mHandler.sendMessage(msg);

			}

		}, 0, 1000);
	}

	/**
	 * Only acts when the service binder is available.
	 */
	private void enter() {
		if (null != mBinder) {
			mUser.SetState(OHUser.UserState.Entering);
			mBinder.Enter();
		}
	}

	private void leave() {
		if (null != mBinder) {
			mBinder.Leave();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Every exit path (dialog exit, TCP error, time-up, enter error, bad match data) ends here. It
	 * returns the user to Idle, leaves the voice channel, stops the ring and leaves the service
	 * session.
	 */
	@Override
	public void finish() {
		super.finish();
		mUser.SetState(OHUser.UserState.Idle);
		mAgoraAudio.leaveChannel();
		releaseIncommingCallMusic();
		leave();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// initData binds, so the service is unbound even if it has not connected yet.
		if (mConnection != null) {
			unbindService(mConnection);
		}
		// Stops the background tick thread so it cannot keep posting to a destroyed activity.
		if (null != mCountTimeTimer) {
			mCountTimeTimer.cancel();
			mCountTimeTimer = null;
		}
		// Pairs with the register call in initData.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			showExitView(false);
			break;

		case R.id.iv_userinfo:
			Intent intent = new Intent(CopyOfMatchActivity.this,
					PrivateUserInfoActivity.class);
			startActivity(intent);
			break;

		case R.id.btn_shark:

			String sharkString = mSharkButton.getText().toString();
			// The label reads "抖动" only when no cooldown is running. A tap vibrates locally,
			// starts the 30 s cooldown and sends MSG_TYPE_DO_VIBRATOR through the service binder.
			if ("抖动".equals(sharkString)) {
				doVibrator();
				doVibratorCountTime();
				mBinder.SetSceneAndFrame("", "", DfineAction.MSG_TYPE_DO_VIBRATOR);
			}

			break;

		case R.id.btn_mode:
			// A "听筒" label means the earpiece is in use, so a tap turns the speaker on and
			// relabels the button to the other choice.
			if ("听筒".equals(mSpeakVoiceModeButton.getText())) {
				mAgoraAudio.setSpeaker(true);
				mSpeakVoiceModeButton.setText("扬声器");
			} else {
				mAgoraAudio.setSpeaker(false);
				mSpeakVoiceModeButton.setText("听筒");
			}
			break;

		case R.id.btn_left:
			showExitView(true);
			break;
		// Accepting stops the ring before switching to the in-call layout, which also starts the
		// elapsed-time clock.
		case R.id.ll_match_accept:
			releaseIncommingCallMusic();
			setMatchedView();
			break;
		default:
			break;
		}
	}

	private void doVibrator() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(500);
	}

	// 开始计时
	private void doVibratorCountTime() {
		mSharkButton.setClickable(false);
		mSharkButton.setText("30’");
		FLAG_VIBRATOR = 0;
		mHandler.post(new Runnable() {
			int sharkTime = 30;

			@Override
			public void run() {
				if (FLAG_VIBRATOR == 0) {
					--sharkTime;
					if (sharkTime >= 0) {
						mHandler.postDelayed(this, 1000);
						mSharkButton.setText(sharkTime + "’");
					} else {
						mSharkButton.setText("抖动");
						mSharkButton.setClickable(true);
					}
				}
			}
		});
	}

	/**
	 * Back never closes the screen directly; it opens the exit dialog, titled for leaving the
	 * match in the Matched state and for stopping the search in any other state.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mUser.GetState() == OHUser.UserState.Matched) {
				showExitView(false);
			} else {
				showExitView(true);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * true gives the stop-searching title and false the exit-match title. The centred dialog
	 * ignores outside touches and calls onExit() when confirmed.
	 */
	public void showExitView(boolean isMatching) {
		String titleText = "停止搜索吗？";
		if (!isMatching) {
			titleText = "退出匹配吗？";
		}
		final ExitMatchDialog dialog = new ExitMatchDialog(this, titleText);
		Window win = dialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.CENTER;
		win.setAttributes(params);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnExitClickListener(this);
		dialog.show();
	}

	/**
	 * Holds the activity weakly so queued messages do not keep it alive, and drops messages once
	 * it is finishing.
	 */
	private static class MyHandler extends Handler {
		WeakReference<CopyOfMatchActivity> activity_ref;

		public MyHandler(CopyOfMatchActivity activity) {
			this.activity_ref = new WeakReference<CopyOfMatchActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CopyOfMatchActivity theActivity = activity_ref.get();
			if (theActivity == null || theActivity.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case ON_GET_MATCHING_BACK_GROUND_SUCCESS: {
				String url = (String) msg.obj;
				theActivity.imageLoader.displayImage(url,
						theActivity.mMatchingBackGroundView, theActivity.OPTIONS);
			}
				break;
			case ON_COUNT_TIME_VIEW_NEED_UPDATE: {
				String result = (String) msg.obj;
				theActivity.mCountTimeView.setText(result);
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Bad match data finishes the activity, and the caller checks isFinishing() before showing the
	 * ring view.
	 */
	private void initMatchedModel(JSONObject matchedJson) {
		try {
			mMatchedInfoModel = new MatchedModel(matchedJson);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * 接收并处理，网络连接器产生的事件
	 * 
	 * @param event
	 */
	public void onEventMainThread(OHJavaSvrEvent event) {
		if (null == event) {
			return;
		}
		// Error, time-up and enter-error all end the session through finish(). Matched rings,
		// Enter marks the user as Matching, and Changed rebuilds the search screen and re-enters.
		switch (event.m_nEvent) {
		case DfineAction.OnTCP_Error:
			finish();
			break;
		case DfineAction.OnTCP_Matched:
			initMatchedModel(event.m_joData);
			if (!isFinishing()) {
				setRingView();
			}
			break;
		case DfineAction.OnTCP_Enter:
			mUser.SetState(OHUser.UserState.Matching);
			break;
		case DfineAction.OnTCP_TimeUp:
			finish();
			break;
		case DfineAction.OnTCP_Changed:
			setMatchingView();
			break;
		case DfineAction.OnTCP_Enter_Error:
			finish();
			break;
		default:
			break;
		}
	}

	public void onEventMainThread(OHFlushUIEvent event) {
		switch (event.m_nEvent) {
		// Vibrates only, without starting the local button cooldown.
		case DfineAction.OnUI_OnGetVibrator:
			doVibrator();
			break;
		default:
			break;
		}
	}

	private class OHServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Connection is what starts the flow: the binder is stored before setMatchingView() so
			// that enter() can use it.
			mBinder = (OHNetworkService.OHNetworkBinder) service;
			setMatchingView();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	}

	@Override
	public void onExit() {
		finish();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}
}
