/*
 * Fragment page that shows one centered line of 20sp text. newInstance stores the text in the
 * arguments, which survive system recreation, and onCreateView reads it back. Without arguments
 * the view stays empty. No layout is inflated and the container is not used.
 */
package com.nortavia.ouhe.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 只显示一段文字的页面
 */
public class VpSimpleFragment extends Fragment {

	private static final String BUNDLE_TITLE = "title";

	public static VpSimpleFragment newInstance(String title) {
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_TITLE, title);
		VpSimpleFragment fragment = new VpSimpleFragment();
		// The text goes in the arguments rather than a constructor parameter because the framework
		// recreates fragments through the no-argument constructor.
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TextView tv = new TextView(getActivity());
		Bundle arguments = getArguments();
		if (arguments != null) {
			tv.setText(arguments.getString(BUNDLE_TITLE));
		}
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		return tv;
	}
}
