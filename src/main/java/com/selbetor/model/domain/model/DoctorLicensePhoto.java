/*
 * Carries a doctor's license photo bytes and their version, exchanged through
 * SelbeTorDoctorLicense.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;

public class DoctorLicensePhoto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String licenseNo;
	private byte[] photo;
	/**
	 * Holding a cached copy together with its version lets getPhoto skip sending the bytes again
	 * when nothing changed.
	 */
	private Long version;

	public String getLicenseNo() {
		return licenseNo;
	}

	public void setLicenseNo(String licenseNo) {
		this.licenseNo = licenseNo;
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
