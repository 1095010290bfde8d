/*
 * Runnable run on the UI thread that removes one marker from the map and from accessPointMap when
 * it lies more than 1000 m from queryThread.currentLocation.
 */
package org.soltetec.wifiscanner;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

final class MarkerRemover implements Runnable {
	
	final WigleQueryThread queryThread;
	final Marker marker;
	
	MarkerRemover(WigleQueryThread queryThread, Marker marker)
	{
		super();
		this.queryThread = queryThread;
		this.marker = marker;
	}

	public void run() {
		try
		{
			float results[] = new float[2];
			LatLng latLng = marker.getPosition();
			// Location.distanceBetween puts the distance in metres into results[0]; if
			// currentLocation is still null, the access throws and the catch only prints it.
			Location.distanceBetween(latLng.latitude, latLng.longitude, queryThread.currentLocation.latitude,
					queryThread.currentLocation.longitude, results);

			if (results[0] > 1000) {
				marker.remove();
				// The entry is removed by snippet, the same key MarkerAdder used to store it.
				queryThread.scanner.accessPointMap.remove(marker.getSnippet());
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}		
	}

}
