/*
 * Stand-in for Google Play services (not on these machines), written for this app: the status of a call.
 */
package com.google.android.gms.common.api;

public class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }
}
