// Stand-in for Google Analytics v4's ecommerce ProductAction.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {

	private final Map<String, String> fields = new HashMap<String, String>();

	public ProductAction(String action) {
		fields.put("&pa", action);
	}

	public ProductAction setProductActionList(String list) {
		fields.put("&pal", list);
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(fields);
	}
}
