package com.draremex.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.draremex.AppHost;
import com.draremex.client.MenuActivity;
import com.draremex.data.Global_vars;
import com.draremex.stubs.UpdateServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import taxitime.drivernew.R;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File apps;
    private UpdateServer server;
    private AppHost host;

    @Before
    public void setUp() throws IOException {
        apps = folder.newFolder("apps");
        server = new UpdateServer(apps);
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.shutdown();
        server.stop();
    }

    private void write(String name, byte[] content) throws IOException {
        Files.write(new File(apps, name).toPath(), content);
    }

    private void openMenu() {
        host.app.startActivity(new Intent(host.app, MenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.step();
    }

    /** The shown alert dialog with the given title, or null. */
    private AlertDialog dialog(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog)
                    && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** Idles the main looper, leaving what the app starts untaken, until it starts an activity. */
    private Intent nextStartedActivity(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (shadowOf(host.app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return shadowOf(host.app).getNextStartedActivity();
    }

    private void assertInstallerGets(byte[] apk, Intent intent) throws IOException {
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        File file = new File(intent.getData().getPath());
        assertEquals(Uri.fromFile(file), intent.getData());
        assertTrue(file.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void newerVersionShowsItsChangesAndUpdateDownloadsTheApkAndHandsItOn() throws Exception {
        write("info.json", ("{\"apps\":[{\"version\":\"1.0\",\"updates\":[\"First release\"]},"
                + "{\"version\":\"1.2\",\"updates\":[\"Sectors load faster\",\"Карта: новые улицы\\r\\n\"]},"
                + "{\"version\":\"1.1\",\"updates\":[\"Sounds\"]}]}").getBytes(UTF_8));
        byte[] apk = "apk of 1.2".getBytes(UTF_8);
        write("1.2.apk", apk);

        openMenu();
        String title = host.app.getString(R.string.t_update_available) + " 1.2";
        assertTrue(host.runUntil(() -> dialog(title) != null, 5000));
        AlertDialog update = dialog(title);
        assertEquals(host.app.getString(R.string.t_current_version) + " 1.0\n" + host.app.getString(R.string.t_list_of_updates)
                + "\n\n- Sectors load faster;\n- Карта: новые улицы.", shadowOf(update).getMessage().toString());

        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertInstallerGets(apk, nextStartedActivity(5000));
    }

    @Test
    public void interruptedDownloadIsRepeatedOnRequest() throws Exception {
        write("info.json", "{\"apps\":[{\"version\":\"1.1\",\"updates\":[\"Sounds\"]}]}".getBytes(UTF_8));
        openMenu();
        String title = host.app.getString(R.string.t_update_available) + " 1.1";
        assertTrue(host.runUntil(() -> dialog(title) != null, 5000));

        // the list names 1.1.apk, but the server has no such file yet
        dialog(title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String interrupted = host.app.getString(R.string.t_update_interrupted);
        assertTrue(host.runUntil(() -> dialog(interrupted) != null, 5000));

        byte[] apk = "apk of 1.1".getBytes(UTF_8);
        write("1.1.apk", apk);
        AlertDialog repeat = dialog(interrupted);
        assertEquals(host.app.getString(R.string.btn_update_repeat), repeat.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        repeat.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertInstallerGets(apk, nextStartedActivity(5000));
    }

    @Test
    public void equalOrOlderVersionsShowNoDialog() throws Exception {
        write("info.json", ("{\"apps\":[{\"version\":\"0.9\",\"updates\":[\"Sounds\"]},"
                + "{\"version\":\"1.0\",\"updates\":[\"First release\"]}]}").getBytes(UTF_8));
        openMenu();
        Global_vars gv = (Global_vars) host.app;
        assertTrue(host.runUntil(() -> gv.getListOfUpdates() != null, 5000));
        host.run(300);

        assertEquals(2, gv.getListOfUpdates().length);
        String prefix = host.app.getString(R.string.t_update_available);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
                assertFalse(String.valueOf(shadowOf((AlertDialog) d).getTitle()).startsWith(prefix));
            }
        }
        assertNull(shadowOf(host.app).peekNextStartedActivity());
    }
}
