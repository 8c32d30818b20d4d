package com.selbetor.model.domain.enumutil;

public enum CompanySettingConstant {
	chatWithDoctorFee, bankCardRealnameCheck
}
