/*
 * Runs the whole matching-and-call screen: it binds to OHNetworkService, and once the binder
 * arrives it shows the searching layout and calls the binder's Enter. Server and UI events arrive
 * through the EventBus onEventMainThread handlers, which move the screen from searching to ringing
 * (setRingView), then to the connected call (setMatched) once both the Agora channel join and the
 * peer's call-ready reply have come in, and back to searching when the match ends. MyHandler runs
 * the scene and frame exchange in steps, each waiting for both the local image load and the peer's
 * acknowledgement before prompts are shown. State lives in instance fields plus two static fields,
 * index and isShow, which are shared by every instance of the class.
 */
package com.nortavia.ouhe.ui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nortavia.R;
import com.nortavia.net.eventbus.EventBus;
import com.nortavia.net.eventbus.event.FeMaleShareEvent;
import com.nortavia.net.eventbus.event.MaleShareEvent;
import com.nortavia.net.eventbus.event.NetQualityEvent;
import com.nortavia.net.eventbus.event.OHFlushUIEvent;
import com.nortavia.net.eventbus.event.OHJavaSvrEvent;
import com.nortavia.net.framework.OHHttpClient;
import com.nortavia.net.framework.OHNetworkService;
import com.nortavia.ouhe.constans.Constans;
import com.nortavia.ouhe.model.FrameDialogModel;
import com.nortavia.ouhe.model.FrameModel;
import com.nortavia.ouhe.model.ImageLoaderListenerImpl;
import com.nortavia.ouhe.model.MatchedModel;
import com.nortavia.ouhe.model.TextViewActionModel;
import com.nortavia.ouhe.widget.ExitMatchDialog;
import com.nortavia.ouhe.widget.SceneTextView;
import com.nortavia.util.CustomLog;
import com.nortavia.util.DfineAction;
import com.nortavia.util.LinphoneManager;
import com.nortavia.util.OHUtils;
import com.nortavia.util.SharedPreferencesUtil;
import com.nortavia.util.UserManager;
import com.nortavia.util.ViewUtils;
import com.nortavia.util.XmlUtils;

import io.agoravoice.media.video.AgoraCameraAccessException;
import io.agoravoice.voiceengine.AgoraAudio;
import io.agoravoice.voiceengine.VideoCanvas;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import main.OHApp;
import main.OHUser;
import main.OHUser.UserState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every widget it wires, as the confirm listener of the exit
 * dialog (onExit) and as the prepared and completion listener of the ringtone MediaPlayer.
 */
public class MatchActivity extends BaseActivity implements View.OnClickListener, ExitMatchDialog.onExitClickListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Null until onServiceConnected runs. Enter, Leave, SetSceneAndFrame and the other binder
     * calls below assume the connection is up; only finish checks for null.
     */
    protected OHNetworkService.OHNetworkBinder mBinder;

    protected OHServiceConnection mConnection;

    /**
     * The searching layout is built only from onServiceConnected, because setMatching calls
     * Enter(), which needs mBinder. Building it in onCreate instead would dereference a null
     * binder.
     */
    protected class OHServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder = (OHNetworkService.OHNetworkBinder) service;
            setMatching_Navigation();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /**
     * Default display options, shared by every avatar, background and scene image load in this
     * class.
     */
    protected DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder().build();

    /**
     * Bounds of the iv_guide marker: a 120 px square centred on the current frame's point for this
     * user's sex. For a point at (300, 500) the bounds are left 240, top 440, right 360, bottom
     * 560.
     */
    protected int beginLeft;
    protected int beginTop;
    protected int beginRight;
    protected int beginBottom;

    protected int screenWithoutHeight;
    protected int screenWidth;
    protected int screenHeight;

    protected Button btn_scene;
    protected Button btn_change;
    protected Button btn_shark;
    protected Button btn_mode;
    protected Button btn_voice_mode;
    protected ImageView btnClose;
    protected ImageView iv_userinfo;
    protected ImageView img_avatar;
    protected ImageView iv_match_bg;
    protected RelativeLayout sv_view;

    protected View mRingView;

    protected View rl_wait;
    protected View rl_bottom_view;
    protected View rl_top_view;
    protected View rl_sence;
    protected RelativeLayout rl_video;
    protected RelativeLayout rl_video_male;
    protected View mPriceView;

    protected TextView tv_big;
    protected TextView tv_count_time;
    protected TextView balanceView;
    protected TextView mNetQualityView;

    protected ImageView iv_guide;
    protected ImageView iv_sence, iv_start_stop;
    protected XmlUtils mUtils;
    protected MatchedModel mMatchedModel;
    protected List<FrameModel> mFrameModellList;
    protected OHUser mUser;
    protected OHHttpClient mHttpClient;

    protected int dp;
    /**
     * Message codes handled by MyHandler.handleMessage. FRAME_STATE_ALIKE, FRAME_CHANGE_UI and
     * SCENE_CHANGE_UI are also passed as the third argument of mBinder.SetSceneAndFrame.
     */
    protected static final int SCENE_DECODE_SUCCESS = 1;
    protected static final int SCENE_CHANGE_UI = 2;
    protected static final int FRAME_CHANGE_UI = 3;
    protected static final int FRAME_STATE_ALIKE = 4;
    protected static final int TO_NEXT_SCENE = 5;
    protected static final int SCENE_STATE_ALIKE = 6;
    protected static final int LEAVE_SCENE = 7;
    protected static final int GO_TO_NEXT_SCENE = 8;
    protected static final int UPDATE_TEXT_VIEW = 9;
    protected static final int LOAD_MATCHING_BACK_GROUND = 10;

    /**
     * Request code checked in onActivityResult; the returned intent carries the chosen scene id
     * under "sid".
     */
    protected static final int REQUEST_CODE_PICTURE = 11;
    /**
     * Build-code threshold used by isOldVersion. A peer whose build code is below 100 is not
     * waited on for its own call-ready message.
     */
    protected static final int SET_RAING_VIEW_MINEST_VERSION = 100;
    /**
     * Two-way handshake for a scene or frame switch: isLoadSuccess marks the local image as
     * loaded, isSendSuccess marks the peer's acknowledgement. The *_STATE_ALIKE messages proceed
     * only when both are true, in whichever order they arrive.
     */
    protected boolean isSendSuccess = false;
    protected boolean isLoadSuccess = false;

    protected MediaPlayer mPlayer;

    protected List<TextViewActionModel> tvList = new ArrayList<>();

    /**
     * Must be 0 for the doVibrator countdown to keep ticking. Any other value stops it at its next
     * tick; setMatching and finish set it to 1.
     */
    protected int FLAG_VIBRATOR_COUNT_TIME = 0;

    /**
     * Drives the call clock started by countTime; ticks once a second on a background thread.
     */
    protected Timer mTimer;
    // 来电两分钟无人接听的计时
    protected Timer mRingTimer;
    /**
     * Set once the screen is on its way out. OnTCP_Leave checks it so that a closing activity does
     * not rebuild the searching layout.
     */
    protected boolean isFinish = false;

    protected NotificationManager mNotifyMgr;

    /**
     * Chosen with btn_voice_mode on the searching screen and read by setMatched to pick speaker or
     * earpiece for the call.
     */
    protected int VOICE_MODE_SPEAKER = 1;
    protected int VOICE_MODE_HEADPHONE = 2;
    protected int VOICE_MODE = VOICE_MODE_SPEAKER;

    /**
     * True from setRingView until setMatching. It picks the exit-dialog title in onKeyDown and the
     * notification text in onStop.
     */
    protected boolean isMatched = false;

    /**
     * True while the top and bottom bars are slid off screen. Being static, it is shared by all
     * instances and is reset in setMatching and finish.
     */
    protected static boolean isShow = false;

    /**
     * Set in onResume and cleared when this screen is covered on purpose (profile screen, exit,
     * finish), so onStop posts the background notification only when the user left by other means.
     */
    protected boolean isNeedNotify = false;
    /**
     * Set by TO_NEXT_SCENE and GO_TO_NEXT_SCENE. The next SCENE_CHANGE_UI consumes it to tell the
     * peer its frame is prepared.
     */
    protected boolean isActionForMe = false;
    /**
     * 话题是否是自己发起
     */
    protected boolean isTopicActionForMe = false;

    /**
     * Both must be true before setMatchedView switches to the connected call: one comes from the
     * Agora join, the other from the peer's readiness. setRingView and setMatchedView reset them.
     */
    protected boolean hasAgoraJoinSucess = false;
    protected boolean hasReceiveMatched = false;

    protected MyHandler mHandler;

    protected boolean isMale = false;

    /**
     * Position of the current frame in mFrameModellList. It is static, so it is shared by all
     * instances of the class.
     */
    protected static int index = 0;

    protected TextViewActionModel mTvModel;

    /**
     * Id of the current scene, set from the peer's scene message or from the picture-picker
     * result, and used in every scene image URL.
     */
    protected String sid;

    protected AudioManager audioManager;

    /**
     * Seconds left on the shake cooldown shown on btn_shark.
     */
    protected int sharkTime;

    protected boolean netWorkQuality = false; // 网络质量 false 良好 true 差

    protected TextView mTextRingStateView;

    /**
     * Balance snapshot taken in onCreate. finish subtracts it from the latest balance to find what
     * a female user earned.
     */
    protected String currentBalance;
    /**
     * Created in onCreate, acquired in onResume and released in onPause, so the screen stays on
     * only while this activity is in front.
     */
    protected PowerManager.WakeLock mWakeLock;

    protected ImageLoader m_ImageLoader;
    protected AgoraAudio m_AgoraAudio;

    /**
     * m_bEnableVideo: the female side allowed video (ON_NOTIFY_ENABLEVIDEO). m_bStartVideo: the
     * male side started it. Both are cleared when a new call rings.
     */
    protected boolean m_bEnableVideo = false;
    protected boolean m_bStartVideo = false;


    /**
     * Filled during the call and read by finish to build the share event.
     */
    protected String totalTime;
    protected String otherUserAccount;
    protected String price;

    //质量
    protected int quailty = 100;

    //提示音
    protected SoundPool mSoundPool;

    /**
     * Gathers app-wide objects, binds the network service, registers for EventBus and measures the
     * screen. No layout is set here; that waits for the service connection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUser = OHApp.getApplication().GetUser();
        mHandler = new MyHandler(this);
        mHttpClient = OHApp.getApplication().GetHttpClient();
        mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mConnection = new OHServiceConnection();
        Intent intent = new Intent(this, OHNetworkService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        EventBus.getDefault().register(this);

        m_ImageLoader = ImageLoader.getInstance();
        mUtils = new XmlUtils();

        m_AgoraAudio = OHApp.getApplication().getAgoraAudio();

        // Points the Agora SDK's log output at a file and sets its log filter before any channel
        // is joined in this screen.
        m_AgoraAudio.setProfile("{\"mediaSdk\":{\"logFile\":\"/sdcard/agora-sdk.log\"}}", true);
        m_AgoraAudio.setProfile("{\"mediaSdk\":{\"logFilter\":65535}}", true);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        // Screen height minus 50 px; for a 1920 px tall display this is 1870.
        screenWithoutHeight = dm.heightPixels - 50;
        screenHeight = dm.heightPixels;
        mTvModel = new TextViewActionModel();

        // 30 dp converted to pixels for this display.
        dp = ViewUtils.getPXbyDP(this, 30.0F);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        currentBalance = mUser.getMoney();

        // Only a sex value of 1 counts as male; every other value follows the female branches
        // throughout the class.
        if (UserManager.getSex(this) == 1) {
            isMale = true;
        }
        PowerManager m_PowerService = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = m_PowerService.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        // Sound pool for up to 10 simultaneous streams on the music stream; released in onDestroy.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Switches to the searching layout and resets the screen for a new search. Called on service
     * connect and whenever a match ends (time-up, change, leave).
     */
    protected void setMatching_Navigation() {
        setContentView(R.layout.activity_matching);

        findViewById(R.id.iv_match_bg).setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setMatching();
    }

    /**
     * Ends any current call audio and ringtone, wires the searching widgets, enters the match
     * queue, clears all scene state and stops the call clock. Also resets the static index and
     * isShow.
     */
    protected void setMatching() {
        isMatched = false;
        m_bEnableVideo = false;
        // Leaving the Agora channel here ensures that a match ending by any path stops the audio
        // before the searching screen appears.
        m_AgoraAudio.stopRecording();
        m_AgoraAudio.leaveChannel();
        releaseIncommingCallMusic();

        findViewById(R.id.btn_hide).setOnClickListener(this);
        findViewById(R.id.btn_left).setOnClickListener(this);
        btn_voice_mode = (Button) findViewById(R.id.btn_voice_mode);
        btn_voice_mode.setOnClickListener(this);

        iv_start_stop = (ImageView) findViewById(R.id.iv_start_stop);

        iv_start_stop.setOnClickListener(this);
        // The play toggle's icon mirrors the stored SP_IS_NEED_PLAY preference, defaulting to off.
        if (SharedPreferencesUtil.getBooleanExtra(this, Constans.SP_IS_NEED_PLAY, false)) {
            iv_start_stop.setBackgroundResource(R.drawable.icon_match_stop_play);
        } else {
            iv_start_stop.setBackgroundResource(R.drawable.icon_match_start_play);
        }

        iv_match_bg = (ImageView) findViewById(R.id.iv_match_bg);

        // Enter() sends the request only if the user is not already Matching, so a repeated call
        // does not re-enter the queue.
        Enter();

        mFrameModellList = null;
        tvList.clear();

        index = 0;
        isShow = false;
        isSendSuccess = false;
        isLoadSuccess = false;
        // Setting 1 halts a shake countdown that may still be scheduled from the previous call.
        FLAG_VIBRATOR_COUNT_TIME = 1;
        isTopicActionForMe = false;

        getMatchingInfo();

        // Stops the previous call's clock so it no longer posts UPDATE_TEXT_VIEW to views that are
        // gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

    }

    /**
     * Asks the server for the searching-screen background. The "bk" URL is passed to MyHandler,
     * which loads it into iv_match_bg on the main thread. Errors are ignored and leave the
     * background unchanged.
     */
    protected void getMatchingInfo() {
        mHttpClient.getMatchingInfo(UserManager.getCookie(this), new MsgHttpEvent() {

            @Override
            public int OnSuccess(JSONObject data) {
                String url = data.optString("bk");
                Message msg = mHandler.obtainMessage(LOAD_MATCHING_BACK_GROUND);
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
     * Switches from the ringing view to the connected call. It relies on btn_mode, btn_change,
     * btn_scene and btn_shark having been found by setRingView, so it must run after that method
     * on the same layout.
     */
    protected void setMatched() {
        mRingView.setVisibility(View.GONE);
        findViewById(R.id.rl_matched_view).setVisibility(View.VISIBLE);

        findViewById(R.id.rl_matched_view).setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        img_avatar = (ImageView) findViewById(R.id.img_avatar);
        releaseIncommingCallMusic();

        TextView tv_topic = (TextView) findViewById(R.id.tv_topic);
        tv_topic.setText("『" + mMatchedModel.getOtherUserTopic() + "』");

        // The earpiece is used when the user picked it on the searching screen, in debug builds or
        // for any female user; otherwise a male user gets the loudspeaker. The button label
        // records the current choice for later toggling.
        if (VOICE_MODE == VOICE_MODE_HEADPHONE || OHApp.DEBUG || !isMale) {
            m_AgoraAudio.setSpeaker(false);

            btn_mode.setText("听筒");
        } else {
            m_AgoraAudio.setSpeaker(true);

            btn_mode.setText("扬声器");
        }

        TextView paymentView = (TextView) findViewById(R.id.tv_payment);
        mPriceView = findViewById(R.id.rl_price_view);
        // Male users see what they pay and bid, with a greyed, unclickable video button that
        // ON_NOTIFY_ENABLEVIDEO unlocks. Female users see what they charge and receive, and
        // btn_change becomes "换人", which leaves the match.
        if (isMale) {
            TextView turnoverView = (TextView) findViewById(R.id.tv_turnover);
            turnoverView.setText("实付:  " + OHUtils.String2String(mMatchedModel.getTurnOverPrice()) + "元/分钟");
            paymentView.setText("出价:  " + OHUtils.String2String(mUser.getPayment()) + "元/分钟");
            mPriceView.setVisibility(View.INVISIBLE);

            btn_change.setText("视频");
            btn_change.setTextColor(0xff1a1a1a);
            btn_change.setClickable(false);

            btn_scene.setText("赞");
            btn_shark.setText("充值");
        } else {
            findViewById(R.id.tv_prise_view).setVisibility(View.GONE);

            btn_change.setText("换人");
            paymentView.setText("收费:  " + OHUtils.String2String(mUser.getPayment()) + "元/分钟");
            TextView turnoverView = (TextView) findViewById(R.id.tv_turnover);
            turnoverView.setText("实收:  " + OHUtils.String2String(mMatchedModel.getTurnOverPrice()) + "元/分钟");
        }

        TextView tvAccount = (TextView) findViewById(R.id.tv_account);

        // With an empty slogan only the ID is shown; otherwise it is "slogan(ID)", for example
        // "abc(123)".
        if (TextUtils.isEmpty(mMatchedModel.getOtherUserSlogen())) {
            tvAccount.setText(String.format("%s", mMatchedModel.getOhterUserID()));
        } else {
            tvAccount.setText(String.format("%s(%s)", mMatchedModel.getOtherUserSlogen(), mMatchedModel.getOhterUserID()));
        }
        tvAccount.setOnClickListener(this);
        // The avatar URL is a fixed base address followed by the other user's ID.
        m_ImageLoader.displayImage("http://avatar.matchapp.example/" + mMatchedModel.getOhterUserID(), img_avatar, OPTIONS);

        // The balance label is kept as a field because OnUI_FlushUserInfo rewrites it when the
        // server pushes a new balance.
        balanceView = (TextView) findViewById(R.id.tv_balance);
        balanceView.setText("余额:  " + OHUtils.String2String(mUser.getMoney()) + "元");
        mNetQualityView = (TextView) findViewById(R.id.tv_net_quality);
        // Starts the call clock from 00:00 now that the call is connected.
        countTime();
    }

    /**
     * Shows the ringing screen for a new match. If the app is in the background, it first reorders
     * this activity to the front. It then resets the video and call-ready flags and finds every
     * widget of the call layout again.
     */
    protected void setRingView() {
        if (!OHUtils.isAppOnForeground(this)) {
            Intent resultIntent = new Intent(this, MatchActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(resultIntent);
        }

        m_bEnableVideo = false;
        m_bStartVideo = false;

        // The readiness flags start over so that flags left from an earlier match cannot let
        // setMatchedView fire early.
        isMatched = true;
        hasAgoraJoinSucess = false;
        hasReceiveMatched = false;

        // Replacing the content view discards the searching layout's views, which is why every
        // widget field below is looked up again.
        setContentView(R.layout.activity_match);
        findViewById(R.id.rl_matched_view).setVisibility(View.GONE);
        mRingView = findViewById(R.id.rl_ring_view);
        ImageView img_avatar = (ImageView) findViewById(R.id.img_avatar_ring);
        m_ImageLoader.displayImage("http://avatar.matchapp.example/" + mMatchedModel.getOhterUserID(), img_avatar, OPTIONS);

        mRingView.setVisibility(View.VISIBLE);
        rl_video = (RelativeLayout) findViewById(R.id.rl_video);
        rl_video_male = (RelativeLayout) findViewById(R.id.rl_video_male);

        rl_video.setOnClickListener(this);


        rl_video.removeAllViews();
        rl_video_male.removeAllViews();


        mTextRingStateView = (TextView) findViewById(R.id.tv_ring_state);
        // Male users accept automatically and see only a close button. Female users get accept and
        // refuse buttons and the looping ringtone.
        if (isMale) {
            findViewById(R.id.ll_match_accept).setVisibility(View.GONE);
            findViewById(R.id.ll_match_refuse).setVisibility(View.GONE);
            findViewById(R.id.iv_male_match_point).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_male_close).setOnClickListener(this);
            onAcceptCall();
        } else {
            findViewById(R.id.ll_match_accept).setOnClickListener(this);
            findViewById(R.id.ll_match_refuse).setOnClickListener(this);
            findViewById(R.id.iv_male_close).setVisibility(View.GONE);
            playIncommingCallMusic();
        }


        if (TextUtils.isEmpty(mMatchedModel.getOtherUserSlogen())) {
            ((TextView) findViewById(R.id.tv_matching_account)).setText(String.format("%s", mMatchedModel.getOhterUserID()));
        } else {
            ((TextView) findViewById(R.id.tv_matching_account)).setText(String.format("%s(%s)", mMatchedModel.getOtherUserSlogen(), mMatchedModel.getOhterUserID()));
        }


        btnClose = (ImageView) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);
        btn_scene = (Button) findViewById(R.id.btn_scene);
        btn_scene.setOnClickListener(this);
        btn_shark = (Button) findViewById(R.id.btn_shark);
        btn_shark.setOnClickListener(this);
        btn_mode = (Button) findViewById(R.id.btn_mode);
        btn_mode.setOnClickListener(this);
        btn_change = (Button) findViewById(R.id.btn_change);
        btn_change.setOnClickListener(this);
        iv_userinfo = (ImageView) findViewById(R.id.iv_userinfo);
        iv_userinfo.setOnClickListener(this);

        tv_count_time = (TextView) findViewById(R.id.tv_count_time);

        iv_sence = (ImageView) findViewById(R.id.iv_sence);
        rl_top_view = findViewById(R.id.rl_top_view);
        rl_bottom_view = findViewById(R.id.rl_bottom_view);

        sv_view = (RelativeLayout) findViewById(R.id.sv_view);

        rl_wait = findViewById(R.id.rl_wait);


        iv_guide = (ImageView) findViewById(R.id.iv_guide);

        tv_big = (TextView) findViewById(R.id.tv_big);

        rl_sence = findViewById(R.id.rl_sence);

    }

    /**
     * Stops remote and local video, hides both video panes, tells the peer through the binder and
     * brings the control bars back. Always returns 0.
     */
    protected int StopVideo() {
        m_AgoraAudio.stopAllRemoteVideo();
        rl_video.setVisibility(View.INVISIBLE);
        rl_video_male.setVisibility(View.INVISIBLE);
        try {
            m_AgoraAudio.enableLocalVideoSend(false);
        } catch (AgoraCameraAccessException e) {
            e.printStackTrace();
        }
        mBinder.StopVideo();
        showView();
        m_bStartVideo = false;
        return 0;
    }

    /**
     * Returns 1 and does nothing if video already started, or shows a toast and returns 1 if the
     * peer has not enabled it. Otherwise it shows a price confirmation whose confirm button calls
     * StartVideo, and returns 0.
     */
    protected int StartVideo_alert() {
        if (m_bStartVideo) {
            return 1;
        }

        if (!m_bEnableVideo) {
            android.widget.Toast.makeText(this, "对方未允许开启视频", android.widget.Toast.LENGTH_SHORT).show();
            return 1;
        } else {
            // The turnover price is divided by 10 for the video rate shown; a price of "25"
            // displays as ￥2.5 per minute.
            float nPayment = Float.valueOf(mMatchedModel.getTurnOverPrice());
            ExitMatchDialog dialog = new ExitMatchDialog(this,
                    String.format("视频收费为: ￥%1.1f/分钟", nPayment / 10), "确定", "取消");
            Window win = dialog.getWindow();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.gravity = Gravity.CENTER;
            win.setAttributes(params);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnExitClickListener(new ExitMatchDialog.onExitClickListener() {
                @Override
                public void onExit() {
                    StartVideo();
                }
            });
            dialog.show();
        }

        return 0;
    }

    /**
     * Male side of starting video: locks btn_change, resets the app's video objects, puts the
     * local preview in rl_video_male and turns on remote video for uid 1001 and local sending.
     */
    protected int StartVideo() {
        btn_change.setClickable(false);
        btn_change.setTextColor(0xff1a1a1a);

        OHApp.getApplication().ResetVideo(isMale);
        m_bStartVideo = true;

        rl_video.setVisibility(View.VISIBLE);
        rl_video_male.setVisibility(View.VISIBLE);
        rl_video_male.addView(((OHApp)getApplication()).GetLocalVideo(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The peer is told only while the user is not Idle, so no message is sent after the match
        // has ended.
        if (mUser.GetState() != UserState.Idle) {
            mBinder.StartVideo();
        }

        try {
            m_AgoraAudio.enableRemoteVideo(true, 1001);
            m_AgoraAudio.enableLocalVideoSend(true);
        } catch (AgoraCameraAccessException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Female side: lets the peer start video. If it was already enabled, it shows a toast and
     * returns 1. Otherwise it notifies the peer while not Idle and greys out btn_scene so it
     * cannot be sent twice.
     */
    protected int EnableVideo() {

        if (m_bEnableVideo) {

            android.widget.Toast.makeText(this, "视频已经开启，只有对方可以关闭", android.widget.Toast.LENGTH_SHORT).show();
            return 1;
        }
        if (mUser.GetState() != UserState.Idle) {

            mBinder.EnableVideo();
        }

        ((TextView) findViewById(R.id.btn_scene)).setTextColor(0xff1a1a1a);
        ((TextView) findViewById(R.id.btn_scene)).setClickable(false);

        return 0;
    }

    /**
     * Dispatches every click by view id. Several buttons mean different things for male and female
     * users, so most branches check isMale.
     */
    @Override
    public void onClick(View v) {

        CustomLog.i("MatchActivity", "onClick: " + String.valueOf(v.getId()));
        switch (v.getId()) {
            // Only female users can open the other user's info page. The URL is built by
            // OHUtils.getURL with the account and a debug or online flag.
            case R.id.tv_account:
                if (!isMale) {
                    Intent intent = new Intent(MatchActivity.this, BaseWebViewActivity.class);
                    intent.putExtra("title", "顾客信息");
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("jid", "male_homepage");
                    params.put("account", mMatchedModel == null ? "" : mMatchedModel.getOhterUserID());
                    if (OHApp.DEBUG) {
                        params.put("debug", "debug");
                    } else {
                        params.put("debug", "online");
                    }
                    intent.putExtra("url", OHUtils.getURL("/j.py/j", params, this));
                    startActivity(intent);
                }


                break;
            case R.id.rl_video:
                turnView();
                break;
            case R.id.btn_close:
                showExitView("退出匹配吗？");
                break;
            case R.id.iv_userinfo:
                // isNeedNotify is cleared so that covering this screen with the profile screen
                // does not post the background notification in onStop.
                Intent intent = new Intent(MatchActivity.this,
                        PrivateUserInfoActivity.class);
                intent.putExtra("account", mMatchedModel.getOhterUserID());
                intent.putExtra("level", mMatchedModel.getOtherUserLevel());
                intent.putExtra("wx_name", mMatchedModel.getOtherUserWeiXin());
                startActivity(intent);
                overridePendingTransition(0, 0);
                isNeedNotify = false;
                break;
            case R.id.rl_price_view:
                startActivity(new Intent(this, BalanceActivity.class));
                break;
            case R.id.btn_scene:
                // Male "like": the button stays unclickable until ON_GET_RESP_LIKE re-enables it.
                // It also vibrates locally and asks the peer to vibrate.
                if (isMale) {
                    mBinder.like();
                    btn_scene.setClickable(false);
                    onGetDoVibrator();
                    mBinder.SetSceneAndFrame("", "", DfineAction.MSG_TYPE_DO_VIBRATOR);
                } else {
                    EnableVideo();
                }

                break;
            // For female users btn_change leaves the match so the server can find another partner.
            // For male users it is the video request.
            case R.id.btn_change:
                if (!isMale) {
                    Leave();

                } else {
                    StartVideo_alert();

                }

                break;
            case R.id.btn_shark:
                if (isMale) {
                    startActivity(new Intent(this, BalanceActivity.class));
                } else {
                    // Acts only while the label reads "抖动". During the cooldown the label shows
                    // the seconds left, so taps are ignored even if the button were clickable.
                    String sharkString = btn_shark.getText().toString();
                    if ("抖动".equals(sharkString)) {
                        onGetDoVibrator();
                        doVibrator();
                        mBinder.SetSceneAndFrame("", "", DfineAction.MSG_TYPE_DO_VIBRATOR);
                    }
                }


                break;
            case R.id.btn_mode:

                // The speaker state is read from the button's own label, so the label must stay in
                // step with the setSpeaker calls made elsewhere.
                if ("听筒".equals(btn_mode.getText())) {
                    m_AgoraAudio.setSpeaker(true);

                    btn_mode.setText("扬声器");
                } else {

                    m_AgoraAudio.setSpeaker(false);
                    btn_mode.setText("听筒");

                }

                break;
            case R.id.iv_male_close:

                Leave();
                break;
            // Refusing leaves the match and stops the ringtone and its two-minute timeout.
            case R.id.ll_match_refuse:
                Leave();
                releaseIncommingCallMusic();
                break;
            case R.id.ll_match_accept:
                onAcceptCall();
                break;
            case R.id.btn_left:
                showExitView("停止搜索吗？");
                break;
            case R.id.iv_start_stop:
                boolean isNeedPlay = SharedPreferencesUtil.getBooleanExtra(this, Constans.SP_IS_NEED_PLAY, false);
                if (isNeedPlay) {
                    iv_start_stop.setBackgroundResource(R.drawable.icon_match_start_play);
                    SharedPreferencesUtil.putBooleanExtra(this, Constans.SP_IS_NEED_PLAY, false);
                } else {
                    iv_start_stop.setBackgroundResource(R.drawable.icon_match_stop_play);
                    SharedPreferencesUtil.putBooleanExtra(this, Constans.SP_IS_NEED_PLAY, true);

                }
                break;
            // Sends the user to the home screen with a HOME intent while matching goes on, and
            // posts a notification that reorders this activity back to the front.
            case R.id.btn_hide:
                Intent i = new Intent("android.intent.action.MAIN");
                i.addCategory("android.intent.category.HOME");
                startActivity(i);
                notifyOnBackgroundCall("正在后台匹配...");
                break;
            // Only records the choice and sets the system audio mode; the Agora speaker setting is
            // applied later in setMatched.
            case R.id.btn_voice_mode:
                String mode = btn_voice_mode.getText().toString();
                if ("扬声器".equals(mode)) {
                    VOICE_MODE = VOICE_MODE_HEADPHONE;
                    btn_voice_mode.setText("听筒");
                    setVoiceModeCommunication();
                } else {
                    VOICE_MODE = VOICE_MODE_SPEAKER;
                    btn_voice_mode.setText("扬声器");

                    setVoiceModeNomal();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Starts the call: stops any video, stops the ring and joins the Agora channel with uid 1000
     * as the dialing side or 1001 otherwise. If mMatchedModel is null nothing is joined, so
     * ON_AGORA_JOIN_SUCCESS never arrives and the call never reaches setMatched.
     */
    protected void onAcceptCall() {
        CustomLog.i("MatchActivity", "onAcceptCall");

        try {
            m_AgoraAudio.stopAllRemoteVideo();
            m_AgoraAudio.enableLocalVideoSend(false);
        } catch (AgoraCameraAccessException e) {
            e.printStackTrace();
        }

        mTextRingStateView.setText("接通中...");
        releaseIncommingCallMusic();
        if (mMatchedModel == null) {
            CustomLog.i("MatchActivity", "mMatchedModel is null");
        } else if (mMatchedModel.getUserRole().equals("dialing")) {
            CustomLog.i("agora", "joinChannel:dialing");
            m_AgoraAudio.joinChannel(mMatchedModel.getRoomKey(), mMatchedModel.getRoomID(), "test", 1000);
        } else {
            CustomLog.i("agora", "joinChannel:listener");
            m_AgoraAudio.joinChannel(mMatchedModel.getRoomKey(), mMatchedModel.getRoomID(), "test", 1001);
        }
    }

    /**
     * Starts a two-second cooldown. The first run happens at once and shows 1, one second later it
     * shows 0, and after one more second the label returns to "抖动" and the button becomes
     * clickable again.
     */
    protected void doVibrator() {
        sharkTime = 2;
        btn_shark.setClickable(false);
        btn_shark.setText(sharkTime + "’");
        FLAG_VIBRATOR_COUNT_TIME = 0;
        mHandler.post(new Runnable() {

            @Override
            public void run() {

                if (FLAG_VIBRATOR_COUNT_TIME == 0) {
                    sharkTime--;
                    if (sharkTime >= 0) {
                        mHandler.postDelayed(this, 1000);
                        btn_shark.setText(sharkTime + "’");
                    } else {
                        btn_shark.setText("抖动");
                        btn_shark.setClickable(true);
                    }
                }

            }
        });
    }

    /**
     * Vibrates the device for 500 ms; used both for local feedback and when the peer's vibrate
     * message arrives.
     */
    protected void onGetDoVibrator() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }

    /**
     * Toggles the top and bottom bars. A TranslateAnimation moves only the drawing, not the views'
     * touch areas, so the buttons are made unclickable while the bars are off screen to stop
     * hidden buttons from taking taps.
     */
    protected void turnView() {
        if (isShow) {
            ViewAnim(rl_top_view, -1.0f, 0f, 1000);
            ViewAnim(rl_bottom_view, 1.0f, 0f, 1000);
            isShow = false;

            btn_scene.setClickable(true);
            btn_change.setClickable(true);
            btn_shark.setClickable(true);
            btn_mode.setClickable(true);
            iv_guide.setVisibility(View.INVISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            isShow = true;
            ViewAnim(rl_top_view, 0f, -1.0f, 2000);
            ViewAnim(rl_bottom_view, 0f, 1.0f, 2000);
            btn_scene.setClickable(false);
            btn_change.setClickable(false);
            btn_shark.setClickable(false);
            btn_mode.setClickable(false);
            iv_guide.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Enter and Leave are guarded by the user state: Enter is skipped while already Matching and
     * Leave while already Idle. OnTCP_Enter and OnTCP_Leave set the state when the server answers.
     */
    protected void Enter() {
        if (mUser.GetState() != UserState.Matching) {
            mBinder.Enter();
        }
    }

    protected void Leave() {
        if (mUser.GetState() != UserState.Idle) {
            mBinder.Leave();
        }
    }

    /**
     * The Y values are fractions of the parent's height, so 0 to -1 slides a view up by a full
     * parent height. setFillAfter keeps the view at its end position once the animation stops.
     */
    protected void ViewAnim(View view, float fromYValue, float toYValue, int duration) {

        TranslateAnimation bottomAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, fromYValue, Animation.RELATIVE_TO_PARENT, toYValue);
        bottomAnimation.setDuration(duration);
        bottomAnimation.setFillAfter(true);
        view.startAnimation(bottomAnimation);
    }


    /**
     * Each tick counts one second. counttimeS starts at -1 so the first tick, run at once, shows
     * 00:00. Hours appear only after an hour; for example 3725 ticks later the text is 01:02:05.
     * The text goes through MyHandler because TimerTask runs off the main thread.
     */
    protected void countTime() {
        tv_count_time.setText(null);
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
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
                Message msg = mHandler.obtainMessage(UPDATE_TEXT_VIEW);
                msg.obj = result.toString();
                mHandler.sendMessage(msg);
            }
        };
        // Each call starts a new Timer. setMatching() cancels the previous one when returning to
        // matching, and onDestroy when the screen goes.
        mTimer.schedule(task, 0, 1000);
    }

    /**
     * Slides the bars back in and restores their buttons, but only if they are currently hidden,
     * so it is safe to call from any state.
     */
    protected void showView() {
        if (isShow) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ViewAnim(rl_top_view, -1.0f, 0f, 1000);
            ViewAnim(rl_bottom_view, 1.0f, 0f, 1000);
            btn_scene.setClickable(true);
            btn_change.setClickable(true);
            btn_shark.setClickable(true);
            btn_mode.setClickable(true);
            isShow = false;
        }
    }

    /**
     * Slides the bars out unconditionally and disables their buttons; called when a frame's
     * prompts appear.
     */
    protected void hideView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isShow = true;
        ViewAnim(rl_top_view, 0f, -1.0f, 2000);
        ViewAnim(rl_bottom_view, 0f, 1.0f, 2000);
        btn_scene.setClickable(false);
        btn_change.setClickable(false);
        btn_shark.setClickable(false);
        btn_mode.setClickable(false);
    }

    /**
     * If the JSON cannot be parsed, mMatchedModel keeps its previous value, which is null before
     * the first match.
     */
    protected void initMatchedModel(JSONObject matchedJson) {
        try {
            CustomLog.i("MatchActiviy", "initMatchedModel: " + matchedJson);
            mMatchedModel = new MatchedModel(matchedJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the looping ringtone from the raw resource. If audio is in communication mode it first
     * switches to normal mode, turns on the speaker and sets the music volume to 80% of the
     * maximum (12 of 15). Playback starts asynchronously in onPrepared.
     */
    protected void playIncommingCallMusic() {
        CustomLog.i("MatchActiviy", "playIncommingCallMusic");
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                if (!audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(true);
                }
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.8), 0);
            }
            AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.incomming);
            // A previous player is reset and reused; otherwise a new one is created.
            if (mPlayer != null) {
                mPlayer.reset();
            } else {
                mPlayer = new MediaPlayer();
            }
            mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mPlayer.setLooping(true);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.prepareAsync();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the two-minute ring timeout and stops and frees the player. Each answer, refuse and
     * end-of-match path calls it, and it does nothing when no ring is active.
     */
    protected void releaseIncommingCallMusic() {
        if (mRingTimer != null) {
            mRingTimer.cancel();
            mRingTimer = null;
        }
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Parses the peer's build code as an integer; "99" is old and "100" is not.
     */
    protected boolean isOldVersion(String bulidCode) {
        return Integer.parseInt(bulidCode) < SET_RAING_VIEW_MINEST_VERSION;
    }

    /**
     * Handles server-side match events: keep-alive network checks, a new match, enter
     * confirmation, time-up, change of partner, leave, and errors.
     */
    public void onEventMainThread(OHJavaSvrEvent event) {

        if (event != null) {
            switch (event.m_nEvent) {
                case DfineAction.OnTCP_KeepAlive:
                    // Every keep-alive resets the quality counter that UPDATE_TEXT_VIEW decrements
                    // once a second.
                    quailty = 100;
                    if (event.m_joData.has("remote_cycle")) {

                        // A remote_cycle below 60 shows the peer-unstable banner once and marks
                        // the network as poor. A later value of 60 or more hides the banner only
                        // if this flag set it.
                        if (event.m_joData.optInt("remote_cycle") < 60) {
                            if (mNetQualityView != null && mNetQualityView.getVisibility() != View.VISIBLE) {
                                mNetQualityView.setVisibility(View.VISIBLE);
                                mNetQualityView.setText("对方当前网络状态不稳定");// 网络有点差
                            }

                            netWorkQuality = true;
                        } else {

                            if (mNetQualityView != null && netWorkQuality && mNetQualityView.getVisibility() == View.VISIBLE) {
                                mNetQualityView.setVisibility(View.GONE);

                                netWorkQuality = false;
                            }

                        }
                    }
                    break;
                case DfineAction.OnTCP_Matched:

                    // A match turns the screen to ringing. The price and account are kept for the
                    // share event posted from finish.
                    initMatchedModel(event.m_joData);
                    setRingView();
                    price = mMatchedModel.getTurnOverPrice();
                    otherUserAccount = mMatchedModel.getOhterUserID();
                    break;
                case DfineAction.OnTCP_Enter:
                    mUser.SetState(UserState.Matching);
                    break;
                // On time-up the server is acknowledged, the channel and scene are dropped and the
                // screen returns to searching as Idle.
                case DfineAction.OnTCP_TimeUp:

                    mBinder.Answer_Timeup();
                    m_AgoraAudio.leaveChannel();
                    rl_sence.setVisibility(View.GONE);
                    mUser.SetState(UserState.Idle);
                    setMatching_Navigation();
                    break;
                // The partner was changed: the call and ring end and the screen goes back to
                // searching.
                case DfineAction.OnTCP_Changed:

                    CustomLog.e("------------", "TCP Change");
                    m_AgoraAudio.leaveChannel();
                    mBinder.Answer_Change();
                    mUser.SetState(UserState.Idle);
                    setMatching_Navigation();

                    releaseIncommingCallMusic();

                    break;
                case DfineAction.OnTCP_Enter_Error:

                    // Shows the server's message, marks the user Idle and closes the screen one
                    // second later. isFinish is set first so a following OnTCP_Leave does not
                    // rebuild the searching layout.
                    String errMsg = event.m_joData.optString("msg");
                    android.widget.Toast.makeText(this, errMsg, android.widget.Toast.LENGTH_SHORT).show();

                    mUser.SetState(UserState.Idle);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isFinish = true;
                            finish();
                        }
                    }, 1000L);
                    break;
                case DfineAction.OnTCP_Leave:

                    // Goes back to searching unless the screen is already finishing.
                    mUser.SetState(UserState.Idle);
                    if (!isFinish) {
                        setMatching_Navigation();
                    }
                    break;
                case DfineAction.OnTCP_Leave_Error:

                    errMsg = event.m_joData.optString("msg");
                    android.widget.Toast.makeText(this, errMsg, android.widget.Toast.LENGTH_SHORT).show();

                    break;
                case DfineAction.OnTCP_Error:
                    // On a connection error the user becomes Idle, a disconnection notification is
                    // posted and the screen closes.
                    mUser.SetState(UserState.Idle);
                    notifyOnTCPDissconnection();
                    finish();

                    break;
            }
        }

    }

    /**
     * Handles UI events from the network layer: balance updates, the scene and frame protocol,
     * Agora callbacks, call readiness, network quality and video control.
     */
    public void onEventMainThread(OHFlushUIEvent event) {
        int type = event.m_nEvent;
        switch (type) {
            case DfineAction.OnUI_FlushUserInfo:
                JSONObject data = event.m_joData;
                if (data.has("money")) {
                    String money = data.optString("money");
                    mUser.setMoney(money);
                    balanceView.setText("余额:  " + OHUtils.String2String(mUser.getMoney()) + "元");
                    if (isMale) {

                        // For male users a balance below three minutes at the turnover price shows
                        // the top-up banner. For example, a price of 2.0 and a balance of 5.0 give
                        // 6.0 > 5.0, so the banner appears and opens BalanceActivity.
                        double currentMoney = Double.parseDouble(money);
                        double turnOverPrice = Double.parseDouble(price);
                        if (3 * turnOverPrice > currentMoney) {
                            mPriceView.setVisibility(View.VISIBLE);

                            mPriceView.setOnClickListener(this);
                        }
                    }
                }

                break;
            case DfineAction.OnUI_OnSetSence:
                try {
                    // The scene id arrives as a JSON string inside "msg_data", so it is parsed a
                    // second time before onGetSid fetches the scene.
                    String msgData = event.m_joData.optString("msg_data");
                    JSONObject msg = new JSONObject(msgData);
                    sid = msg.optString("sid");

                    onGetSid();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Events 21 and 24 record the peer's acknowledgement and then try the frame or scene
            // handshake. Events 22 and 25 go straight to showing the frame or scene.
            case 21:
                isSendSuccess = true;
                mHandler.sendEmptyMessage(FRAME_STATE_ALIKE);
                break;
            case 22:
                mHandler.sendEmptyMessage(FRAME_CHANGE_UI);
                break;
            case DfineAction.OnUI_OnSetFrameID:
                // The peer switched frames. The frame whose getFrameIndex matches is looked up,
                // its image is loaded, and once loaded the peer is told this side is ready. Only
                // the first match is used.
                int frameID = event.m_joData.optInt("frameid");
                for (int i = 0; i < mFrameModellList.size(); i++) {
                    FrameModel mModel = mFrameModellList.get(i);
                    if (frameID == mModel.getFrameIndex()) {
                        rl_wait.setVisibility(View.VISIBLE);
                        iv_guide.setVisibility(View.INVISIBLE);
                        sv_view.setVisibility(View.GONE);

                        if (isMale) {
                            beginLeft = mModel.getMaleXLocation() - 60;
                            beginTop = mModel.getMaleYLocation() - 60;
                            beginRight = beginLeft + 120;
                            beginBottom = beginTop + 120;

                            m_ImageLoader.displayImage("http://scene.matchapp.example/" + sid + "/"
                                    + mModel.getMaleImage(), iv_sence, OPTIONS, new ImageLoaderListenerImpl() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                    mBinder.SetSceneAndFrame("frameprepare", "1", FRAME_STATE_ALIKE);
                                }
                            });
                        } else {
                            beginLeft = mModel.getFeMaleXLocation() - 60;
                            beginTop = mModel.getFeMaleYLocation() - 60;
                            beginRight = beginLeft + 120;
                            beginBottom = beginTop + 120;

                            m_ImageLoader.displayImage("http://scene.matchapp.example/" + sid + "/"
                                    + mModel.getFeMaleImage(), iv_sence, OPTIONS, new ImageLoaderListenerImpl() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                    mBinder.SetSceneAndFrame("frameprepare", "1", FRAME_STATE_ALIKE);
                                }
                            });
                        }

                        index = i;

                        break;
                    }
                }
                break;
            case 24:
                isSendSuccess = true;
                mHandler.sendEmptyMessage(SCENE_STATE_ALIKE);
                break;
            case 25:
                mHandler.sendEmptyMessage(SCENE_CHANGE_UI);
                break;
            case DfineAction.OnUI_OnGetSenceLeave:
                mHandler.sendEmptyMessage(LEAVE_SCENE);
                break;
            case DfineAction.OnUI_getFeMalePrivate:
                iv_userinfo.setVisibility(View.VISIBLE);
                break;
            case DfineAction.OnUI_OnGetVibrator:
                onGetDoVibrator();
                break;
            // The Agora join succeeded; the peer is told this side is ready, and setMatchedView
            // waits for the peer's side.
            case DfineAction.ON_AGORA_JOIN_SUCCESS:
                CustomLog.i("agora", "ON_AGORA_JOIN_SUCCESS");
                hasAgoraJoinSucess = true;
                mBinder.sendCallReadyMessage();
                break;
            // The first remote frame arrived. Male users render it in rl_video for uid 1001;
            // female users render it in rl_video_male for uid 1000, drawn above other surfaces.
            // Both then toggle the bars out of the way.
            case DfineAction.ON_AGORA_FIRST_REMOTE_VIDEO:
                if (isMale) {
                    SurfaceView view = AgoraAudio.CreateRendererView(this.getApplicationContext(), true);
                    try {
                        m_AgoraAudio.setupRemoteVideo(new VideoCanvas(view, 3, 1001));
                        rl_video.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    } catch (AgoraCameraAccessException e) {
                        e.printStackTrace();
                    }

                    turnView();
                } else {
                    SurfaceView view = AgoraAudio.CreateRendererView(this.getApplicationContext(), true);
                    try {
                        rl_video_male.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        view.setZOrderOnTop(true);
                        view.setZOrderMediaOverlay(true);
                        view.setVisibility(View.VISIBLE);
                        m_AgoraAudio.setupRemoteVideo(new VideoCanvas(view, 3, 1000));
                    } catch (AgoraCameraAccessException e) {
                        e.printStackTrace();
                    }
                    turnView();
                }
                break;
            // If the peer's build code is older than the threshold, this reply alone counts as the
            // peer being ready. Otherwise the screen waits for ON_GET_OTHER_USER_CALL_READY and
            // shows a waiting message meanwhile.
            case DfineAction.ON_GET_RESP_CALL_READY:
                if (isOldVersion(mMatchedModel.getOtherUserBuildCode())) {
                    hasReceiveMatched = true;
                } else {
                    if (!hasReceiveMatched) {
                        mTextRingStateView.setText("正在等待对方响应...");
                        break;
                    }
                }
                setMatchedView();
                break;
            case DfineAction.ON_GET_OTHER_USER_CALL_READY:
                hasReceiveMatched = true;
                setMatchedView();
                break;
            case DfineAction.ON_AGORA_NETWORK_BAD:
                if (mNetQualityView.getVisibility() != View.VISIBLE) {
                    mNetQualityView.setVisibility(View.VISIBLE);
                    mNetQualityView.setText("当前网络状态不稳定");

                }
                break;
            case DfineAction.ON_AGORA_NETWORK_GOOD:
                if (mNetQualityView.getVisibility() != View.GONE) {
                    mNetQualityView.setVisibility(View.GONE);

                }
                break;
            case DfineAction.ON_GET_RESP_LIKE:
                btn_scene.setClickable(true);

                break;
            case DfineAction.ON_GET_NET_QUALITY:
                // Server quality messages are shown only when the peer-unstable banner is not
                // showing and the local quality counter is above 60, meaning a keep-alive arrived
                // within the last 40 clock ticks.
                if (!"对方当前网络状态不稳定".equals(mNetQualityView.getText().toString())) {

                    JSONObject data1 = event.m_joData;

                    if (data1.has("msg") && quailty > 60) {
                        String qualityMSG = data1.optString("msg");
                        mNetQualityView.setVisibility(View.VISIBLE);
                        mNetQualityView.setText(qualityMSG);
                    }
                }

                break;
            case DfineAction.ON_NOTIFY_ENABLEVIDEO:
                // The male side may now request video: btn_change is enabled and drawn white.
                m_bEnableVideo = true;
                btn_change.setClickable(true);
                btn_change.setTextColor(0xffffffff);

                break;
            case DfineAction.ON_NOTIFY_STARTVIDEO:
                // The male side started video. A female user shows her own preview in rl_video and
                // turns on remote video for uid 1000 and local sending.
                if (!isMale) {
                    OHApp.getApplication().ResetVideo(isMale);

                    rl_video.setVisibility(View.VISIBLE);
                    rl_video_male.setVisibility(View.VISIBLE);

                    rl_video.removeAllViews();
                    rl_video.addView(((OHApp) getApplication()).GetLocalVideo(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    try {
                        m_AgoraAudio.enableRemoteVideo(true, 1000); // 对方是 1000
                        m_AgoraAudio.enableLocalVideoSend(true);
                    } catch (AgoraCameraAccessException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case DfineAction.ON_NOTIFY_STOPVIDEO:
                // The peer stopped video: both panes are hidden, all video streams stop and the
                // bars come back.
                rl_video.setVisibility(View.INVISIBLE);
                rl_video_male.setVisibility(View.INVISIBLE);
                m_AgoraAudio.stopAllRemoteVideo();
                try {
                    m_AgoraAudio.enableLocalVideoSend(false);
                } catch (AgoraCameraAccessException e) {
                    e.printStackTrace();
                }
                showView();
                break;
            default:

                break;
        }
    }

    /**
     * Forwards the network layer's quality and delay figures to the server through the binder.
     */
    public void onEventMainThread(NetQualityEvent event) {

        mBinder.qualityInfo(event.quality, event.delay);
    }

    /**
     * Moves to the connected call only once both the Agora join and the peer's readiness are in.
     * It then clears both flags so a repeated event cannot run setMatched again.
     */
    protected void setMatchedView() {
        if (hasAgoraJoinSucess && hasReceiveMatched) {
            setMatched();
            hasReceiveMatched = false;
            hasAgoraJoinSucess = false;
        }
    }

    /**
     * Builds a name from the current time in the pattern yyyy-MM-dd-HH-mm-ss, an underscore and
     * the given user ID.
     */
    protected String getFileName(String otherUserID) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String currentTime = formatter.format(curDate);
        StringBuilder sb = new StringBuilder();
        sb.append(currentTime).append("_").append(otherUserID);
        return sb.toString();
    }

    /**
     * The peer chose a scene: the scene description is fetched and decoded. A non-empty frame list
     * replaces the old one, resets index to 0 and starts SCENE_DECODE_SUCCESS. An empty or null
     * result leaves the wait view showing.
     */
    protected void onGetSid() {
        if (!TextUtils.isEmpty(sid)) {
            rl_wait.setVisibility(View.VISIBLE);
            mUtils.getXmlBySvr(buildURL(sid), new XmlUtils.onDecodedListener() {

                @Override
                public void onDecoded(List<FrameModel> modelList) {

                    if (modelList != null && modelList.size() > 0) {
                        index = 0;
                        if (mFrameModellList != null) {
                            mFrameModellList.clear();
                            mFrameModellList = null;
                        }
                        mFrameModellList = modelList;
                        mHandler.sendEmptyMessage(SCENE_DECODE_SUCCESS);
                    }
                }
            }, this);
        }
    }

    /**
     * The user chose a scene in the picker. Same fetch as onGetSid, but it sets isTopicActionForMe
     * so SCENE_DECODE_SUCCESS sends the scene id to the peer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case REQUEST_CODE_PICTURE:
                    sid = data.getStringExtra("sid");
                    if (!TextUtils.isEmpty(sid)) {
                        rl_wait.setVisibility(View.VISIBLE);
                        mUtils.getXmlBySvr(buildURL(sid), new XmlUtils.onDecodedListener() {

                            @Override
                            public void onDecoded(List<FrameModel> mModelList) {
                                index = 0;
                                if (mModelList != null && mModelList.size() > 0) {
                                    if (mFrameModellList != null) {
                                        mFrameModellList.clear();
                                        mFrameModellList = null;
                                    }
                                    mFrameModellList = mModelList;
                                    isTopicActionForMe = true;
                                    mHandler.sendEmptyMessage(SCENE_DECODE_SUCCESS);
                                }
                            }
                        }, this);
                    }
                    break;
            }
        }
    }

    /**
     * Builds the scene-description URL for the given id through OHUtils.getURL.
     */
    protected String buildURL(String sid) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("scene", sid);
        return OHUtils.getURL("/chat.py/getscene", params, this);
    }

    /**
     * The back key always asks for confirmation instead of closing, with a title that depends on
     * whether a call is under way; returning true consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isMatched) {
                showExitView("退出匹配吗？");
            } else {
                showExitView("停止搜索吗？");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a centred confirmation dialog that cannot be dismissed by tapping outside; confirming
     * calls onExit.
     */
    public void showExitView(String title) {
        ExitMatchDialog dialog = new ExitMatchDialog(MatchActivity.this, title);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.CENTER;
        win.setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnExitClickListener(this);
        dialog.show();
    }

    // 结束匹配
    @Override
    protected void onDestroy() {

        // Undoes what onCreate set up: the EventBus registration and service binding, both timers,
        // the Agora channel and the sound pool.
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // onCreate binds, so the service is unbound even if it has not connected yet.
        if (mConnection != null) {
            unbindService(mConnection);
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mRingTimer != null) {
            mRingTimer.cancel();
            mRingTimer = null;
        }


        m_AgoraAudio.leaveChannel();
        isFinish = true;
        releaseSoundPool();

    }

    /**
     * Called after the guide marker is placed; does nothing in this class.
     */
    protected void onTouch(ImageView iv) {

    }

    /**
     * Holds the activity through a WeakReference, so delayed messages do not keep a destroyed
     * activity in memory. Messages arriving after the activity is gone or finishing are dropped.
     */
    protected static class MyHandler extends Handler {

        WeakReference<MatchActivity> activity_ref;

        public MyHandler(MatchActivity activity) {
            activity_ref = new WeakReference<MatchActivity>(activity);
        }

        public void handleMessage(android.os.Message msg) {
            final MatchActivity theActivity = activity_ref.get();

            if (theActivity == null || theActivity.isFinishing()) {
                return;
            }

            // The third argument of each SetSceneAndFrame call below is a message code from the
            // constants above. The peer's reply comes back as a flush event, which is re-posted
            // here as the matching message. Renumbering a constant therefore changes what is sent
            // over the wire.
            switch (msg.what) {
                // A scene was decoded. The guide rectangle is set from the first frame. If this
                // user picked the scene, the scene id is sent and the image load feeds the frame
                // handshake. Otherwise the image load tells the peer this side has prepared the
                // scene.
                case SCENE_DECODE_SUCCESS:


                    FrameModel model = theActivity.mFrameModellList.get(index);

                    if (theActivity.isMale) {
                        theActivity.beginLeft = model.getMaleXLocation() - 60;
                        theActivity.beginTop = model.getMaleYLocation() - 60;
                        theActivity.beginRight = theActivity.beginLeft + 120;
                        theActivity.beginBottom = theActivity.beginTop + 120;
                    } else {
                        theActivity.beginLeft = model.getFeMaleXLocation() - 60;
                        theActivity.beginTop = model.getFeMaleYLocation() - 60;
                        theActivity.beginRight = theActivity.beginLeft + 120;
                        theActivity.beginBottom = theActivity.beginTop + 120;
                    }

                    if (theActivity.isTopicActionForMe) {
                        theActivity.mBinder.SetSceneAndFrame("sid", theActivity.sid, DfineAction.MSG_TYPE_SET_SENCE);
                        if (theActivity.isMale) {
                            theActivity.m_ImageLoader.displayImage("http://scene.matchapp.example/" + theActivity.sid
                                    + "/" + model.getMaleImage(), theActivity.iv_sence, theActivity.OPTIONS, theActivity.new MyImageLoaderListenerImpl());
                        } else {
                            theActivity.m_ImageLoader.displayImage("http://scene.matchapp.example/" + theActivity.sid
                                    + "/" + model.getFeMaleImage(), theActivity.iv_sence, theActivity.OPTIONS, theActivity.new MyImageLoaderListenerImpl());
                        }
                    } else {
                        if (theActivity.isMale) {
                            theActivity.m_ImageLoader.displayImage("http://scene.matchapp.example/" + theActivity.sid
                                    + "/" + model.getMaleImage(), theActivity.iv_sence, theActivity.OPTIONS, new ImageLoaderListenerImpl() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    theActivity.mBinder.SetSceneAndFrame("prepare", "1", SCENE_CHANGE_UI);  // 当前场景的状态
                                }
                            });
                        } else {
                            theActivity.m_ImageLoader.displayImage("http://scene.matchapp.example/" + theActivity.sid
                                    + "/" + model.getFeMaleImage(), theActivity.iv_sence, theActivity.OPTIONS, new ImageLoaderListenerImpl() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    theActivity.mBinder.SetSceneAndFrame("prepare", "1", SCENE_CHANGE_UI);  // 当前场景的状态
                                }
                            });
                        }
                    }
                    break;
                // Shows the current frame: consumes isActionForMe by telling the peer the frame is
                // prepared, then builds one hidden prompt view per dialog line for this user's sex
                // and places the guide marker. Nothing is shown if index is past the end of the
                // list.
                case SCENE_CHANGE_UI:
                    if (theActivity.isActionForMe) {
                        theActivity.isActionForMe = false;
                        theActivity.mBinder.SetSceneAndFrame("frameprepare", "2", FRAME_STATE_ALIKE);  // 通知帧准备
                    }
                    if (index < theActivity.mFrameModellList.size()) {
                        theActivity.rl_wait.setVisibility(View.GONE);
                        theActivity.rl_sence.setVisibility(View.VISIBLE);
                        theActivity.sv_view.removeAllViews();
                        theActivity.sv_view.setVisibility(View.VISIBLE);


                        List<FrameDialogModel> dialogList = theActivity.mFrameModellList.get(index).getDialogList();

                        // tvList is cleared here so it holds only the prompts of the frame being
                        // shown.
                        theActivity.tvList.clear();
                        for (int i = 0; i < dialogList.size(); i++) {
                            FrameDialogModel dialogModel = dialogList.get(i);

                            TextViewActionModel tvModel = new TextViewActionModel();
                            // Only dialog lines for this user's sex become views: male users get
                            // the male lines and female users the female lines.
                            if (theActivity.isMale && dialogModel.isMale()) {


                                SceneTextView tv = new SceneTextView(theActivity);
                                tv.setText(dialogModel.getPrompt());
                                tv.setVisibility(View.INVISIBLE);
                                theActivity.sv_view.addView(tv);

                                tvModel.setTv(tv);
                                tvModel.setAction(dialogModel.getAction());
                                theActivity.tvList.add(tvModel);

                                // Positioning is delayed 300 ms because a view's width and height
                                // are zero until it has been laid out, and MyRunnable needs them.
                                theActivity.mHandler.postDelayed(theActivity.new MyRunnable(tv, dialogModel), 300);

                            }

                            if (!theActivity.isMale && !dialogModel.isMale()) {

                                SceneTextView tv = new SceneTextView(theActivity);
                                tv.setText(dialogModel.getPrompt());
                                tv.setVisibility(View.INVISIBLE);
                                theActivity.sv_view.addView(tv);

                                tvModel.setTv(tv);
                                tvModel.setAction(dialogModel.getAction());
                                theActivity.tvList.add(tvModel);

                                theActivity.mHandler.postDelayed(theActivity.new MyRunnable(tv, dialogModel), 300);

                            }

                        }
                        // The guide marker is placed at the begin* rectangle 300 ms later, after
                        // the prompt views have been laid out.
                        theActivity.mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                theActivity.iv_guide.layout(theActivity.beginLeft, theActivity.beginTop, theActivity.beginRight,
                                        theActivity.beginBottom);
                                theActivity.iv_guide.setVisibility(View.VISIBLE);
                                theActivity.onTouch(theActivity.iv_guide);

                            }
                        }, 300);
                    }

                    break;
                // Shows the frame after the frame handshake. If this user picked the scene, the
                // flag is consumed and the peer is told the scene is prepared. The bars are hidden
                // and the prompts are built as in SCENE_CHANGE_UI.
                case FRAME_CHANGE_UI:
                    if (theActivity.isTopicActionForMe) {

                        theActivity.isTopicActionForMe = false;
                        theActivity.mBinder.SetSceneAndFrame("prepare", "2", SCENE_CHANGE_UI);  // 通知帧准备
                    }
                    theActivity.rl_wait.setVisibility(View.GONE);
                    theActivity.rl_sence.setVisibility(View.VISIBLE);
                    theActivity.hideView();

                    List<FrameDialogModel> dialogList = theActivity.mFrameModellList.get(index).getDialogList();

                    theActivity.tvList.clear();
                    for (int i = 0; i < dialogList.size(); i++) {
                        FrameDialogModel dialogModel = dialogList.get(i);
                        TextViewActionModel tvModel = new TextViewActionModel();
                        if (theActivity.isMale && dialogModel.isMale()) {


                            SceneTextView tv = new SceneTextView(theActivity);
                            tv.setText(dialogModel.getPrompt());
                            tv.setVisibility(View.INVISIBLE);
                            theActivity.sv_view.addView(tv);

                            tvModel.setTv(tv);
                            tvModel.setAction(dialogModel.getAction());
                            theActivity.tvList.add(tvModel);

                            theActivity.mHandler.postDelayed(theActivity.new MyRunnable(tv, dialogModel), 300);
                        }

                        if (!theActivity.isMale && !dialogModel.isMale()) {

                            SceneTextView tv = new SceneTextView(theActivity);
                            tv.setText(dialogModel.getPrompt());
                            tv.setVisibility(View.INVISIBLE);
                            theActivity.sv_view.addView(tv);

                            tvModel.setTv(tv);
                            tvModel.setAction(dialogModel.getAction());
                            theActivity.tvList.add(tvModel);

                            theActivity.mHandler.postDelayed(theActivity.new MyRunnable(tv, dialogModel), 300);
                        }

                    }


                    theActivity.mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            theActivity.iv_guide.layout(theActivity.beginLeft, theActivity.beginTop, theActivity.beginRight,
                                    theActivity.beginBottom);
                            theActivity.iv_guide.setVisibility(View.VISIBLE);
                            theActivity.onTouch(theActivity.iv_guide);
                        }
                    }, 300);
                    break;
                // Continues to FRAME_CHANGE_UI only when both the local load and the peer's
                // acknowledgement are in, and clears both so the next switch starts fresh.
                case FRAME_STATE_ALIKE:
                    if (theActivity.isLoadSuccess && theActivity.isSendSuccess) {
                        theActivity.isLoadSuccess = false;
                        theActivity.isSendSuccess = false;
                        theActivity.mHandler.sendEmptyMessage(FRAME_CHANGE_UI);
                    }

                    break;
                // Advances to the next frame in the list if there is one. The frame id is sent to
                // the peer, and the load listener is overridden to feed the scene handshake
                // instead of the frame handshake. At the last frame nothing happens apart from
                // setting isActionForMe.
                case TO_NEXT_SCENE:
                    theActivity.isActionForMe = true;
                    int tempIndex = index + 1;
                    if (tempIndex < theActivity.mFrameModellList.size()) {
                        theActivity.rl_wait.setVisibility(View.VISIBLE);
                        theActivity.sv_view.setVisibility(View.GONE);
                        theActivity.iv_guide.setVisibility(View.INVISIBLE);
                        FrameModel mModel = theActivity.mFrameModellList.get(tempIndex);

                        if (theActivity.isMale) {
                            theActivity.beginLeft = mModel.getMaleXLocation() - 60;
                            theActivity.beginTop = mModel.getMaleYLocation() - 60;
                            theActivity.beginRight = theActivity.beginLeft + 120;
                            theActivity.beginBottom = theActivity.beginTop + 120;

                            int frameID = mModel.getFrameIndex();
                            theActivity.mBinder.SetSceneAndFrame("frameid", String.valueOf(frameID), FRAME_CHANGE_UI);  // 通知切换帧


                            theActivity.m_ImageLoader.displayImage("http://scene.matchapp.example/" + theActivity.sid
                                    + "/" + mModel.getMaleImage(), theActivity.iv_sence, theActivity.OPTIONS, theActivity.new MyImageLoaderListenerImpl() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    theActivity.isLoadSuccess = true;
                                    theActivity.mHandler.sendEmptyMessage(SCENE_STATE_ALIKE);
                                }
                            });

                        } else {
                            theActivity.beginLeft = mModel.getFeMaleXLocation() - 60;
                            theActivity.beginTop = mModel.getFeMaleYLocation() - 60;
                            theActivity.beginRight = theActivity.beginLeft + 120;
                            theActivity.beginBottom = theActivity.beginTop + 120;

                            int frameID = mModel.getFrameIndex();
                            theActivity.mBinder.SetSceneAndFrame("frameid", String.valueOf(frameID), FRAME_CHANGE_UI);  // 通知切换帧

                            theActivity.m_ImageLoader.displayImage("http://scene.matchapp.example/" + theActivity.sid
                                    + "/" + mModel.getFeMaleImage(), theActivity.iv_sence, theActivity.OPTIONS, theActivity.new MyImageLoaderListenerImpl() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    theActivity.isLoadSuccess = true;
                                    theActivity.mHandler.sendEmptyMessage(SCENE_STATE_ALIKE);
                                }
                            });

                        }

                        // index moves only after the request was sent and the load started, so
                        // code that runs meanwhile still sees the old frame.
                        index = tempIndex;
                    }

                    break;
                // Same handshake as FRAME_STATE_ALIKE, but it continues to SCENE_CHANGE_UI.
                case SCENE_STATE_ALIKE:
                    if (theActivity.isLoadSuccess && theActivity.isSendSuccess) {
                        theActivity.isLoadSuccess = false;
                        theActivity.isSendSuccess = false;
                        theActivity.mHandler.sendEmptyMessage(SCENE_CHANGE_UI);
                    }
                    break;
                // The peer left the scene: the bars are restored, prompts removed and scene state
                // reset.
                case LEAVE_SCENE:

                    theActivity.showView();
                    theActivity.sv_view.removeAllViews();

                    theActivity.rl_sence.setVisibility(View.GONE);
                    index = 0;
                    theActivity.tvList.clear();
                    // Clears the frame list in place, if a scene was decoded in this match. A
                    // later flush event 23 then finds no frame to match.
                    if (theActivity.mFrameModellList != null) {
                        theActivity.mFrameModellList.clear();
                    }

                    break;
                // Like TO_NEXT_SCENE, but msg.arg1 is a frame id compared with getFrameIndex, not
                // a list position. If no frame matches, only isActionForMe is set.
                case GO_TO_NEXT_SCENE:

                    theActivity.isActionForMe = true;
                    tempIndex = msg.arg1;
                    for (int i = 0; i < theActivity.mFrameModellList.size(); i++) {
                        FrameModel mModel = theActivity.mFrameModellList.get(i);

                        if (mModel.getFrameIndex() == tempIndex) {
                            theActivity.rl_wait.setVisibility(View.VISIBLE);
                            theActivity.sv_view.setVisibility(View.GONE);
                            theActivity.iv_guide.setVisibility(View.INVISIBLE);

                            if (theActivity.isMale) {

                                theActivity.beginLeft = mModel.getMaleXLocation() - 60;
                                theActivity.beginTop = mModel.getMaleYLocation() - 60;
                                theActivity.beginRight = theActivity.beginLeft + 120;
                                theActivity.beginBottom = theActivity.beginTop + 120;


                                int frameID = mModel.getFrameIndex();
                                theActivity.mBinder.SetSceneAndFrame("frameid", String.valueOf(frameID), FRAME_CHANGE_UI);  // 通知切换帧

                                theActivity.m_ImageLoader.displayImage("http://scene.matchapp.example/" + theActivity.sid
                                        + "/" + mModel.getMaleImage(), theActivity.iv_sence, theActivity.OPTIONS, theActivity.new MyImageLoaderListenerImpl() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        theActivity.isLoadSuccess = true;
                                        theActivity.mHandler.sendEmptyMessage(SCENE_STATE_ALIKE);
                                    }
                                });
                            } else {
                                theActivity.beginLeft = mModel.getFeMaleXLocation() - 60;
                                theActivity.beginTop = mModel.getFeMaleYLocation() - 60;
                                theActivity.beginRight = theActivity.beginLeft + 120;
                                theActivity.beginBottom = theActivity.beginTop + 120;


                                int frameID = mModel.getFrameIndex();
                                theActivity.mBinder.SetSceneAndFrame("frameid", String.valueOf(frameID), FRAME_CHANGE_UI);  // 通知切换帧
                                theActivity.m_ImageLoader.displayImage("http://scene.matchapp.example/" + theActivity.sid
                                        + "/" + mModel.getFeMaleImage(), theActivity.iv_sence, theActivity.OPTIONS, theActivity.new MyImageLoaderListenerImpl() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        theActivity.isLoadSuccess = true;
                                        theActivity.mHandler.sendEmptyMessage(SCENE_STATE_ALIKE);
                                    }
                                });
                            }

                            index = i;
                            break;
                        }
                    }
                    break;
                case UPDATE_TEXT_VIEW:


                    String result = (String) msg.obj;
                    theActivity.tv_count_time.setText(result);

                    //记录总时间
                    theActivity.totalTime = result;

                    //判断质量
                    theActivity.quailty--;
                    // The counter falls by one each second and keep-alives reset it to 100. With a
                    // lag threshold of 40, for example, the bad-network banner appears on the 61st
                    // tick without a keep-alive.
                    if(theActivity.quailty < theActivity.mUser.getLag()){
                        theActivity.mNetQualityView.setVisibility(View.VISIBLE);
                        theActivity.mNetQualityView.setText("当前网络差");
                    }
                    break;
                case LOAD_MATCHING_BACK_GROUND:
                    String url = (String) msg.obj;
                    // Loads the searching-screen background URL from getMatchingInfo on the main
                    // thread.
                    theActivity.m_ImageLoader.displayImage(url, theActivity.iv_match_bg, theActivity.OPTIONS);
                    break;
            }

        }
    }

    /**
     * Load listener for the frame handshake: marks the image loaded and tries FRAME_STATE_ALIKE.
     * TO_NEXT_SCENE and GO_TO_NEXT_SCENE override it to try SCENE_STATE_ALIKE instead.
     */
    protected class MyImageLoaderListenerImpl extends ImageLoaderListenerImpl {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            isLoadSuccess = true;
            mHandler.sendEmptyMessage(FRAME_STATE_ALIKE);
        }
    }

    /**
     * Positions one prompt view at its dialog coordinates after layout has given it a size.
     */
    protected class MyRunnable implements Runnable {

        protected FrameDialogModel dialogModel;
        protected TextView tv;

        public MyRunnable(TextView tv, FrameDialogModel dialogModel) {
            this.dialogModel = dialogModel;
            this.tv = tv;
        }

        @Override
        public void run() {

            int left = dialogModel.getDialogXLocation();
            int top = dialogModel.getDialogYLocation();
            int right = dialogModel.getDialogXLocation() + tv.getWidth();
            // A view that would run past the right edge is shifted left by the overflow. With a
            // screen 1080 px wide, x = 1000 and a width of 200, right is 1200, so left becomes 880
            // and right 1080.
            if (right > screenWidth) {
                int tempLeft = right - screenWidth;
                left = left - tempLeft;
                right = left + tv.getWidth();
            }
            int bottom = dialogModel.getDialogYLocation() + tv.getHeight();
            // The bottom edge is clamped to 10 px above the screen's bottom, while the top is left
            // unchanged.
            if (bottom > screenHeight) {
                bottom = screenHeight - 10;
            }
            tv.layout(left, top, right, bottom);
            tv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs super.finish first, then clears state only while the user is logged in: the static
     * fields, the background notification, the user state, the server's match membership and the
     * ringtone. After that it posts a share event.
     */
    public void finish() {

        super.finish();

        if (OHApp.getApplication().GetUserLoginState() == OHApp.enumUserLoginState.login) {
            isFinish = true;
            isNeedNotify = false;
            index = 0;
            isShow = false;
            FLAG_VIBRATOR_COUNT_TIME = 1;
            mNotifyMgr.cancel(Constans.NOTIFY_ID_CALL_BACKGROUND);
            mUser.SetState(UserState.Idle);
            if (mBinder != null) {
                mBinder.Leave();
            }

            releaseIncommingCallMusic();

            // 显示分享弹窗
            if (isMale) {


                // Male users get a share event only if a call clock, a partner account and a price
                // were all recorded.
                if (!TextUtils.isEmpty(totalTime) && !TextUtils.isEmpty(otherUserAccount) && !TextUtils.isEmpty(price)) {
                    EventBus.getDefault().post(new MaleShareEvent(totalTime, otherUserAccount, price));
                }
            } else {
                // Female users get a share event with the balance gained during this screen. For
                // example, 10.5 at onCreate and 13.0 now posts "2.5"; no gain posts nothing.
                if (!TextUtils.isEmpty(currentBalance)) {

                    String money = mUser.getMoney();
                    double doubleMoney = Double.parseDouble(money);
                    double currentDoubleMoney = Double.parseDouble(currentBalance);

                    double exMoney = doubleMoney - currentDoubleMoney;
                    if (exMoney > 0) {
                        EventBus.getDefault().post(new FeMaleShareEvent(String.valueOf(exMoney)));

                    }
                }
            }

        }
    }

    /**
     * Places a text view at margins (l, t) with 15 px padding and a width of a third of the
     * screen, 360 px on a 1080 px display, then shows it.
     */
    public void showBigTextView(TextView tv, int l, int t) {
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(tv.getLayoutParams());
        margin.setMargins(l, t, 0, 0);
        tv.setPadding(15, 15, 15, 15);
        tv.setWidth(screenWidth / 3);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        tv.setLayoutParams(layoutParams);
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * Confirming the exit dialog leaves both the Agora channel and the match, then clears
     * isNeedNotify so closing does not post the background notification.
     */
    @Override
    public void onExit() {
        m_AgoraAudio.leaveChannel();
        Leave();
        isFinish = true;
        isNeedNotify = false;
        finish();
    }

    protected void runInBackground() {
        // moveTaskToBack(true) sends the whole task to the background without finishing this
        // activity.
        moveTaskToBack(true);
    }

    /**
     * Posts the background-state notification with the given text; onResume and finish cancel it
     * by the same id.
     */
    protected void notifyOnBackgroundCall(String tip) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name)).setTicker(tip)
                .setContentText(tip).setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        Intent resultIntent = new Intent(this, MatchActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Tapping the notification brings the existing instance to the front, not a new one. The
        // link-lost notification has id 3, so closing the screen (cancel 2) leaves it shown.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
                resultIntent, 16384);
        mBuilder.setContentIntent(resultPendingIntent);
        mNotifyMgr.notify(Constans.NOTIFY_ID_CALL_BACKGROUND, mBuilder.build());
    }

    /**
     * Same shape as the background notification, but with a disabled icon, fixed disconnection
     * text and its own id, so it stays after the background one is cancelled.
     */
    protected void notifyOnTCPDissconnection() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(R.drawable.icon_disable)
                .setContentTitle(getString(R.string.app_name))
                .setTicker("与服务器断开连接")
                .setContentText("与服务器断开连接")
                .setWhen(System.currentTimeMillis()).setAutoCancel(true);
        Intent resultIntent = new Intent(this, MatchActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
                resultIntent, 16384);
        mBuilder.setContentIntent(resultPendingIntent);
        mNotifyMgr.notify(Constans.NOTIFY_ID_TCP_DISCONNECTION, mBuilder.build());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The proximity sensor and wake lock are held only while this screen is in front; onResume
        // takes them again.
        LinphoneManager.getInstance().stopProximitySensorForActivity(this);

        mWakeLock.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so a later onStop posts the background notification unless a
        // deliberate navigation clears the flag first.
        isNeedNotify = true;

        mNotifyMgr.cancel(Constans.NOTIFY_ID_CALL_BACKGROUND);
        OHApp.getApplication().sStartTime = System.currentTimeMillis();
        LinphoneManager.getInstance().startProximitySensorForActivity(this);

        //finish when tcp is broken
        if (OHApp.getApplication().getTCPStatus() != OHApp.TCP_STATUS.CONNECTED) {
            m_AgoraAudio.leaveChannel();
            finish();
        }

        mWakeLock.acquire();
    }

    /**
     * When the screen goes out of view without a deliberate navigation, it posts a notification
     * whose text depends on whether a call is under way.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (isNeedNotify) {
            if (isMatched) {
                notifyOnBackgroundCall("后台打电话");
            } else {
                notifyOnBackgroundCall("正在后台匹配...");
            }
        }
    }

    /**
     * Earpiece mode: speaker off, communication mode and the voice-call stream at half its
     * maximum, truncated, so a maximum of 7 gives 3.
     */
    protected void setVoiceModeCommunication() {
        if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
        }

        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        audioManager
                .setStreamVolume(AudioManager.STREAM_VOICE_CALL, (int) (maxVolume * 0.5), 0);
    }

    /**
     * Loudspeaker mode: normal mode, speaker on and the music stream at half its maximum,
     * truncated, so a maximum of 15 gives 7.
     */
    protected void setVoiceModeNomal() {
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (!audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);
        }

        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * 0.5),
                0);
    }

    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        // Playback starts only here, after prepareAsync finishes, so the two-minute timeout counts
        // from when the ring is actually heard.
        if (mediaPlayer != null) {
            mediaPlayer.start();

            // stop ringing and leave after two minutes without an answer
            mRingTimer = new Timer();
            mRingTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Two minutes after the ringtone starts, handed to the main thread.
                    // releaseIncommingCallMusic() cancels this timer and nulls mPlayer whenever
                    // the call is answered, refused or the match ends, so the timeout leaves the
                    // match only if nobody did that first and this ring is still the one playing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mPlayer == mediaPlayer) {
                                Leave();
                                mPlayer.stop();
                                mPlayer.release();
                                mPlayer = null;
                            }
                        }
                    });
                }
            }, 120 * 1000);
        }

    }

    /**
     * Does nothing; the ringtone is set to loop, and a looping MediaPlayer does not report
     * completion.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }

    /**
     * Frees the sound pool once; the null check makes a second call do nothing.
     */
    protected void releaseSoundPool() {
        try {
            if (mSoundPool != null) {
                mSoundPool.release();
                mSoundPool = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
