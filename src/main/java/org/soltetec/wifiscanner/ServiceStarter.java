/*
 * Starts a scanning session from the service's preferences. It may put the service in the
 * foreground, takes a wake lock, starts GPS updates, registers for scan results and asks for a
 * scan. It then replaces the upload logger and starts the activity's update thread. It relies on
 * static fields of ScannerService and WifiScanner already being set, including
 * WifiScanner.instance.
 */
package org.soltetec.wifiscanner;

import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;

final class ServiceStarter implements Runnable {
	final ScannerService service;

	ServiceStarter(ScannerService scannerService) {
		this.service = scannerService;
	}

	@Override
	public final void run() {
		if (service.preferences.getBoolean("runInBackground", true)) {
			service.startForeground(5, ScannerService.notification);
		}
		// Acquire a wake lock so we stay awake
		if (service.preferences.getBoolean("allowScreenOff", false)) {
			// When screen-off is allowed, only the CPU is kept awake; otherwise the dim lock also
			// keeps the screen on. The lock is stored on the service so ServiceStopper can release
			// it.
			service.wakeLock = ScannerService.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WiFiTracker");
			service.wakeLock.acquire();
		} else {
			service.wakeLock = ScannerService.powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "WiFiTracker");
			service.wakeLock.acquire();
		}

		if (service.preferences.getBoolean("slowerScanRate", false)) {
			// Request GPS updates every 5 seconds
			WifiScanner.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, WifiScanner.locationListener, Looper.getMainLooper());
		} else {
			// Request GPS updates every half second
			WifiScanner.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, WifiScanner.locationListener, Looper.getMainLooper());
		}

		if (WifiScanner.wifiReceiver != null) {
			WifiScanner.wifiReceiver.clearCache();
		}

		// A failure to register or to request the first scan is swallowed, so the logger and
		// update thread below still start.
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			service.registerReceiver(ScannerService.resultsReceiver, filter);

			service.requestScan();
		} catch (final Throwable e1) {
		}

		// The previous logger's queue is emptied and it is marked not running before a new one
		// takes its place.
		if (WifiScanner.logger != null) {
			WifiScanner.logger.clearQueue();
			WifiScanner.logger.running = false;
		}

		WifiScanner.logger = new ScanUploader(WifiScanner.instance);
		WifiScanner.logger.start();

		WifiScanner.instance.startUpdateThread();

	}
}
