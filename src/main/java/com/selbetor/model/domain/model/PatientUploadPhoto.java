/*
 * Holds an id, a patientId, the image bytes in photo, a description and a createTime, each behind
 * a plain getter and setter with no checks. The stub server lists these newest createTime first
 * per patientId and fills photo from its own store.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;
import java.util.Date;

public class PatientUploadPhoto implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long patientId;
	/**
	 * The setter keeps, and the getter returns, this same array, so changing it through either one
	 * changes this object.
	 */
	private byte[] photo;
	private String description;
	private Date createTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getPatientId() {
		return patientId;
	}

	public void setPatientId(Long patientId) {
		this.patientId = patientId;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
