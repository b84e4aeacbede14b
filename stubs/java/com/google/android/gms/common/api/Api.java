// Stand-in for Google Play services (a host app on the device, not on this machine): names an API added to a client.
package com.google.android.gms.common.api;

/**
 * Not generic, unlike the library's Api<O>.
 */
public final class Api {
}
