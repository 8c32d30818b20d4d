/*
 * Carries a light summary of an ECG record: the scalar fields and diagnosis texts of ECGData
 * without its byte arrays, plus a time and a doctor comment.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;
import java.util.Date;

public class ECGDataPassHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id is a Long here but a primitive long in ECGData, so copying a summary with a null id into
	 * ECGData.setId throws NullPointerException on unboxing.
	 */
	private Long id;
	/**
	 * version stays an int as in ECGData, so it copies across without conversion.
	 */
	private int version;
	private Date time;
	private int heartRate;
	private String autoDiagnosisResult;
	private String manulDiagnosisResult;
	private String doctorComment;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}

	public String getAutoDiagnosisResult() {
		return autoDiagnosisResult;
	}

	public void setAutoDiagnosisResult(String autoDiagnosisResult) {
		this.autoDiagnosisResult = autoDiagnosisResult;
	}

	public String getManulDiagnosisResult() {
		return manulDiagnosisResult;
	}

	public void setManulDiagnosisResult(String manulDiagnosisResult) {
		this.manulDiagnosisResult = manulDiagnosisResult;
	}

	public String getDoctorComment() {
		return doctorComment;
	}

	public void setDoctorComment(String doctorComment) {
		this.doctorComment = doctorComment;
	}
}
