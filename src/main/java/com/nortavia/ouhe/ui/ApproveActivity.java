/*
 * Lets the user submit an ID card number for account activation and shows the review state
 * returned by the server. On open it shows a loader and asks for the state by phone number. The
 * reply arrives in an HTTP callback, which passes a message to MyHandler. MyHandler hides the
 * loader and swaps the commit button for a state label. initView and initData must both run before
 * getApproveState, because the callbacks use mHandler and the views.
 */
package com.nortavia.ouhe.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nortavia.R;
import com.nortavia.net.framework.OHHttpClient;
import com.nortavia.util.UserManager;

import java.lang.ref.WeakReference;

import main.OHApp;

import org.json.JSONObject;

public class ApproveActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These message codes go from the HTTP callbacks to MyHandler, and each must stay distinct.
	 */
	private static final int UPDATE_ID_CARD_SUCCESS = 1;
	private static final int APPROVEING = 2;
	private static final int APPROVEED = 3;
	private static final int UNAPPROVEED = 4;
	private EditText mIdCardView;
	private MyHandler mHandler;
	private OHHttpClient mHttpClient;
	private TextView mStateView;
	private TextView mCommitView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approve);
		setTitleBar("激活账号");
		initView();
		initData();
		getApproveState();
	}

	private void initData() {
		mHandler = new MyHandler(this);
		mHttpClient = OHApp.getApplication().GetHttpClient();
	}

	private void initView() {
		mIdCardView = (EditText) findViewById(R.id.et_idcard);
		findViewById(R.id.tv_agreen).setOnClickListener(this);
		mCommitView = (TextView) findViewById(R.id.tv_commit);
		mCommitView.setOnClickListener(this);
		mStateView = (TextView) findViewById(R.id.tv_state);
	}

	private void getApproveState() {
		// The loader stays up until MyHandler handles one of the three state messages.
		showAnimLoading("", false, false);
		mHttpClient
				.getApproveState(new MsgHttpEvent() {
					@Override
					public int OnSuccess(JSONObject data) {
						// optInt gives 0 when status is missing, so a missing value counts as not
						// approved. 1 maps to approved and 2 to under review.
						int status = data.optInt("status");
						if (status == 1) {
							mHandler.sendEmptyMessage(APPROVEED);
						} else if (status == 2) {
							mHandler.sendEmptyMessage(APPROVEING);
						} else {
							mHandler.sendEmptyMessage(UNAPPROVEED);
						}
						return 0;
					}

					@Override
					public int OnError(int errorCode, Object errorData) {
						// A failed request is treated like not approved, so the commit button
						// stays available.
						mHandler.sendEmptyMessage(UNAPPROVEED);
						return 0;
					}

				}, UserManager.getPhone(this));
	}

	private void updateIdCard() {
		// checkStr is true only for an empty field, so any non-empty text, such as a single space,
		// is sent to the server.
		if (checkStr()) {
			Toast.makeText(ApproveActivity.this, "请输入正确信息",
					Toast.LENGTH_SHORT).show();
		} else {
			mHttpClient.updateIdCard(new MsgHttpEvent() {
				@Override
				public int OnSuccess(JSONObject data) {
					mHandler.sendEmptyMessage(UPDATE_ID_CARD_SUCCESS);
					return 0;
				}

				@Override
				public int OnError(int errorCode, Object errorData) {

					return 0;
				}

			}, UserManager.getPhone(this), mIdCardView.getText()
					.toString());
		}
	}

	private boolean checkStr() {
		return TextUtils.isEmpty(mIdCardView.getText().toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_agreen:
			Intent intent = new Intent(this, BaseWebViewActivity.class);
			intent.putExtra("title", "驻场嘉宾申请");
			intent.putExtra("url",
					"http://www.app.example/archive/27-verbose-2.html");
			startActivity(intent);
			break;
		case R.id.tv_commit:
			updateIdCard();
			break;
		}
	}

	/**
	 * Holds the activity weakly and ignores messages once it is gone or finishing, so late HTTP
	 * replies never touch a closed screen.
	 */
	private static class MyHandler extends Handler {
		WeakReference<ApproveActivity> activity_ref;
		
		public MyHandler(ApproveActivity activity) {
			activity_ref = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {


			ApproveActivity theActivity = activity_ref.get();
			if(theActivity == null || theActivity.isFinishing())
				return;


			switch (msg.what) {
			// After a submit, the screen shows the same under-review label as status 2 without
			// asking the server again.
			case UPDATE_ID_CARD_SUCCESS:
				Toast.makeText(theActivity, "提交成功，请等待审核结果",
						Toast.LENGTH_SHORT).show();
				theActivity.mCommitView.setVisibility(View.GONE);
				theActivity.mStateView.setVisibility(View.VISIBLE);
				theActivity.mStateView.setText("审核中");
				break;
			case APPROVEING:
				theActivity.dismissAnimLoading();
				theActivity.mCommitView.setVisibility(View.GONE);
				theActivity.mStateView.setVisibility(View.VISIBLE);
				theActivity.mStateView.setText("审核中");
				break;
			case APPROVEED:
				theActivity.dismissAnimLoading();
				theActivity.mCommitView.setVisibility(View.GONE);
				theActivity.mStateView.setVisibility(View.VISIBLE);
				theActivity.mStateView.setText("审核通过");
				break;
			// Not approved leaves the commit button visible and the state label as the layout set
			// it.
			case UNAPPROVEED:
				theActivity.dismissAnimLoading();

				break;

			}
		}
	}
}
