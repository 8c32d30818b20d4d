package com.selbetor.model.domain.model;

import java.io.Serializable;

public class CompanySetting implements Serializable {

	private static final long serialVersionUID = 1L;

	private String shortName;
	private String value;

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
