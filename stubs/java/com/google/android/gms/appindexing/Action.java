// Stand-in for Google's app indexing (part of Google Play services, not served by a registry).
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    /**
     * Ignores its arguments; the library's action carries them.
     */
    public static Action newAction(String type, String name, Uri url) {
        return new Action();
    }
}
