/*
 * Stand-in for Google Play services (not on these machines), written for this app: a request for an ad. No ad
 * service is reached here.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
