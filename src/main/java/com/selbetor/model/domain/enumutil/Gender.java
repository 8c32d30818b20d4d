package com.selbetor.model.domain.enumutil;

public enum Gender {
	male, female
}
