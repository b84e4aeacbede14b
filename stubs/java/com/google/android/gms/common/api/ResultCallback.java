// Stand-in for Google Play services (a host app on the device, not on this machine).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
