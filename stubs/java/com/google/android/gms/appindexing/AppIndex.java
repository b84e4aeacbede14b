// Stand-in for Google's app indexing (part of Google Play services, not served by a registry): start and end call
// back with a success status.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class AppIndex {
    public static final Api API = new Api();
    public static final Api APP_INDEX_API = API;
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static class AppIndexApi {
        /**
         * Client and action go unused; the library reports the action to Google's index.
         */
        public PendingResult<Status> start(GoogleApiClient client, Action action) {
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }

        public PendingResult<Status> end(GoogleApiClient client, Action action) {
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }
    }
}
