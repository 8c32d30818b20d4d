/*
 * Carries a head photo's bytes keyed by a string photoId, with a version and a creation time, in
 * the form returned in lists by the head-photo queries of SelbeTorEASEIM.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;
import java.util.Date;

public class HeadPhoto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String photoId;
	private byte[] photo;
	/**
	 * version is a nullable Long, as in the other photo beans.
	 */
	private Long version;
	private Date createTime;

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public Long getVersion() {
		return version;
	}

	public void setVersion(Long version) {
		this.version = version;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
