/*
 * Signs a user in with a phone number and password. onClick checks that both fields are filled,
 * and login sends the MD5 hash of the password through the shared HTTP client. The callback
 * reports back to MyHandler as message 1000 on success or 2000 on error, and the handler then
 * changes the screen. On success the user, the login state, the hashed password and the TCP server
 * address are stored. On failure the button is enabled again and an error page or toast is shown.
 * EventBus server errors are toasted, and the phone field is pre-filled from the launching intent
 * or from the forgot-password result.
 */
package com.nortavia.ouhe.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nortavia.R;
import com.nortavia.net.eventbus.EventBus;
import com.nortavia.net.eventbus.event.OHHttpSvrEvent;
import com.nortavia.net.framework.OHHttpClient;
import com.nortavia.ouhe.constans.OHNetConfig;
import com.nortavia.ouhe.model.UserModel;
import com.nortavia.util.DfineAction;
import com.nortavia.util.OHMD5;
import com.nortavia.util.SharedPreferencesUtil;
import com.nortavia.util.UserManager;

import java.lang.ref.WeakReference;

import main.OHApp;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Matches the forgot-password result in onActivityResult.
	 */
	private static final int REQUEST_CODE_FORGET_PASSWORD = 10000;// 忘记密码的请求码

	private Button btn_login;

	private EditText et_phone, et_password;
	
	private TextView tv_forget_password;
	private MyHandler mHandler;
	private OHHttpClient mHttpClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		mHttpClient = OHApp.getApplication().GetHttpClient();
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		// The handler holds this activity only weakly, so a login reply that arrives late does not
		// keep a closed screen alive.
		mHandler = new MyHandler(this);
		initView();
	}

	private void initView() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		String phone = getIntent().getStringExtra("phone");
		if (!TextUtils.isEmpty(phone)) {
			et_phone.setText(phone);
		}
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
		tv_forget_password.setOnClickListener(this);
		setTitleBar("登录");
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);

		super.onDestroy();
	}

	/**
	 * Both error kinds are handled the same way, by toasting the server message, and any other
	 * event code is ignored.
	 */
	public void onEventMainThread(OHHttpSvrEvent event) {
		if (event.m_nEvent == DfineAction.On_Error) {
			Toast.makeText(LoginActivity.this, event.m_strMSG,
					Toast.LENGTH_SHORT).show();
		} else if (event.m_nEvent == DfineAction.OnHTTP_Error) {
			Toast.makeText(LoginActivity.this, event.m_strMSG,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			String strNumber = et_phone.getText().toString();
			String strPWD = et_password.getText().toString();
			// check shows its own toast when it fails, so nothing more is needed here when it
			// returns false.
			if (check(strNumber, strPWD)) {
				login(strNumber, strPWD);
			}
			break;
		case R.id.tv_forget_password:
			Intent intent = new Intent(this, ForgetPasswordActivity.class);
			startActivityForResult(intent, REQUEST_CODE_FORGET_PASSWORD);
			break;
		default:
			break;
		}
	}

	/***
	 * 
	 * 手机号和密码是否都已输入
	 * 
	 * @param phone
	 *            手机号
	 * @param password
	 *            密码
	 * @return
	 */
	private boolean check(String phone, String password) {
		boolean result = false;
		// Only emptiness is checked; no format or length check is made here.
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
			Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case REQUEST_CODE_FORGET_PASSWORD:
			// The returned data is read only on RESULT_OK, and an empty phone leaves the current
			// field text unchanged.
			if(resultCode == Activity.RESULT_OK){
				String phone = data.getStringExtra("phone");
				if(!TextUtils.isEmpty(phone)){
					et_phone.setText(phone);
				}
			}
			break;
		}
	}
	
	private void login(final String strNumber,final String strPWD) {
		// Only this hash is passed to the client and saved to preferences.
		final String strPWDMD5 = OHMD5.md5(strPWD);
		showAnimLoading("", false, false);
		// Disabled so a second tap cannot send a duplicate request. Only the 2000 error path
		// enables it again, because success finishes the activity.
		btn_login.setClickable(false);
		mHttpClient.Login(new MsgHttpEvent() {
			@Override
			public int OnSuccess(JSONObject data) {
				UserModel model = new UserModel(data,strNumber);
				UserManager.saveUser(LoginActivity.this, model);
				OHApp.getApplication().m_state = OHApp.enumUserLoginState.login;
				SharedPreferencesUtil.putStringExtra(LoginActivity.this, "password", strPWDMD5);
				mHandler.sendEmptyMessage(1000);
				String svr = data.optString("svr");
				// optString and optInt give an empty string and 0 when a key is missing, instead
				// of throwing.
				int port = data.optInt("port");
				OHNetConfig config = OHApp.getApplication().getNetConfig();
				config.setTcpSvr(svr);
				config.setTcpPort(port);
				return 0;
			}

			@Override
			public int OnError(int errorCode, Object errorData) {
				// The error code travels in arg1 and the payload in obj, and MyHandler casts obj
				// back to JSONObject.
				Message msg = mHandler.obtainMessage(2000);
				msg.arg1 = errorCode;
				msg.obj = errorData;
				mHandler.sendMessage(msg); 
				return 0;
			}
		}, strNumber, strPWDMD5);
	}
	
	private static class MyHandler extends Handler{
		
		WeakReference<LoginActivity> activity_ref;
		
		public MyHandler(LoginActivity activity){
			activity_ref = new WeakReference<LoginActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			LoginActivity theActivity = activity_ref.get();
			// If the activity is gone or finishing, the message is dropped, so no UI work is done
			// on a closed screen.
			if(theActivity==null||theActivity.isFinishing()){
				return;
			}
			switch (msg.what) {
			case 1000:
				theActivity.dismissAnimLoading();
				Intent intent = new Intent(theActivity, MainActivity.class);
				intent.putExtra("isLogin", true);
				theActivity.startActivity(intent);
				// RESULT_OK tells a caller that started login for a result that sign-in succeeded,
				// before this screen closes.
				theActivity.setResult(Activity.RESULT_OK);
				theActivity.finish();
				break;
			case 2000:
				theActivity.dismissAnimLoading();
				theActivity.btn_login.setClickable(true);
				int errorCode = msg.arg1;
				JSONObject errorData = (JSONObject) msg.obj;
				// Code 1 with a "url" opens LoginErrorActivity on that page. Code 1 or 2 with a
				// "msg" toasts that message. Any other code, for example 5, toasts the generic
				// text followed by 5.
				if(errorCode == 1){
					if(errorData.has("url")){
						String url = errorData.optString("url");
						Intent i = new Intent(theActivity, LoginErrorActivity.class);
						i.putExtra("url", url);
						i.putExtra("islogin", true);
						theActivity.startActivity(i);
						return;
					}
					if(errorData.has("msg")){
						String errorMsg = errorData.optString("msg");
						Toast.makeText(theActivity, errorMsg, Toast.LENGTH_SHORT).show();
					}
					return;
				} else if (errorCode == 2) {
					if(errorData.has("msg")){
						String errorMsg = errorData.optString("msg");
						Toast.makeText(theActivity, errorMsg, Toast.LENGTH_SHORT).show();
					}
					return;
				}
				Toast.makeText(theActivity, "登录失败错误码为:" + errorCode, Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		}
		
	}

}
