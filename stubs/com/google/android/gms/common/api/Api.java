/*
 * Stand-in for Google Play services (not on these machines), written for this app: names an API that a
 * GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public class Api {
}
