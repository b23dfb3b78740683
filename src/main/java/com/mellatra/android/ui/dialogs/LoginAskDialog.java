/*
 * Asks the user whether to log in and reports the choice to an optional listener. The login button
 * calls onLogin and the skip button calls onThanks.
 */
package com.mellatra.android.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mellatra.android.R;

public class LoginAskDialog extends Dialog {

	public LoginAskDialog(final Context context, final LoginDialogListener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_ask_dialog);

		Button login = (Button) findViewById(R.id.login_ask_ok);
		Button skip = (Button) findViewById(R.id.login_ask_skip);

		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The dialog is dismissed before the callback runs. With a null listener the
				// button only closes the dialog.
				dismiss();
				if (listener != null)
					listener.onLogin();
			}
		});

		skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
				if (listener != null)
					listener.onThanks();
			}
		});
	}

	public interface LoginDialogListener {
		public void onLogin();
		public void onThanks();
	}

}
