/*
 * Launches the app from its launcher entry with no one signed in and checks the version on the
 * splash screen. It then moves the main looper's clock by hand to pin down when the splash gives
 * way: nothing has changed at 2.9 s, and at 3 s the menu is up with the settings on top. tearDown
 * shuts the host down so no app thread outlives the test.
 */
package com.draremex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.draremex.AppHost;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private AppHost host;

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void splashShowsVersionThenMenuOpensSetupForANewUser() {
        host = new AppHost().launch();
        SplashScreenActivity splash = (SplashScreenActivity) host.top();
        assertEquals("v. 1.0", ((TextView) splash.findViewById(R.id.appVersion)).getText().toString());

        // launch's step only ran due work, so this moves the clock to 2.9 s; the menu must not
        // exist yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        host.step();
        assertNull(host.find(MenuActivity.class));

        // Together the two idles move the clock exactly 3 s, so the switch must fall after 2.9 s
        // and no later than 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        host.step();
        assertNull(host.find(SplashScreenActivity.class));
        // The menu sits at the bottom and the settings above it, because nothing passes the key
        // check.
        assertTrue(host.stack.get(0).get() instanceof MenuActivity);
        assertTrue(host.top() instanceof SetupActivity);
    }
}
