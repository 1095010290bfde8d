/*
 * Button listener that closes the AlertDialog passed to its constructor.
 */
package org.soltetec.wifiscanner;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final TextDialogRunnable owner;
	final AlertDialog dialog;

	DismissClickListener(TextDialogRunnable textDialogRunnable, AlertDialog dialog) {
		this.owner = textDialogRunnable;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Dismisses the stored dialog, not the DialogInterface argument; TextDialogRunnable passes
		// the dialog this listener is attached to, so both are the same.
		this.dialog.dismiss();
	}
}
