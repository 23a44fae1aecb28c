/*
 * Stand-in for Google Play Services' ConnectionResult (the library is not served here).
 * Only the status code the app compares with.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
