/*
 * Stand-in for Google Play services' GoogleApiClient, which is not served here. Only what
 * OrderActivity calls: a client built for the APIs it is given, connected and disconnected,
 * holding the app-indexing actions that are started on it until they end.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final List<Object> apis;
    private boolean connected;
    public final List<Object> startedActions = new ArrayList<>();

    private GoogleApiClient(List<Object> apis) {
        this.apis = apis;
    }

    /**
     * Connects at once, unlike Play services, where connect returns before the connection is made.
     */
    public void connect() {
        connected = !apis.isEmpty();
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        private final List<Object> apis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
