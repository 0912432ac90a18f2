// Stand-in for the Parse SDK's object (see Parse.java): its fields, kept in memory.
package com.parse;

import java.util.HashMap;
import java.util.Map;

public class ParseObject {
	final Map<String, Object> data = new HashMap<String, Object>();

	public void put(String key, Object value) {
		data.put(key, value);
	}

	public String getString(String key) {
		Object value = data.get(key);
		// Non-string values give their toString here, while Parse returns null for them.
		return value == null ? null : value.toString();
	}
}
