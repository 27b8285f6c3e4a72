/*
 * Plain mutable holder for one user's data: a matching state that starts Idle, experience and
 * level that start at -1, and account, contact and payment fields with getters and setters. OHApp
 * keeps a single instance and fills experience and level from server info events.
 */
package main;

public class OHUser {
	private UserState mUserState = UserState.Idle;

	public int SetState(UserState state) {
		mUserState = state;
		return 0;
	}

	public UserState GetState() {
		return mUserState;
	}

	/**
	 * -1 means no server value has arrived yet.
	 */
	public int mExperience = -1;
	public int mLevel = -1;

	/**
	 * Stages from Idle through Entering and Matching to Matched.
	 */
	public static enum UserState {
		Idle, Entering, Matching, Matched
	}

	private String account;
	private String cookie;
	private String wxName;
	private String phone;
	private String money;
	private String payment;
	private boolean isMale;
	private int lag;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public boolean isMale() {
		return isMale;
	}

	public void setMale(boolean isMale) {
		this.isMale = isMale;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public String getWxName() {
		return wxName;
	}

	public void setWxName(String wxName) {
		this.wxName = wxName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public int getLag() {
		return lag;
	}

	public void setLag(int lag) {
		this.lag = lag;
	}

}
