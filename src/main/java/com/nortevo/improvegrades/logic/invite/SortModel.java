package com.nortevo.improvegrades.logic.invite;

import java.util.HashMap;

/**
 * 
 * 联系人
 */
public class SortModel {

	// 数据
	private HashMap<String, String> map = null;
	/**
	 * 拼音首字母
	 */
	private String sortLetters = null;

	/**
	 * 返回数据
	 * 
	 * @return
	 */
	public HashMap<String, String> getData() {
		// The map holds "name", "phone" and "select", as set by ContactsAsyncTask. It is returned
		// as is, so callers edit this model's data directly.
		return this.map;
	}

	/**
	 * 设置数据
	 * 
	 * @param map
	 */
	public void setData(HashMap<String, String> map) {
		this.map = map;
	}

	/**
	 * 获取拼音首字母
	 * 
	 * @return 拼音
	 */
	public String getSortLetters() {
		return sortLetters;
	}

	/**
	 * 设置拼音首字母
	 * 
	 * @param sortLetters
	 *            拼音
	 */
	public void setSortLetters(String sortLetters) {
		// ContactsAsyncTask sets one uppercase letter A–Z or "#". PinyinComparator orders rows by
		// this value.
		this.sortLetters = sortLetters;
	}
}
