/*
 * Declares shadows for TabHost and its TabSpec with no implementation methods, so every call on
 * either one reaches the real framework code.
 */
package com.draremex;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the real TabHost run, so that choosing a tab shows its view and hides the others, where
 * Robolectric's own shadow only records the tabs.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
