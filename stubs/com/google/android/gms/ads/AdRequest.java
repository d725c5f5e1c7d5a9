/* Stand-in for Google Mobile Ads, which is a service that does not run here: written from this app's calls. */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
