/*
 * Stand-in for Google Play services' MapFragment: a plain view with no drawing, and one GoogleMap,
 * ready at once, handed to getMapAsync's callback on the main thread that asks for it.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

  private final GoogleMap map = new GoogleMap();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = new View(getActivity());
    view.setBackgroundColor(Color.rgb(200, 225, 200));
    return view;
  }

  public void getMapAsync(OnMapReadyCallback callback) {
    callback.onMapReady(map);
  }
}
