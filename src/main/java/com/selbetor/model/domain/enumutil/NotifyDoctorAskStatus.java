package com.selbetor.model.domain.enumutil;

public enum NotifyDoctorAskStatus {
	ASK, UNASK
}
