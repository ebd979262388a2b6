/*
 * Stand-in for Google Play services (not on these machines), written for this app: the checked exception that
 * the Places picker declares.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
