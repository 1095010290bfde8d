/*
 * Builds and shows a scrollable message dialog with the given title and an OK button that closes
 * it. Web addresses, email addresses, phone numbers and map addresses in the text become tappable
 * links.
 */
package org.soltetec.wifiscanner;

import android.app.AlertDialog;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

final class TextDialogRunnable implements Runnable {

	final ScannerService service;
	final String message;
	final String title;

	TextDialogRunnable(ScannerService scannerService, String msg, String msgTitle) {
		this.service = scannerService;
		this.message = msg;
		this.title = msgTitle;
	}

	@Override
	public final void run() {
		// Any exception while building or showing the dialog is printed, and no dialog appears.
		try {
			AlertDialog dialog;
			dialog = new AlertDialog.Builder(service).create();
			dialog.setButton("OK", new DismissClickListener(this, dialog));

			final ScrollView sv = new ScrollView(service);
			final TextView tv = new TextView(service);
			final SpannableString spannableString = new SpannableString(message);
			Linkify.addLinks(spannableString, Linkify.ALL);
			tv.setText(spannableString);

			// Set the font size
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

			// Without this movement method, the link spans from Linkify would be drawn but would
			// not respond to taps.
			tv.setMovementMethod(LinkMovementMethod.getInstance()); // This handles the click action
			// Padding is in raw pixels, unlike the text size above, which is in dip.
			sv.setPadding(14, 2, 10, 12);
			sv.addView(tv);

			// Set the title
			dialog.setTitle(title);

			dialog.setView(sv);
			dialog.show();

		} catch (final Throwable t) {
			t.printStackTrace();
		}
	}

}
