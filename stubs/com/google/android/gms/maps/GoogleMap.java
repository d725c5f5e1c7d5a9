/* Stand-in for Google Maps, a renderer that needs Google Play services on a phone: it keeps what the app gives it and draws nothing. Written from this app's calls. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions mapStyle;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private OnMapClickListener clickListener;

    GoogleMap() {}

    public void setOnMapClickListener(OnMapClickListener listener) { clickListener = listener; }

    /**
     * A tap hands the listener the camera target, while the real map gives the point tapped.
     */
    void click() {
        if (clickListener != null) {
            clickListener.onMapClick(cameraPosition.target);
        }
    }

    public void setMapType(int type) { mapType = type; }

    public int getMapType() { return mapType; }

    /**
     * Always reports success; the real map returns false when the style cannot be parsed.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        return true;
    }

    public MapStyleOptions getMapStyle() { return mapStyle; }

    public void moveCamera(CameraUpdate update) { cameraPosition = update.position; }

    /**
     * Jumps at once like moveCamera; the real map animates the move.
     */
    public void animateCamera(CameraUpdate update) { cameraPosition = update.position; }

    public CameraPosition getCameraPosition() { return cameraPosition; }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public List<Polyline> getPolylines() { return polylines; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() { return markers; }

    /** Drops every polyline and marker. */
    public void clear() {
        polylines.clear();
        markers.clear();
    }
}
