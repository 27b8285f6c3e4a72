/*
 * Lets a user reset a forgotten password with a phone number, an SMS verification code and a new
 * password. Sending a code starts the server request and a 60-second button countdown together.
 * Resetting validates all three fields, shows a loading overlay and calls forgetPwd on the shared
 * OHHttpClient. The HTTP callbacks only post messages to MyHandler, which updates the UI and, on
 * success, returns the phone number to the caller with RESULT_OK. onDestroy clears the handler's
 * queue, which stops the countdown and drops late results.
 */
package com.nortavia.ouhe.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nortavia.R;
import com.nortavia.net.framework.OHHttpClient;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import main.OHApp;

import org.json.JSONObject;

/**
 * 忘记密码的界面
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_send_verify;
    private EditText et_phone, et_new_password, et_verify_code;
    private OHHttpClient m_httpClient;
    private MyHandler mHandler;
    private static final int WHAT_DATA_RECEIVE_VERIFYCODE_SUCCESS = 10000;
    private Button btn_reset_password;

    /**
     * Gates the countdown loop: each tick reposts itself only while this is true.
     * countTimeForVerifcode sets it to true at every start.
     */
    private final AtomicBoolean mpost = new AtomicBoolean(true);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        setTitleBar("找回密码");
        // Application-wide client; both requests on this screen go through it.
        m_httpClient = OHApp.getApplication().GetHttpClient();
        mHandler = new MyHandler(this);
        initView();
    }

    private void initView() {
        tv_send_verify = (TextView) findViewById(R.id.btn_send_verify);
        tv_send_verify.setOnClickListener(this);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_verify_code = (EditText) findViewById(R.id.et_verify_code);
        et_new_password = (EditText) findViewById(R.id.et_new_password);
        btn_reset_password = (Button) findViewById(R.id.btn_reset_password);
        btn_reset_password.setOnClickListener(this);
    }

    /**
     * A success response only triggers a toast through the handler. Errors show nothing, and the
     * countdown started by onClick runs either way.
     */
    private void getVerifyCode(String mobilePhone) {
        m_httpClient.getRequestCode(new MsgHttpEvent() {
            @Override
            public int OnSuccess(JSONObject data) {
                mHandler.sendEmptyMessage(WHAT_DATA_RECEIVE_VERIFYCODE_SUCCESS);
                return 0;
            }

            @Override
            public int OnError(int errorCode, Object errorData) {
                return 0;
            }
        }, mobilePhone);
    }

    /**
     * Checks only that the raw, untrimmed number is non-empty and exactly 11 characters.
     * "1380013800" (10 digits) is rejected with a toast, and so is any number with surrounding
     * spaces.
     */
    private boolean check(String mobilePhone) {

        if (TextUtils.isEmpty(mobilePhone) || mobilePhone.length() != 11) {
            Toast.makeText(ForgetPasswordActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_verify:
                String mobilePhone = et_phone.getText().toString();
                if (check(mobilePhone)) {
                    getVerifyCode(mobilePhone);
                    // The countdown starts at once, without waiting for the server to answer.
                    countTimeForVerifcode();
                }
                break;
            case R.id.btn_reset_password:
                if (check()) {
                    forgetPwd();
                }
                break;
        }
    }

    /**
     * Validates the trimmed fields in the order phone, password, code, and stops with a toast at
     * the first failure. The phone needs exactly 11 characters and the password 6 to 12, so
     * "abc12" fails as too short. The code needs 1 to 4 characters, so "12345" is rejected.
     */
    private boolean check() {
        String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || phone.length() != 11) {
            Toast.makeText(ForgetPasswordActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        String password = et_new_password.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(ForgetPasswordActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
            return false;
        } else if (password.length() < 6) {
            Toast.makeText(ForgetPasswordActivity.this, "密码不得少于6位!", Toast.LENGTH_SHORT).show();
            return false;
        } else if (password.length() > 12) {
            Toast.makeText(ForgetPasswordActivity.this, "密码不得多于12位!", Toast.LENGTH_SHORT).show();
            return false;
        }
        String verify = et_verify_code.getText().toString().trim();
        if (TextUtils.isEmpty(verify)) {
            Toast.makeText(ForgetPasswordActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return false;
        } else if (verify.length() > 4) {
            Toast.makeText(ForgetPasswordActivity.this, "验证码格式错误", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void forgetPwd() {
        showAnimLoading("", false, false);
        // Blocking the button until a response arrives prevents a second reset request; the error
        // path in MyHandler re-enables it.
        btn_reset_password.setClickable(false);
        // The phone is captured as a final so the success message returns the number that was
        // actually submitted.
        final String phone = et_phone.getText().toString().trim();
        final String password = et_new_password.getText().toString().trim();
        final String verify = et_verify_code.getText().toString().trim();
        m_httpClient.forgetPwd(new MsgHttpEvent() {
            @Override
            public int OnSuccess(JSONObject data) {
                Message msg = mHandler.obtainMessage(WHAT_DATA_RECEIVE_SUCCESS);
                msg.obj = phone;
                mHandler.sendMessage(msg);
                return 0;
            }

            @Override
            public int OnError(int errorCode, Object errorData) {
                Message msg = mHandler.obtainMessage(WHAT_DATA_RECEIVE_ERROR);
                msg.arg1 = errorCode;
                mHandler.sendMessage(msg);
                return 0;
            }
        }, phone, password, verify);

    }


    /**
     * Counts down on the main thread through mHandler. The first run happens at once and shows
     * 59s, and each later run comes one second after the previous one, so the label reads 59s,
     * 58s, … 1s. When tCount reaches 0, the button is re-enabled with its original text.
     */
    private void countTimeForVerifcode() {
        mpost.set(true);
        mHandler.post(new Runnable() {
            int tCount = 60;

            @Override
            public void run() {
                tv_send_verify.setEnabled(false);
                tv_send_verify.setText(String.format(Locale.getDefault(), "重新获取(%d%s)", --tCount, "s"));
                if (tCount > 0 && mpost.get()) {
                    mHandler.postDelayed(this, 1000);
                } else {
                    tv_send_verify.setEnabled(true);
                    tv_send_verify.setText("获取验证码");
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        // 停止验证码倒计时
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Result codes posted by forgetPwd's callbacks. They differ from
     * WHAT_DATA_RECEIVE_VERIFYCODE_SUCCESS, so one handler can serve both requests.
     */
    private static final int WHAT_DATA_RECEIVE_SUCCESS = 1000;
    private static final int WHAT_DATA_RECEIVE_ERROR = 2000;

    /**
     * Holds the activity weakly and ignores messages once it is collected or finishing, so results
     * that arrive after the user leaves are dropped.
     */
    private static class MyHandler extends Handler {
        WeakReference<ForgetPasswordActivity> activity_ref;

        public MyHandler(ForgetPasswordActivity activity) {
            activity_ref = new WeakReference<ForgetPasswordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ForgetPasswordActivity theActivity = activity_ref.get();

            if (theActivity == null) {
                return;
            }
            if (theActivity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case WHAT_DATA_RECEIVE_VERIFYCODE_SUCCESS:
                    Toast.makeText(theActivity, "验证码已经发送,请注意查收", Toast.LENGTH_SHORT).show();
                    break;

                case WHAT_DATA_RECEIVE_SUCCESS:
                    theActivity.dismissAnimLoading();
                    Toast.makeText(theActivity, "找回密码成功", Toast.LENGTH_SHORT).show();
                    // The phone number captured at submit time goes back to the caller in the
                    // "phone" extra.
                    String phone = (String) msg.obj;
                    Intent intent = new Intent();
                    intent.putExtra("phone", phone);
                    theActivity.setResult(Activity.RESULT_OK, intent);
                    theActivity.finish();
                    break;
                case WHAT_DATA_RECEIVE_ERROR:
                    // Shows the server error code, then restores the button and hides the overlay
                    // so the user can retry.
                    int errorCode = msg.arg1;
                    Toast.makeText(theActivity, "找回密码失败错误码为:" + errorCode, Toast.LENGTH_SHORT).show();
                    theActivity.btn_reset_password.setClickable(true);
                    theActivity.dismissAnimLoading();
                default:
                    break;
            }
        }
    }
}
