package com.nortavia.ouhe.model;

import main.OHApp;
import main.OHUser;

import org.json.JSONObject;

/**
 * The signed-in user as stored in mprofile (UserManager) and as sent to register. sex: 1 male,
 * anything else female; status: 1 activated. money and payment are the server's strings.
 */
public class UserModel extends BaseModel {

	private String account;
	private int sex;
	private String cookie;
	private int status;
	private String phone;
	private String money;
	private String vipdata;
	private String weixin;
	private String payment;
	private String verifyCode;
	private String password;
	private String inviteCode;

	public UserModel() {
	}

	/**
	 * Reads the login response; phone is the number the user signed in with. The app's user takes
	 * the account, cookie, money and payment the screens read.
	 */
	public UserModel(JSONObject loginData, String phone) {
		account = getJsonValue(loginData, "account");
		sex = getJsonInt(loginData, "sex");
		cookie = getJsonValue(loginData, "cookie");
		status = getJsonInt(loginData, "status");
		money = getJsonValue(loginData, "money");
		vipdata = getJsonValue(loginData, "vip_valid");
		weixin = getJsonValue(loginData, "weixin");
		payment = getJsonValue(loginData, "payment");
		this.phone = phone;
		OHUser user = OHApp.getApplication().GetUser();
		user.setAccount(account);
		user.setCookie(cookie);
		user.setMoney(money);
		user.setPayment(payment);
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getCookie() {
		return cookie;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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

	public String getVipdata() {
		return vipdata;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}
}
