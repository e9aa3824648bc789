/*
 * Holds one gallery photo's id, path and time taken, all set at construction. Only the selected
 * flag changes later, through setSelect, and it starts as false.
 */
package com.daldelor.mobilecrm.util.photo;

/**
 * 相册中的一张图片及其选中状态
 */
public class Item {

	private int photoID;
	private String photoPath;
	private String dateTaken;
	private boolean select;

	public Item(int photoID, String photoPath, String dateTaken) {
		this.photoID = photoID;
		this.photoPath = photoPath;
		this.dateTaken = dateTaken;
	}

	public int getPhotoID() {
		return photoID;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
