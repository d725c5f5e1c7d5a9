/* Stand-in for Google Maps, a renderer that needs Google Play services on a phone: it keeps what the app gives it and draws nothing. Written from this app's calls. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Keeps the points and caps; width, colour and joints only matter to drawing, which is left out. */
public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    CustomCap startCap;
    CustomCap endCap;

    public PolylineOptions addAll(Iterable<LatLng> latLngs) {
        for (LatLng latLng : latLngs) {
            points.add(latLng);
        }
        return this;
    }

    public PolylineOptions width(float width) { return this; }

    public PolylineOptions color(int color) { return this; }

    public PolylineOptions jointType(int jointType) { return this; }

    public PolylineOptions startCap(CustomCap cap) { startCap = cap; return this; }

    public PolylineOptions endCap(CustomCap cap) { endCap = cap; return this; }

    public PolylineOptions visible(boolean visible) { return this; }
}
