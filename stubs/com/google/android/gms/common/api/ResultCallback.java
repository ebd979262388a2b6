/*
 * Stand-in for Google Play services (not on these machines), written for this app: receives a PendingResult.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
