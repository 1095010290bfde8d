/*
 * Applies a camera update prepared by the location listener to the scanner's map, skipping it
 * while the map fragment is hidden; any exception is printed rather than thrown.
 */
package org.soltetec.wifiscanner;

import com.google.android.gms.maps.CameraUpdate;

final class MapUpdateRunnable implements Runnable {
    final CameraUpdate cameraUpdate;
    final WifiLocationListener listener;

    MapUpdateRunnable(WifiLocationListener listener, CameraUpdate cameraUpdate) {
        this.listener = listener;
        this.cameraUpdate = cameraUpdate;
    }

    @Override
    public final void run() {
        try {
            if (!this.listener.scanner.mapFragment.isHidden()) {
                this.listener.scanner.googleMap.moveCamera(this.cameraUpdate);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
