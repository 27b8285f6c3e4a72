/*
 * Runs the main screen. It logs the user in over HTTP, binds the network service that holds the
 * TCP connection, and lets the user type a topic and start a match. HTTP callbacks do no view work
 * themselves: they post numbered messages to MyHandler, which updates the screen on the main
 * thread. EventBus events reach the onEventMainThread methods and report TCP connect, TCP login,
 * errors and UI refreshes. A banner ViewPager starts with one placeholder page, fetches the real
 * pictures two seconds after creation, and starts auto-scrolling once the first picture has
 * loaded. The login type passed to login decides which handler message follows, and so whether the
 * service is bound, restarted, or a match is opened after reconnecting.
 */
package com.nortavia.ouhe.ui;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nortavia.R;
import com.nortavia.net.eventbus.EventBus;
import com.nortavia.net.eventbus.event.FeMaleShareEvent;
import com.nortavia.net.eventbus.event.MaleShareEvent;
import com.nortavia.net.eventbus.event.OHFlushUIEvent;
import com.nortavia.net.eventbus.event.OHJavaSvrEvent;
import com.nortavia.net.framework.OHHttpClient;
import com.nortavia.net.framework.OHMsgSender;
import com.nortavia.net.framework.OHNetworkService;
import com.nortavia.ouhe.adapter.MainTopicPagerAdapter;
import com.nortavia.ouhe.constans.Constans;
import com.nortavia.ouhe.constans.OHNetConfig;
import com.nortavia.ouhe.model.MainTopicModel;
import com.nortavia.ouhe.model.UserModel;
import com.nortavia.ouhe.widget.SizeChangeScrollView;
import com.nortavia.util.CustomLog;
import com.nortavia.util.DfineAction;
import com.nortavia.util.OHUtils;
import com.nortavia.util.SharedPreferencesUtil;
import com.nortavia.util.UserManager;
import com.nortavia.util.VersionUtils;
import com.nortavia.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import main.OHApp;
import main.OHUser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself with EventBus in onCreate and unregisters in onDestroy, so the
 * onEventMainThread handlers only run between those two calls.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, SizeChangeScrollView.onSizeChangedListener {

    private String TAG = "MainActivity";
    private Button mStartChatButton;
    private EditText mTopicEditText;
    private TextView tv_topic;
    private SizeChangeScrollView mSizeChangeScrollView;
    /**
     * Time in ms of the last back-key release that showed the exit hint; a second release within
     * 2000 ms of it logs out.
     */
    private long exitTime = 0;
    /**
     * Handler message that sets tv_topic from msg.obj; the topic rotation timer posts it.
     */
    private static final int UPDATE_TEXT_VIEW = 5;
    private ImageLoader imageLoader;
    /**
     * Shared display options: the same default drawable is shown while loading, for an empty URI
     * and on failure, and decoded bitmaps are kept in the memory cache.
     */
    private DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_main_default)
            .showImageForEmptyUri(R.drawable.icon_main_default)
            .showImageOnFail(R.drawable.icon_main_default)
            .cacheInMemory(true)
            .build();
    /**
     * Banner entries parsed by getTopPicture. Stays null until the first non-empty picture
     * response, and is read by the handler's picture cases and by the auto-scroll modulo.
     */
    private List<MainTopicModel> mainTopicModelList;
    /**
     * Loaded from UserManager at creation and replaced after each successful HTTP login; its
     * payment and money fill the two labels after login.
     */
    private UserModel userModel;
    /**
     * App-wide user object; onResume reads its cached money and payment, and OnUI_FlushUserInfo
     * writes money back into it.
     */
    private OHUser mUser;
    private OHHttpClient mHttpClient;
    private TextView mBalanceView;
    private TextView mPaymentView;
    /**
     * LOAD_PICTURE builds the image views and indicator dots; LOAD_PICTURE_COMPLETE swaps in the
     * real adapter once the first picture has loaded.
     */
    private static final int WHAT_DATA_LOAD_PICTURE = 8;
    private static final int WHAT_DATA_LOAD_PICTURE_COMPLETE = 9;
    /**
     * Login callers. The type chosen here selects which handler message the login result posts;
     * see login.
     */
    private static final int TYPE_AUTO_CONNECTION = 0x10;
    private static final int TYPE_BUTTON_CLICK = 0x11;
    private static final int TYPE_ON_START = 0x12;
    /**
     * Request codes for startActivityForResult; onActivityResult checks only the guide code.
     */
    private static final int REQUEST_CODE_MAIN_GUIDE = 19;
    private static final int REQUEST_CODE_MATCH = 20;
    /**
     * Handler message that opens ApproveActivity; getApproveState sends it.
     */
    private static final int NEED_APPROVE = 21;
    /**
     * Handler codes for login and version results. MyHandler also uses 1000 and 2000 as raw codes.
     */
    private static final int WHAT_DATA_LOGIN_SUCCESS = 2;
    private static final int WHAT_DATA_NEED_UPDATE = 3;
    private static final int WHAT_DATA_UNNEED_UPDATE = 4;
    private static final int WHAT_DATA_NEED_LOGIN_AGAIN = 6;
    private static final int WHAT_DATA_NEED_LOGIN_AGAIN_ERROR = 7;

    // 轮动图
    private ViewPager mViewPager;
    private LinearLayout ll_point;
    /**
     * Index of the indicator dot that is currently enabled; onPageSelected disables it before
     * enabling the new one.
     */
    private int previousEnabledPosition;
    /**
     * Bottom bar that is hidden or shown as the scroll view changes size; see
     * onScrollViewSizeChanged.
     */
    private View ll_bottom_view;
    private View ll_payment;
    private View ll_banlance;
    /**
     * Main-thread handler that receives every result message and holds the activity only weakly.
     */
    MyHandler mHandler;
    /**
     * Position of the next topic to show in the rotation. Because it is static, all instances
     * share it and it survives recreation of the activity.
     */
    static int index = 0;
    /**
     * Rotation timer. Each message 1000 replaces it, and TCP errors and onDestroy cancel it.
     */
    private Timer mTimer;

    /**
     * Null until the service connects; while it is null, onStart and startChat skip all connection
     * work.
     */
    private OHNetworkService.OHNetworkBinder m_Binder;
    private OHServiceConnection m_ServiceConnection;
    /**
     * Receives the binder from bindService. Binding happens in onCreate when the activity is
     * opened from the login screen, or on WHAT_DATA_LOGIN_SUCCESS after auto login.
     */
    private class OHServiceConnection implements ServiceConnection{

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Casts the binder and starts the service connection at once, so TCP events can arrive
            // from this point on; isServiceConnected lets onDestroy unbind only after a bind has
            // succeeded.
            m_Binder = (OHNetworkService.OHNetworkBinder)service;
            m_Binder.Start();
            isServiceConnected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /**
     * Shows the guide once and builds the views. It then either logs in over HTTP or, when isLogin
     * is true, binds the service straight away.
     */
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The guide flag defaults to true, so on first launch MainGuideActivity opens and the flag
        // is cleared at once; onActivityResult handles what the guide returns.
        if(SharedPreferencesUtil.getBooleanExtra(this,Constans.SP_MAIN_GUIDE,true)){
            startActivityForResult(new Intent(this,MainGuideActivity.class),REQUEST_CODE_MAIN_GUIDE);
            SharedPreferencesUtil.putBooleanExtra(this,Constans.SP_MAIN_GUIDE,false);
        }



        setContentView(R.layout.activity_main);
        mHttpClient = OHApp.getApplication().GetHttpClient();
        imageLoader = ImageLoader.getInstance();
        m_ServiceConnection = new OHServiceConnection();
        EventBus.getDefault().register(this);
        // Created before initViewPager because that method posts the delayed picture fetch on this
        // handler.
        mHandler = new MyHandler(this);
        mUser = OHApp.getApplication().GetUser();
        // initView reads the sex from this model, so it must be loaded before the views are set
        // up.
        userModel = UserManager.getUser(this);

        initView();

        // 上方轮动图
        initViewPager();

        // A caller that passes isLogin true has already logged in, so the HTTP login is skipped
        // and the service is bound here; otherwise auto login runs and WHAT_DATA_LOGIN_SUCCESS
        // binds the service.
        boolean isFromLoginActivity = getIntent().getBooleanExtra("isLogin", false);
        if (!isFromLoginActivity) {
            // 登陆
            login(TYPE_AUTO_CONNECTION);
        }else{
            Intent intent = new Intent(this,OHNetworkService.class);
            bindService(intent,m_ServiceConnection, Service.BIND_AUTO_CREATE);

            updateVersion();
        }
        // Requests fullscreen, which hides the status bar for this window.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    /**
     * 初始化view
     */
    private void initView() {
        mTopicEditText = (EditText) findViewById(R.id.et_topic);
        mTopicEditText.setSystemUiVisibility(View.INVISIBLE);
        // Tapping the topic field scrolls the scroll view toward its bottom after 350 ms; see
        // changeScrollView.
        mTopicEditText.setOnClickListener(this);
        mStartChatButton = (Button) findViewById(R.id.btn_start_chat);
        mStartChatButton.setOnClickListener(this);
        tv_topic = (TextView) findViewById(R.id.tv_topic);
        mSizeChangeScrollView = (SizeChangeScrollView) findViewById(R.id.msv_scroll);
        // Size changes of the scroll view toggle the bottom bar through onScrollViewSizeChanged.
        mSizeChangeScrollView.setOnSizeChangedListener(this);
        // 跳转到个人信息的界面
        findViewById(R.id.iv_user).setOnClickListener(this);
        ll_point = (LinearLayout) findViewById(R.id.ll_point);
        ll_bottom_view = findViewById(R.id.ll_bottom_view);
        ll_payment = findViewById(R.id.ll_payment);
        ll_payment.setFocusable(true);
        ll_payment.setOnClickListener(this);
        ll_banlance = findViewById(R.id.ll_banlance);
        ll_banlance.setFocusable(true);
        ll_banlance.setOnClickListener(this);
        mBalanceView = (TextView) findViewById(R.id.tv_leave_money);
        mPaymentView = (TextView) findViewById(R.id.tv_payment);
        // For sex 1 the balance icon is swapped for the male icon and fixed at 30 dp square. The
        // params start as MATCH_PARENT, but both sizes are overwritten before use.
        if (userModel.getSex() == 1) {
            ImageView iv_balance = (ImageView) findViewById(R.id.iv_balance);
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.width = ViewUtils.getPXbyDP(this, 30);
            params.height = ViewUtils.getPXbyDP(this, 30);
            iv_balance.setImageResource(R.drawable.icon_main_male_balance);
            iv_balance.setLayoutParams(params);
        }
    }


    /**
     * 显示滚动广告
     */
    private void initViewPager() {
        // 获取屏幕的宽度
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // The height is 9/16 of the screen width, a 16:9 banner. For a 1080 px wide screen this
        // gives 9720 / 16 = 607 px, because integer division drops the .5.
        int viewHeigth = screenWidth * 9 / 16;
        mViewPager = (ViewPager) findViewById(R.id.vp_content);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOnClickListener(this);
        // The dots stay hidden until the first real picture has loaded
        // (WHAT_DATA_LOAD_PICTURE_COMPLETE).
        ll_point.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, viewHeigth);
        mViewPager.setLayoutParams(mParams);
        // A single placeholder page with the default drawable is shown until the real list
        // arrives.
        List<MainTopicModel> ivList = new ArrayList<MainTopicModel>();
        MainTopicModel mModel = new MainTopicModel();
        ImageView iv = new ImageView(this);
        iv.setBackgroundResource(R.drawable.icon_main_default);
        mModel.setNewsImageView(iv);
        ivList.add(mModel);
        MainTopicPagerAdapter mPagerAdapter = new MainTopicPagerAdapter(
                ivList, this);
        mViewPager.setAdapter(mPagerAdapter);
        // The picture list is fetched 2 s after creation; the result comes back as
        // WHAT_DATA_LOAD_PICTURE.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                getTopPicture();
            }
        }, 2 * 1000);

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (OHUtils.isNetWorkAvailable(this)) {

            if (m_Binder != null) {
                if (!m_Binder.IsConnected()) {
                    showAnimLoading("", false, false);
                    login(TYPE_ON_START);
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Both cached values must be non-empty; otherwise the labels keep their current text until
        // a login result fills them.
        super.onResume();
        // 从缓存中拿到余额的信息
        if (!TextUtils.isEmpty(mUser.getMoney()) && !TextUtils.isEmpty(mUser.getPayment())) {
            mPaymentView.setText(OHUtils.String2String(mUser.getPayment()) + "/min");
            mBalanceView.setText(OHUtils.String2String(mUser.getMoney()) + "元");
        }
    }

    /**
     * Set only in onServiceConnected; guards unbindService in onDestroy.
     */
    private boolean isServiceConnected = false;

    // 用户登陆的操作
    private void login(final int type) {
        mHttpClient.Login(new MsgHttpEvent() {

            @Override
            public int OnSuccess(JSONObject data) {
                // The response carries the TCP host and port. They are stored in the app's net
                // config before the handler starts or restarts the binder.
                String svr = data.optString("svr");
                int port = data.optInt("port");
                OHNetConfig config = OHApp.getApplication().getNetConfig();
                config.setTcpSvr(svr);
                config.setTcpPort(port);
                // Rebuilds the user from the response with the saved phone and persists it, so
                // userModel is current when the handler writes payment and balance.
                userModel = new UserModel(data, UserManager.getPhone(MainActivity.this));
                UserManager.saveUser(MainActivity.this, userModel);
                Message msg = mHandler.obtainMessage();
                // Type to message: button click gives NEED_LOGIN_AGAIN with arg1 1 (a match opens
                // after TCP login). Auto connection gives LOGIN_SUCCESS (the service gets bound).
                // On start gives NEED_LOGIN_AGAIN with arg1 2 (the binder only restarts).
                if (type == TYPE_BUTTON_CLICK) {
                    msg.what = WHAT_DATA_NEED_LOGIN_AGAIN;
                    msg.arg1 = 1;
                } else if (type == TYPE_AUTO_CONNECTION) {
                    msg.what = WHAT_DATA_LOGIN_SUCCESS;
                } else if(type == TYPE_ON_START){
                    msg.what = WHAT_DATA_NEED_LOGIN_AGAIN;
                    msg.arg1 = 2;
                }
                // Marks the app as logged in before the message is queued.
                OHApp.getApplication().m_state = OHApp.enumUserLoginState.login;
                mHandler.sendMessage(msg);
                return 0;
            }

            @Override
            public int OnError(int errorCode, Object errorData) {
                Message msg = mHandler.obtainMessage();
                // Button and on-start failures share one error message. Auto-connection failures
                // use code 2000, whose case also handles error code 1 with a url.
                if (type == TYPE_BUTTON_CLICK || type == TYPE_ON_START) {
                    msg.what = WHAT_DATA_NEED_LOGIN_AGAIN_ERROR;
                } else if (type == TYPE_AUTO_CONNECTION) {
                    msg.what = 2000;
                }

                // The error code and error data travel in arg1 and obj for either message.
                msg.arg1 = errorCode;
                msg.obj = errorData;
                mHandler.sendMessage(msg);
                return 0;
            }
        }, UserManager.getPhone(this),
                SharedPreferencesUtil.getStringExtra(this, "password", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 跳转到个人信息界面
            case R.id.iv_user:
                startActivity(new Intent(MainActivity.this,
                        UserinfoActivity.class));
                break;
            // 进入设置话题的界面
            case R.id.et_topic:
                changeScrollView();
                break;
            case R.id.ll_payment:
                Intent in = new Intent(MainActivity.this, PayMentActivity.class);
                startActivity(in);
                break;
            case R.id.ll_banlance:
                Intent in1 = new Intent(MainActivity.this, BalanceActivity.class);
                startActivity(in1);
                break;
            case R.id.btn_start_chat:
                startChat();
                break;
            default:
                break;
        }
    }

    // 用户开始连接
    private void startChat() {
        String topicText = mTopicEditText.getText().toString();
        if (TextUtils.isEmpty(topicText)) {
            if (OHApp.DEBUG) {
                mTopicEditText.setText("测试账号:" + mUser.getAccount());
                topicText = mTopicEditText.getText().toString();
            } else {
                Toast.makeText(this, "请输入话题", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (m_Binder != null){
            if (m_Binder.IsConnected()){
                OHApp.getApplication().SetSearchWord(topicText);
                Intent intent = new Intent(this, MatchActivity.class);
                startActivityForResult(intent,REQUEST_CODE_MATCH);
            }else{
                showAnimLoading("", false,false);
                login(TYPE_BUTTON_CLICK);
            }
        }
    }

    /**
     * Set when a button-click login succeeds; the next OnTCP_Login clears it and opens the match
     * with the current topic.
     */
    private boolean isReconnection = false;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(MainActivity.this, "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
                return true;
            } else {
                OHApp.getApplication().Logout();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    // 滚动线程

    class AutoSwitchPagerRunnable implements Runnable {

        @Override
        public void run() {
            mInternalHandler.obtainMessage().sendToTarget();
        }

    }

    @SuppressLint("HandlerLeak")
    class InternalHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            int currentItem = mViewPager.getCurrentItem();
            int nextItem = currentItem + 1;
            mViewPager.setCurrentItem(nextItem % mainTopicModelList.size());
            mInternalHandler.postDelayed(new AutoSwitchPagerRunnable(), 6 * 1000);
        }

    }

    private InternalHandler mInternalHandler;

    /**
     * Static and holding a weak reference, so queued messages do not keep a finished activity
     * alive; messages for a gone or finishing activity are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<MainActivity> activity_ref;

        public MyHandler(MainActivity activity) {
            activity_ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity theActivity = activity_ref.get();
            if (theActivity == null || theActivity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Re-login from onStart or the button. Restarts the binder with the new server
                // settings, and marks a reconnection when arg1 is 1. Disables the chat button
                // until OnTcpConnection or OnTCP_Login enables it again, and refreshes both labels
                // from userModel.
                case WHAT_DATA_NEED_LOGIN_AGAIN:
                    theActivity.dismissAnimLoading();
                    theActivity.updateVersion();
                    theActivity.m_Binder.Start();
                    if (msg.arg1 == 1) {
                        theActivity.isReconnection = true;
                    }
                    theActivity.mStartChatButton.setClickable(false);
                    theActivity.mPaymentView.setText(OHUtils.String2String(theActivity.userModel.getPayment()) + "/min");
                    theActivity.mBalanceView.setText(OHUtils.String2String(theActivity.userModel.getMoney()) + "元");
                    break;
                // Auto login succeeded, so the TCP settings are now stored and the service can be
                // bound; onServiceConnected starts it.
                case WHAT_DATA_LOGIN_SUCCESS:
                    Intent intent = new Intent(theActivity, OHNetworkService.class);
                    theActivity.bindService(intent,theActivity.m_ServiceConnection,Service.BIND_AUTO_CREATE);

                    theActivity.updateVersion();
                    theActivity.mPaymentView.setText(OHUtils.String2String(theActivity.userModel.getPayment()) + "/min");
                    theActivity.mBalanceView.setText(OHUtils.String2String(theActivity.userModel.getMoney()) + "元");
                    break;
                // A network-unavailable error only shows a toast. Any other error opens the login
                // screen, clears the saved user and finishes this activity.
                case WHAT_DATA_NEED_LOGIN_AGAIN_ERROR:
                    theActivity.dismissAnimLoading();
                    if (msg.arg1 == OHMsgSender.ERROR_NET_UNAVAIABLE) {
                        Toast.makeText(theActivity, "网络连接不可用,请检查网络设置", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(theActivity, "自动登录失败", Toast.LENGTH_SHORT).show();
                        Intent intentReLogin = new Intent(theActivity,
                                DoLoginOrRegistActivity.class);
                        theActivity.startActivity(intentReLogin);
                        UserManager.clearUser(theActivity);
                        theActivity.finish();
                    }
                    break;

                // Creates one image view and one disabled 7 dp dot per entry; every dot after the
                // first gets a left margin of 10 px. Only the first picture gets a load listener,
                // so the real pager appears once that picture completes, whatever state the others
                // are in.
                case WHAT_DATA_LOAD_PICTURE:
                    int width = ViewUtils.getPXbyDP(theActivity, 7);
                    for (int i = 0; i < theActivity.mainTopicModelList.size(); i++) {
                        ImageView mImageView = new ImageView(theActivity);
                        MainTopicModel mModel = theActivity.mainTopicModelList
                                .get(i);
                        String picUrl = mModel.getPicUrl();
                        if (i == 0) {
                            theActivity.imageLoader.displayImage(picUrl, mImageView, theActivity.OPTIONS,
                                    new imageLoadLinster(this));
                        } else {
                            theActivity.imageLoader.displayImage(picUrl, mImageView, theActivity.OPTIONS);
                        }
                        mModel.setNewsImageView(mImageView);
                        View view = new View(theActivity);
                        view.setBackgroundResource(R.drawable.point_bg);
                        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                width, width);
                        if (i != 0) {
                            params.leftMargin = 10;
                        }
                        view.setLayoutParams(params);
                        view.setEnabled(false);
                        theActivity.ll_point.addView(view);
                    }
                    break;
                // Replaces the placeholder adapter with the real list, enables dot 0 and restarts
                // auto-scroll. Pending callbacks are removed first, so only one scroll cycle runs
                // even if this message arrives twice.
                case WHAT_DATA_LOAD_PICTURE_COMPLETE:
                    theActivity.ll_point.setVisibility(View.VISIBLE);
                    theActivity.mViewPager.removeAllViews();
                    theActivity.mViewPager.setAdapter(new MainTopicPagerAdapter(theActivity.mainTopicModelList, theActivity));
                    theActivity.previousEnabledPosition = 0;
                    theActivity.ll_point.getChildAt(theActivity.previousEnabledPosition).setEnabled(true);

                    if (theActivity.mInternalHandler == null) {
                        theActivity.mInternalHandler = theActivity.new InternalHandler();
                    }
                    theActivity.mInternalHandler.removeCallbacksAndMessages(null);
                    theActivity.mInternalHandler.postDelayed(theActivity.new AutoSwitchPagerRunnable(), 6 * 1000);
                    break;

                // Stores an empty update URL, which overwrites any earlier one.
                case WHAT_DATA_UNNEED_UPDATE:
                    SharedPreferencesUtil.putStringExtra(theActivity, Constans.SP_UPDATE, "");
                    break;

                // Stores the update URL taken from the version response.
                case WHAT_DATA_NEED_UPDATE:
                    String url = (String) msg.obj;
                    SharedPreferencesUtil.putStringExtra(theActivity, Constans.SP_UPDATE, url);
                    break;

                // Shows the current topic wrapped in quotation marks.
                case UPDATE_TEXT_VIEW:
                    String result = (String) msg.obj;
                    theActivity.tv_topic.setText("“" + result + "”");

                    break;
                // Rotates the topic label every 10 s, starting at once. The Timer runs on its own
                // thread, so it posts UPDATE_TEXT_VIEW and the text is set on the main thread.
                // index is static and is reset to 0 by OHFlushUIEvent case 1 before this message.
                // The modulo keeps it in range if briefs shrinks: with 3 briefs and index 5, index
                // becomes 2. Each 1000 message restarts the rotation on a new Timer; event -1 and
                // onDestroy cancel it.
                case 1000:
                    ArrayList<String> briefs = OHApp.getApplication().GetDialogs();
                    theActivity.tv_topic.setVisibility(View.VISIBLE);
                    theActivity.tv_topic.setText(null);
                    if (theActivity.mTimer != null){
                        theActivity.mTimer.cancel();
                    }
                    theActivity.mTimer = new Timer();
                    // 每10秒轮换显示一条话题
                    theActivity.mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (index >= briefs.size()) {
                                index = index % briefs.size();
                            }
                            if (theActivity != null){
                                Message msg = theActivity.mHandler.obtainMessage();
                                msg.what = UPDATE_TEXT_VIEW;
                                msg.obj = briefs.get(index);
                                theActivity.mHandler.sendMessage(msg);
                                index += 1;
                            }
                        }
                    }, 0, 10000);
                    break;
                // Auto-login failure. Code 1 opens LoginErrorActivity with the response's url, and
                // only if the data has a url; network-unavailable only shows a toast. Any other
                // code opens the login screen, clears the saved user and finishes.
                case 2000:
                    int code = msg.arg1;
                    JSONObject data = (JSONObject) msg.obj;
                    if (code == 1) {
                        if (data.has("url")) {
                            String pageUrl = data.optString("url");
                            Intent intent1 = new Intent(theActivity, LoginErrorActivity.class);
                            intent1.putExtra("url", pageUrl);
                            theActivity.startActivity(intent1);
                        }
                    } else if (code == OHMsgSender.ERROR_NET_UNAVAIABLE) {
                        Toast.makeText(theActivity, "网络连接不可用，请检查网络设置",Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(theActivity, "自动登录失败", Toast.LENGTH_SHORT).show();
                        Intent intentReLogin = new Intent(theActivity,
                                DoLoginOrRegistActivity.class);
                        theActivity.startActivity(intentReLogin);
                        UserManager.clearUser(theActivity);
                        theActivity.finish();
                    }
                    break;
                // getApproveState sends this when the status is not 1 or when the request fails.
                case NEED_APPROVE:
                    Intent needApprove = new Intent(theActivity, ApproveActivity.class);
                    theActivity.startActivity(needApprove);
                    break;
            }
        }
    }

    /**
     * Holds the handler rather than the activity. When the picture it is attached to finishes
     * loading, it posts LOAD_PICTURE_COMPLETE; it is attached only to the first banner image.
     */
    static class imageLoadLinster extends SimpleImageLoadingListener {
        private final Handler handler;

        imageLoadLinster(Handler handler) {
            this.handler = handler;
        }

        // 第一张图加载完成后再显示轮动图
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            handler.sendEmptyMessage(WHAT_DATA_LOAD_PICTURE_COMPLETE);
        }
    }

    /**
     * 设置滚动广告
     */
    private void getTopPicture() {
        mHttpClient.getPicture(new MsgHttpEvent() {

            @Override
            public int OnSuccess(JSONObject data) {
                JSONArray newsList = data.optJSONArray("newslist");
                if (newsList == null || newsList.length() == 0) {
                    return 0;
                }
                // A fresh list replaces the old one only when the response has entries.
                mainTopicModelList = new ArrayList<MainTopicModel>();
                for (int i = 0; i < newsList.length(); i++) {
                    MainTopicModel mModel = new MainTopicModel();
                    JSONObject newsPic = newsList.optJSONObject(i);
                    String picUrl = newsPic.optString("newspic");
                    mModel.setPicUrl(picUrl);
                    String newsUrl = newsPic.optString("newsurl");
                    mModel.setNewsUrl(newsUrl);
                    mainTopicModelList.add(mModel);
                }
                Message msg = mHandler.obtainMessage(WHAT_DATA_LOAD_PICTURE);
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
     * Runs after each login. A success with a body stores newversion.url through NEED_UPDATE, any
     * error clears the stored URL through UNNEED_UPDATE, and a null body stores nothing.
     */
    private void updateVersion() {
        mHttpClient.updateVersion(new MsgHttpEvent() {

            @Override
            public int OnSuccess(JSONObject data) {
                if (data != null) {
                    JSONObject version = data.optJSONObject("newversion");
                    String url = version.optString("url");
                    Message msg = mHandler.obtainMessage(WHAT_DATA_NEED_UPDATE);
                    msg.obj = url;
                    mHandler.sendMessage(msg);
                }
                return 0;
            }

            @Override
            public int OnError(int errorCode, Object errorData) {
                mHandler.sendEmptyMessage(WHAT_DATA_UNNEED_UPDATE);
                return 0;
            }
        });
    }

    /**
     * Handles TCP state on the main thread. The usual order is connect, then m_Binder.login, then
     * OnTCP_Login, which starts keep-alive.
     */
    public void onEventMainThread(OHJavaSvrEvent event) {
        if (event == null) return;
        switch (event.m_nEvent) {
            case DfineAction.OnTCP_Error: // TCP 连接出错
                // On error, stops the topic rotation and the binder, shows the offline label and
                // re-enables the button, so a tap runs startChat's re-login.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                m_Binder.Stop();
                tv_topic.setVisibility(View.VISIBLE);
                tv_topic.setText("离线");
                mStartChatButton.setClickable(true);
                break;

            case DfineAction.OnTcpConnection: // TCP 连接成功
                // Hides the label once connected; the topic rotation (message 1000) shows it
                // again.
                if (tv_topic.getVisibility() == View.VISIBLE) {
                    tv_topic.setVisibility(View.GONE);
                }
                if (OHApp.DEBUG) {
                    OHNetConfig netConfig = OHApp.getApplication().getNetConfig();
                    Toast.makeText(this, "已连接到:[" + netConfig.getTcpSvr() + "] tcpPort : [" + netConfig.getTcpPort() + "] market : [" + VersionUtils.getMarket(this) + "]", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "连接成功", Toast.LENGTH_SHORT).show();
                }

                CustomLog.i(DfineAction.TCP_TAG, "OnTcpConnection");
                // TCP login follows the connection; its result comes back as OnTCP_Login or
                // OnTCP_LoginFailed.
                m_Binder.login();
                mStartChatButton.setClickable(true);
                break;

            case DfineAction.OnTCP_Login: // TCP 登录成功
                CustomLog.i(DfineAction.TCP_TAG, "OnTcpConnection");
                OHApp.getApplication().startKeepAlive();
                // Only a button-click re-login sets this, so a match opens by itself only when the
                // user pressed start while disconnected.
                if (isReconnection) {
                    isReconnection = false;
                    String topicText = mTopicEditText.getText().toString();
                    OHApp.getApplication().SetSearchWord(topicText);
                    Intent intent = new Intent(this, MatchActivity.class);
                    startActivityForResult(intent,REQUEST_CODE_MATCH);
                }
                mStartChatButton.setClickable(true);
                break;
            // Falls back to an HTTP login with TYPE_ON_START, which restarts the binder with fresh
            // server settings.
            case DfineAction.OnTCP_LoginFailed: // 需要重新登录
                login(TYPE_ON_START);
                break;
            case DfineAction.OnTCP_KeepAlive: // 心跳
                CustomLog.i(DfineAction.TCP_TAG, "TCP_KeepAlive");
                break;
        }

    }

    public void onEventMainThread(OHFlushUIEvent event) {
        if (event == null) {
            return;
        }
        CustomLog.i(TAG, "OHFlushUIEvent" + event.m_nEvent);
        switch (event.m_nEvent) {
            case DfineAction.OnUI_FlushDialogs: // 话题刷新
                ArrayList<String> briefs = OHApp.getApplication().GetDialogs();
                // An empty or absent list hides the label; otherwise the rotation restarts from
                // the first topic.
                if (briefs == null || briefs.size() <= 0) {
                    tv_topic.setVisibility(View.GONE);
                    return;
                } else {
                    index = 0;
                    mHandler.sendEmptyMessage(1000);
                }
                break;
            case DfineAction.LOGOUT_USER: // 需要重新登录或注册
                Intent signUpIntent = new Intent(this, DoLoginOrRegistActivity.class);
                // With NEW_TASK, CLEAR_TASK clears the existing task, so the login screen is left
                // as the only activity.
                signUpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this.startActivity(signUpIntent);
                finish();
                break;
            case DfineAction.OnUI_FlushUserInfo: // 用户状态更新
                JSONObject data = event.m_joData;
                // Status and money are each applied only when present; money updates both the
                // shared user and the balance label.
                if (data.has("status")) {
                    int status = data.optInt("status");
                    UserManager.updateStatus(this, status);
                }
                if (data.has("money")) {
                    String money = data.optString("money");
                    mUser.setMoney(money);
                    mBalanceView.setText(OHUtils.String2String(mUser.getMoney()) + "元");
                }
                // Debug builds show level and experience in a toast; absent keys read as 0 through
                // optInt.
                if (OHApp.DEBUG) {
                    int nExp = data.optInt("exp");
                    int nLv = data.optInt("lv");
                    String strInfo = "Lv :" + nLv + "Exp" + nExp;
                    Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();
                }
                break;
        }

    }

    /**
     * Opens the female share screen 200 ms later and passes the event's msg as money.
     */
    public void onEventMainThread(FeMaleShareEvent event) {
        // 分享界面
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(MainActivity.this, FeMaleShareActivity.class);
                intent.putExtra("money", event.msg);
                startActivity(intent);
            }
        }, 200);

    }

    /**
     * Opens the male share screen 200 ms later with the event's total time, ID and price.
     */
    public void onEventMainThread(MaleShareEvent event) {
        // 男女分享
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(MainActivity.this, MaleShareActivity.class);
                intent.putExtra("totaltime", event.totalTime);
                intent.putExtra("id", event.ID);
                intent.putExtra("price", event.price);
                startActivity(intent);
            }
        }, 200);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mInternalHandler != null) {
            mInternalHandler.removeCallbacksAndMessages(null);
        }
        if (m_ServiceConnection != null && isServiceConnected){
            unbindService(m_ServiceConnection);
        }
    }

    /**
     * Scrolls 350 ms after the tap, using the view's height as measured when the runnable runs.
     */
    private void changeScrollView() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mSizeChangeScrollView.scrollTo(0, mSizeChangeScrollView.getHeight());
            }
        }, 350);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        ll_point.getChildAt(previousEnabledPosition).setEnabled(false);
        ll_point.getChildAt(position).setEnabled(true);
        previousEnabledPosition = position;
    }

    /**
     * Starts true, so the first size change flips it to false and shows the bottom bar; each later
     * change flips it again.
     */
    private boolean isInputMethodActive = true;

    @Override
    public void onScrollViewSizeChanged() {
        isInputMethodActive = !isInputMethodActive;
        if (isInputMethodActive) {
            ll_bottom_view.setVisibility(View.INVISIBLE);
        } else {
            ll_bottom_view.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 10){
            if(requestCode == REQUEST_CODE_MAIN_GUIDE){
                if(UserManager.getSex(this) == 1){
                    boolean isFirst = SharedPreferencesUtil.getBooleanExtra(this, Constans.SP_MAIN_REGIST_GUIDE,true);
                    if (isFirst){
                        startActivity(new Intent(this,ShareRegistActivity.class));
                        SharedPreferencesUtil.putBooleanExtra(this,Constans.SP_MAIN_REGIST_GUIDE,false);
                    }
                }else{
                    getApproveState();
                }
            }
        }
    }

    /**
     * Any status other than 1, and any request error, posts NEED_APPROVE, which opens
     * ApproveActivity.
     */
    private void getApproveState() {
        mHttpClient.getApproveState(new MsgHttpEvent() {
            @Override
            public int OnSuccess(JSONObject data) {
                int success = data.optInt("status");

                if (success != 1){  //未认证成功
                    mHandler.sendEmptyMessage(NEED_APPROVE);
                }
                return 0;
            }

            @Override
            public int OnError(int errorCode, Object errorData) {
                mHandler.sendEmptyMessage(NEED_APPROVE);
                return 0;
            }
        },UserManager.getPhone(this));
    }
}
