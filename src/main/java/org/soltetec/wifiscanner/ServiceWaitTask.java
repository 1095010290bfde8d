/*
 * Timer task that checks every 100 ms, up to 150 times (about 15 seconds), for
 * ScannerService.instance to appear. If it does, scanning starts on it; the timer is cancelled
 * either way.
 */
package org.soltetec.wifiscanner;

import java.util.Timer;
import java.util.TimerTask;

final class ServiceWaitTask extends TimerTask {
	final WifiScanner scanner;
	final Timer timer;

	ServiceWaitTask(WifiScanner wifiScanner, Timer timer) {
		scanner = wifiScanner;
		this.timer = timer;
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
		timer.cancel();
	}
}
