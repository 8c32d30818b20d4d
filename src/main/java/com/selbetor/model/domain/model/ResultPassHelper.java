/*
 * Holds a generic pair of name and value strings that the service interfaces return as a status or
 * a single result.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;

public class ResultPassHelper implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// Both fields are printed as they are, and a null one shows as the text null.
		return "ResultPassHelper [name=" + name + ", value=" + value + "]";
	}
}
