/*
 * Runnable run on the UI thread that copies the map camera's target into
 * queryThread.currentLocation; any failure is ignored and the previous value stays.
 */
package org.soltetec.wifiscanner;

final class LocationUpdater implements Runnable {

	final WigleQueryThread queryThread;

	LocationUpdater(WigleQueryThread queryThread) {
		super();
		this.queryThread = queryThread;
	}

	public void run() {
		try {
			queryThread.currentLocation = queryThread.scanner.googleMap.getCameraPosition().target;
		} catch (final Throwable t) {
		}

	}
}
