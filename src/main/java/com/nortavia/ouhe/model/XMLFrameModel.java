package com.nortavia.ouhe.model;

import java.util.List;

/**
 * One frame of a scene XML as ResloveXMLUtils reads it for this user's side: the picture, its grid
 * (ver x hor), the screen position in pixels and this side's dialogs.
 */
public class XMLFrameModel extends BaseModel {

	private int frameIndex;
	private int ver;
	private int hor;
	private String imageURL;
	private int xLocation;
	private int yLocation;
	private List<DialogModel> dialogModeList;

	public int getFrameIndex() {
		return frameIndex;
	}

	public void setFrameIndex(int frameIndex) {
		this.frameIndex = frameIndex;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public int getHor() {
		return hor;
	}

	public void setHor(int hor) {
		this.hor = hor;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public int getxLocation() {
		return xLocation;
	}

	public void setxLocation(int xLocation) {
		this.xLocation = xLocation;
	}

	public int getyLocation() {
		return yLocation;
	}

	public void setyLocation(int yLocation) {
		this.yLocation = yLocation;
	}

	public List<DialogModel> getDialogModeList() {
		return dialogModeList;
	}

	public void setDialogModeList(List<DialogModel> dialogModeList) {
		this.dialogModeList = dialogModeList;
	}
}
