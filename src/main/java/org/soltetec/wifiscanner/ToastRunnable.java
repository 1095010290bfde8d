/*
 * Shows the given text as a long toast from the scanner activity, and silently ignores any failure
 * to do so.
 */
package org.soltetec.wifiscanner;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
	final WifiScanner scanner;
	final String text;

	ToastRunnable(WifiScanner wifiScanner, String text) {
		this.scanner = wifiScanner;
		this.text = text;
	}

	@Override
	public final void run() {
		try {
			Toast.makeText(scanner, text, Toast.LENGTH_LONG).show();
		} catch (Throwable t) {
		}
	}
}
