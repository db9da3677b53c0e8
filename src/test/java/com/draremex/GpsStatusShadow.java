/*
 * Keeps GpsStatus listeners, for apps of this target, in the set that ShadowLocationManager holds
 * in its private gpsStatusListeners field. Adding and removing go straight to that field through
 * reflection, so the listeners live where the base shadow keeps them.
 */
package com.draremex;

import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android blocks the GpsStatus listener only for apps that target an SDK after R; this app
 * targets 22, so its listener is kept, where Robolectric's shadow refuses it on every SDK past 30.
 */
@Implements(LocationManager.class)
public class GpsStatusShadow extends ShadowLocationManager {
    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        // A Set, so adding a listener twice keeps it once, and removing an unknown one does
        // nothing.
        listeners().add(listener);
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        listeners().remove(listener);
    }

    private Set<GpsStatus.Listener> listeners() {
        // ReflectionHelpers throws if the base shadow has no field of this name.
        return ReflectionHelpers.getField(this, "gpsStatusListeners");
    }
}
