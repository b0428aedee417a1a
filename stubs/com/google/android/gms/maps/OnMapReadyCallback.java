// Stand-in for Google Maps' OnMapReadyCallback (the map library needs Play services, which do not
// run here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
