/*
 * Builds a tabbed page of eight fragments, one for each title in mDatas, and links a
 * ViewPagerIndicator to the ViewPager that shows them. onCreate first finds the views and creates
 * the fragments and adapter. Then, in that order, it gives the indicator its titles, the pager its
 * adapter and the indicator the pager.
 */
package com.nortavia.ouhe.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.nortavia.R;
import com.nortavia.ouhe.widget.ViewPagerIndicator;
import com.nortavia.ouhe.widget.VpSimpleFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 话题市场
 *
 */
public class TopicMarketActivity extends BaseActivity{

	private ViewPager mViewPager;
    private ViewPagerIndicator mIndicator;
    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mTabContents = new ArrayList<Fragment>();
    /**
     * The four titles appear twice, giving eight tabs; each entry gets its own fragment.
     */
    private List<String> mDatas = Arrays.asList("动漫", "影视", "互动", "文学"
    		, "动漫", "影视", "互动", "文学");
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topicmarket);
		initView();
		// Must run before setAdapter, which would otherwise receive a null mAdapter.
		initDatas();
		
		mIndicator.setTabItemTitles(mDatas);
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);
	}
	
	private void initDatas()
    {
        for (String data : mDatas)
        {
            VpSimpleFragment fragment = VpSimpleFragment.newInstance(data);
            mTabContents.add(fragment);
        }

        // Serves fragments straight from mTabContents by position, so the page count and order
        // follow mDatas.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
        {

            @Override
            public int getCount()
            {
                return mTabContents.size();
            }

            @Override
            public Fragment getItem(int position)
            {
                return mTabContents.get(position);
            }
        };

    }
	
	private void initView(){
		setTitleBar("内容商城");
		
		mViewPager = (ViewPager) findViewById(R.id.id_vp);
		mIndicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
	}
}
