/* Stand-in for Google Maps, a renderer that needs Google Play services on a phone: it keeps what the app gives it and draws nothing. Written from this app's calls. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private List<LatLng> points;
    private final CustomCap startCap;
    private CustomCap endCap;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
        startCap = options.startCap;
        endCap = options.endCap;
    }

    /** Takes a copy, as the app hands the same list again as it grows. */
    public void setPoints(List<LatLng> points) { this.points = new ArrayList<>(points); }

    public List<LatLng> getPoints() { return points; }

    public CustomCap getStartCap() { return startCap; }

    public void setEndCap(CustomCap endCap) { this.endCap = endCap; }

    public CustomCap getEndCap() { return endCap; }
}
