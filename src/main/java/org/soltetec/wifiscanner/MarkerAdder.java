/*
 * Runnable run on the UI thread that adds one marker built by WigleQueryThread to the map and
 * records it in accessPointMap under its snippet.
 */
package org.soltetec.wifiscanner;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

final class MarkerAdder implements Runnable {

	final WigleQueryThread queryThread;

	MarkerAdder(WigleQueryThread queryThread, MarkerOptions options) {
		super();
		this.queryThread = queryThread;
		this.options = options;
	}

	public void run() {
		try {
			Marker marker = queryThread.scanner.googleMap
					.addMarker(options);
			String mMarkerName = options.getSnippet();
			// Keying by snippet lets later tile parses skip this BSSID and lets MarkerRemover
			// delete the entry again.
			queryThread.scanner.accessPointMap.put(mMarkerName, marker);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	final MarkerOptions options;
}
