/*
 * Lets a user activate their account by entering an invitation code, and links to a web page about
 * getting one. A 12-character code is sent with the stored phone number through the shared
 * OHHttpClient, and the callback posts the outcome to MyHandler. On success the handler updates
 * the stored user status, reports RESULT_OK and closes. On failure it shows either the server's
 * message or the error code.
 */
package com.nortavia.ouhe.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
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
import com.nortavia.util.OHUtils;
import com.nortavia.util.UserManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import main.OHApp;

import org.json.JSONObject;

public class InviteActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_how_to_get_invite;
    private EditText et_invitecode;
    private Button btn_set_invite;
    private OHHttpClient mHttpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        setTitleBar("激活");
        tv_how_to_get_invite = (TextView) findViewById(R.id.tv_how_to_get_invite);
        tv_how_to_get_invite.setOnClickListener(this);
        // Adds an underline so the help text reads as a link.
        tv_how_to_get_invite.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        et_invitecode = (EditText) findViewById(R.id.et_invitecode);
        btn_set_invite = (Button) findViewById(R.id.btn_set_invite);
        btn_set_invite.setOnClickListener(this);
        mHttpClient = OHApp.getApplication().GetHttpClient();
        // Created here, before any click is possible, because uploadInvite's callbacks post to it.
        mHandler = new MyHandler(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_invite:
                // The code is not trimmed, so spaces count toward the required 12 characters; 11
                // characters plus a trailing space passes the length check.
                String invitecode = et_invitecode.getText().toString();
                if (TextUtils.isEmpty(invitecode) || invitecode.length() != 12) {
                    Toast.makeText(InviteActivity.this, "邀请码填写错误", Toast.LENGTH_SHORT).show();
                    return;
                }

                uploadInvite(invitecode);

                break;
            case R.id.tv_how_to_get_invite:
                // Opens the invitation help page in BaseWebViewActivity with the link from
                // buildURL.
                Intent intent = new Intent(this, BaseWebViewActivity.class);
                intent.putExtra("title", "邀请");
                intent.putExtra("url", buildURL());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Link to the "/j.py/j" server path with jid set to getinvite, built by OHUtils.getURL.
     */
    private String buildURL() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("jid", "getinvite");
        return OHUtils.getURL("/j.py/j", params, this);
    }


    private void uploadInvite(String invite) {
        // The phone number comes from UserManager rather than from this screen, and it is sent
        // along with the code.
        String phone = UserManager.getPhone(this);
        mHttpClient.setInvite(new MsgHttpEvent() {
            @Override
            public int OnSuccess(JSONObject data) {
                mHandler.sendEmptyMessage(WHAT_DATA_RECEIVE_INVITE_SUCCESS);
                return 0;
            }

            @Override
            public int OnError(int errorCode, Object errorData) {
                // errorData travels in msg.obj, and the handler casts it back to JSONObject.
                Message msg = mHandler.obtainMessage(WHAT_DATA_RECEIVE_INVITE_ERROR);
                msg.arg1 = errorCode;
                msg.obj = errorData;
                mHandler.sendMessage(msg);
                return 0;
            }
        }, invite, phone);
    }

    private MyHandler mHandler;
    private static final int WHAT_DATA_RECEIVE_INVITE_SUCCESS = 10000;
    private static final int WHAT_DATA_RECEIVE_INVITE_ERROR = 20000;

    /**
     * Holds the activity weakly and drops messages once it is collected or finishing.
     */
    private static class MyHandler extends Handler {
        WeakReference<InviteActivity> activity_ref;

        public MyHandler(InviteActivity activity) {
            activity_ref = new WeakReference<InviteActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final InviteActivity theActivity = activity_ref.get();

            if (theActivity == null) {
                return;
            }
            if (theActivity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case WHAT_DATA_RECEIVE_INVITE_SUCCESS:
                    // Saves status 1 through UserManager, then returns RESULT_OK and closes.
                    UserManager.updateStatus(theActivity, 1);
                    Toast.makeText(theActivity, "设置邀请码成功", Toast.LENGTH_SHORT).show();
                    theActivity.setResult(Activity.RESULT_OK);
                    theActivity.finish();
                    break;
                case WHAT_DATA_RECEIVE_INVITE_ERROR:
                    int errorCode = msg.arg1;
                    JSONObject errorData = (JSONObject) msg.obj;
                    // Error code 1 carries a server-provided message
                    if (errorCode == 1) {
                        // If error code 1 comes without a "msg" field, nothing is shown.
                        if (errorData.has("msg")) {
                            String errorMsg = errorData.optString("msg");
                            Toast.makeText(theActivity, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(theActivity, "设置邀请码失败,错误码为:" + errorCode, Toast.LENGTH_SHORT).show();
                    }

                    break;

                default:
                    break;
            }
        }
    }

}
