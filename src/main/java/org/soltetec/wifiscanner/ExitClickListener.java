/*
 * Exit button handler that shuts the whole app down. It closes its dialog, stops scanning, stops
 * the running ScannerService if there is one, finishes the activity and then ends the process.
 */
package org.soltetec.wifiscanner;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {
	final WifiScanner scanner;
	final AlertDialog dialog;

	ExitClickListener(WifiScanner wifiScanner, AlertDialog dialog) {
		this.scanner = wifiScanner;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		// Any failure while dismissing is swallowed so the shutdown steps below still run.
		try {
			if (dialog.isShowing()) {
				ViewUtils.dismissSafely(dialog);
			}
		} catch (final Throwable t) {
		}

		scanner.stopScanning();

		// Close down the service
		ScannerService serv = ScannerService.instance;
		if (serv != null) {
			serv.stopSelf();
		}
		scanner.finish();
		// Ends the process with status -1 right after finish().
		System.exit(-1);
	}
}
