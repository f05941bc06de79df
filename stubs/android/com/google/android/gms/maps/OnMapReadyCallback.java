// Plain stand-in for the Google Maps SDK's com.google.android.gms.maps.OnMapReadyCallback (the real SDK can't be had here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
