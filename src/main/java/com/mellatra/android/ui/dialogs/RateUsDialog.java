package com.mellatra.android.ui.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mellatra.android.R;
import com.mellatra.android.data.PreferencesProvider;

public class RateUsDialog extends Dialog {

	public RateUsDialog(final Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rateus_dialog);
		Button yes = (Button) findViewById(R.id.rate_us_dialog_yes);
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
				// Opens the store listing through the market scheme. On a device with no app for
				// it nothing opens, and the rated flag is written all the same.
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mellatra.android")));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				PreferencesProvider.getInstance(context).putBoolean(PreferencesProvider.rate_rated, true);
			}
		});
		// Declining only closes the dialog and stores nothing.
		Button no = (Button) findViewById(R.id.rate_us_dialog_no);
		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

}
