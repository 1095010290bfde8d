/*
 * Runnable that ScanUploader posts to the UI handler when the upload URL from settings fails to
 * parse; its long toast appends the exception's message to the prompt.
 */
package org.soltetec.wifiscanner;

import android.widget.Toast;

final class InvalidUrlToast implements Runnable {

	final ScanUploader uploader;

	final Throwable error;

	InvalidUrlToast(ScanUploader uploader, Throwable throwable) {
		super();
		this.uploader = uploader;
		error = throwable;
	}

	public void run() {
		Toast.makeText(uploader.scanner,
				(new StringBuilder()).append(
						"URL in settings is invalid, please correct: ").append(
						error.getMessage()).toString(), Toast.LENGTH_LONG).show();
	}
}
