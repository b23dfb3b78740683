/*
 * Shows a dialog with a title, a message and three dots that pulse in turn, with no title bar and
 * no way for the user to cancel it. Each dot fades between invisible and opaque over 450 ms and
 * reverses forever. The second and third dots start 300 and 600 ms after the first, which makes a
 * travelling wave.
 */
package com.mellatra.android.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellatra.android.R;

public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String title, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Neither the back key nor a touch outside closes it, so the caller must dismiss it.
		setCancelable(false);
		setContentView(R.layout.loading_dialog);
		TextView titleText = (TextView) findViewById(R.id.loading_dialog_title);
		TextView messageText = (TextView) findViewById(R.id.loading_dialog_message);
		titleText.setText(title);
		messageText.setText(message);

		//animate
		final ImageView circle1 = (ImageView) findViewById(R.id.loading_dialog_circle1);
		final ImageView circle2 = (ImageView) findViewById(R.id.loading_dialog_circle2);
		final ImageView circle3 = (ImageView) findViewById(R.id.loading_dialog_circle3);

		// Separate Animation instances let each dot keep its own timing.
		final Animation fadeAnimation1 = new AlphaAnimation(0, 1);
		fadeAnimation1.setDuration(450);
		fadeAnimation1.setRepeatCount(Animation.INFINITE);
		fadeAnimation1.setRepeatMode(Animation.REVERSE);

		final Animation fadeAnimation2 = new AlphaAnimation(0, 1);
		fadeAnimation2.setDuration(450);
		fadeAnimation2.setRepeatCount(Animation.INFINITE);
		fadeAnimation2.setRepeatMode(Animation.REVERSE);

		final Animation fadeAnimation3 = new AlphaAnimation(0, 1);
		fadeAnimation3.setDuration(450);
		fadeAnimation3.setRepeatCount(Animation.INFINITE);
		fadeAnimation3.setRepeatMode(Animation.REVERSE);

		circle1.startAnimation(fadeAnimation1);
		// The Handler binds to the looper of the thread running this constructor, so the dialog
		// must be built on a thread that has one, normally the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				circle2.startAnimation(fadeAnimation2);
			}
		}, 300);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				circle3.startAnimation(fadeAnimation3);
			}
		}, 600);

		//end animate

	}

}
