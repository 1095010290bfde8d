package org.soltetec.wifiscanner;

import java.util.TimerTask;

final class ServiceWaitTask extends TimerTask {
	final WifiScanner scanner;

	ServiceWaitTask(WifiScanner wifiScanner) {
		scanner = wifiScanner;
	}

	@Override
	public final void run() {
		// Wait for up to 15 seconds
		for (int ii = 150; (ScannerService.instance == null) && (ii > 0); ii--) {
			try {
				Thread.sleep(100);
			} catch (final InterruptedException ix) {
			}
		}
		// Now can we start?
		if (ScannerService.instance != null) {
			ScannerService.instance.startScanning();
		}
	}
}
