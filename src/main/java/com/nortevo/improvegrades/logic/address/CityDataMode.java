/*
 * Pairs one city's JSON object with the one-letter key CityFragment derives from it, which
 * CityComparator sorts by and the letter index jumps to.
 */
package com.nortevo.improvegrades.logic.address;

import org.json.JSONObject;

/**
 * 城市数据结构类
 */
public class CityDataMode {
	private JSONObject jsonObj = null;
	private String sortLetters = null;

	public JSONObject getJsonObj() {
		return jsonObj;
	}

	public void setJsonObj(JSONObject jsonObj) {
		this.jsonObj = jsonObj;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
