/*
 * Runnable that ScanUploader posts once, when both file logging and web upload are off in
 * preferences, warning the user with a long toast.
 */
package org.soltetec.wifiscanner;

import android.widget.Toast;

final class NoLoggingToast implements Runnable {

	final ScanUploader uploader;

	NoLoggingToast(ScanUploader uploader) {
		super();
		this.uploader = uploader;
	}

	public void run() {
		Toast.makeText(
				uploader.scanner,
				"No logging configured. Please set either web upload or file logging in settings",
				Toast.LENGTH_LONG).show();
	}
}
