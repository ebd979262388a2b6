/*
 * Stand-in for Google Play services (not on these machines), written for this app: told about an ad's life.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
