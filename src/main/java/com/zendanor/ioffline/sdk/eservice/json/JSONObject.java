/*
 * Holds a JSON object as an insertion-ordered map and converts it both ways with the platform's
 * org.json classes. The string constructor lets org.json tokenize the text and rejects any value
 * that is not an object. It then runs copy and convert recursively, so nested objects become
 * instances of this class and arrays become ArrayLists. Accessors read the map and throw
 * JSONException for a missing key. toString walks the same structure back out through write, and
 * the package's XML class walks the map directly.
 */
package com.zendanor.ioffline.sdk.eservice.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An ordered JSON object. Text is parsed with the platform's org.json tokenizer; nested objects
 * come back as this class and arrays as lists. toString gives compact one-line JSON.
 */
public class JSONObject {

	/**
	 * Package-visible so XML can iterate the entries; the LinkedHashMap keeps keys in the order
	 * they were put or copied, which both toString and XML output follow.
	 */
	final Map<String, Object> map = new LinkedHashMap<String, Object>();

	public JSONObject() {
	}

	public JSONObject(String source) throws JSONException {
		try {
			Object value = new org.json.JSONTokener(source).nextValue();
			if (!(value instanceof org.json.JSONObject))
				throw new JSONException("not a JSON object: " + source);
			copy((org.json.JSONObject) value);
		} catch (org.json.JSONException e) {
			// org.json's own exception is rethrown as this package's JSONException, keeping only
			// its message.
			throw new JSONException(e.getMessage());
		}
	}

	private void copy(org.json.JSONObject source) throws org.json.JSONException {
		Iterator<String> keys = source.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, convert(source.get(key)));
		}
	}

	/**
	 * Recursion stops at anything that is neither object nor array, so strings, numbers, booleans
	 * and org.json's NULL are stored unchanged; a JSON null from parsed text stays in the map as
	 * NULL, whereas put with a Java null removes the key.
	 */
	private static Object convert(Object value) throws org.json.JSONException {
		if (value instanceof org.json.JSONObject) {
			JSONObject object = new JSONObject();
			object.copy((org.json.JSONObject) value);
			return object;
		}
		if (value instanceof org.json.JSONArray) {
			org.json.JSONArray array = (org.json.JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++)
				list.add(convert(array.get(i)));
			return list;
		}
		return value;
	}

	/**
	 * A null value removes the key.
	 */
	public JSONObject put(String key, Object value) throws JSONException {
		if (key == null)
			throw new JSONException("null key");
		if (value == null)
			map.remove(key);
		else
			map.put(key, value);
		return this;
	}

	public Object get(String key) throws JSONException {
		Object value = map.get(key);
		if (value == null)
			throw new JSONException("JSONObject[" + key + "] not found");
		return value;
	}

	public String getString(String key) throws JSONException {
		return get(key).toString();
	}

	/**
	 * Accepts a number or a numeric string.
	 */
	public long getLong(String key) throws JSONException {
		Object value = get(key);
		if (value instanceof Number)
			return ((Number) value).longValue();
		// Any other value is parsed through double, so "12.9" gives 12 and a string beyond long
		// range narrows to Long.MAX_VALUE or Long.MIN_VALUE under Java's cast rules.
		try {
			return (long) Double.parseDouble(value.toString());
		} catch (NumberFormatException e) {
			throw new JSONException("JSONObject[" + key + "] is not a number");
		}
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		write(out, this);
		return out.toString();
	}

	/**
	 * Only numbers, booleans and org.json NULL are appended bare; strings and every other unknown
	 * object go through String.valueOf and quote, so {"a":[1,"x"],"b":null} is written back as
	 * {"a":[1,"x"],"b":null}.
	 */
	private static void write(StringBuilder out, Object value) {
		if (value instanceof JSONObject) {
			out.append('{');
			// first suppresses the separator before the first entry, so two entries give
			// {"a":1,"b":2} with no leading or trailing comma; an empty object gives {}.
			boolean first = true;
			for (Map.Entry<String, Object> entry : ((JSONObject) value).map.entrySet()) {
				if (!first)
					out.append(',');
				first = false;
				out.append(org.json.JSONObject.quote(entry.getKey())).append(':');
				write(out, entry.getValue());
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			boolean first = true;
			for (Object element : (List<?>) value) {
				if (!first)
					out.append(',');
				first = false;
				write(out, element);
			}
			out.append(']');
		} else if (value instanceof Number || value instanceof Boolean
				|| value == org.json.JSONObject.NULL) {
			out.append(value);
		} else {
			out.append(org.json.JSONObject.quote(String.valueOf(value)));
		}
	}
}
