/*
 * Stand-in for Google Play Services (com.google.android.gms): play-services-gcm and -iid are not
 * served, and Play Services is a device service. Only the result codes the app reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
