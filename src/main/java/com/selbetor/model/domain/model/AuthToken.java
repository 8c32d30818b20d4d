package com.selbetor.model.domain.model;

import java.io.Serializable;

public class AuthToken implements Serializable {

	private static final long serialVersionUID = 1L;

	private String access_token;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
}
