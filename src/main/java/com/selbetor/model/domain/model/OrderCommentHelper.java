/*
 * Carries one evaluation of an order for display, mirroring the evaluation, satisfy and updateTime
 * fields of Order but holding the patient's name instead of any ids.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;
import java.util.Date;

public class OrderCommentHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	private String patientName;
	private String evaluation;
	/**
	 * satisfy is a primitive and reads false when never set.
	 */
	private boolean satisfy;
	private Date updateTime;

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	public boolean isSatisfy() {
		return satisfy;
	}

	public void setSatisfy(boolean satisfy) {
		this.satisfy = satisfy;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
