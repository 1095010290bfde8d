/*
 * Stand-in for Google Play services' Marker: it keeps its options and leaves its map on remove.
 * getIcon is the stand-in's own, so that a run can tell the pins apart.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

  private final List<Marker> map;

  private final MarkerOptions options;

  public Marker(List<Marker> map, MarkerOptions options) {
    this.map = map;
    this.options = options;
  }

  public void remove() {
    map.remove(this);
  }

  public LatLng getPosition() {
    return options.getPosition();
  }

  public String getTitle() {
    return options.getTitle();
  }

  public String getSnippet() {
    return options.getSnippet();
  }

  public BitmapDescriptor getIcon() {
    return options.getIcon();
  }
}
