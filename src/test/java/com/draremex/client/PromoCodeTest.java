/*
 * Drives SetupActivity's promo-code dialog against a PromoConfigServer that runs for each test.
 * With no server address saved, the screen opens the dialog at once. The code typed into edit1 is
 * sent with the positive button. A refused code ends in the invalid-code toast, and the address
 * and key fields stay empty.
 */
package com.draremex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.draremex.AppHost;
import com.draremex.stubs.PromoConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Java's own TLS for the app and the stand-in: under Robolectric's Conscrypt, Java's TLS cannot start
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PromoCodeTest {
    private PromoConfigServer server;
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        server = new PromoConfigServer();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        // The app shuts down before the server stops, so no request from it meets a closed port.
        host.shutdown();
        server.stop();
    }

    @Test
    public void promoCodeIsRefusedByTheConfigServer() {
        host.app.startActivity(new Intent(host.app, SetupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.step();
        SetupActivity setup = (SetupActivity) host.top();

        // with no server address yet, the screen asks for a promo code at once
        AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(setup.getString(R.string.s_enter_promocode), shadowOf(promo).getTitle().toString());
        ((EditText) promo.findViewById(R.id.edit1)).setText("SPRING-24");
        // The positive button sends the typed code to the config server.
        promo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        String invalid = setup.getString(R.string.e_invalid_promocode);
        // The answer arrives on another thread, so the host runs, for up to 10 s, until the latest
        // toast holds the invalid-code text. runUntil gives false on timeout, and the assertion
        // then fails.
        assertTrue(host.runUntil(() -> invalid.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A refused code fills in nothing: the key field stays as empty as the address.
        assertEquals("", ((EditText) setup.findViewById(R.id.editIpAddress)).getText().toString());
        assertEquals("", ((EditText) setup.findViewById(R.id.editKey)).getText().toString());
    }
}
