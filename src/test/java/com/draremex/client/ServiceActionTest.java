/*
 * Runs ServiceAction against a DispatchServer on loopback, as a driver signed in through AppHost,
 * and checks what each request carries and what the replies leave in Global_vars. Every test
 * starts from server data with no message or auction rows. logIn starts the service and waits
 * until the tariff list arrives, which marks a finished login. The server's request log then shows
 * the order of calls: log_in requests first, then get_order polls. A poll may carry a settings
 * refresh, or go to the backup address once the last good reply is over 30 s old.
 */
package com.draremex.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.draremex.AppHost;
import com.draremex.data.Global_vars;
import com.draremex.http.GetHTTPdata;
import com.draremex.stubs.DispatchServer;

import java.nio.file.Paths;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The service's login, polling and online check against the dispatch stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ServiceActionTest {
    private AppHost host;
    private DispatchServer server;
    private DispatchServer backup;
    private Global_vars gv;

    @Before
    public void setUp() {
        // The server starts first because signIn takes its address.
        server = standIn();
        host = new AppHost();
        gv = host.signIn(server.address(), "7", "secret");
    }

    @After
    public void tearDown() {
        host.shutdown();
        server.stop();
        // Only the backup test starts this second server.
        if (backup != null) backup.stop();
    }

    /** The stand-in with nothing pending for the driver: no message, no auction. */
    private static DispatchServer standIn() {
        DispatchServer standIn = DispatchServer.start(Paths.get("stubs/dispatch/dispatch-data.txt"));
        standIn.removeRows("message");
        standIn.removeRows("auction");
        return standIn;
    }

    private void logIn() {
        host.app.startService(new Intent(host.app, ServiceAction.class));
        host.step();
        // A null tariff list means no login reply has been taken yet; 5 s bounds the wait.
        assertTrue(host.runUntil(() -> gv.getTarif_list() != null, 5000));
    }

    /** How many times the driver was shown their account, as a login shows it. */
    private int driverToasts() {
        // The exact text a login toast shows for the data file's account. host.log holds it inside
        // "toast: [...]".
        String toast = "toast: [" + host.app.getString(R.string.t_driver_info) + "\n" + host.app.getString(R.string.t_call)
                + " 77\nIvan Petrenko\n" + host.app.getString(R.string.t_account) + " 150.50]";
        // Pattern.quote keeps the bracket and the newline literal. The limit of -1 keeps a
        // trailing empty piece, so the count is pieces minus one: one toast at the log's very end
        // gives two pieces and a count of 1.
        return host.log.toString().split(Pattern.quote(toast), -1).length - 1;
    }

    private int pollsAfter(int count, long millis) {
        // Waits until the server holds at least count requests or the time runs out, then lets 200
        // ms more pass. The result can therefore exceed count, so callers compare with >=.
        host.runUntil(() -> server.requests().size() >= count, millis);
        host.run(200);
        return server.requests().size();
    }

    @Test
    public void logsInAndStaysOnline() {
        logIn();
        assertTrue(server.requests().get(0).startsWith("id_car=7&pass=secret&log_in=1&login_id="));
        // a second start of the running service starts no second poll
        long pollers = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof GetHTTPdata && t.isAlive()).count();
        host.app.startService(new Intent(host.app, ServiceAction.class));
        host.step();
        assertEquals(pollers, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof GetHTTPdata && t.isAlive()).count());
        assertEquals(1, driverToasts());
        // An empty login part means the polls no longer ask to log in.
        assertEquals("", gv.getURL_login());
        assertEquals(4, gv.getTarif_list().length);
        assertArrayEquals(new String[] {"Comfort", "2", "55", "10", "90", "180", "2", "55", "45", "#FFD700"}, gv.getTarif_list()[2]);
        assertArrayEquals(new String[] {"1", "10", "25", "0", "25", "0"}, gv.getTarif_area()[0]);
        assertEquals("6", gv.getTarif_km()[1][3]);
        assertEquals("UAH", gv.getS_unit());
        assertEquals(4.8, gv.getAccount_main_rating(), 0);

        // the last good reply long ago and a backup set: a reply without <s> would switch to it
        gv.setS_ip_address2("127.0.0.1:1");
        // The last good reply is set 31 s back, past the 30 s limit. Every poll here is still
        // answered, so the active address must stay on the main server.
        host.service(ServiceAction.class).off_line_timer = System.currentTimeMillis() - 31000;
        int polls = server.requests().size();
        // Two more requests ensure that at least one full poll went out after the timer change.
        assertTrue(pollsAfter(polls + 2, 5000) >= polls + 2);
        assertEquals(server.address(), gv.getS_ip_address_active());
        // That poll asks for orders and the driver's own orders, not for a login.
        assertTrue(server.requests().get(polls + 1).startsWith("id_car=7&pass=secret&get_order=1&get_my_order=1&"));
        assertEquals("102", gv.getOrder_list()[1][0]);
        assertEquals("103", gv.getPr_order_list()[0][0]);
    }

    @Test
    public void aWrongPasswordLogsNothingIn() {
        gv.setS_pass("wrong");
        host.app.startService(new Intent(host.app, ServiceAction.class));
        host.step();
        // Three or more requests, each still a log_in request: a refused login is retried and
        // never moves on to polling.
        assertTrue(pollsAfter(3, 6000) >= 3);
        for (String request : server.requests()) {
            assertTrue(request, request.startsWith("id_car=7&pass=wrong&log_in=1&login_id="));
        }
        assertNull(gv.getTarif_list());
        assertNull(gv.getOrder_list());
        // The login part stays set, and no tariffs or orders were taken.
        assertEquals("&log_in=1", gv.getURL_login());
        // A refused login shows no toast, not even the driver's account.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aPasswordWithASpaceAndAnAmpersandLogsIn() {
        // An account row for a driver whose password holds a space and an ampersand.
        server.addRow("account", "8|my pass&1|88|Oleh Koval|Skoda Fabia AA 5678 BC|0");
        gv = host.signIn(server.address(), "8", "my pass&1");
        logIn();
        // Form encoding turns "my pass&1" into my+pass%261, so the ampersand cannot split the
        // request's parameters.
        assertTrue(server.requests().get(0).startsWith("id_car=8&pass=my+pass%261&log_in=1&"));
    }

    @Test
    public void aSettingsRefreshTakesTheChangedSettingsWithoutTheDriverToast() {
        logIn();
        // A new settings row: the currency becomes EUR.
        server.addRow("login", "18|EUR|the dispatcher changed the currency");
        // as TrackerAction, OrderWaitActivity and the multi-driver hand-off ask for it
        gv.setURL_get_setup("&log_in=2");
        // The change shows once a poll carrying the refresh has been answered.
        assertTrue(host.runUntil(() -> gv.getS_unit().equals("EUR"), 5000));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("id_car=7&pass=secret&get_order=1&") && r.contains("&log_in=2")));
        // The refresh is asked for once and then cleared.
        assertEquals("", gv.getURL_get_setup());
        // Still one account toast, from the first login: a refresh does not show it again.
        assertEquals(1, driverToasts());
    }

    @Test
    public void withNoAnswerForThirtySecondsItSwitchesToTheBackupServer() {
        logIn();
        backup = standIn();
        gv.setS_ip_address2(backup.address());
        // From here on, polls to the main address go unanswered.
        server.stop();
        // a reply already on its way when the server stopped may still come in; none follows the second response after it
        for (int i = 0; i < 2; i++) {
            // Two changes of the service time are awaited, so any reply already in flight has come
            // and gone before the timer is moved.
            Long last = gv.getTime_service();
            assertTrue(host.runUntil(() -> !gv.getTime_service().equals(last), 5000));
        }
        // With the last good reply 31 s back and a backup set, the next unanswered poll moves to
        // the backup.
        host.service(ServiceAction.class).off_line_timer = System.currentTimeMillis() - 31000;
        assertTrue(host.runUntil(() -> !backup.requests().isEmpty(), 5000));
        assertEquals(backup.address(), gv.getS_ip_address_active());
        // The backup gets a get_order poll at once, with no new login.
        assertTrue(backup.requests().get(0).startsWith("id_car=7&pass=secret&get_order=1&"));
    }
}
