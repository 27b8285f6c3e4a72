/*
 * Describes one frame: female and male image strings with their x/y positions, values named ver
 * and hor, an index, and the FrameDialogModel entries belonging to it. All values are set and read
 * through plain accessors and nothing is parsed here, so int fields stay 0 and references stay
 * null until a caller fills them.
 */
package com.nortavia.ouhe.model;

import java.util.List;

public class FrameModel extends BaseModel {
	private String feMaleImage;
	private String maleImage;
	private int ver;
	private int hor;
	private int maleXLocation;
	private int maleYLocation;
	private int feMaleXLocation;
	private int feMaleYLocation;
	/**
	 * The list reference is stored and returned as is, so changes a caller makes through it are
	 * seen by every holder of that list.
	 */
	private List<FrameDialogModel> dialogList;
	private int frameIndex;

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

	public String getFeMaleImage() {
		return feMaleImage;
	}

	public void setFeMaleImage(String feMaleImage) {
		this.feMaleImage = feMaleImage;
	}

	public String getMaleImage() {
		return maleImage;
	}

	public void setMaleImage(String maleImage) {
		this.maleImage = maleImage;
	}

	public int getMaleXLocation() {
		return maleXLocation;
	}

	public void setMaleXLocation(int maleXLocation) {
		this.maleXLocation = maleXLocation;
	}

	public int getMaleYLocation() {
		return maleYLocation;
	}

	public void setMaleYLocation(int maleYLocation) {
		this.maleYLocation = maleYLocation;
	}

	public int getFeMaleXLocation() {
		return feMaleXLocation;
	}

	public void setFeMaleXLocation(int feMaleXLocation) {
		this.feMaleXLocation = feMaleXLocation;
	}

	public int getFeMaleYLocation() {
		return feMaleYLocation;
	}

	public void setFeMaleYLocation(int feMaleYLocation) {
		this.feMaleYLocation = feMaleYLocation;
	}

	public int getFrameIndex() {
		return frameIndex;
	}

	public void setFrameIndex(int frameIndex) {
		this.frameIndex = frameIndex;
	}

	public List<FrameDialogModel> getDialogList() {
		return dialogList;
	}

	public void setDialogList(List<FrameDialogModel> dialogList) {
		this.dialogList = dialogList;
	}

}
