/*
 * Loads assets/city.json once into a shared JSON object and turns it into lists for province, city
 * and bank pickers. The JSON is read as a "provinces" array of objects with code, name and a
 * "cities" array of code/name objects, plus a "banks" array of strings. parseProvince's list feeds
 * getProvinceCitys and getProvince, and getCity and getProvince_list_code then read the map and
 * the codes those calls produced. getProvince must run before getProvince_list_code, which only
 * returns what that call stored.
 */
package com.selbetor.chatui.utils;

import android.content.Context;

import com.selbetor.chatui.model.Cityinfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Provinces with their cities (districts for the municipalities) and the banks a doctor can bind,
 * read from assets/city.json.
 */
public class CitycodeUtil {
	/**
	 * Shared by every caller, so the parsed JSON and the stored province codes persist between
	 * calls.
	 */
	private static CitycodeUtil singleton;
	private JSONObject data;
	/**
	 * Codes in the same order as the names last returned by getProvince; replaced on each such
	 * call.
	 */
	private ArrayList<String> province_list_code = new ArrayList<String>();

	public static synchronized CitycodeUtil getSingleton() {
		if (singleton == null) {
			singleton = new CitycodeUtil();
		}
		return singleton;
	}

	/**
	 * Parses the file on first use and caches it, synchronized so two threads don't both read it.
	 * A read or parse failure becomes an IllegalStateException, and data stays null so the next
	 * call tries again.
	 */
	private synchronized JSONObject data(Context context) {
		if (data == null) {
			try {
				InputStream in = context.getAssets().open("city.json");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				// Bytes are collected first and decoded as UTF-8 in one go, so a multi-byte
				// character split across two reads stays whole.
				data = new JSONObject(out.toString("UTF-8"));
			} catch (IOException | JSONException e) {
				throw new IllegalStateException("assets/city.json unreadable", e);
			}
		}
		return data;
	}

	public List<Cityinfo> parseProvince(Context context) {
		List<Cityinfo> list = new ArrayList<Cityinfo>();
		JSONArray provinces = data(context).optJSONArray("provinces");
		for (int i = 0; i < provinces.length(); i++) {
			JSONObject p = provinces.optJSONObject(i);
			list.add(new Cityinfo(p.optString("code"), p.optString("name")));
		}
		return list;
	}

	/** The cities of each given province, keyed by the province's code. */
	public HashMap<String, List<Cityinfo>> getProvinceCitys(List<Cityinfo> provinceList, Context context) {
		HashMap<String, List<Cityinfo>> map = new HashMap<String, List<Cityinfo>>();
		JSONArray provinces = data(context).optJSONArray("provinces");
		for (int i = 0; i < provinces.length(); i++) {
			JSONObject p = provinces.optJSONObject(i);
			for (Cityinfo province : provinceList) {
				// Each province in the file is matched by code against every given province, so
				// only requested provinces get an entry; a duplicate code in the given list just
				// rebuilds the same entry.
				if (province.getId().equals(p.optString("code"))) {
					List<Cityinfo> cities = new ArrayList<Cityinfo>();
					JSONArray array = p.optJSONArray("cities");
					for (int j = 0; j < array.length(); j++) {
						cities.add(new Cityinfo(array.optJSONObject(j).optString("code"),
								array.optJSONObject(j).optString("name")));
					}
					map.put(province.getId(), cities);
				}
			}
		}
		return map;
	}

	/** The provinces' names; their codes, in the same order, then come from getProvince_list_code. */
	public ArrayList<String> getProvince(List<Cityinfo> provinceList) {
		ArrayList<String> names = new ArrayList<String>();
		// A new list rather than a cleared one, so a list handed out by an earlier
		// getProvince_list_code call keeps its old codes.
		province_list_code = new ArrayList<String>();
		for (Cityinfo province : provinceList) {
			names.add(province.getCity_name());
			province_list_code.add(province.getId());
		}
		return names;
	}

	public ArrayList<String> getProvince_list_code() {
		return province_list_code;
	}

	public ArrayList<String> getCity(HashMap<String, List<Cityinfo>> cityMap, String provinceCode) {
		ArrayList<String> names = new ArrayList<String>();
		// An unknown province code gives an empty list rather than null.
		List<Cityinfo> cities = cityMap.get(provinceCode);
		if (cities != null) {
			for (Cityinfo city : cities) {
				names.add(city.getCity_name());
			}
		}
		return names;
	}

	public List<String> parseBankInfos(Context context) {
		ArrayList<String> banks = new ArrayList<String>();
		JSONArray array = data(context).optJSONArray("banks");
		for (int i = 0; i < array.length(); i++) {
			banks.add(array.optString(i));
		}
		return banks;
	}
}
