package com.selbetor.model.domain.model;

import com.selbetor.model.domain.enumutil.BloodSugarType;

import java.io.Serializable;
import java.util.Date;

public class BloodSugar implements Serializable {

	private static final long serialVersionUID = 1L;

	private String patientId;
	private BloodSugarType type;
	private double number;
	private Date createTime;

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public BloodSugarType getType() {
		return type;
	}

	public void setType(BloodSugarType type) {
		this.type = type;
	}

	public double getNumber() {
		return number;
	}

	public void setNumber(double number) {
		this.number = number;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
