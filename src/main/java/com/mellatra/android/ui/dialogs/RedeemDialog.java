/*
 * Shows a barcode value both as text and as a Code 128 image drawn by Utils.encodeAsBitmap.
 */
package com.mellatra.android.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.mellatra.android.R;
import com.mellatra.android.utils.UiUtils;
import com.mellatra.android.utils.Utils;

public class RedeemDialog extends Dialog {

	public RedeemDialog(final Context context, String barcode) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.redeem_dialog);

		TextView txt = (TextView) findViewById(R.id.redeem_barcode);
		txt.setText(barcode);

		ImageView image = (ImageView) findViewById(R.id.redeem_image);

		try {
			// Width grows by 25 dp per character, so a 10-character code asks for 250 dp, which is
			// 500 px at density 2. Height is fixed at 150 dp.
			int w = (int) UiUtils.getPXfromDP(context, 25 * barcode.length());
			int h = (int) UiUtils.getPXfromDP(context, 150);
			Bitmap bitmap = Utils.encodeAsBitmap(barcode, BarcodeFormat.CODE_128, w, h);
			image.setImageBitmap(bitmap);
		}
		catch (WriterException e) {
			// On a WriterException the image stays empty and only the text shows.
			e.printStackTrace();
		}
	}

}
