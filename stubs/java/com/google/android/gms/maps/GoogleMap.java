/*
 * Stand-in for Google Play services' GoogleMap: it keeps its markers and its camera position and
 * draws nothing. getMarkers is the stand-in's own, so that a run can print what the map holds.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoogleMap {

  private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();

  private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f, 0f);

  GoogleMap() {
  }

  public Marker addMarker(MarkerOptions options) {
    Marker marker = new Marker(markers, options);
    markers.add(marker);
    return marker;
  }

  public void clear() {
    markers.clear();
  }

  /**
   * Does nothing: moveCamera here jumps at once, so unlike the Maps GoogleMap there is no
   * animation to stop.
   */
  public void stopAnimation() {
  }

  public void moveCamera(CameraUpdate update) {
    cameraPosition = update.apply(cameraPosition);
  }

  public CameraPosition getCameraPosition() {
    return cameraPosition;
  }

  public List<Marker> getMarkers() {
    return new ArrayList<Marker>(markers);
  }
}
