package com.selbetor.chatui.model;

/** A province or a city: its area code and its name. */
public class Cityinfo {
	private String id;
	private String city_name;

	public Cityinfo(String id, String city_name) {
		this.id = id;
		this.city_name = city_name;
	}

	public String getId() {
		return id;
	}

	public String getCity_name() {
		return city_name;
	}
}
