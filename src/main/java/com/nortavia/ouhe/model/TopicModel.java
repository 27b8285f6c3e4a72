/*
 * Builds a topic from JSON, taking the start time and the search strings nested under the female
 * and male objects. exp, status and isMale are left at their defaults for callers to set.
 */
package com.nortavia.ouhe.model;

import org.json.JSONObject;

public class TopicModel extends BaseModel {
	private String exp;
	private String time;
	private int status;
	private boolean isMale;
	private String feMaleSearch;
	private String maleSearch;

	/**
	 * A missing "start" or "search" key yields an empty string. If the "female" or "male" object
	 * is missing, optJSONObject returns null and the chained optString call throws
	 * NullPointerException.
	 */
	public TopicModel(JSONObject data) {
		setTime(data.optString("start"));
		setFeMaleSearch(data.optJSONObject("female").optString("search"));
		setMaleSearch(data.optJSONObject("male").optString("search"));
	}

	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isMale() {
		return isMale;
	}

	public void setMale(boolean isMale) {
		this.isMale = isMale;
	}

	public String getFeMaleSearch() {
		return feMaleSearch;
	}

	public void setFeMaleSearch(String feMaleSearch) {
		this.feMaleSearch = feMaleSearch;
	}

	public String getMaleSearch() {
		return maleSearch;
	}

	public void setMaleSearch(String maleSearch) {
		this.maleSearch = maleSearch;
	}

}
