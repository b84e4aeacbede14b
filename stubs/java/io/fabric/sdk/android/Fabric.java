// Stand-in for the Fabric crash-reporting SDK (not served by a registry): only the members the app calls.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /** There is no crash-reporting service here: the kits are not started. */
    public static void with(Context context, Object... kits) {
    }
}
