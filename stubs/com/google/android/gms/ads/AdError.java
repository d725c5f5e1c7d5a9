/* Stand-in for Google Mobile Ads, which is a service that does not run here: written from this app's calls. */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
