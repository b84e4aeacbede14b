// Stand-in for Google Play services (a host app on the device, not on this machine).
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int ERROR = 13;
}
