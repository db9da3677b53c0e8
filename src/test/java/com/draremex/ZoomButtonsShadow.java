/*
 * Turns the three ZoomButtonsController calls into empty methods, so they touch no controls and
 * record nothing. Every other method keeps ShadowZoomButtonsController's behavior.
 */
package com.draremex;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Robolectric's shadow builds the zoom buttons without their controls, so osmdroid's MapView
 * (setBuiltInZoomControls) stopped on them; here enabling and showing them does nothing.
 */
@Implements(ZoomButtonsController.class)
public class ZoomButtonsShadow extends ShadowZoomButtonsController {
    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
    }

    @Implementation
    protected void setVisible(boolean visible) {
    }
}
