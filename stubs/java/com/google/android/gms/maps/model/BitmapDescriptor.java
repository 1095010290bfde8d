/*
 * Stand-in for Google Play services' BitmapDescriptor: it keeps the drawable's resource id.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

  final int resourceId;

  BitmapDescriptor(int resourceId) {
    this.resourceId = resourceId;
  }
}
