package com.selbetor.chatui.model;

/**
 * One entry of the diagnosis-code tree: its id, its parent's id (0 for a root), its label and its
 * diagnosis code (0 for a group). SimpleTreeAdapter reads these fields by name.
 */
public class FileBean {
	private int id;
	private int pId;
	private String label;
	private int code;

	public FileBean(int id, int pId, String label, int code) {
		this.id = id;
		this.pId = pId;
		this.label = label;
		this.code = code;
	}
}
