/*
 * Lets the user type a nationality with autocomplete from the nationalities string array. Once the
 * text matches an entry, the dialog hands it to the hosting LoginActivity. Any other text keeps
 * the dialog open and shows a toast asking the user to choose from the list.
 */
package com.mellatra.android.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import com.mellatra.android.LoginActivity;
import com.mellatra.android.R;
import com.mellatra.android.utils.UiUtils;

import java.util.Arrays;

public class LoginNationalityDialog extends Dialog {

	public LoginNationalityDialog(final Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_nationality_dialog);
		final AutoCompleteTextView nationalityText = (AutoCompleteTextView) findViewById(R.id.login_nationality_nationality);
		final String[] nationalities = context.getResources().getStringArray(R.array.nationalities_array);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, nationalities);
		nationalityText.setAdapter(adapter);
		Button submit = (Button) findViewById(R.id.login_nationality_submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String nationality = nationalityText.getText().toString();
				// The match is exact and case-sensitive against a whole entry, so partial or
				// differently cased text is rejected.
				if (Arrays.asList(nationalities).contains(nationality)) {
					// The context given to the constructor must be a LoginActivity, or the cast
					// that follows throws.
					dismiss();
					((LoginActivity) context).setNationality(nationality);
				}
				else {
					UiUtils.displayToast(context, context.getString(R.string.message_please_choose_from_list), Toast.LENGTH_SHORT);
				}
			}
		});
	}

}
