/*
 * Holds one patient's identity and medical profile as a plain serializable bean, and is the
 * element type of RegisteredUser's patients list.
 */
package com.selbetor.model.domain.model;

import com.selbetor.model.domain.enumutil.BloodType;
import com.selbetor.model.domain.enumutil.Gender;

import java.io.Serializable;
import java.util.Date;

public class Patient implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id is a nullable Long while idCardNo is a separate string key; nothing here requires either
	 * one to be set.
	 */
	private Long id;
	private String idCardNo;
	private String name;
	private String cellPhone;
	private Gender gender;
	/**
	 * dateOfBirth is a mutable Date held by reference, so a caller that changes it changes this
	 * patient.
	 */
	private Date dateOfBirth;
	/**
	 * height and weight are ints with no unit or range check here, and read 0 when never set.
	 */
	private int height;
	private int weight;
	/**
	 * gender and bloodType are enum references and may be null.
	 */
	private BloodType bloodType;
	private String medicalHistory;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	public Date getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(Date dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public BloodType getBloodType() {
		return bloodType;
	}

	public void setBloodType(BloodType bloodType) {
		this.bloodType = bloodType;
	}

	public String getMedicalHistory() {
		return medicalHistory;
	}

	public void setMedicalHistory(String medicalHistory) {
		this.medicalHistory = medicalHistory;
	}
}
