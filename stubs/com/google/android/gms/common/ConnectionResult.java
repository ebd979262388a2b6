/*
 * Stand-in for Google Play services (not on these machines), written for this app: only the type that
 * GoogleApiClient.OnConnectionFailedListener receives. The stand-in's connections do not fail.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
