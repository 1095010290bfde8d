/*
 * Runnable that ScanUploader posts to the UI handler when opening the log file fails; it shows a
 * long toast with the scanner as context.
 */
package org.soltetec.wifiscanner;

import android.widget.Toast;

final class FileErrorToast implements Runnable {

	final ScanUploader uploader;

	FileErrorToast(ScanUploader uploader) {
		super();
		this.uploader = uploader;
	}

	public void run() {
		Toast.makeText(uploader.scanner,
				"Unable to access KML data file (is there an SD card fitted?)",
				Toast.LENGTH_LONG).show();
	}
}
