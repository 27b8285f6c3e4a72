/*
 * Pairs a picture URL and a news URL with an ImageView. Each value is stored and returned as given
 * through its accessor pair, and nothing is loaded or checked here.
 */
package com.nortavia.ouhe.model;

import android.widget.ImageView;

public class MainTopicModel extends BaseModel {

	private String picUrl;

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	private ImageView newsImageView;

	public ImageView getNewsImageView() {
		return newsImageView;
	}

	public void setNewsImageView(ImageView newsImageView) {
		this.newsImageView = newsImageView;
	}

	private String newsUrl;

	public String getNewsUrl() {
		return newsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}

}
