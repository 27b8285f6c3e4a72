/*
 * Full-width dialog listing four share targets, each with a state label. The four done flags come
 * in through the constructor and are applied once in onCreate. A done item shows 已领取 in the done
 * color and is disabled with no click listener. An open item shows 去分享 and routes taps to onClick.
 * onClick maps the tapped item's id to the matching listener method and then dismisses, even when
 * no listener was given. Tapping outside also closes the dialog.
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
 * 分享任务对话框：微信好友、微信朋友圈、微博、QQ，已完成的显示“已领取”且不能再点
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

	public interface onShareItemClick {
		void onWXFriendClick();

		void onWXFriendsClick();

		void onWBClick();

		void onQQClick();
	}

	private onShareItemClick mListener;
	private boolean mWXFriendDone;
	private boolean mWXFriendsDone;
	private boolean mWBDone;
	private boolean mQQDone;

	public ShareDialog(Context context, onShareItemClick listener,
			boolean wxFriendDone, boolean wxFriendsDone, boolean wbDone,
			boolean qqDone) {
		super(context, R.style.wgt_dialog);
		mListener = listener;
		mWXFriendDone = wxFriendDone;
		mWXFriendsDone = wxFriendsDone;
		mWBDone = wbDone;
		mQQDone = qqDone;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharedialog);
		// Set after setContentView so the window spans the screen width while its height wraps the
		// content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
		initItem(R.id.ll_wx_friend, R.id.tv_wx_friend_state, mWXFriendDone);
		initItem(R.id.ll_wx_friends, R.id.tv_wx_friends_state, mWXFriendsDone);
		initItem(R.id.ll_wb, R.id.tv_wb_state, mWBDone);
		initItem(R.id.ll_qq, R.id.tv_qq_state, mQQDone);
	}

	private void initItem(int itemId, int stateId, boolean done) {
		View item = findViewById(itemId);
		TextView state = (TextView) findViewById(stateId);
		if (done) {
			state.setText("已领取");
			state.setTextColor(getContext().getResources().getColor(
					R.color.wgt_text_done));
			// A done item is disabled and never given this dialog as its listener, so it can't
			// reach onClick.
			item.setEnabled(false);
		} else {
			state.setText("去分享");
			state.setTextColor(getContext().getResources().getColor(
					R.color.wgt_text_todo));
			item.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (mListener != null) {
			switch (v.getId()) {
			case R.id.ll_wx_friend:
				mListener.onWXFriendClick();
				break;
			case R.id.ll_wx_friends:
				mListener.onWXFriendsClick();
				break;
			case R.id.ll_wb:
				mListener.onWBClick();
				break;
			case R.id.ll_qq:
				mListener.onQQClick();
				break;
			default:
				break;
			}
		}
		dismiss();
	}
}
