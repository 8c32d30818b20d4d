package com.selbetor.model.domain.model;

import com.selbetor.model.domain.enumutil.NotificationMesageStatus;
import com.selbetor.model.domain.enumutil.NotifyDoctorAskStatus;

import java.io.Serializable;

public class AppNotificationMessage implements Serializable, Comparable<AppNotificationMessage> {

	private static final long serialVersionUID = 1L;

	private int id;
	private String subject;
	private String message;
	private long time;
	private long testTime;
	private NotificationMesageStatus status;
	private String msgId;
	private NotifyDoctorAskStatus askStatus;
	private String msgDoctorIdCardNo;
	private String msgRegisterIdCardNo;
	private String msgPatientIdCardNo;
	private String msgEaseMobString;
	private String msgLevel;
	private String msgOther;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getTestTime() {
		return testTime;
	}

	public void setTestTime(long testTime) {
		this.testTime = testTime;
	}

	public NotificationMesageStatus getStatus() {
		return status;
	}

	public void setStatus(NotificationMesageStatus status) {
		this.status = status;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public NotifyDoctorAskStatus getAskStatus() {
		return askStatus;
	}

	public void setAskStatus(NotifyDoctorAskStatus askStatus) {
		this.askStatus = askStatus;
	}

	public String getMsgDoctorIdCardNo() {
		return msgDoctorIdCardNo;
	}

	public void setMsgDoctorIdCardNo(String msgDoctorIdCardNo) {
		this.msgDoctorIdCardNo = msgDoctorIdCardNo;
	}

	public String getMsgRegisterIdCardNo() {
		return msgRegisterIdCardNo;
	}

	public void setMsgRegisterIdCardNo(String msgRegisterIdCardNo) {
		this.msgRegisterIdCardNo = msgRegisterIdCardNo;
	}

	public String getMsgPatientIdCardNo() {
		return msgPatientIdCardNo;
	}

	public void setMsgPatientIdCardNo(String msgPatientIdCardNo) {
		this.msgPatientIdCardNo = msgPatientIdCardNo;
	}

	public String getMsgEaseMobString() {
		return msgEaseMobString;
	}

	public void setMsgEaseMobString(String msgEaseMobString) {
		this.msgEaseMobString = msgEaseMobString;
	}

	public String getMsgLevel() {
		return msgLevel;
	}

	public void setMsgLevel(String msgLevel) {
		this.msgLevel = msgLevel;
	}

	public String getMsgOther() {
		return msgOther;
	}

	public void setMsgOther(String msgOther) {
		this.msgOther = msgOther;
	}

	/** Newest first. */
	@Override
	public int compareTo(AppNotificationMessage another) {
		return Long.compare(another.time, time);
	}
}
