package org.soltetec.wifiscanner;

/**
 * Keeps the map once it is available and posts a follow-up task to the UI thread.
 */
final class MapReadyCallback implements com.google.android.gms.maps.OnMapReadyCallback {

  final WifiScanner owner;

  MapReadyCallback(WifiScanner owner) {

    this.owner = owner;
  }

  @Override
  public final void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
    // Stores the map on the owner, then posts centring to run later on the UI thread.
    owner.googleMap = googleMap;
    owner.uiHandler.post(new CenterMapOnLastLocation(this, googleMap));
  }
}
