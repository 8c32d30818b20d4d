package com.selbetor.model.domain.enumutil;

public enum OrderStatus {
	placed, accepted, rejected, canceled, completed
}
