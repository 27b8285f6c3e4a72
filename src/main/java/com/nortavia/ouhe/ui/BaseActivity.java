/*
 * Base screen class that gives subclasses a title bar helper and one reusable loading dialog.
 * setTitleBar looks up title and btn_left in the current layout, so it only works after
 * setContentView, and it skips whichever view is missing. The loading dialog is built on first
 * show and then reused with new text and cancel flags. onDestroy dismisses it so it does not
 * outlive the activity window.
 */
package com.nortavia.ouhe.ui;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nortavia.R;

/**
 * 所有页面的基类：标题栏与加载框
 */
public class BaseActivity extends FragmentActivity {

	private Dialog mAnimLoading;

	/**
	 * 设置标题栏（layout title_bar）的标题，左侧按钮关闭页面
	 */
	public void setTitleBar(String title) {
		TextView tv_title = (TextView) findViewById(R.id.title);
		if (tv_title != null) {
			tv_title.setText(title);
		}
		View btn_left = findViewById(R.id.btn_left);
		if (btn_left != null) {
			btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * 显示加载框
	 * 
	 * @param msg
	 *            提示文字，空串时只显示进度
	 */
	public void showAnimLoading(String msg, boolean cancelable,
			boolean cancelOnTouchOutside) {
		// A finishing activity gets no dialog, because showing one on a window that is going away
		// can fail.
		if (isFinishing()) {
			return;
		}
		if (mAnimLoading == null) {
			mAnimLoading = new Dialog(this, R.style.wgt_dialog);
			mAnimLoading.setContentView(R.layout.animloading);
		}
		TextView tv_prompt = (TextView) mAnimLoading
				.findViewById(R.id.tv_loading_msg);
		tv_prompt.setText(msg);
		tv_prompt.setVisibility(TextUtils.isEmpty(msg) ? View.GONE
				: View.VISIBLE);
		mAnimLoading.setCancelable(cancelable);
		mAnimLoading.setCanceledOnTouchOutside(cancelOnTouchOutside);
		// Repeated calls while the dialog is visible only update its text and flags.
		if (!mAnimLoading.isShowing()) {
			mAnimLoading.show();
		}
	}

	/**
	 * 关闭加载框
	 */
	public void dismissAnimLoading() {
		if (mAnimLoading != null && mAnimLoading.isShowing()) {
			mAnimLoading.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		dismissAnimLoading();
		super.onDestroy();
	}
}
