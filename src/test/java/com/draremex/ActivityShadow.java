/*
 * Makes Activity.showDialog prepare a managed dialog again on every later show under Robolectric.
 * It does this by calling the activity's own onPrepareDialog through reflection before the base
 * shadow shows the dialog.
 */
package com.draremex;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Android calls onPrepareDialog each time a managed dialog is shown again (Activity.showDialog),
 * where Robolectric's shadow calls it only when it creates the dialog, so a dialog shown again kept
 * what was prepared for its first show.
 */
@Implements(Activity.class)
public class ActivityShadow extends ShadowActivity {
    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        Dialog dialog = getDialogById(id);
        // Only a dialog created on an earlier show is prepared here. A first show is left to
        // super, which prepares it while creating it, so no show prepares it twice.
        if (dialog != null) {
            ReflectionHelpers.callInstanceMethod(realActivity, "onPrepareDialog", ClassParameter.from(int.class, id),
                    ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
        }
        return super.showDialog(id, args);
    }
}
