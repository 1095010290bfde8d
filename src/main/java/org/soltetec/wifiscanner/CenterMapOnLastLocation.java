/*
 * Resets the map and points its camera at the freshest last-known position from the GPS or network
 * provider, then records that fix on the scanner. Markers are cleared and any animation is stopped
 * before the choice, and errors are printed and otherwise ignored.
 */
package org.soltetec.wifiscanner;

import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

final class CenterMapOnLastLocation implements Runnable {
    final MapReadyCallback scannerHolder;
    final GoogleMap map;

    CenterMapOnLastLocation(MapReadyCallback holder, GoogleMap googleMap) {
        this.scannerHolder = holder;
        this.map = googleMap;
    }

    @Override
    public final void run() {
        try {
            this.map.stopAnimation();
            this.map.clear();
            Location gps = WifiScanner.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location network = WifiScanner.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location bestFix;
            // GPS wins only if network has no fix or GPS is strictly newer; e.g. GPS at time 2000
            // and network at 1500 picks GPS, while equal times pick network.
            if (network == null || (gps != null && gps.getTime() > network.getTime())) {
                bestFix = gps;
            } else {
                bestFix = network;
            }
            if (bestFix != null) {
                CameraUpdate update = CameraUpdateFactory.newCameraPosition(CameraPosition.builder().target(new LatLng(bestFix.getLatitude(), bestFix.getLongitude())).zoom(17.0f).tilt(30.0f).build());
                this.map.moveCamera(update);
            }
            // Stored even when null, so a missing fix clears the earlier one.
            this.scannerHolder.owner.lastKnownLocation = bestFix;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
