/*
 * Carries one income entry of a doctor's account, tied to a settlement through settleId, and sorts
 * entries newest first by time with the same null handling as the settlement record.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;
import java.util.Date;

public class DoctorAccountTransaction implements Serializable, Comparable<DoctorAccountTransaction> {

	private static final long serialVersionUID = 1L;

	/**
	 * settleId is a nullable Long, the same kind of key that getTransactionsBySettleId takes as
	 * its path value.
	 */
	private Long settleId;
	private String doctorIdNo;
	private String regName;
	private String note;
	private double amount;
	private Date time;

	public Long getSettleId() {
		return settleId;
	}

	public void setSettleId(Long settleId) {
		this.settleId = settleId;
	}

	public String getDoctorIdNo() {
		return doctorIdNo;
	}

	public void setDoctorIdNo(String doctorIdNo) {
		this.doctorIdNo = doctorIdNo;
	}

	public String getRegName() {
		return regName;
	}

	public void setRegName(String regName) {
		this.regName = regName;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	/** Newest first; entries without a time go last. */
	@Override
	public int compareTo(DoctorAccountTransaction another) {
		Date other = another.time;
		if (time == null || other == null)
			return time == null ? (other == null ? 0 : 1) : -1;
		// Swapping the operands gives descending order: an entry timed at t=200 ms sorts before
		// one timed at t=100 ms.
		return other.compareTo(time);
	}
}
