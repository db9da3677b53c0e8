/*
 * Checks SetupActivity's saving rules under Robolectric. A save with a key the app refuses keeps
 * the screen open with a toast and writes no setup file. The radius spinner and the map checkbox
 * are written to SharedPreferences as soon as they change, and are read back when the screen opens
 * again. open() starts the activity from the application context, which needs the new-task flag,
 * and returns the top activity after one step.
 */
package com.draremex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.draremex.AppHost;
import com.draremex.data.Global_vars;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.shutdown();
    }

    private SetupActivity open() {
        host.app.startActivity(new Intent(host.app, SetupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.step();
        return (SetupActivity) host.top();
    }

    @Test
    public void saveWithAWrongKeyToastsAndWritesNoSetupFile() {
        SetupActivity setup = open();
        ((EditText) setup.findViewById(R.id.editIpAddress)).setText("dispatch.test");
        ((EditText) setup.findViewById(R.id.editKey)).setText("1");
        ((EditText) setup.findViewById(R.id.editLogin)).setText("7");
        ((EditText) setup.findViewById(R.id.editPass)).setText("secret");

        setup.findViewById(R.id.button1).performClick();
        host.step();

        // The key "1" is refused.
        assertEquals(setup.getString(R.string.t_key_error), ShadowToast.getTextOfLatestToast());
        // The setup file named by Global_vars is never created, so none of the entered address,
        // login or password is stored.
        assertFalse(host.app.getFileStreamPath(((Global_vars) host.app).getF_setup()).exists());
        // The screen stays open so the key can be corrected.
        assertFalse(setup.isFinishing());
    }

    @Test
    public void radiusAndMapChoicesAreKept() {
        SetupActivity setup = open();
        ((Spinner) setup.findViewById(R.id.spinner_filter)).setSelection(3);
        ((CheckBox) setup.findViewById(R.id.mapCheckBox)).setChecked(false);
        // One step lets the change listeners run and write the preferences.
        host.step();

        SharedPreferences filter = host.app.getSharedPreferences("FilterSetup", 0);
        // The defaults 0 and "t" differ from the expected values, so a missing key fails these
        // checks.
        assertEquals(3, filter.getInt("radius_index", 0));
        // Index 3 is stored together with its radius, 2.0.
        assertEquals(2.0f, filter.getFloat("radius_value", 0), 0);
        assertEquals("f", host.app.getSharedPreferences("MapSetup", 0).getString("show_map_in_orders", "t"));

        setup.finish();
        host.step();
        SetupActivity again = open();
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinner_filter)).getSelectedItemPosition());
        assertFalse(((CheckBox) again.findViewById(R.id.mapCheckBox)).isChecked());
        // Opening the screen again also loads the stored radius into Global_vars.
        assertEquals(2.0, ((Global_vars) host.app).getRadius_filter(), 0);
        // This is a new instance, so the values came from the preferences, not from the old views.
        assertTrue(again != setup);
    }
}
