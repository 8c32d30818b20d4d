/*
 * Holds one settlement record of a doctor's account as a serializable bean of plain getters and
 * setters, and orders records by creationTime so that a list of them sorts newest first.
 */
package com.selbetor.model.domain.model;

import com.selbetor.model.domain.enumutil.DoctorAccountSettleTransactionType;

import java.io.Serializable;
import java.util.Date;

public class DoctorAccountSettleTransaction implements Serializable, Comparable<DoctorAccountSettleTransaction> {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String doctorIdNo;
	private DoctorAccountSettleTransactionType type;
	/**
	 * amount and taxRate are primitives, so an unset value reads 0.0 rather than null; nothing in
	 * this class relates the two or checks their range.
	 */
	private double amount;
	private double taxRate;
	private Date creationTime;
	private Date updateTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDoctorIdNo() {
		return doctorIdNo;
	}

	public void setDoctorIdNo(String doctorIdNo) {
		this.doctorIdNo = doctorIdNo;
	}

	public DoctorAccountSettleTransactionType getType() {
		return type;
	}

	public void setType(DoctorAccountSettleTransactionType type) {
		this.type = type;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(double taxRate) {
		this.taxRate = taxRate;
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

	/** Newest first; entries without a time go last. */
	@Override
	public int compareTo(DoctorAccountSettleTransaction another) {
		// Reading another.creationTime throws NullPointerException when another is null.
		Date other = another.creationTime;
		// When either time is null: both null gives 0, only this one null gives 1 so it sorts
		// after, and only the other null gives -1.
		if (creationTime == null || other == null)
			return creationTime == null ? (other == null ? 0 : 1) : -1;
		// Swapping the operands reverses Date order: with this at 10:00 and the other at 09:00 the
		// result is negative, so the 10:00 record comes first.
		return other.compareTo(creationTime);
	}
}
