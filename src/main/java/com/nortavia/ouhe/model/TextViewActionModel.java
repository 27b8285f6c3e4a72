/*
 * Ties a TextView to an action string and two size flags, isToBig and isBigView, which are read
 * and written through accessors with no logic of their own.
 */
package com.nortavia.ouhe.model;

import android.widget.TextView;

public class TextViewActionModel extends BaseModel {
	private TextView tv;
	private String action;
	private boolean isToBig;
	private boolean isBigView;

	public TextView getTv() {
		return tv;
	}

	public void setTv(TextView tv) {
		this.tv = tv;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public boolean isToBig() {
		return isToBig;
	}

	public void setToBig(boolean isToBig) {
		this.isToBig = isToBig;
	}

	public boolean isBigView() {
		return isBigView;
	}

	public void setBigView(boolean isBigView) {
		this.isBigView = isBigView;
	}
}
