/*
 * Stand-in for Google Play services' CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Builds camera updates without checking that the maps API is ready, unlike Google Play services,
 * where this factory throws until a map is ready or MapsInitializer has run.
 */
public final class CameraUpdateFactory {

  private CameraUpdateFactory() {
  }

  public static CameraUpdate newLatLng(LatLng latLng) {
    return new CameraUpdate(latLng, null);
  }

  public static CameraUpdate newCameraPosition(CameraPosition position) {
    return new CameraUpdate(null, position);
  }
}
