/*
 * Runs on the UI thread after PlainCsvExportTask finishes: dismisses its progress dialog and opens
 * a chooser to send the CSV file through a content URI that ExportFileProvider maps back to the
 * file.
 */
package org.soltetec.wifiscanner;

import android.content.Intent;
import android.net.Uri;

final class PlainCsvShareRunnable implements Runnable {
	final PlainCsvExportTask parent;

	PlainCsvShareRunnable(PlainCsvExportTask plainCsvExportTask) {
		this.parent = plainCsvExportTask;
	}

	@Override
	public final void run() {
		parent.progressDialog.dismiss();
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("application/csv");
		// The URI is the provider authority followed by the absolute path, so the file must sit
		// where that provider serves.
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://org.soltetec.wifiscanner.fileprovider" + WifiScanner.exportCsvFile.getAbsolutePath()));
		parent.scanner.startActivity(Intent.createChooser(emailIntent, "Send:"));
	}
}
