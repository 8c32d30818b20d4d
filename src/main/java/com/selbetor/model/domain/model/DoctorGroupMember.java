/*
 * Describes one member of a chat group, keyed by easeId and groupId, in the form returned by the
 * group-member queries of SelbeTorEASEIM.
 */
package com.selbetor.model.domain.model;

import java.io.Serializable;
import java.util.Date;

public class DoctorGroupMember implements Serializable {

	private static final long serialVersionUID = 1L;

	private String easeId;
	private String groupId;
	private String nickname;
	/**
	 * type is a bare int with no mapping in this class, so callers must agree on its values; when
	 * never set it reads 0.
	 */
	private int type;
	private Date updateTime;

	public String getEaseId() {
		return easeId;
	}

	public void setEaseId(String easeId) {
		this.easeId = easeId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
