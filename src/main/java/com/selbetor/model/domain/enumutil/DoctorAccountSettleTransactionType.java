package com.selbetor.model.domain.enumutil;

public enum DoctorAccountSettleTransactionType {
	settling("结算中"), dealing("处理中"), settled("已结算");

	private final String text;

	DoctorAccountSettleTransactionType(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
