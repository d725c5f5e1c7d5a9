package com.norvitia.fitness.models;

import com.google.android.gms.maps.model.LatLng;

/**
 * A route point; isUnpaused marks the first point after a resume, where a new segment starts.
 */
public class LatLngWithPause {
    public LatLng latLng;
    public boolean isUnpaused;
}
