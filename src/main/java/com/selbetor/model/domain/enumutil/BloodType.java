package com.selbetor.model.domain.enumutil;

public enum BloodType {
	A, B, AB, O
}
