/*
 * Records one order between a doctor and a patient: both parties' ids and chat user names, contact
 * details, price, status, the patient's evaluation and time stamps. It is a plain serializable
 * bean whose only logic is compareTo, which sorts orders newest first by creationTime and puts
 * orders without a time last, the same as the account transaction beans.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;
import java.util.Date;

public class Order implements Serializable, Comparable<Order> {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String doctorId;
	private String doctorName;
	/**
	 * doctorEasename and patientEasename are kept apart from the id fields; nothing here keeps
	 * them in step when an id changes.
	 */
	private String doctorEasename;
	private String patientId;
	/**
	 * registeredUserId and patientId are strings while Patient.id is a Long, so callers must
	 * convert between them.
	 */
	private String registeredUserId;
	private String patientEasename;
	private String userName;
	private String cellPhone;
	/**
	 * price is a primitive double and reads 0.0 when never set.
	 */
	private double price;
	private String note;
	private String address;
	/**
	 * status is a bare int with no mapping in this class; when never set it reads 0.
	 */
	private int status;
	private String evaluation;
	/**
	 * satisfy is a primitive boolean, so an order with no evaluation still reads false rather than
	 * unknown.
	 */
	private boolean satisfy;
	private Date creationTime;
	private Date updateTime;
	/**
	 * bonusId is a nullable Long, so an order may carry no bonus.
	 */
	private Long bonusId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getDoctorEasename() {
		return doctorEasename;
	}

	public void setDoctorEasename(String doctorEasename) {
		this.doctorEasename = doctorEasename;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getRegisteredUserId() {
		return registeredUserId;
	}

	public void setRegisteredUserId(String registeredUserId) {
		this.registeredUserId = registeredUserId;
	}

	public String getPatientEasename() {
		return patientEasename;
	}

	public void setPatientEasename(String patientEasename) {
		this.patientEasename = patientEasename;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public Long getBonusId() {
		return bonusId;
	}

	public void setBonusId(Long bonusId) {
		this.bonusId = bonusId;
	}

	/** Newest first; entries without a time go last. */
	@Override
	public int compareTo(Order another) {
		Date other = another.creationTime;
		if (creationTime == null || other == null)
			return creationTime == null ? (other == null ? 0 : 1) : -1;
		// Swapping the operands gives descending order: orders created at t=100 ms and t=200 ms
		// compare so that the t=200 order comes first.
		return other.compareTo(creationTime);
	}
}
