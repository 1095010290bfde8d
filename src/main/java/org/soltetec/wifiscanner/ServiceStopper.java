/*
 * Undoes ServiceStarter's setup. It stops GPS updates and releases the wake lock if held. If the
 * service has started, it unregisters the scanner's wifi receiver and ignores any error from that.
 */
package org.soltetec.wifiscanner;

final class ServiceStopper implements Runnable {

	final ScannerService service;

	ServiceStopper(ScannerService scannerService) {
		this.service = scannerService;
	}

	@Override
	public final void run() {
		WifiScanner.locationManager.removeUpdates(WifiScanner.locationListener);
		// Release the wake lock if we have it
		if (service.wakeLock != null) {
			// Checking isHeld first avoids calling release on a lock that is not held.
			if (service.wakeLock.isHeld()) {
				service.wakeLock.release();
			}
		}
		try {
			if (service.started) {
				service.unregisterReceiver(WifiScanner.wifiReceiver);
			}
		} catch (Throwable t) {
		}

	}
}
