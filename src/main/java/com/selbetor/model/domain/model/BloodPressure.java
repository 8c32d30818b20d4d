package com.selbetor.model.domain.model;

import java.io.Serializable;
import java.util.Date;

public class BloodPressure implements Serializable {

	private static final long serialVersionUID = 1L;

	private String patientId;
	private int high;
	private int low;
	private int heartRate;
	private Date testTime;

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public int getHigh() {
		return high;
	}

	public void setHigh(int high) {
		this.high = high;
	}

	public int getLow() {
		return low;
	}

	public void setLow(int low) {
		this.low = low;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}

	public Date getTestTime() {
		return testTime;
	}

	public void setTestTime(Date testTime) {
		this.testTime = testTime;
	}
}
