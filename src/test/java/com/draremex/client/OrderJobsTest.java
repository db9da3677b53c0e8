/*
 * Drives the driver client end to end under Robolectric. Each test starts a DispatchServer from a
 * data file, signs in through AppHost, opens the menu and closes the settings screen. It then acts
 * on the activities and dialogs that the app's service brings up as rows are added to the server.
 * Checks go two ways: against views and static fields of the screens (OrderActivity.mTabHost,
 * myOpenMapView, pathOverlay), and against the request strings the server recorded, matched by
 * substring. Nothing queued runs until host.step, run or runUntil is called, so every click is
 * followed by one of them before its effect is checked.
 */
package com.draremex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draremex.AppHost;
import com.draremex.data.Global_vars;
import com.draremex.other.Dialog_new_order;
import com.draremex.other.Dialog_order_accept;
import com.draremex.other.Dialog_order_accept_adv;
import com.draremex.other.Dialog_order_accept_cancel;
import com.draremex.other.MarkerAddress;
import com.draremex.other.MarkerCar;
import com.draremex.stubs.DispatchServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** A driver's order jobs, from the menu, against the dispatch stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class OrderJobsTest {
    /**
     * The host the tests sign in through; its stack, top and find give the current screens, and
     * its step and run calls let queued work proceed.
     */
    private AppHost host;
    /**
     * Keeps every request the app sends; sent() and closeSettings search these by substring.
     */
    private DispatchServer server;
    /**
     * Global state from sign-in; tests read the order lists from it and also write to it directly
     * to start the settings refresh and to fill the request queue.
     */
    private Global_vars gv;
    /**
     * Taken when the instance is built, before any test body runs, so tearDown can undo the
     * GMT+05:00 zone set in the assignment test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // A new server per test, loaded from the same file, so rows added in one test never reach
        // another.
        server = DispatchServer.start(Paths.get("stubs/dispatch/dispatch-data.txt"));
        // Message and auction rows from the file are dropped so no popup shows before a test adds
        // its own; the auction test relies on its first auction being the one it added.
        server.removeRows("message");
        server.removeRows("auction");
        host = new AppHost();
        // Signs in as login 7, which later appears in auction requests as &login=7.
        gv = host.signIn(server.address(), "7", "secret");
        // These statics outlive any one activity and stay in the JVM between tests, so they are
        // cleared here; pathOverlay must start null for the map test's wait to prove a new route
        // was drawn.
        ServiceAction.loaded_my_order_list_is_null = 0;
        NewAuctionActivity.activity = null;
        OrderActivity.pathOverlay = null;
    }

    @After
    public void tearDown() {
        // The app is shut down before the server it talks to is stopped.
        host.shutdown();
        server.stop();
        // Puts back the zone the pre-order check changes, so later tests format times as before.
        TimeZone.setDefault(zone);
    }

    /** Opens the menu, which shows the settings over it as no setup file is saved; returns them. */
    private SetupActivity openMenu() {
        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context,
        // not from an activity.
        host.app.startActivity(new Intent(host.app, MenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // One step lets the menu start and launch the settings screen before the top is read.
        host.step();
        // The cast throws ClassCastException if anything other than the settings screen is on top.
        return (SetupActivity) host.top();
    }

    /** Leaves the settings and waits for the service's first list of orders. */
    private void closeSettings(SetupActivity setup) {
        // Only once the settings close does the service start asking for orders, so the wait below
        // keys on the first &get_order=1 request and fails after 6000 ms.
        setup.finish();
        host.step();
        assertTrue(host.runUntil(() -> server.requests().stream().anyMatch(r -> r.contains("&get_order=1")), 6000));
        // The extra 300 ms gives the reply to that first request time to be handled before a test
        // reads lists or gv.
        host.run(300);
    }

    /** A GPS fix, as the phone's receiver hands it to the listeners. */
    private void fix(double lat, double lon) {
        // The fix carries the current wall-clock time and elapsed-realtime nanos so it reads as
        // fresh; the map test later sees it in the route request as loc=50.447,30.523.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Robolectric's shadow LocationManager passes the location to the listeners the app
        // registered.
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        host.step();
    }

    /**
     * True once any request so far contains part, or false after 5000 ms; earlier sends count too,
     * so a substring shared with an older request matches at once.
     */
    private boolean sent(String part) {
        return host.runUntil(() -> server.requests().stream().anyMatch(r -> r.contains(part)), 5000);
    }

    /**
     * Throws ClassCastException if the view is not a TextView and NullPointerException if the id
     * is not under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The orders screen the driver sees: the service brings up another on each assignment. */
    private OrderActivity orders() {
        // Walks the stack from the top down because the service may open another orders screen on
        // each assignment, and the newest is the one shown; an entry whose get() is null fails
        // instanceof and is skipped.
        for (int i = host.stack.size() - 1; i >= 0; i--) {
            if (host.stack.get(i).get() instanceof OrderActivity) return (OrderActivity) host.stack.get(i).get();
        }
        // Null when no orders screen is open, in which case list() throws; the assignment test
        // checks orders() != null first for that reason.
        return null;
    }

    private void tab(int index) {
        // Tab 0 is free orders, 1 pre-orders, 2 own orders, as the tests use them; mTabHost is
        // static, so it belongs to the last OrderActivity created.
        OrderActivity.mTabHost.getTabWidget().getChildTabViewAt(index).performClick();
        host.run(100);
    }

    /**
     * Always looks in the newest orders screen, so the lists follow it when the service replaces
     * the screen.
     */
    private ListView list(int id) {
        return (ListView) orders().findViewById(id);
    }

    /**
     * Only rows the ListView has laid out are searched, so a row scrolled out of view is not
     * found; gives the first match or null.
     */
    private static View row(ListView list, Predicate<View> which) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (which.test(list.getChildAt(i))) return list.getChildAt(i);
        }
        return null;
    }

    private static View rowWith(ListView list, String address) {
        // Prefix match, so "Main St:22" finds the row "Main St:22 - Railway station".
        return row(list, v -> text(v, R.id.order_address).startsWith(address));
    }

    private void swipe(View view) {
        // One down and two moves to the right, 170 px over 60 ms with y drifting 4 px, all with
        // the same down time so they form one gesture; no UP is sent, and the row's own touch
        // handling decides it is a swipe.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 90, 12, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 180, 14, 0));
    }

    private void yes() {
        // Clicks the positive button of the newest AlertDialog, so it must run right after the
        // dialog it answers appears.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.step();
    }

    @Test
    @Config(qualifiers = "+land")
    public void freeOrdersAndPreOrdersShowInTheirTabsAndAreTakenFromTheListAndTheMapOrHiddenBySwipe() throws Exception {
        // Swipe-to-hide is turned on before the settings close, so a swipe on a free order hides
        // it.
        SetupActivity setup = openMenu();
        ((CheckBox) setup.findViewById(R.id.ordersSwipeHideCheckBox)).setChecked(true);
        // an order hidden in an earlier run
        host.app.getSharedPreferences(OrderActivity.ORDERS_HIDE_PREF_NAME, 0).edit().putStringSet("ordersHide", new HashSet<>(Arrays.asList("99"))).commit();
        // The position is set before the settings close, so it already exists when the first lists
        // load.
        fix(50.4470, 30.5230);
        closeSettings(setup);
        host.find(MenuActivity.class).findViewById(R.id.btn_order).performClick();
        host.step();
        // Exactly two free rows are expected; the order kept as hidden in the preferences is not
        // among them.
        assertTrue(host.runUntil(() -> list(R.id.listOrder).getChildCount() == 2, 8000));

        assertNotNull(rowWith(list(R.id.listOrder), "Main St:22 - Railway station"));
        assertNotNull(rowWith(list(R.id.listOrder), "Park Ave:7 - Airport"));
        tab(1);
        assertEquals("River Rd:40 - Zoo", text(list(R.id.listPrOrder).getChildAt(0), R.id.order_address));
        // No adapter on the own-orders list, as this driver has no own orders yet.
        assertNull(list(R.id.listMyOrder).getAdapter());

        tab(0);
        // The swipe hides order 102; after 1500 ms one row is left.
        swipe(rowWith(list(R.id.listOrder), "Park Ave:7"));
        host.run(1500);
        assertEquals(1, list(R.id.listOrder).getChildCount());
        assertNull(rowWith(list(R.id.listOrder), "Park Ave:7"));
        // Reads the preferences XML on disk, which shows the hidden set was written out; its
        // string element holds the id as >102<.
        File hidden = new File(host.app.getDataDir(), "shared_prefs/" + OrderActivity.ORDERS_HIDE_PREF_NAME + ".xml");
        assertTrue(new String(Files.readAllBytes(hidden.toPath())).contains(">102<"));

        // Tapping a free order asks to confirm with address and comment on two lines; yes sends
        // set_order for its id.
        rowWith(list(R.id.listOrder), "Main St:22").performClick();
        host.step();
        assertEquals("Main St:22 - Railway station\nEntrance from the yard",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        yes();
        assertTrue(sent("&set_order=1&id_order=101"));
        // After set_order the accept dialog appears once the server assigns the order.
        assertTrue(host.runUntil(() -> host.find(Dialog_order_accept.class) != null, 8000));
        Dialog_order_accept accept = host.find(Dialog_order_accept.class);
        assertEquals("Main St:22 - Railway station", text(accept, R.id.order_address));
        // Over a second passes before an answer, as in the assignment test.
        host.run(1100);
        accept.findViewById(R.id.button_ok_2min).performClick();
        host.step();
        // The 2-minute button sends minutes=2 with the order's id.
        assertTrue(sent("&take_order=1&minutes=2&id_order=101"));
        assertTrue(host.runUntil(() -> list(R.id.listMyOrder).getChildCount() == 1, 8000));
        // Taking an order switches the tabs to own orders.
        assertEquals(2, OrderActivity.mTabHost.getCurrentTab());

        // An order added on the server reaches the order map as a MarkerAddress at the service's
        // next poll.
        server.addRow("order", "id=104|from=Hill St:9|to=Market|comment=Blue gate|created=2026-03-02 09:30:00|tariff=1|lat=50.4490|lon=30.5260|geo=5|area=1|price=50");
        assertTrue(host.runUntil(() -> marker("104") != null, 8000));
        // gv's free list holds one order at this point.
        assertEquals(1, gv.getOrder_list().length);
        // The marker for 101 stays after it became an own order, while hidden 102 has none.
        assertNotNull(marker("101"));
        assertNull(marker("102"));
        MarkerAddress marker = marker("104");
        // Drawing on a bare Canvas against the static map view sets up the marker's text paint,
        // read back from its private textStreet field.
        marker.draw(new Canvas(), OrderActivity.myOpenMapView);
        assertTrue(ReflectionHelpers.<Paint>getField(marker, "textStreet").getTextSize() > 0);
        // The info window's title shows the pick-up address only; a long click on it asks to
        // confirm with address and comment, and yes sends set_order for 104.
        marker.showInfoWindow();
        host.step();
        TextView title = (TextView) marker.getInfoWindow().getView().findViewById(R.id.bubble_title);
        assertEquals("Hill St:9", title.getText().toString());
        title.performLongClick();
        host.step();
        assertEquals("Hill St:9\nBlue gate", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        yes();
        assertTrue(sent("&set_order=1&id_order=104"));
    }

    private MarkerAddress marker(String id) {
        // Matches on getIndex, which holds the order id as a string; gives the first such overlay
        // on the static order map, or null.
        for (Overlay overlay : OrderActivity.myOpenMapView.getOverlays()) {
            if (overlay instanceof MarkerAddress && ((MarkerAddress) overlay).getIndex().equals(id)) return (MarkerAddress) overlay;
        }
        return null;
    }

    @Test
    public void aNewOrderOnTheServerPopsUpWithItsSoundAndGetTakesIt() {
        server.addRow("login", "34|t|");
        // The file's orders are removed, so the only order that can pop up is the one added below.
        server.removeRows("order");
        // Recording starts before the settings close, so every sound from then on is kept.
        List<DataSource> sounds = sounds();
        closeSettings(openMenu());
        // No new-order dialog while there are no orders.
        assertNull(host.find(Dialog_new_order.class));

        // the orders open, and the order comes with no tariff
        host.find(MenuActivity.class).findViewById(R.id.btn_order).performClick();
        host.step();
        // Added after the orders screen opens; the empty tariff must still give a dialog.
        server.addRow("order", "id=105|from=Oak St:12|to=Bus station|comment=Two children|created=2026-03-02 09:40:00|tariff=|lat=50.4500|lon=30.5100|geo=5|area=1|price=60");
        assertTrue(host.runUntil(() -> host.find(Dialog_new_order.class) != null, 8000));
        Dialog_new_order offer = host.find(Dialog_new_order.class);
        assertEquals("Oak St:12 - Bus station", text(offer, R.id.order_address));
        assertEquals("Two children", text(offer, R.id.order_comment));
        // The dialog shows hours and minutes of the created field, 09:40.
        assertEquals("09:40", text(offer, R.id.order_time));
        // The last sound played is the neworder raw resource, compared as a DataSource built from
        // its URI.
        assertEquals(raw(R.raw.neworder), sounds.get(sounds.size() - 1));
        assertTrue(host.runUntil(() -> rowWith(list(R.id.listOrder), "Oak St:12") != null, 8000));

        offer.findViewById(R.id.button_get).performClick();
        host.step();
        // Get closes the dialog and sends set_order for 105.
        assertNull(host.find(Dialog_new_order.class));
        assertTrue(sent("&set_order=1&id_order=105"));
    }

    @Test
    public void anAssignmentIsTakenWithItsArrivalTimeOrRefusedAndAnAssignedPreOrderIsConfirmed() {
        List<DataSource> sounds = sounds();
        closeSettings(openMenu());

        // An assignment opens the accept dialog; tariff 2 and area 2 are shown by name.
        server.addRow("order_assigned", "id=301|from=Elm St:3|to=Theatre|comment=Ring twice|created=2026-03-02 09:50:00|tariff=2|lat=50.4520|lon=30.5300|geo=5|area=2|price=90|per_km=10");
        assertTrue(host.runUntil(() -> host.find(Dialog_order_accept.class) != null, 8000));
        Dialog_order_accept accept = host.find(Dialog_order_accept.class);
        assertEquals("Elm St:3 - Theatre", text(accept, R.id.order_address));
        assertEquals("Comfort", text(accept, R.id.order_car_type));
        assertEquals("Railway station", text(accept, R.id.order_area));
        assertEquals("10 min", text(accept, R.id.button_ok_10min));
        // contains rather than the last entry, as more sounds can follow the assignment.
        assertTrue(sounds.contains(raw(R.raw.ordersapply)));
        // the driver reads it, while the screens below stop
        host.run(1100);
        accept.findViewById(R.id.button_ok_10min).performClick();
        host.step();
        // The request ends with take_order_id= and a value, matched only up to the equals sign.
        assertTrue(sent("&take_order=1&minutes=10&id_order=301&take_order_id="));
        // orders() can be null until the service opens the orders screen for the taken order.
        assertTrue(host.runUntil(() -> orders() != null && list(R.id.listMyOrder).getChildCount() == 1, 8000));
        assertEquals("Elm St:3 - Theatre", text(list(R.id.listMyOrder).getChildAt(0), R.id.order_address));

        server.addRow("order_assigned", "id=302|from=Pine St:8|to=Museum|created=2026-03-02 09:55:00|tariff=1|lat=50.4410|lon=30.5150|geo=5|area=1|price=70");
        assertTrue(host.runUntil(() -> host.find(Dialog_order_accept.class) != null, 8000));
        // Refusing takes two steps: cancel opens a confirm dialog, whose yes closes both and sends
        // take_order=5.
        host.find(Dialog_order_accept.class).findViewById(R.id.button_cancel).performClick();
        host.step();
        host.find(Dialog_order_accept_cancel.class).findViewById(R.id.btn_yes).performClick();
        host.step();
        assertNull(host.find(Dialog_order_accept.class));
        assertTrue(sent("&take_order=5&id_order=302&take_order_id="));
        tab(0);
        // The refused order comes back on the free list.
        assertTrue(host.runUntil(() -> rowWith(list(R.id.listOrder), "Pine St:8 - Museum") != null, 8000));

        // The pre-order time is formatted in GMT+05:00, 7200000 ms (two hours) ahead of now, so
        // the app must read it back in that same default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 7200000));
        server.addRow("order_assigned", "id=303|from=Cedar St:1|to=Airport|created=2026-03-02 10:00:00|time=" + time + "|tariff=1|lat=50.4430|lon=30.5170|geo=5|area=1|price=200");
        // A row with a time field opens the advance dialog, not the accept dialog.
        assertTrue(host.runUntil(() -> host.find(Dialog_order_accept_adv.class) != null, 8000));
        Dialog_order_accept_adv preOrder = host.find(Dialog_order_accept_adv.class);
        assertEquals("Cedar St:1 - Airport", text(preOrder, R.id.order_address));
        preOrder.findViewById(R.id.button_confirm).performClick();
        host.step();
        // Two hours is 120 minutes; 119 is accepted too, as time passes between formatting and
        // sending and a minute can be lost.
        assertTrue(host.runUntil(() -> server.requests().stream().anyMatch(r -> r.matches(".*&take_order=1&minutes=1(19|20)&id_order=303&.*")), 5000));
        // the own orders count down the two hours to the pick-up, with no zone offset
        tab(2);
        // After any non-digit prefix the countdown must show hours 01 or 02, about two hours left.
        assertTrue(host.runUntil(() -> text(list(R.id.listMyOrder).getChildAt(0), R.id.order_time).matches("\\D*0[12]:\\d\\d:\\d\\d"), 8000));
    }

    @Test
    public void anOwnOrderIsServedFromThePickupThroughTheWaitToTheClientInTheCar() {
        // Shared tail of four own-order rows; all have the same pick-up point and phone.
        String row = "|to=Centre|comment=Call on arrival|created=2026-03-02 09:20:00|tariff=1|lat=50.4480|lon=30.5240|geo=5|area=1|price=100|phone=380501234567";
        // Orders 401 to 404 at Lake St:1 to 4; only 402 gets extras=1.
        for (int i = 1; i <= 4; i++) server.addRow("my_order", "id=40" + i + "|from=Lake St:" + i + (i == 2 ? "|extras=1" : "") + row);
        closeSettings(openMenu());
        fix(50.4470, 30.5230);
        OrderActivity orders = openOrders();
        // With own orders present, the orders screen opens on the own-orders tab.
        assertEquals(2, OrderActivity.mTabHost.getCurrentTab());
        assertTrue(host.runUntil(() -> list(R.id.listMyOrder).getChildCount() == 4, 8000));
        View first = rowWith(list(R.id.listMyOrder), "Lake St:1 - Centre");
        assertEquals("Call on arrival", text(first, R.id.order_comment));
        // an order's add-ons show on its own row only
        assertEquals("(Baggage)", text(rowWith(list(R.id.listMyOrder), "Lake St:2"), R.id.order_tarif_add));
        // Order 403 has no extras and shows an empty add-on field.
        assertEquals("", text(rowWith(list(R.id.listMyOrder), "Lake St:3"), R.id.order_tarif_add));

        first.findViewById(R.id.btn_navigation).performClick();
        Intent navigation = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // Navigation uses the order's lat and lon exactly as written in the row.
        assertEquals("google.navigation:q=50.4480,30.5240", navigation.getDataString());
        first.findViewById(R.id.btn_phone_client).performClick();
        assertTrue(sent("&set_phone_to_client=1&id_order=401"));
        // The toast is checked through the host's log text.
        assertTrue(host.runUntil(() -> host.log.toString().contains("toast: [The client will be called]"), 8000));

        // On position opens a confirm screen; yes closes the orders screen, opens the wait screen
        // and sends take_order=2.
        first.findViewById(R.id.btn_on_position).performClick();
        host.step();
        assertTrue(host.top() instanceof OnPositionActivity);
        host.top().findViewById(R.id.btn_yes).performClick();
        host.step();
        assertTrue(orders.isDestroyed());
        OrderWaitActivity wait = (OrderWaitActivity) host.top();
        assertTrue(sent("&take_order=2&id_order=401&take_order_id="));
        // The wait timer counts up from zero and reaches 00:00:02 after two seconds of host time.
        assertTrue(host.runUntil(() -> text(wait, R.id.textTimer).equals("00:00:02"), 8000));
        assertTrue(text(wait, R.id.textInform).startsWith("Client phoned at "));

        // the dispatcher leaves calls to the driver's phone, and a settings refresh brings it
        server.addRow("login", "33|f|");
        // Setting this URL makes the service reload the settings, which picks up the login row
        // just added; its value lands in t_phone_driver_client.
        gv.setURL_get_setup("&log_in=2");
        assertTrue(host.runUntil(() -> gv.getT_phone_driver_client().equals("f"), 8000));
        wait.findViewById(R.id.button_phone).performClick();
        Intent dial = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // With the value now f, the phone button dials the client itself; the stored 380501234567
        // is dialled as 0501234567, its first two digits dropped.
        assertEquals("tel:0501234567", dial.getDataString());

        // No-one asks "Is the client absent?"; yes sends take_order=4 and the wait screen closes.
        wait.findViewById(R.id.button_noone).performClick();
        assertEquals("Is the client absent?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        yes();
        assertTrue(sent("&take_order=4&id_order=401&"));
        assertTrue(host.runUntil(() -> host.find(OrderWaitActivity.class) == null, 8000));

        // Order 402 goes through on position to the wait screen, then is cancelled there with
        // take_order=5.
        onPosition("Lake St:2");
        host.top().findViewById(R.id.button_cancel).performClick();
        yes();
        assertTrue(sent("&take_order=5&id_order=402&"));
        assertNull(host.find(OrderWaitActivity.class));

        // OK on the wait screen leads to ClientInActivity; yes starts TrackerActivity, sends
        // take_order=3 and turns the tracker on.
        onPosition("Lake St:3");
        host.top().findViewById(R.id.button_ok).performClick();
        host.step();
        assertTrue(host.top() instanceof ClientInActivity);
        host.top().findViewById(R.id.btn_yes).performClick();
        assertEquals(TrackerActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        host.step();
        assertNull(host.find(OrderWaitActivity.class));
        assertTrue(sent("&take_order=3&id_order=403&"));
        assertTrue(gv.isTracker_on());

        // From the list itself, client-in-car uses ClientInActivityMyOrder; yes sends take_order=7
        // and 404 becomes the first active order.
        openOrders();
        rowWith(list(R.id.listMyOrder), "Lake St:4").findViewById(R.id.btn_client_in_car).performClick();
        host.step();
        assertTrue(host.top() instanceof ClientInActivityMyOrder);
        host.top().findViewById(R.id.btn_yes).performClick();
        assertEquals(TrackerActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        host.step();
        assertTrue(sent("&take_order=7&id_order=404&"));
        assertEquals("404", gv.getMy_order_active()[0]);
    }

    @Test
    public void aButtonOfAnOwnOrderFurtherDownTheScrolledListActsOnThatOrder() {
        // lat is left out of the shared tail: order 41i gets lat "50.44" + i + "0", so order 418
        // has 50.4480.
        String row = "|to=Centre|created=2026-03-02 09:20:00|tariff=1|lon=30.5240|geo=5|area=1|price=100|phone=0501234567";
        for (int i = 1; i <= 8; i++) server.addRow("my_order", "id=41" + i + "|from=Lake St:" + i + "|lat=50.44" + i + "0" + row);
        closeSettings(openMenu());
        openOrders();
        assertTrue(host.runUntil(() -> list(R.id.listMyOrder).getChildCount() > 0, 8000));
        // Selecting position 7 scrolls the list; the visible-position check proves the first rows
        // are off screen and row views are reused.
        list(R.id.listMyOrder).setSelection(7);
        host.run(100);
        assertTrue(list(R.id.listMyOrder).getFirstVisiblePosition() > 0);

        // Every button of this row must act on order 418, not on the order whose row first used
        // the view.
        View last = rowWith(list(R.id.listMyOrder), "Lake St:8");
        last.findViewById(R.id.btn_navigation).performClick();
        assertEquals("google.navigation:q=50.4480,30.5240", shadowOf(host.app).getNextStartedActivity().getDataString());
        last.findViewById(R.id.btn_phone_client).performClick();
        assertTrue(sent("&set_phone_to_client=1&id_order=418"));
        last.findViewById(R.id.btn_client_in_car).performClick();
        // peek leaves the intent queued so the next step can start the screen.
        assertEquals("418", shadowOf(host.app).peekNextStartedActivity().getStringExtra("id_order_select"));
        host.step();
        // No on the client-in screen goes back to the list.
        host.top().findViewById(R.id.btn_no).performClick();
        host.step();
        rowWith(list(R.id.listMyOrder), "Lake St:8").findViewById(R.id.btn_on_position).performClick();
        host.step();
        host.top().findViewById(R.id.btn_yes).performClick();
        host.step();
        assertEquals("Lake St:8 - Centre", text(host.find(OrderWaitActivity.class), R.id.textAddress));
        assertTrue(sent("&take_order=2&id_order=418&"));
        // with no active order left, the wait ends
        gv.setMy_order_active(null);
        host.run(1100);
        assertNull(host.find(OrderWaitActivity.class));
    }

    @Test
    public void withTheRequestQueueFullAStepOfAnOwnOrderOrARefusalIsQueuedAtItsEnd() {
        server.addRow("my_order", "id=421|from=Lake St:1|to=Centre|created=2026-03-02 09:20:00|tariff=1|lat=50.4480|lon=30.5240|geo=5|area=1|price=100");
        closeSettings(openMenu());
        assertTrue(host.runUntil(() -> gv.getMy_order_list() != null, 8000));
        // gv's own queue arrays are filled in place, each slot holding &take_order=0 with id 1, so
        // the queue is full.
        String[] queue = gv.getURL_take_order_list();
        Arrays.fill(queue, "&take_order=0");
        Arrays.fill(gv.getURL_take_order_id_list(), "1");
        // Both screens start directly with list position 0 and order 421, and yes is pressed on
        // each; the one from ClientInActivityMyOrder must still land in the full queue.
        for (Class<?> screen : new Class<?>[] {OnPositionActivity.class, ClientInActivityMyOrder.class}) {
            host.app.startActivity(new Intent(host.app, screen).putExtra("id_list", 0).putExtra("id_order_select", "421").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            host.step();
            host.top().findViewById(R.id.btn_yes).performClick();
            host.step();
        }
        assertTrue(Arrays.asList(queue).contains("&take_order=7&id_order=421"));

        server.addRow("order_assigned", "id=302|from=Pine St:8|to=Museum|created=2026-03-02 09:55:00|tariff=1|lat=50.4410|lon=30.5150|geo=5|area=1|price=70");
        assertTrue(host.runUntil(() -> host.find(Dialog_order_accept.class) != null, 8000));
        host.find(Dialog_order_accept.class).findViewById(R.id.button_cancel).performClick();
        host.step();
        // Refilled just before the refusal's yes, so a take_order=5 found afterwards can only come
        // from it.
        Arrays.fill(queue, "&take_order=0");
        host.find(Dialog_order_accept_cancel.class).findViewById(R.id.btn_yes).performClick();
        host.step();
        assertTrue(Arrays.asList(queue).contains("&take_order=5&id_order=302"));
    }

    private OrderActivity openOrders() {
        host.find(MenuActivity.class).findViewById(R.id.btn_order).performClick();
        host.step();
        // 300 ms after the click lets the lists load before the newest orders screen is returned.
        host.run(300);
        return orders();
    }

    /** From the menu's orders, the own order with this address: on position, yes; returns the waiting screen. */
    private void onPosition(String address) {
        // Gives nothing back; callers reach the wait screen through host.top().
        openOrders();
        assertTrue(host.runUntil(() -> rowWith(list(R.id.listMyOrder), address) != null, 8000));
        rowWith(list(R.id.listMyOrder), address).findViewById(R.id.btn_on_position).performClick();
        host.step();
        host.top().findViewById(R.id.btn_yes).performClick();
        host.step();
        assertTrue(host.top() instanceof OrderWaitActivity);
    }

    @Test
    public void anAuctionFromTheServerIsBidOnWithTimeAndPriceOrDeclined() {
        // Auction fields by position: id 201, from, to, tariff 1 shown as Standard, and price 60
        // filled into the edit box.
        server.addRow("auction", "201|Station Sq:1|Main St:5|1|60");
        List<DataSource> sounds = sounds();
        closeSettings(openMenu());
        assertTrue(host.runUntil(() -> host.find(NewAuctionActivity.class) != null, 8000));
        NewAuctionActivity auction = host.find(NewAuctionActivity.class);
        assertEquals("Station Sq:1 - Main St:5", text(auction, R.id.order_address));
        assertEquals("Tariff: Standard", text(auction, R.id.order_tarif));
        assertEquals(raw(R.raw.auction), sounds.get(sounds.size() - 1));
        EditText price = (EditText) auction.findViewById(R.id.order_edit_price);
        assertEquals("60", price.getText().toString());
        // The edited 75 is sent as the bid with time=10 and login=7.
        price.setText("75");
        auction.findViewById(R.id.button_ok_10min).performClick();
        host.step();
        assertNull(host.find(NewAuctionActivity.class));
        assertTrue(sent("&set_auction=1&time=10&id_order=201&price=75&login=7"));

        // Empty to and price 0: only the from address shows and the price layout is GONE.
        server.addRow("auction", "202|Bridge St:4||2|0");
        assertTrue(host.runUntil(() -> host.find(NewAuctionActivity.class) != null, 8000));
        auction = host.find(NewAuctionActivity.class);
        assertEquals("Bridge St:4", text(auction, R.id.order_address));
        assertEquals("Tariff: Comfort", text(auction, R.id.order_tarif));
        assertEquals(View.GONE, auction.findViewById(R.id.price_layout).getVisibility());
        // the reminder sounds every 10 s for this auction too
        int heard = sounds.size();
        assertTrue(host.runUntil(() -> sounds.size() > heard, 15000));
        auction.findViewById(R.id.button_cancel).performClick();
        host.step();
        assertTrue(sent("&set_auction=2&id_order=202&login=7"));
        // After the decline is sent, 1500 ms pass and the screen must be gone.
        host.run(1500);
        assertNull(host.find(NewAuctionActivity.class));

        // closed by Back, the screen's reminder ends too
        server.addRow("auction", "203|Mill St:2||1|0");
        assertTrue(host.runUntil(() -> host.find(NewAuctionActivity.class) != null, 8000));
        // Back must clear the static active flag, which ends the reminder.
        host.find(NewAuctionActivity.class).onBackPressed();
        host.step();
        assertFalse(NewAuctionActivity.active);
    }

    @Test
    @Config(qualifiers = "+land")
    public void theMapShowsTheOtherCarsInTheirStatusColoursAndTheOrderMapTheRouteToAnOwnOrder() {
        // One own order, used later for the route on the order map.
        server.addRow("my_order", "id=501|from=Lake St:3|to=Centre|created=2026-03-02 09:20:00|tariff=1|lat=50.4520|lon=30.5300|geo=5|area=1|price=100");
        closeSettings(openMenu());
        fix(50.4470, 30.5230);
        host.find(MenuActivity.class).findViewById(R.id.btn_map).performClick();
        host.step();
        MapForm map = (MapForm) host.top();
        assertTrue(sent("&get_cars_position=1"));
        MapView view = (MapView) map.findViewById(R.id.openmapview);
        // Five MarkerCar overlays from the data file; colours are compared by the drawable
        // resource each icon was made from.
        assertTrue(host.runUntil(() -> cars(view).size() == 5, 8000));
        Map<String, Integer> colours = cars(view);
        assertEquals(R.drawable.point_green, (int) colours.get("12"));
        assertEquals(R.drawable.point_green, (int) colours.get("15"));
        assertEquals(R.drawable.point_yellow, (int) colours.get("21"));
        assertEquals(R.drawable.point_green, (int) colours.get("33"));
        assertEquals(R.drawable.point_red, (int) colours.get("41"));

        // Back is sent through onKeyDown, the path the map screen handles.
        map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.step();
        // the menu, brought back, shows the settings again as no setup file is saved
        host.find(SetupActivity.class).finish();
        host.step();
        assertTrue(host.top() instanceof MenuActivity);
        openOrders();
        // Route request: url_get= then the GPS fix as doubles print it (50.447,30.523), then the
        // order's point as written in its row (50.4520,30.5300).
        assertTrue(sent("url_get=|loc=50.447,30.523|loc=50.4520,30.5300"));
        assertTrue(host.runUntil(() -> OrderActivity.pathOverlay != null && OrderActivity.myOpenMapView.getOverlays().contains(OrderActivity.pathOverlay), 8000));
        assertEquals(5, OrderActivity.pathOverlay.getNumberOfPoints());
        // the route is drawn from the points as osmdroid holds them: they keep the coordinates' fractions
        List<Point> route = ReflectionHelpers.getField(OrderActivity.pathOverlay, "mPoints");
        GeoPoint from = new GeoPoint(50.447, 30.523), to = new GeoPoint(50.4520, 30.5300);
        // E6 values are whole microdegrees, e.g. 50.447 gives 50447000; the first and last of the
        // five points must equal them.
        assertEquals(new Point(from.getLatitudeE6(), from.getLongitudeE6()), route.get(0));
        assertEquals(new Point(to.getLatitudeE6(), to.getLongitudeE6()), route.get(4));
    }

    /** The cars on the map by callsign, with the drawable each is shown with. */
    private static Map<String, Integer> cars(MapView view) {
        // Reads each MarkerCar's private mIcon and the resource id its shadow drawable came from;
        // a second car with the same callsign would replace the first.
        Map<String, Integer> cars = new HashMap<>();
        for (Overlay overlay : view.getOverlays()) {
            if (overlay instanceof MarkerCar) {
                Drawable icon = ReflectionHelpers.getField(overlay, "mIcon");
                cars.put(((MarkerCar) overlay).getCall(), shadowOf(icon).getCreatedFromResId());
            }
        }
        return cars;
    }

    /** Records each sound the app plays from now on. */
    private static List<DataSource> sounds() {
        List<DataSource> sounds = new ArrayList<>();
        // The provider is called for each source a MediaPlayer is given, so plays are kept in
        // order; MediaInfo gives every sound 200 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        return sounds;
    }

    private DataSource raw(int id) {
        // Builds the android.resource URI of the raw sound so it can be compared with what was
        // played.
        return DataSource.toDataSource(host.app, Uri.parse("android.resource://" + host.app.getPackageName() + "/" + id));
    }
}
