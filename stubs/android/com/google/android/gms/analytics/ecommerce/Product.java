// Stand-in for Google Analytics v4's ecommerce Product: a builder whose fields go nowhere.
package com.google.android.gms.analytics.ecommerce;

public class Product {

	public Product setId(String id) {
		return this;
	}

	public Product setName(String name) {
		return this;
	}

	public Product setCategory(String category) {
		return this;
	}

	public Product setBrand(String brand) {
		return this;
	}

	public Product setVariant(String variant) {
		return this;
	}

	public Product setPosition(int position) {
		return this;
	}

	public Product setCustomDimension(int index, String value) {
		return this;
	}
}
