/*
 * Lets the user pick a per-minute price from a wheel of 100 fixed steps and submit it to the
 * server. onCreate fills the shared label array before initView, because the picker is built from
 * that array. Tapping the price row reveals the picker panel, Save turns the wheel index into an
 * integer price string held in mPrice, and Confirm sends mPrice through the HTTP client. The
 * result comes back through MyHandler, which on success updates the label and the stored user
 * payment and closes the screen.
 */
package com.nortavia.ouhe.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nortavia.R;
import com.nortavia.net.framework.OHHttpClient;
import com.nortavia.util.OHUtils;
import com.nortavia.util.UserManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import main.OHApp;

import org.json.JSONObject;

public class PayMentActivity extends BaseActivity implements View.OnClickListener {
    private TextView mPaymentView;
    private String mPrice;
    private NumberPicker mNumberPicker;
    private View mBottomView;
    private OHHttpClient mHttpConnection;
    private static final int ON_SET_PRICE_SUCCESS = 1;
    private static final int ON_SET_PRICE_ERROR = 2;
    /**
     * Labels for picker indices 0 to 99. Index 0 is the free entry; any other index i reads
     * i×10/100 with two decimals, so index 5 shows 0.50元/分钟 and index 99 shows 9.90元/分钟.
     */
    private static final String PRICE_ARR[] = new String[100];

    /**
     * Holds the activity only weakly so a pending message does not keep a closed screen alive, and
     * ignores messages once the activity is gone or finishing.
     */
    private static class MyHandler extends Handler {
        WeakReference<PayMentActivity> activity_ref;

        public MyHandler(PayMentActivity activity) {
            activity_ref = new WeakReference<PayMentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PayMentActivity theActivity = activity_ref.get();
            if (null != theActivity && !theActivity.isFinishing()) {
                switch (msg.what) {
                // Success carries the submitted price string in msg.obj; it is shown, copied into
                // the app's user object, and then the screen closes.
                case ON_SET_PRICE_SUCCESS:
                    theActivity.dismissAnimLoading();
                    String price = (String) msg.obj;
                    theActivity.mPaymentView.setText(OHUtils
                            .String2String(price) + "元/分钟");
                    Toast.makeText(theActivity, "设置成功", Toast.LENGTH_SHORT)
                            .show();
                    OHApp.getApplication().GetUser().setPayment(price);
                    theActivity.finish();
                    break;
                // Failure only removes the loading indicator; no message is shown and the
                // displayed price is left as it was.
                case ON_SET_PRICE_ERROR:
                    theActivity.dismissAnimLoading();
                    break;
                default:
                    break;
                }
            }
        }
    }

    private MyHandler mHandler;
    private ImageLoader imageLoader;
    private boolean isMale;
    private DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // Must run before initView, since initNumberPicker hands PRICE_ARR to the picker as its
        // labels. The array is static, so each new instance rewrites it with the same values.
        initStringArray();
        imageLoader = ImageLoader.getInstance();
        // Created on the UI thread in onCreate, so messages posted from the HTTP callbacks are
        // handled on that thread.
        mHandler = new MyHandler(PayMentActivity.this);
        mHttpConnection = OHApp.getApplication().GetHttpClient();
        initView();
    }

    private void initStringArray() {
        int price = 10;
        for (int i = 0; i < PRICE_ARR.length; i++) {
            if (i == 0) {
                PRICE_ARR[i] = "免费";
            } else {
                // The running price grows by 10 per index, so here it always equals i×10.
                PRICE_ARR[i] = String.format("%1.2f", (price / 100f)) + "元/分钟";
                price += 10;
            }
        }
    }

    private void initView() {
        // Sex 1 selects the bidding variant with a remotely loaded background; any other value
        // selects the charging variant with a bundled drawable.
        if (UserManager.getSex(this) == 1) {
            isMale = true;
        } else {
            isMale = false;
        }
        initNumberPicker();
        TextView mTipView = (TextView) findViewById(R.id.tv_tip);
        ImageView iv_big = (ImageView) findViewById(R.id.iv_bg);

        if (isMale) {
            setTitleBar("当前出价");
            mTipView.setText("出价");
            imageLoader.displayImage(buildURL(), iv_big, OPTIONS);

        } else {
            setTitleBar("收费");
            mTipView.setText("收费");
            iv_big.setImageResource(R.drawable.icon_chat_bg);
        }

        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_makesure).setOnClickListener(this);

        mBottomView = findViewById(R.id.ll_view);
        findViewById(R.id.rl_payment).setOnClickListener(this);
        mPaymentView = (TextView) findViewById(R.id.tv_payment);
        // mPrice starts as the stored payment, so pressing Confirm without Save resubmits the
        // current value.
        mPrice = OHApp.getApplication().GetUser().getPayment();
        mPaymentView.setText(OHUtils.String2String(mPrice) + "元/分钟");
    }

    private String buildURL() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", "jiabin");
        String url = OHUtils.getURL("/j.py/j", params, this);
        return url;
    }

    private void initNumberPicker() {
        mNumberPicker = (NumberPicker) findViewById(R.id.np_price_selecte);
        mNumberPicker.setMaxValue(PRICE_ARR.length - 1);
        mNumberPicker.setMinValue(0);
        mNumberPicker.setFocusableInTouchMode(true);
        mNumberPicker.setDisplayedValues(PRICE_ARR);
        mNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The stored payment is an integer string in index×10 units, so dividing by 10 recovers
        // the index: "50" gives 5, and "55" also gives 5 because integer division truncates. A
        // non-numeric value makes parseInt throw.
        int currentValue = Integer.parseInt(OHApp.getApplication().GetUser().getPayment()) / 10;
        mNumberPicker.setValue(currentValue);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_makesure:// 设置价格
            // The indicator stays up until MyHandler receives either result message.
            showAnimLoading("", false, false);
            setPrice(mPrice);
            break;
        case R.id.rl_payment:
            if (mBottomView.getVisibility() != View.VISIBLE)
                mBottomView.setVisibility(View.VISIBLE);
            break;
        case R.id.btn_cancel:
            // Hides the panel without touching mPrice, so the earlier choice stands.
            mBottomView.setVisibility(View.INVISIBLE);
            break;
        case R.id.btn_save:
            // Save only stores and shows the choice locally; nothing reaches the server until
            // Confirm. Index 7 gives mPrice "70" and the label 0.70元/分钟.
            int integerPrice = mNumberPicker.getValue() * 10;
            mPrice = String.valueOf(integerPrice);
            double price = mNumberPicker.getValue() * 10;
            mPaymentView.setText((String.format(Locale.getDefault(), "%1.2f",
                    (price / 100))) + "元/分钟");
            mBottomView.setVisibility(View.INVISIBLE);
            break;

        default:
            break;
        }
    }

    /**
     * The callbacks do no UI work; they post to mHandler and pass the submitted price on success,
     * so the handler displays and stores exactly what was sent.
     */
    private void setPrice(final String price) {
        mHttpConnection.setInfo(new MsgHttpEvent() {

            @Override
            public int OnSuccess(JSONObject data) {
                Message msg = mHandler.obtainMessage(ON_SET_PRICE_SUCCESS);
                msg.obj = price;
                mHandler.sendMessage(msg);
                return 0;
            }

            @Override
            public int OnError(int errorCode, final Object errorData) {
                mHandler.sendEmptyMessage(ON_SET_PRICE_ERROR);
                return 0;
            }
        }, UserManager.getCookie(this), UserManager.getWXName(this), "", price);
    }

    @Override
    public void finish() {
        super.finish();
        System.out.println("--- finish");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("--- ondestory");
    }
}
