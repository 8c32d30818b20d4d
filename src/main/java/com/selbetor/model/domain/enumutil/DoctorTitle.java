package com.selbetor.model.domain.enumutil;

public enum DoctorTitle {
	senior, associate, attending
}
