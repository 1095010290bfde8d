/*
 * Stand-in for Google Play services' map API (play-services-maps), which needs the Google Play
 * services app on the device. Only the members that the app calls, under their real names.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
  void onMapReady(GoogleMap googleMap);
}
