/*
 * Text view styled as a scene speech bubble in code: bubble background, 8dp padding converted to
 * pixels, 14sp text and the scene text color. It has only a Context constructor, so XML cannot
 * inflate it.
 */
package com.nortavia.ouhe.widget;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.nortavia.R;
import com.nortavia.util.ViewUtils;

/**
 * 场景对白气泡
 */
public class SceneTextView extends TextView {

	public SceneTextView(Context context) {
		super(context);
		setBackgroundResource(R.drawable.wgt_scene_bubble);
		int padding = ViewUtils.getPXbyDP(context, 8.0F);
		setPadding(padding, padding, padding, padding);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		setTextColor(context.getResources().getColor(R.color.wgt_scene_text));
	}
}
