/*
 * Flattens a JSON reply into one map keyed by field name; getValue then reads entries with a typed
 * default.
 */
package com.nortevo.improvegrades.network;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 把回复展开成一层：顶层的键，加上 data 和 data.files 里的键（同名时顶层优先）
 */
public class JsonResolver {

	private final HashMap<String, Object> unpackMap = new HashMap<String, Object>();

	public void autoParse(String json) throws Exception {
		JSONObject root = new JSONObject(json);
		JSONObject data = root.optJSONObject("data");
		if (data != null) {
			// The order sets the priority: files first, data next and root last, so each later put
			// overwrites. With root {"id":1,"data":{"id":2}} the map keeps id 1.
			if (data.optJSONObject("files") != null) {
				putAll(data.optJSONObject("files"));
			}
			putAll(data);
		}
		putAll(root);
	}

	private void putAll(JSONObject obj) {
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			unpackMap.put(key, obj.opt(key));
		}
	}

	public HashMap<String, Object> getUnpackMap() {
		return unpackMap;
	}

	/**
	 * 把 value 转成 def 的类型（String、Integer 或同类型），转不了或为空时返回 def
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getValue(Object value, T def) {
		// A missing key and a JSON null both give def.
		if (value == null || value == JSONObject.NULL) {
			return def;
		}
		try {
			if (def instanceof String) {
				return (T) value.toString();
			}
			if (def instanceof Integer) {
				// Numbers are truncated by intValue, so 3.7 gives 3; text is trimmed and parsed,
				// so " 12 " gives 12 and "abc" gives def.
				return (T) Integer.valueOf(value instanceof Number ? ((Number) value).intValue()
						: Integer.parseInt(value.toString().trim()));
			}
		} catch (NumberFormatException e) {
			return def;
		}
		return def.getClass().isInstance(value) ? (T) value : def;
	}
}
