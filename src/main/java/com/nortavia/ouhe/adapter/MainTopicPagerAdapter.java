/*
 * Shows a pager of topic images in which each page is the ImageView already held by a
 * MainTopicModel, and tapping a page opens BaseWebViewActivity with that model's news URL.
 * instantiateItem attaches the view to the pager container and returns it as the page key,
 * isViewFromObject matches that key by identity, and destroyItem removes the same view again.
 */
package com.nortavia.ouhe.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nortavia.ouhe.model.MainTopicModel;
import com.nortavia.ouhe.ui.BaseWebViewActivity;

import java.util.List;

public class MainTopicPagerAdapter extends PagerAdapter {

    private List<MainTopicModel> ivList;
    private Context context;

    public MainTopicPagerAdapter(List<MainTopicModel> ivList, Context context) {
        this.ivList = ivList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return ivList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position indexes ivList directly, so it has to stay below getCount(), which is the
        // list's current size.
        MainTopicModel mModel = ivList.get(position);
        ImageView iv = mModel.getNewsImageView();
        // A new listener bound to this model is set each time the page is created, replacing any
        // listener left on the model's view.
        iv.setOnClickListener(new MyOnClickListener(mModel));
        container.addView(iv);
        return iv;
    }

    class MyOnClickListener implements View.OnClickListener {

        private MainTopicModel mModel;

        public MyOnClickListener(MainTopicModel mModel){
            this.mModel = mModel;
        }

        @Override
        public void onClick(View view) {

            String newsUrl = mModel.getNewsUrl();
            // Taps on topics with a null or empty URL do nothing; otherwise the title and URL are
            // passed as extras to the web view activity.
            if(!TextUtils.isEmpty(newsUrl)){
                Intent intent = new Intent(context, BaseWebViewActivity.class);
                intent.putExtra("title", "公告");
                intent.putExtra("url", mModel.getNewsUrl());
                context.startActivity(intent);
            }
        }
    }

}
