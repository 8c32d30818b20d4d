package com.selbetor.model.domain.enumutil;

public enum AppType {
	doctorApp("医生端");

	private final String text;

	AppType(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
