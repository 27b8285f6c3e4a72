/*
 * Confirmation dialog with a title and two buttons whose labels default to 确定 and 取消. The texts
 * are given to the constructor and applied in onCreate, which runs when the dialog is first shown.
 * The listener is optional and may be set any time before the tap. OK calls onExit and then
 * dismisses, so the callback runs while the dialog is still showing. Cancel only dismisses.
 */
package com.nortavia.ouhe.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortavia.R;

/**
 * 确认对话框：确定时回调 onExit，取消时关闭
 */
public class ExitMatchDialog extends Dialog implements View.OnClickListener {

	public interface onExitClickListener {
		void onExit();
	}

	private String mTitle;
	private String mOk;
	private String mCancel;
	private onExitClickListener mListener;

	public ExitMatchDialog(Context context, String title) {
		this(context, title, "确定", "取消");
	}

	public ExitMatchDialog(Context context, String title, String ok,
			String cancel) {
		super(context, R.style.wgt_dialog);
		mTitle = title;
		mOk = ok;
		mCancel = cancel;
	}

	public void setOnExitClickListener(onExitClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_match_tip);
		// 调用者会用新的 LayoutParams 替换窗口属性（居中），这里把窗口恢复为包裹内容
		getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		((TextView) findViewById(R.id.tv_title)).setText(mTitle);
		TextView tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_ok.setText(mOk);
		tv_ok.setOnClickListener(this);
		TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setText(mCancel);
		tv_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			if (mListener != null) {
				mListener.onExit();
			}
			dismiss();
			break;
		case R.id.tv_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
}
