/*
 * Holds one camera folder's details as plain strings: a root path, a display name, a UID, the
 * video and photo sizes as text, and the video and photo paths. Every field starts as null and is
 * set and read only through its getter and setter.
 */
package com.tutk.AirsightX10.bean;

/**
 * One camera folder on the phone, as PhoneMediaInfo shows it in a row.
 */
public class MediaInfoBean {
	/**
	 * No setter checks or converts its value; each getter returns exactly what was last set.
	 */
	private String rootPath;
	private String mediaName;
	private String vedioUID;
	private String vedioSize;
	private String photoSize;
	private String vedio_path;
	private String photo_path;

	public String getRootPath() {
		return rootPath;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public String getMediaName() {
		return mediaName;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	public String getVedioUID() {
		return vedioUID;
	}

	public void setVedioUID(String vedioUID) {
		this.vedioUID = vedioUID;
	}

	public String getVedioSize() {
		return vedioSize;
	}

	public void setVedioSize(String vedioSize) {
		this.vedioSize = vedioSize;
	}

	public String getPhotoSize() {
		return photoSize;
	}

	public void setPhotoSize(String photoSize) {
		this.photoSize = photoSize;
	}

	public String getVedio_path() {
		return vedio_path;
	}

	public void setVedio_path(String vedio_path) {
		this.vedio_path = vedio_path;
	}

	public String getPhoto_path() {
		return photo_path;
	}

	public void setPhoto_path(String photo_path) {
		this.photo_path = photo_path;
	}
}
