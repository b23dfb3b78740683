// Stand-in for Google Analytics v4's HitBuilders: each builder gives the hit's parameters.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Event builders keep category and action under Google Analytics v4's hit keys and give a fresh
 * map per build. Screen-view builders give only the hit type.
 */
public class HitBuilders {

	public static class EventBuilder {
		private final Map<String, String> hit = new HashMap<String, String>();

		public EventBuilder() {
			hit.put("&t", "event");
		}

		public EventBuilder(String category, String action) {
			this();
			setCategory(category);
			setAction(action);
		}

		public EventBuilder setCategory(String category) {
			hit.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			hit.put("&ea", action);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(hit);
		}
	}

	/**
	 * The stand-in's screen views carry no e-commerce fields: the tracker drops every hit.
	 */
	public static class ScreenViewBuilder {
		public ScreenViewBuilder addImpression(Product product, String impressionList) {
			return this;
		}

		public ScreenViewBuilder addProduct(Product product) {
			return this;
		}

		public ScreenViewBuilder setProductAction(ProductAction action) {
			return this;
		}

		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("&t", "screenview");
			return hit;
		}
	}
}
