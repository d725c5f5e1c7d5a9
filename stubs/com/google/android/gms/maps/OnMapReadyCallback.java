/* Stand-in for Google Maps, a renderer that needs Google Play services on a phone: it keeps what the app gives it and draws nothing. Written from this app's calls. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
