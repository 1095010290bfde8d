/*
 * Stand-in for Google Play services' CameraUpdate: the camera position that it gives the map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

  private final LatLng target;

  private final CameraPosition position;

  CameraUpdate(LatLng target, CameraPosition position) {
    this.target = target;
    this.position = position;
  }

  CameraPosition apply(CameraPosition current) {
    if (position != null) {
      return position;
    }
    return new CameraPosition(target, current.zoom, current.tilt);
  }
}
