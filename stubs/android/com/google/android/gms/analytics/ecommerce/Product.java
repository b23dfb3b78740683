// Stand-in for Google Analytics v4's ecommerce Product.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {

	private final Map<String, String> fields = new HashMap<String, String>();

	private Product set(String key, String value) {
		fields.put(key, value);
		return this;
	}

	public Product setId(String id) {
		return set("id", id);
	}

	public Product setName(String name) {
		return set("nm", name);
	}

	public Product setCategory(String category) {
		return set("ca", category);
	}

	public Product setBrand(String brand) {
		return set("br", brand);
	}

	public Product setVariant(String variant) {
		return set("va", variant);
	}

	public Product setPosition(int position) {
		return set("ps", String.valueOf(position));
	}

	public Product setCustomDimension(int index, String value) {
		return set("cd" + index, value);
	}

	/**
	 * The fields as hit parameters under prefix.
	 */
	public Map<String, String> build(String prefix) {
		Map<String, String> hit = new HashMap<String, String>();
		for (Map.Entry<String, String> field : fields.entrySet())
			hit.put(prefix + field.getKey(), field.getValue());
		return hit;
	}
}
