/*
 * Converts dp and sp sizes to pixels using the display metrics of the given context. Also shows
 * toasts built from the app's own customtoast layout instead of the default look.
 */
package com.mellatra.android.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mellatra.android.R;

public class UiUtils {

	/**
	 * Example: 10 dp at a density of 1.5 gives 15 px.
	 */
	public static float getPXfromDP(Context context, float inputDP) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, inputDP, context.getResources()
				.getDisplayMetrics());
	}

	public static float getPXfromSP(Context context, float inputSP) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, inputSP, context.getResources()
				.getDisplayMetrics());
	}

	public static void displayToast(Context context, String text, int duration) {

		View toastLayout = View.inflate(context, R.layout.customtoast, null);
		TextView toastTextView = (TextView) toastLayout.findViewById(R.id.customtoast_text);
		toastTextView.setText(text);

		Toast toast = new Toast(context);
		toast.setDuration(duration);
		toast.setView(toastLayout);

		toast.show();

	}

}
