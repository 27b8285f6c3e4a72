/*
 * Shows the first-run guide as a ViewPager of full-screen images with a row of page-indicator
 * dots. initImageView builds the pages and the adapter, and initPoint adds one dot per page.
 * onPageSelected keeps exactly one dot enabled and tracks it in previousEnabledPosition. Only the
 * last page listens for taps, and a tap leaves the guide.
 */
package com.nortavia.ouhe.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortavia.R;
import com.nortavia.ouhe.adapter.GuidePagerAdapter;
import com.nortavia.ouhe.constans.Constans;
import com.nortavia.util.SharedPreferencesUtil;
import com.nortavia.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Three-page first-run guide. Tapping the last page clears the "com.nortavia.guide" flag and opens
 * DoLoginOrRegistActivity.
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager mViewPager;
    private List<View> mViewList;
    private LinearLayout mPointView;
    /**
     * Index of the dot that is currently enabled; it starts at 0 to match the first page.
     */
    private int previousEnabledPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initImageView();
        initPoint();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void initImageView() {
        mViewPager = (ViewPager) findViewById(R.id.vp_content);
        mViewPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        mViewList = new ArrayList<View>();
        ImageView view1 = new ImageView(this);
        view1.setBackgroundResource(R.drawable.guide_1);
        mViewList.add(view1);
        ImageView view2 = new ImageView(this);
        view2.setBackgroundResource(R.drawable.guide_2);
        mViewList.add(view2);
        ImageView view3 = new ImageView(this);
        view3.setBackgroundResource(R.drawable.guide_3);
        view3.setOnClickListener(this);
        mViewList.add(view3);
        mViewPager.setAdapter(new GuidePagerAdapter(mViewList));
        mViewPager.setOnPageChangeListener(this);
    }

    private void initPoint() {
        mPointView = (LinearLayout) findViewById(R.id.ll_point);
        // Each dot is a 7 dp square converted to pixels. The loop count of 3 has to match the
        // number of pages added in initImageView, or onPageSelected would ask for a child that is
        // not there.
        int length = ViewUtils.getPXbyDP(this, 7.0F);
        for (int i = 0; i < 3; i++) {
            View v = new View(this);
            v.setBackgroundResource(R.drawable.point_bg);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(length, length);
            if (i != 0) {
                // The gap of 10 is in raw pixels, not dp, so the spacing changes with screen
                // density.
                lp.leftMargin = 10;
            }
            v.setLayoutParams(lp);
            v.setEnabled(false);
            mPointView.addView(v);
        }
        mPointView.getChildAt(previousEnabledPosition).setEnabled(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Disables the old dot before enabling the new one, so selecting the same page again
        // leaves its dot enabled.
        mPointView.getChildAt(previousEnabledPosition).setEnabled(false);
        mPointView.getChildAt(position).setEnabled(true);
        previousEnabledPosition = position;

    }

    @Override
    public void onClick(View v) {
        // Stores false under Constans.SP_GUIDE, then replaces this screen with the
        // login-or-register screen; finishing means the back key does not return here.
        SharedPreferencesUtil.putBooleanExtra(this, Constans.SP_GUIDE, false);
        startActivity(new Intent(this, DoLoginOrRegistActivity.class));
        finish();
    }
}
