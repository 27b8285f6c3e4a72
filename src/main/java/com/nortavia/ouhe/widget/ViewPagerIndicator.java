/*
 * Horizontal row of equal-width text tabs tied to a ViewPager. setTabItemTitles rebuilds the row
 * from scratch, and each tab keeps its index so that a tap selects that page. setViewPager
 * registers this view as the pager's page listener and highlights the current page, and later page
 * changes recolor the tabs through onPageSelected. Tabs are matched to pages only by index: tab i
 * selects, and lights up for, page i.
 */
package com.nortavia.ouhe.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortavia.R;
import com.nortavia.util.ViewUtils;

import java.util.List;

/**
 * ViewPager 的标签条：标签随页面切换高亮，点击标签切换到对应页面
 */
public class ViewPagerIndicator extends LinearLayout implements
		ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private int mSelectedColor;
	private int mNormalColor;

	public ViewPagerIndicator(Context context) {
		this(context, null);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mSelectedColor = context.getResources().getColor(
				R.color.wgt_tab_selected);
		mNormalColor = context.getResources().getColor(
				R.color.wgt_tab_unselected);
	}

	/**
	 * 按标题生成标签
	 */
	public void setTabItemTitles(List<String> titles) {
		removeAllViews();
		if (titles == null) {
			return;
		}
		for (int i = 0; i < titles.size(); i++) {
			TextView tv = new TextView(getContext());
			// Width 0 with weight 1 splits the row evenly; with three titles, each tab gets a
			// third.
			LayoutParams lp = new LayoutParams(0,
					LayoutParams.MATCH_PARENT, 1);
			tv.setLayoutParams(lp);
			tv.setGravity(Gravity.CENTER);
			int padding = ViewUtils.getPXbyDP(getContext(), 10.0F);
			tv.setPadding(0, padding, 0, padding);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			// New tabs start unselected. Tabs built after setViewPager stay uncolored until the
			// next page change.
			tv.setTextColor(mNormalColor);
			tv.setText(titles.get(i));
			// The loop index is copied to a final local so the click listener can capture it.
			final int position = i;
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mViewPager != null) {
						mViewPager.setCurrentItem(position);
					}
				}
			});
			addView(tv);
		}
	}

	/**
	 * 关联 ViewPager（在 setAdapter 之后调用）
	 */
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// This replaces any page listener the pager already had, so only this indicator hears its
		// page changes.
		mViewPager.setOnPageChangeListener(this);
		highLightTab(mViewPager.getCurrentItem());
	}

	private void highLightTab(int position) {
		// Children that are not TextViews are skipped, and a position past the last tab leaves
		// every tab in the normal color.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof TextView) {
				((TextView) child).setTextColor(i == position ? mSelectedColor
						: mNormalColor);
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		highLightTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
