// Stand-in for Google Analytics v4's ecommerce ProductAction: a builder whose fields go nowhere.
package com.google.android.gms.analytics.ecommerce;

public class ProductAction {

	public ProductAction(String action) {
	}

	public ProductAction setProductActionList(String list) {
		return this;
	}
}
