/*
 * Shows the signed-in user's account details and lets the user change the avatar and the wx name,
 * sending both changes to the server. initData loads the user model, the handler and the shared
 * OHHttpClient, and it must run before initView, which fills the views from that model. Server
 * calls report back through callbacks that post messages to MyHandler, which updates the views and
 * shows toasts. Account activation and avatar picking are started with startActivityForResult, and
 * onActivityResult finishes them by matching the two request codes.
 */
package com.nortavia.ouhe.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nortavia.R;
import com.nortavia.net.framework.OHHttpClient;
import com.nortavia.ouhe.model.UserModel;
import com.nortavia.ouhe.widget.SetWXDialog;
import com.nortavia.util.FileManager;
import com.nortavia.util.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

import main.OHApp;

import org.json.JSONObject;

public class AccountInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private UserModel mModel;
	private ImageLoader m_ImageLoader;
	/**
	 * EXACTLY makes the image loader scale the decoded avatar to the target view's size.
	 */
	private DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY).build();

	private TextView tv_account, tv_status, tv_phone, tv_sex, tv_setwx;
	/**
	 * These request codes let onActivityResult tell a result from the invite screen apart from a
	 * result from the image picker.
	 */
	private static final int REQUEST_CODE_INVITE = 10000;
	private static final int REQUEST_CODE_AVATAR = 10001;

	// 固定图片位置
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp_ouhe.jpg";
	Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);

	private MyHandler mHandler;

	private OHHttpClient mHttpClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_info);
		setTitleBar("账号信息");
		m_ImageLoader = ImageLoader.getInstance();
		initData();
		initView();
	}

	private void initView() {

		findViewById(R.id.ll_wx).setOnClickListener(this);
		findViewById(R.id.img_avatar).setOnClickListener(this);
		ImageView img_avatar = ((ImageView) findViewById(R.id.img_avatar));
		// The avatar URL is the fixed base plus the account id, so account 123 loads the base
		// followed by 123.
		m_ImageLoader.displayImage("http://avatar.app.example/"
				+ mModel.getAccount(), img_avatar, OPTIONS);
		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_account.setText(String.valueOf(mModel.getAccount()));
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_status.setOnClickListener(this);
		// Status 1 means activated, and any other value, including 0, shows not activated.
		if (mModel.getStatus() == 1) {
			tv_status.setText("（已激活）");
		} else {
			tv_status.setText("（未激活）");
		}

		tv_sex = (TextView) findViewById(R.id.tv_sex);
		// Sex 1 shows Male, and every other value falls through to Female.
		if (mModel.getSex() == 1) {
			tv_sex.setText("Male");
		} else {
			tv_sex.setText("Female");
		}
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_phone.setText(mModel.getPhone());
		tv_setwx = (TextView) findViewById(R.id.tv_setwx);
		String wxName = mModel.getWeixin();
		// An empty wx name leaves the layout's default text in place.
		if (!TextUtils.isEmpty(wxName)) {
			tv_setwx.setText(wxName);
		}

	}

	private void initData() {
		mModel = UserManager.getUser(this);
		mHandler = new MyHandler(this);
		mHttpClient = OHApp.getApplication().GetHttpClient();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_avatar:
			// Asks for any image with crop extras: a 1:1 crop scaled to 100x100, returned inline
			// under data and also written to ouhe_temp.jpg as JPEG. The handling app decides which
			// of these extras it honours, so onActivityResult checks both the returned URI and the
			// data extra.
			Intent intent = new Intent(
					Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 100);
			intent.putExtra("outputY", 100);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);
			intent.putExtra("output", Uri.fromFile(FileManager
					.getFile("ouhe_temp.jpg")));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, REQUEST_CODE_AVATAR);
			break;
		case R.id.tv_status:
			// Only an inactive account opens InviteActivity, and for status 1 the tap does
			// nothing.
			if (mModel.getStatus() != 1) {
				Intent intent1 = new Intent(this, InviteActivity.class);
				startActivityForResult(intent1, REQUEST_CODE_INVITE);
			}
			break;
		case R.id.ll_wx:
			setWX();
			break;
		}

	}

	private void setWX() {

		new SetWXDialog(this, "请填写微信号!",
				new SetWXDialog.OnCustomDialogListener() {
					@Override
					public void back(String name) {
						uplodeWX(name);
					}
				}).show();
	}

	private void uplodeWX(final String wxName) {
		// The name travels in msg.obj, so the handler shows it and saves it only after the server
		// accepts it. The request also sends the cookie and the current user's payment value.
		mHttpClient.setInfo(new MsgHttpEvent() {
			@Override
			public int OnSuccess(JSONObject data) {
				Message msg = mHandler.obtainMessage();
				msg.obj = wxName;
				msg.what = MyHandler.HAND_SETWX_SUCCESS;
				mHandler.sendMessage(msg);
				return 0;
			}

			@Override
			public int OnError(int errorCode, Object errorData) {
				Message msg = mHandler.obtainMessage(MyHandler.HAND_SETWX_FAIL);
				msg.arg1 = errorCode;
				mHandler.sendMessage(msg);
				return 0;
			}

		}, UserManager.getCookie(this), wxName, "", OHApp.getApplication().GetUser().getPayment());
	}

	/**
	 * Returns null both when the URI cannot be opened and when the stream does not decode to an
	 * image.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful invite only relabels the status view, and mModel keeps the status it was
		// loaded with.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_INVITE) {
			tv_status.setText("已激活");
		} else if (resultCode == RESULT_OK
				&& requestCode == REQUEST_CODE_AVATAR) {

			try {
				// The returned URI is tried first, and if it yields no bitmap the inline data
				// extra is used. If neither works, the user gets a failure toast. A null data
				// intent throws here and lands in the catch below, which shows the same toast.
				Uri selectedimg = data.getData();
				Bitmap bitmap = null;
				if (selectedimg != null) {
					bitmap = MediaStore.Images.Media.getBitmap(
							this.getContentResolver(), selectedimg);
				}
				if (bitmap == null) {
					if (data.hasExtra("data")) {
						bitmap = data.getParcelableExtra("data");
					}

					if (bitmap == null) {
						Toast.makeText(AccountInfoActivity.this, "图片获取失败",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}

				ImageView avatarView = ((ImageView) findViewById(R.id.img_avatar));
				// The new avatar is shown before the upload finishes, so a failed upload only adds
				// an error toast.
				avatarView.setImageBitmap(bitmap);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				// Quality 100 asks for the highest JPEG quality, and the whole byte stream is then
				// handed to UploadAvatar with the user's cookie.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				mHttpClient.UploadAvatar(new MsgHttpEvent() {
										 @Override
										 public int OnSuccess(JSONObject data) {
											 Message msg = mHandler.obtainMessage(MyHandler.HAND_UPLODE_AVATAR_SUCCESS);
											 mHandler.sendMessage(msg);
											 return 0;
										 }

										 @Override
										 public int OnError(int errorCode, Object errorData) {
											 Message msg = mHandler.obtainMessage(MyHandler.HAND_UPLODE_AVATAR_FAIL);
											 msg.arg1 = errorCode;
											 msg.obj = errorData;
											 mHandler.sendMessage(msg);
											 return 0;
										 }
									 }, UserManager.getCookie(this),
						baos);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(AccountInfoActivity.this, "图片获取失败",
						Toast.LENGTH_SHORT).show();
			}
		}
		// Every result, handled here or not, is still passed on to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Holds the activity only weakly, so pending messages do not keep a closed screen alive. It
	 * drops messages once the activity is gone or finishing. It is created in onCreate, so it
	 * handles messages on the main thread.
	 */
	private static class MyHandler extends Handler {

		/**
		 * Success codes sit in the 1000s and failure codes in the 2000s, and each must differ from
		 * the others because handleMessage switches on them.
		 */
		public final static int HAND_SETWX_SUCCESS = 1000;
		public final static int HAND_UPLODE_AVATAR_SUCCESS = 1001;
		public final static int HAND_SETWX_FAIL = 2000;
		public final static int HAND_UPLODE_AVATAR_FAIL = 2001;

		WeakReference<AccountInfoActivity> activity_ref;
		
		public MyHandler(AccountInfoActivity activity) {
			activity_ref = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {


			AccountInfoActivity theActivity = activity_ref.get();
			if(theActivity == null || theActivity.isFinishing())
				return;


			switch (msg.what) {
			case HAND_SETWX_SUCCESS:
				String wxName = (String) msg.obj;
				theActivity.tv_setwx.setText(wxName);
				// The name is stored locally only in this success path.
				UserManager.updateWXName(theActivity, wxName);
				Toast.makeText(theActivity, "微信设置成功", Toast.LENGTH_SHORT)
						.show();
				break;
			case HAND_UPLODE_AVATAR_SUCCESS:
				Toast.makeText(theActivity, "头像设置成功", Toast.LENGTH_SHORT).show();
				break;
			case HAND_SETWX_FAIL:
				int errorCode = msg.arg1;
				Toast.makeText(theActivity, "设置微信失败,错误码为:"+errorCode, Toast.LENGTH_SHORT)
						.show();
				break;
			case HAND_UPLODE_AVATAR_FAIL:
				// Only the numeric code appears in the toast, and the error data in msg.obj is not
				// shown.
				errorCode = msg.arg1;
				Toast.makeText(theActivity, "设置头像失败,错误码为:"+errorCode, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}
}
