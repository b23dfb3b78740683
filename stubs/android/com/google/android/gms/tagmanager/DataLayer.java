// Stand-in for Google Tag Manager's DataLayer: pushed values are kept in its model, sent nowhere.
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {

	private final Map<String, Object> model = new HashMap<String, Object>();

	DataLayer() {
	}

	public synchronized void push(String key, Object value) {
		model.put(key, value);
	}

	public synchronized void pushEvent(String eventName, Map<String, Object> update) {
		model.putAll(update);
		model.put("event", eventName);
	}

	/**
	 * keysAndValues are key, value pairs.
	 */
	public static Map<String, Object> mapOf(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	public static List<Object> listOf(Object... objects) {
		return new ArrayList<Object>(Arrays.asList(objects));
	}
}
