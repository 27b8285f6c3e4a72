/*
 * Holds one dialog entry of the kind FrameModel keeps in its dialog list. Its values are a prompt,
 * an action, the strings tc and cc, a male/female flag and an x/y position, all set through
 * accessors.
 */
package com.nortavia.ouhe.model;

public class FrameDialogModel extends BaseModel {
	private String prompt;
	private String tc;
	private String cc;
	private String action;
	private boolean isMale;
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

	public boolean isMale() {
		return isMale;
	}

	public void setMale(boolean isMale) {
		this.isMale = isMale;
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
	/**
	 * Debug text with no separator before "action :"; for example, prompt "Hi" and action "go"
	 * give "zzl + prompt : Hiaction : go".
	 */
	@Override
	public String toString() {
		return "zzl + prompt : "+getPrompt()+"action : "+getAction();
	}

}
