/*
 * A TextView that, only when inflated from XML, shrinks its text on screens narrower than 360
 * pixels times the font scaled density.
 */
package com.mellatra.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class DynamicTextView extends TextView {

	public DynamicTextView(Context context) {
		super(context);
	}

	public DynamicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float width = getResources().getDisplayMetrics().widthPixels;
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		float ratio = width / BASE_SCREEN_WIDTH;
		if (ratio < scaledDensity) {
			// pixels
			float appliedTextSizePX = getTextSize();
			// Example: 720 px wide with scaledDensity 3 gives ratio 2, so a 48 px size becomes 48
			// * 2 / 3 = 32 px.
			float scaledTextSizePX = appliedTextSizePX * ratio / scaledDensity;
			setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextSizePX);
		}
	}

	public DynamicTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private static float BASE_SCREEN_WIDTH = 360;
}
