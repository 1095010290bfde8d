/*
 * Replaces the map marker for one scanned access point. It first removes any marker held for the
 * BSSID in either of the scanner's two marker maps. Then, if the map fragment is visible and the
 * map exists, it adds a new pin coloured by security type and records it in bssidMap. Any error is
 * printed and not rethrown.
 */
package org.soltetec.wifiscanner;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Runnable to update an existing marker
 *
 */
final class MarkerUpdateRunnable implements Runnable {

	final WifiScanner scanner;
	final ScanRecord ap;

	MarkerUpdateRunnable(WifiScanner wifiScanner, ScanRecord ap) {
		this.scanner = wifiScanner;
		this.ap = ap;
	}

	@Override
	public final void run() {
		// If capabilities is null, toUpperCase below throws. The catch prints it, and the old
		// markers stay removed.
		try {
			// remove any existing marker
			{
				// first from the access point map
				Marker existing = scanner.accessPointMap.get(ap.bssid);
				// accessPointMap entries are taken off the map and also dropped from the
				// collection.
				if (existing != null) {
					existing.remove();
					scanner.accessPointMap.remove(ap.bssid);
				}
			}
			{
				// then the marker stored by bssid
				Marker existing = scanner.bssidMap.get(ap.bssid);
				// The old marker is taken off the map here, but its bssidMap entry stays until the
				// put below overwrites it.
				if (existing != null) {
					existing.remove();
				}
			}

			// Upper-cased once so the checks match any case. WEP is tested before WPA, so a string
			// naming both gets the yellow pin, and one naming neither gets green.
			final String capa = ap.capabilities.toUpperCase();

			// While the map fragment is hidden no new marker is added, so this access point has
			// none until a later update.
			if (!scanner.mapFragment.isHidden()) {
				// Here we set the colour of the marker based on the AP capability.
				if (scanner.googleMap != null) {
					Marker mo;
					if (capa.contains("WEP")) {
						mo = scanner.googleMap.addMarker(new MarkerOptions().position(new LatLng(ap.latitude, ap.longitude)).title(ap.ssid + "\nBSSID: " + ap.bssid + "\nCapabilities: \n" + ap.capabilities)
								.icon(scanner.yellowPin));
					} else if (capa.contains("WPA")) {
						mo = scanner.googleMap.addMarker(new MarkerOptions().position(new LatLng(ap.latitude, ap.longitude)).title(ap.ssid + "\nBSSID: " + ap.bssid + "\nCapabilities: \n" + ap.capabilities)
								.icon(scanner.redPin));
					} else {
						mo = scanner.googleMap.addMarker(new MarkerOptions().position(new LatLng(ap.latitude, ap.longitude)).title(ap.ssid + "\nBSSID: " + ap.bssid + "\nCapabilities: \n" + ap.capabilities)
								.icon(scanner.greenPin));
					}
					scanner.bssidMap.put(ap.bssid, mo);
				}
			}

		} catch (final Throwable ex) {
			ex.printStackTrace();
		}

	}
}
