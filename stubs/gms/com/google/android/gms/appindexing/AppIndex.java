/*
 * Stand-in for Google's app-indexing API, which is not served here. AppIndexApi.start and end
 * record and drop an action on a connected client instead of reporting it to Google.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    public static final Object API = "AppIndex.API";

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static final class AppIndexApi {
        /**
         * Returns nothing, unlike Play services, where start and end return a
         * PendingResult<Status>.
         */
        public void start(GoogleApiClient client, Action action) {
            if (client.isConnected()) {
                client.startedActions.add(action);
            }
        }

        public void end(GoogleApiClient client, Action action) {
            client.startedActions.remove(action);
        }
    }
}
