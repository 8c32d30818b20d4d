/*
 * Describes a hospital by id and name, with its location split into province, city and district,
 * as a plain serializable bean.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;

public class Hospital implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id is a nullable Long; the location parts are independent strings with no check that they
	 * agree with each other.
	 */
	private Long id;
	private String name;
	private String province;
	private String city;
	private String district;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}
}
