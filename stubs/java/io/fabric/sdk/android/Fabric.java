// Stand-in for the Fabric crash-reporting SDK (not served by a registry): only the members the app calls.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric instance;

    /** Starts the given kits; there is no crash-reporting service here, so the kits are only kept. */
    public static Fabric with(Context context, Object... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        return instance;
    }
}
