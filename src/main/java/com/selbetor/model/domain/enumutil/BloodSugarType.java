package com.selbetor.model.domain.enumutil;

public enum BloodSugarType {
	beforeBreakfast, afterBreakfastOneHour, afterBreakfastTwoHour, beforeLunch, afterLunchOneHour, afterLunchTwoHour,
	beforeSupper, afterSupperOneHour, afterSupperTwoHour, beforeSleep, other
}
