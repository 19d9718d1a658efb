package com.zendanor.ioffline.sdk.eservice.json;

import java.util.List;
import java.util.Map;

/**
 * Turns a JSONObject into XML elements, one per key, with no declaration and no root element.
 */
public class XML {

	/**
	 * Values become escaped text, an empty string an empty element, a nested object nested
	 * elements, and an array one element per entry.
	 */
	public static String toString(Object object) throws JSONException {
		if (!(object instanceof JSONObject))
			return escape(String.valueOf(object));
		StringBuilder out = new StringBuilder();
		for (Map.Entry<String, Object> entry : ((JSONObject) object).map.entrySet()) {
			if (entry.getValue() instanceof List) {
				for (Object element : (List<?>) entry.getValue())
					element(out, entry.getKey(), element);
			} else {
				element(out, entry.getKey(), entry.getValue());
			}
		}
		return out.toString();
	}

	private static void element(StringBuilder out, String name, Object value) throws JSONException {
		String content = toString(value);
		if (content.length() == 0)
			out.append('<').append(name).append("/>");
		else
			out.append('<').append(name).append('>').append(content).append("</").append(name).append('>');
	}

	private static String escape(String text) {
		StringBuilder out = new StringBuilder();
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
