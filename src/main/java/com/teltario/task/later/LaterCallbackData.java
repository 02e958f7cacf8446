package com.teltario.task.later;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class LaterCallbackData {

	static String tag;
	HashMap<String, Object> values = new HashMap<String, Object>();
	
	public final void put(String paramString, Object paramObject) {
		if (paramObject == null)
			values.remove(paramString);
		else
			values.put(paramString, paramObject);
	}

	@Override
	public final String toString() {
		StringBuilder localStringBuilder = new StringBuilder();
		Iterator localIterator = values.entrySet().iterator();
		while (true) {

			if (!localIterator.hasNext())
				return localStringBuilder.toString();
			Map.Entry localEntry = (Map.Entry) localIterator
					.next();

			if (localStringBuilder.length() > 0)
				localStringBuilder.append('\001');
			localStringBuilder.append(LaterActionCallback
					.serialize(localEntry.getValue()));
			localStringBuilder.append('\002');
			localStringBuilder.append((String) localEntry.getKey());

		}
	}
}
