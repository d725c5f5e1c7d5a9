/* Stand-in for Google Maps, a renderer that needs Google Play services on a phone: it keeps what the app gives it and draws nothing. Written from this app's calls. */
package com.google.android.gms.maps.model;

/** A line end drawn with an image; refWidth is the stroke width at which it shows at its own size. */
public final class CustomCap {
    public final BitmapDescriptor bitmapDescriptor;
    public final float refWidth;

    public CustomCap(BitmapDescriptor bitmapDescriptor, float refWidth) {
        this.bitmapDescriptor = bitmapDescriptor;
        this.refWidth = refWidth;
    }

    /** The drawable resource the cap shows. */
    public int getResourceId() { return bitmapDescriptor.resourceId; }
}
