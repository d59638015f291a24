// Stand-in for Play services' status codes (a device program): the states GoogleApiAvailability
// reports for the com.google.android.gms package.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_DISABLED = 3;
}
