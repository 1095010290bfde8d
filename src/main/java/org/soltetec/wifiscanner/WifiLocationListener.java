/*
 * Receives location updates, keeps the scanner's current fix only when it looks usable, and pans
 * the map toward it. Accepted fixes also stamp lastFixTime, and pans go through the scanner's
 * handler as MapUpdateRunnable. Disabling any provider clears the current location.
 */
package org.soltetec.wifiscanner;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

public final class WifiLocationListener implements LocationListener {
    final WifiScanner scanner;

    public WifiLocationListener(WifiScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onLocationChanged(Location location) {
        CameraUpdate update;
        if (location != null) {
            try {
                // Rejects a latitude of exactly 0 and any reported accuracy of 150 m or worse,
                // clearing the current fix; e.g. accuracy 200 is dropped, 80 is kept, and a fix
                // with no accuracy passes.
                if ((location.getLatitude() == 0.0d) || (location.hasAccuracy() && !(location.getAccuracy() < 150.0f))) {
                    this.scanner.currentLocation = null;
                    return;
                }
                this.scanner.currentLocation = location;
                this.scanner.lastFixTime = System.currentTimeMillis();
                // Each pan pushes nextPanTime, the earliest time of the next pan, 1000 ms ahead.
                if (System.currentTimeMillis() > this.scanner.nextPanTime) {
                    update = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                    this.scanner.uiHandler.post(new MapUpdateRunnable(this, update));
                    this.scanner.nextPanTime = System.currentTimeMillis() + 1000;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
        this.scanner.currentLocation = null;
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
        }
    }
}
