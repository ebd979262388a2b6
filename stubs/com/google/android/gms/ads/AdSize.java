/*
 * Stand-in for Google Play services (not on these machines), written for this app: a banner's size. No ad
 * service is reached here.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width, height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
