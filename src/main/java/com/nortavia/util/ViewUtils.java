package com.nortavia.util;

import android.content.Context;

public class ViewUtils {

	/**
	 * Converts dp to whole pixels for this screen's density, rounded.
	 */
	public static int getPXbyDP(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
