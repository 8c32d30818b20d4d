package com.selbetor.model.domain.enumutil;

public enum NotificationMesageStatus {
	READ, UNREAD
}
