package com.bravirex.aideguard.model;

/**
 * One bundled song, by raw resource id, with its English and Chinese names.
 */
public class Song {
	private int fileId;
	private String enName;
	private String cnName;
	private boolean selected;

	public Song(int fileId, String enName, String cnName, boolean selected) {
		this.fileId = fileId;
		this.enName = enName;
		this.cnName = cnName;
		this.selected = selected;
	}

	public int getFileId() {
		return fileId;
	}

	public String getEnName() {
		return enName;
	}

	public String getCnName() {
		return cnName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
