/* Stand-in for Google Maps, a renderer that needs Google Play services on a phone: it keeps what the app gives it and draws nothing. Written from this app's calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
