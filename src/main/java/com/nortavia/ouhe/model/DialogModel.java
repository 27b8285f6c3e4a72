/*
 * Mutable holder for a dialog's prompt, action, two strings named tc and cc, and an integer x/y
 * position. It inherits BaseModel's JSON helpers and Serializable but takes its values only
 * through setters, so fields stay null or 0 until set.
 */
package com.nortavia.ouhe.model;

public class DialogModel extends BaseModel {
	private String prompt;
	private String tc;
	private String cc;
	private String action;
	private int dialogXLocation;
	private int dialogYLocation;

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public String getTc() {
		return tc;
	}

	public void setTc(String tc) {
		this.tc = tc;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getDialogXLocation() {
		return dialogXLocation;
	}

	public void setDialogXLocation(int dialogXLocation) {
		this.dialogXLocation = dialogXLocation;
	}

	public int getDialogYLocation() {
		return dialogYLocation;
	}

	public void setDialogYLocation(int dialogYLocation) {
		this.dialogYLocation = dialogYLocation;
	}

}
