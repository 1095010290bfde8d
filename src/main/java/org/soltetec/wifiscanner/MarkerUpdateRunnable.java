package org.soltetec.wifiscanner;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Runnable to update an existing marker
 *
 */
final class MarkerUpdateRunnable implements Runnable {

	final WifiScanner scanner;
	final ScanRecord ap;

	MarkerUpdateRunnable(WifiScanner wifiScanner, ScanRecord ap2) {
		this.scanner = wifiScanner;
		this.ap = ap2;
	}

	@Override
	public final void run() {
		try {
			// remove any existing marker
			{
				// first from the access point map
				com.google.android.gms.maps.model.d existing = (com.google.android.gms.maps.model.d) scanner.accessPointMap.get(ap.bssid);
				if (existing != null) {
					existing.a();
					scanner.accessPointMap.remove(ap.bssid);
				}
			}
			{
				// then the marker stored by bssid
				com.google.android.gms.maps.model.d existing = (com.google.android.gms.maps.model.d) scanner.bssidMap.get(ap.bssid);
				if (existing != null) {
					existing.a();
				}
			}

			final String capa = ap.capabilities.toUpperCase();

			// Nothing is added while the map is hidden or not yet available.
			if (!scanner.mapFragment.isHidden()) {
				// Here we set the colour of the marker based on the AP capability.
				if (scanner.googleMap != null) {
					com.google.android.gms.maps.model.d mo;
					// WEP is tested before WPA, so an AP listing both gets the yellow pin; one
					// with neither gets green.
					if (capa.contains("WEP")) {
						mo = scanner.googleMap.a(new MarkerOptions().a(new LatLng(ap.latitude, ap.longitude)).a(ap.ssid + "\nBSSID: " + ap.bssid + "\nCapabilities: \n" + ap.capabilities)
								.a(scanner.yellowPin));
					} else if (capa.contains("WPA")) {
						mo = scanner.googleMap.a(new MarkerOptions().a(new LatLng(ap.latitude, ap.longitude)).a(ap.ssid + "\nBSSID: " + ap.bssid + "\nCapabilities: \n" + ap.capabilities)
								.a(scanner.redPin));
					} else {
						mo = scanner.googleMap.a(new MarkerOptions().a(new LatLng(ap.latitude, ap.longitude)).a(ap.ssid + "\nBSSID: " + ap.bssid + "\nCapabilities: \n" + ap.capabilities)
								.a(scanner.greenPin));
					}
					scanner.bssidMap.put(ap.bssid, mo);
				}
			}

		} catch (final Throwable ex) {
			ex.printStackTrace();
		}

	}
}
