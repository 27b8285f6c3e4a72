/*
 * ScrollView that calls an optional listener after each size change, once the base class has
 * handled it. The listener receives no sizes, so it has to read any it needs from the view. All
 * three standard constructors exist so XML can inflate it with or without a style.
 */
package com.nortavia.ouhe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 尺寸变化（如输入法弹出、收起）时通知监听者的 ScrollView
 */
public class SizeChangeScrollView extends ScrollView {

	public interface onSizeChangedListener {
		void onScrollViewSizeChanged();
	}

	private onSizeChangedListener mListener;

	public SizeChangeScrollView(Context context) {
		super(context);
	}

	public SizeChangeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SizeChangeScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSizeChangedListener(onSizeChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.onScrollViewSizeChanged();
		}
	}
}
