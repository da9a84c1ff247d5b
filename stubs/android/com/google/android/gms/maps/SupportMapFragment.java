// Stand-in for Google Maps' SupportMapFragment: a fragment holding one stand-in map, handed to
// every getMapAsync caller.
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(map);
    }
}
