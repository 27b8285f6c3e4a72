/*
 * Dialog with one text field. On confirm the input is trimmed. An empty result keeps the dialog
 * open and shows a toast, while any other text goes to the callback and the dialog closes. Cancel
 * closes it without calling back.
 */
package com.nortavia.ouhe.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nortavia.R;

/**
 * 填写微信号的对话框，确定时把填写的内容交给回调
 */
public class SetWXDialog extends Dialog implements View.OnClickListener {

	public interface OnCustomDialogListener {
		void back(String name);
	}

	private String mTitle;
	private OnCustomDialogListener mListener;
	private EditText et_wx;

	public SetWXDialog(Context context, String title,
			OnCustomDialogListener listener) {
		super(context, R.style.wgt_dialog);
		mTitle = title;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setwxdialog);
		((TextView) findViewById(R.id.tv_title)).setText(mTitle);
		et_wx = (EditText) findViewById(R.id.et_wx);
		findViewById(R.id.tv_sure).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure:
			String name = et_wx.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				// The title string is reused as the toast text.
				Toast.makeText(getContext(), mTitle, Toast.LENGTH_SHORT).show();
				// Returning instead of breaking keeps the dialog open for another try.
				return;
			}
			if (mListener != null) {
				mListener.back(name);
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
