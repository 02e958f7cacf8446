/*
 * Collects callback values by key and flattens them into one string. Each entry is the serialized
 * value, the character 0x02 and then the key, and entries are joined by 0x01.
 */
package com.teltario.task.later;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class LaterCallbackData {

	static String tag;
	HashMap<String, Object> values = new HashMap<String, Object>();
	
	/**
	 * A null value removes the key, so put(key, null) also drops an earlier entry for that key.
	 */
	public final void put(String key, Object value) {
		if (value == null)
			values.remove(key);
		else
			values.put(key, value);
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		Iterator<Map.Entry<String, Object>> iterator = values.entrySet().iterator();
		while (true) {

			if (!iterator.hasNext())
				return builder.toString();
			Map.Entry<String, Object> entry = iterator
					.next();

			// The separator is added only between entries. Entry order follows HashMap iteration,
			// which is not fixed.
			if (builder.length() > 0)
				builder.append('\001');
			builder.append(LaterActionCallback
					.serialize(entry.getValue()));
			builder.append('\002');
			builder.append(entry.getKey());

		}
	}
}
