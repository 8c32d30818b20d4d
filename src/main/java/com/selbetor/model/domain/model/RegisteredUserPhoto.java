/*
 * Carries a registered user's photo bytes keyed by idCardNo, with a version, in the same shape as
 * DoctorPhoto.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;

public class RegisteredUserPhoto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idCardNo;
	private byte[] photo;
	/**
	 * version is a nullable Long, unlike the int version of ECGData.
	 */
	private Long version;

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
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
}
