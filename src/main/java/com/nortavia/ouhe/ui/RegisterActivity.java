/*
 * Collects a phone number, SMS code, password and optional invite code, sends them to the server
 * to create an account, and returns the phone number to the caller on success. Field values are
 * copied into a UserModel, which also holds the sex passed in by the caller, and registUser
 * submits that model. HTTP callbacks never touch views; they post to MyHandler, which shows toasts
 * and finishes. A countdown runnable on the same handler keeps the verify button disabled after a
 * code request, and onDestroy clears the handler so the countdown stops.
 */
package com.nortavia.ouhe.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nortavia.R;
import com.nortavia.net.eventbus.EventBus;
import com.nortavia.net.eventbus.event.OHHttpSvrEvent;
import com.nortavia.net.framework.OHHttpClient;
import com.nortavia.ouhe.model.UserModel;
import com.nortavia.util.DfineAction;
import com.nortavia.util.OHUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import main.OHApp;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_verify_code;
    private EditText et_password;
    private EditText et_phone;
    private TextView et_request;
    private TextView tv_span;
    private TextView tv_send_verify;
    private OHHttpClient mHttpClient;
    private UserModel userModel;
    /**
     * The countdown keeps going only while this is true; each countdown sets it true when it
     * starts.
     */
    private final AtomicBoolean mpost = new AtomicBoolean(true);
    private MyHandler mHandler;
    private static final int WHAT_DATA_RECEIVE_SUCCESS = 1000;
    private static final int WHAT_DATA_RECEIVE_ERROR = 2000;
    /**
     * Message codes shared between the HTTP callbacks and MyHandler.
     */
    private static final int WHAT_DATA_RECEIVE_VERIFYCODE_SUCCESS = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register);
        initView();
        mHttpClient = OHApp.getApplication().GetHttpClient();
        mHandler = new MyHandler(RegisterActivity.this);
        userModel = new UserModel();
        // -1 is stored when the caller passed no sex extra.
        int sex = getIntent().getIntExtra("sex", -1);
        userModel.setSex(sex);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    private static class MyHandler extends Handler {
        WeakReference<RegisterActivity> activity_ref;

        public MyHandler(RegisterActivity activity) {
            activity_ref = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference and finishing check drop results that arrive after the screen has
            // closed.
            RegisterActivity theActivity = activity_ref.get();
            if (null != theActivity && !theActivity.isFinishing()) {
                switch (msg.what) {
                case WHAT_DATA_RECEIVE_SUCCESS:
                    theActivity.dismissAnimLoading();
                    Toast.makeText(theActivity, "注册成功", Toast.LENGTH_SHORT)
                            .show();
                    // The caller receives the registered phone under the phone extra with
                    // RESULT_OK.
                    String phone = (String) msg.obj;
                    Intent intent = new Intent();
                    intent.putExtra("phone", phone);
                    theActivity.setResult(RESULT_OK, intent);
                    theActivity.finish();
                    break;
                case WHAT_DATA_RECEIVE_ERROR:
                    theActivity.dismissAnimLoading();
                    int errorCode = msg.arg1;
                    JSONObject errorData = (JSONObject) msg.obj;
                    // Only error code 1 with a msg field shows the server's own text. Every other
                    // case shows the generic failure text with the code appended; for example,
                    // code 3 shows 注册失败，错误码为：3.
                    if (errorCode == 1) {
                        if (errorData.has("msg")) {
                            String errMsg = errorData.optString("msg");
                            Toast.makeText(theActivity, errMsg,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(theActivity,
                                    "注册失败，错误码为：" + errorCode,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(theActivity,
                                "注册失败，错误码为：" + errorCode,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // This case does not dismiss the loading indicator, because the code request never
                // shows one.
                case WHAT_DATA_RECEIVE_VERIFYCODE_SUCCESS:
                    Toast.makeText(theActivity, "验证码已经发送,请注意查收",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }
                super.handleMessage(msg);
            }
        }
    }

    private void initView() {
        tv_send_verify = (TextView) findViewById(R.id.btn_send_verify);
        tv_send_verify.setOnClickListener(this);
        et_verify_code = (EditText) findViewById(R.id.et_verify_code);
        et_password = (EditText) findViewById(R.id.et_password);
        et_phone = (EditText) findViewById(R.id.et_phone);
        findViewById(R.id.btn_regist).setOnClickListener(this);
        tv_span = (TextView) findViewById(R.id.tv_span);
        tv_span.setOnClickListener(this);
        et_request = (TextView) findViewById(R.id.et_request);
        setTitleBar("注册");
    }

    /**
     * The indicator stays up until MyHandler gets the success or error message. The phone in the
     * success message is read from userModel when the server answers.
     */
    private void registUser() {
        showAnimLoading("", false, false);
        mHttpClient.registUser(new MsgHttpEvent() {
            @Override
            public int OnSuccess(JSONObject data) {
                Message msg = mHandler.obtainMessage(WHAT_DATA_RECEIVE_SUCCESS);
                msg.obj = userModel.getPhone();
                mHandler.sendMessage(msg);
                return 0;
            }

            @Override
            public int OnError(int errorCode, Object errorData) {
                Message msg = mHandler.obtainMessage(WHAT_DATA_RECEIVE_ERROR);
                msg.arg1 = errorCode;
                msg.obj = errorData;
                mHandler.sendMessage(msg);
                return 0;
            }
        }, userModel);
    }

    private void getVerifyCode(String mobilePhone) {
        mHttpClient.getRequestCode(new MsgHttpEvent() {

            @Override
            public int OnSuccess(JSONObject j) {
                mHandler.sendEmptyMessage(WHAT_DATA_RECEIVE_VERIFYCODE_SUCCESS);
                return 0;
            }

            // Errors are ignored here, so a failed request shows nothing from this class while the
            // countdown started by onClick still runs.
            @Override
            public int OnError(int error, Object obj) {
                return 0;
            }
        }, mobilePhone);
    }

    /**
     * Only checks that the number is non-empty and exactly 11 characters long. Its content is not
     * checked, so any 11-character string passes.
     */
    private boolean check(String mobilePhone) {
        boolean result = false;
        if (!TextUtils.isEmpty(mobilePhone) && mobilePhone.length() == 11) {
            result = true;
        } else {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * tCount is decremented before it is shown, so the first frame reads 59s, and each run reposts
     * itself after 1000 ms while tCount is above 0. At tCount 1 the run drops it to 0 and takes
     * the else branch at once, so labels from 59s down to 1s are visible and the button comes back
     * after about 59 seconds.
     */
    private void countTimeForVerifcode() {
        mpost.set(true);
        mHandler.post(new Runnable() {
            int tCount = 60;

            @Override
            public void run() {
                tv_send_verify.setEnabled(false);
                tv_send_verify.setText(String.format(Locale.getDefault(),
                        "重新获取(%d%s)", --tCount, "s"));
                if (tCount > 0 && mpost.get()) {
                    mHandler.postDelayed(this, 1000);
                } else {
                    tv_send_verify.setEnabled(true);
                    tv_send_verify.setText("获取验证码");
                }

            }
        });
    }

    /**
     * Checks the fields in order and stops at the first failure with one toast: the phone must be
     * exactly 11 characters, the code non-empty and at most 4 characters, the password 6 to 12
     * characters. The invite code is never checked. Each value is written into userModel before
     * its check, so the model can hold rejected values; a 5-character password is stored and then
     * rejected with the minimum-length toast.
     */
    private boolean dataAvailable() {
        boolean result = false;
        String phone = et_phone.getText().toString();
        userModel.setPhone(phone);
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else {
            String verifyCode = et_verify_code.getText().toString();
            userModel.setVerifyCode(verifyCode);
            if (TextUtils.isEmpty(verifyCode)) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else {
                if (verifyCode.length() > 4) {
                    Toast.makeText(this, "验证码格式错误", Toast.LENGTH_SHORT).show();
                } else {
                    String password = et_password.getText().toString();
                    userModel.setPassword(password);
                    if (TextUtils.isEmpty(password)) {
                        Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                    } else {
                        if (password.length() < 6) {
                            Toast.makeText(this, "密码不得少于6位!",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            if (password.length() > 12) {
                                Toast.makeText(this, "密码不得多于12位!",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                String inviteCode = et_request.getText()
                                        .toString();
                                userModel.setInviteCode(inviteCode);
                                result = true;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Both error kinds show the event's message text; other events are ignored.
     */
    public void onEventMainThread(OHHttpSvrEvent event) {
        if (event.m_nEvent == DfineAction.On_Error) {
            Toast.makeText(this, event.m_strMSG, Toast.LENGTH_SHORT).show();
        } else if (event.m_nEvent == DfineAction.OnHTTP_Error) {
            Toast.makeText(this, event.m_strMSG, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops bus events from reaching a destroyed screen. Clearing the
        // handler with null also drops pending result messages along with the countdown.
        EventBus.getDefault().unregister(this);
        // 停止验证码倒计时
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_span:// 跳转到用户协议
            // Opens the user agreement in the in-app web view, passing title and url extras.
            Intent intent = new Intent(this, BaseWebViewActivity.class);
            intent.putExtra("title", "用户协议");
            intent.putExtra("url", buildURL());
            startActivity(intent);
            break;
        case R.id.btn_regist:
            if (dataAvailable()) {
                // registUser is reached only after every field passes validation.
                registUser();
            }
            break;
        case R.id.btn_send_verify:
            String mobilePhone = et_phone.getText().toString();
            if (check(mobilePhone)) {
                // The request and the countdown start together; the countdown does not wait for
                // the server's answer.
                getVerifyCode(mobilePhone);
                countTimeForVerifcode();
            }
            break;
        default:
            break;
        }
    }

    /**
     * The agreement address is built by OHUtils.getURL with a fixed jid parameter.
     */
    private String buildURL() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", "verbose");
        String url = OHUtils.getURL("/j.py/j", params, this);
        return url;
    }
}
