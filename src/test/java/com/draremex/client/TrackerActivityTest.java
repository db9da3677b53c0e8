/*
 * Runs the taximeter end to end. ServiceAction logs in against a DispatchServer whose rows set
 * tariffs, zones and settings. TrackerActivity then gets simulated GPS fixes through the shadow
 * LocationManager. The fare it reports in a set_left_order or take_order request is compared with
 * the value meter() works out from the same tariff row. The last position is kept so drive() can
 * add each step to it. Waiting comes from letting the host clock run or from slow fixes. Static
 * state is reset before each test, and every MediaPlayer the app creates is collected so spoken
 * fares can be read back.
 */
package com.draremex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draremex.AppHost;
import com.draremex.data.Global_vars;
import com.draremex.other.TrackerAction;
import com.draremex.other.TrackerSumCorrect;
import com.draremex.stubs.DispatchServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.DoubleUnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The taximeter against the dispatch stand-in: GPS fixes and waiting become a fare, reported to the server. */
@RunWith(RobolectricTestRunner.class)
public class TrackerActivityTest {
    /** The earth's radius in the app's distance between fixes. */
    private static final double RADIUS = 6366000;
    /** A street north of zone 10 of the stand-in's data. */
    private static final double LAT = 50.45, LON = 30.52;

    private AppHost host;
    private DispatchServer server;
    private Global_vars gv;
    /**
     * Every MediaPlayer created during the test, in creation order, filled by the listener set in
     * setUp.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * The last fix sent, the base from which drive() steps.
     */
    private double lat, lon;

    @Before
    public void setUp() {
        // Static fields outlive a test in the same JVM, so they are reset before the app starts.
        Global_vars.isLeftOrder = false;
        TrackerActivity.myOpenMapView = null;
        TrackerActivity.startMarker = null;
        server = DispatchServer.start(Paths.get("stubs/dispatch/dispatch-data.txt"));
        // With no pending message, auction or order rows, only the test's own trip runs.
        server.removeRows("message");
        server.removeRows("auction");
        server.removeRows("order");
        // waiting time counts after one second without moving
        server.addRow("login", "6|1");
        host = new AppHost();
        gv = host.signIn(server.address(), "7", "secret");
        // Records each player as it is created, so the sounds played can be read afterwards.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        host.shutdown();
        server.stop();
    }

    /** Replaces the stand-in's tariff rows after its service row. */
    private void tariffs(String... rows) {
        // The first row is the service row, which the tariff spinner does not list: three rows
        // given make a spinner of three.
        server.removeRows("tarif");
        server.addRow("tarif", "Any|0|0|0|0|0|0|0|0|");
        for (String row : rows) server.addRow("tarif", row);
    }

    private TrackerActivity logInAndOpen() {
        host.app.startService(new Intent(host.app, ServiceAction.class));
        host.step();
        // Tariffs arrive with the login reply, and the tracker opens only once they are in
        // Global_vars.
        assertTrue(host.runUntil(() -> gv.getTarif_list() != null, 5000));
        host.app.startActivity(new Intent(host.app, TrackerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.step();
        return (TrackerActivity) host.top();
    }

    /** A GPS fix at the position, moving at 36 km/h. */
    private void fix(double latitude, double longitude) {
        fix(latitude, longitude, 10);
    }

    private void fix(double latitude, double longitude, float metersPerSecond) {
        lat = latitude;
        lon = longitude;
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Metres per second: 10 is 36 km/h, 1 is 3.6 km/h.
        location.setSpeed(metersPerSecond);
        location.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands the fix to registered listeners; the step then lets
        // them run.
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        host.step();
    }

    /** Fixes every step meters along the bearing (0 north, 90 east). */
    private void drive(int fixes, double step, double bearing) {
        for (int i = 0; i < fixes; i++) {
            // At 0 only latitude changes, at 90 only longitude.
            double a = Math.toRadians(bearing);
            // Metres become degrees on a sphere of RADIUS. Northward, 150 m is 150 / 6366000 rad,
            // about 0.00135°. Eastward the same is divided by cos(lat), since a degree of
            // longitude is shorter away from the equator: about 0.0021° at 50.34°.
            fix(lat + Math.toDegrees(step * Math.cos(a) / RADIUS),
                    lon + Math.toDegrees(step * Math.sin(a) / (RADIUS * Math.cos(Math.toRadians(lat)))));
        }
    }

    private void click(int id) {
        // Clicks on whichever activity is on top, so clicks follow the screens they open.
        host.top().findViewById(id).performClick();
        host.step();
    }

    /** The first request to the stand-in that holds the part, once it has come. */
    private String request(String part) {
        // Checks the request log for up to 5 s; the part doubles as the failure message.
        assertTrue(part, host.runUntil(() -> server.requests().stream().anyMatch(r -> r.contains(part)), 5000));
        // Returns the first match, so a later request with the same part is never returned.
        return server.requests().stream().filter(r -> r.contains(part)).findFirst().get();
    }

    private static String param(String request, String name) {
        // The name must follow the start or an ampersand, so price_fact does not match inside a
        // longer name. The value runs to the next ampersand and is not decoded.
        Matcher m = Pattern.compile("(^|&)" + name + "=([^&]*)").matcher(request);
        assertTrue(name + " in " + request, m.find());
        return m.group(2);
    }

    /**
     * The metered sum by a tariff row (name|minimum km|minimum price|price per km|waiting per
     * hour|free waiting s|car type|lowest sum|...) for a trip of equal sections: the sections
     * within the minimum km at the minimum price spread over them, the others at the km price
     * given for the distance reached; waiting beyond the free seconds at the hourly price; at
     * least the minimum price and the lowest sum.
     */
    private static double meter(String tariff, int sections, double step, DoubleUnaryOperator kmPrice, int waited) {
        // Example, the Standard row 1|40|12|3600|2 over 20 sections of 150 m. Sections 1 to 6 stay
        // below 1 km at 0.15 × 40 each, 36 in all. Sections 7 to 20 cost 0.15 × 12 each, 25.2.
        // Waiting 3 s is 1 s past the free 2 s at 3600 an hour, adding 1, for 62.2.
        String[] t = tariff.split("\\|");
        double minKm = Double.parseDouble(t[1]), minPrice = Double.parseDouble(t[2]);
        double sum = 0;
        for (int i = 1; i <= sections; i++) {
            // The distance at the end of section i sets its price: section 7 of 150 m ends at 1.05
            // km, past a 1 km minimum.
            double km = i * step / 1000;
            sum += step / 1000 * (km < minKm ? minPrice / minKm : kmPrice.applyAsDouble(km));
        }
        sum += Math.max(0, waited - Integer.parseInt(t[5])) * Double.parseDouble(t[4]) / 3600;
        // Fields 2 and 7, the minimum price and the lowest sum, are both floors.
        return Math.max(sum, Math.max(minPrice, Double.parseDouble(t[7])));
    }

    /** A fare is rounded to a tenth. */
    private static double tenth(double sum) {
        // Rounds half to even: 62.24 becomes 622.4, then 622, then 62.2.
        return Math.rint(sum * 10) / 10;
    }

    @Test
    public void aStreetTripIsMeteredByTheTariffReportedAndAcknowledged() {
        String standard = "Standard|1|40|12|3600|2|1|40|0|#FFFFFF";
        tariffs(standard);
        // in zone 10, which has no zone tariffs
        server.removeRows("tarif_area");
        TrackerActivity tracker = logInAndOpen();
        // A fix before the start gives the trip its first point.
        fix(50.34, 30.87);

        click(R.id.btn_start);
        // Starting the meter is reported with set_left_order=0 before any driving.
        request("set_left_order=0");
        // Twenty fixes 150 m apart to the north: 3000 m.
        drive(20, 150, 0);
        // Standing for 3.5 s, past the one second after which waiting counts.
        host.run(3500);
        click(R.id.btn_start);
        // stopping pauses the meter; the trip ends with Exit
        click(R.id.btn_close);
        assertTrue(tracker.isFinishing());

        String report = request("set_left_order=1");
        // With 3 s waited the fare is 62.2, as traced in meter.
        assertEquals("3000.0", param(report, "distance_fact_l"));
        int waited = Integer.parseInt(param(report, "time_wait_fact_l"));
        // Waiting depends on timing, so only a lower bound is fixed, and the fare is computed from
        // the reported value.
        assertTrue(waited >= 2);
        assertEquals(tenth(meter(standard, 20, 150, km -> 12, waited)), Double.parseDouble(param(report, "price_fact_l")), 1e-9);
        // Field 6 of the tariff row.
        assertEquals("1", param(report, "car_type_l"));
        // The pending report is cleared once the server has taken it.
        assertTrue(host.runUntil(() -> gv.getURL_left_order()[0] == null, 5000));
    }

    @Test
    public void theChosenTariffPricesTheTripWithItsZoneAndKmBand() {
        String comfort = "Comfort|1|50|10|90|180|2|50|0|";
        // The Van row has car type -1.
        tariffs("Standard|2|40|8|60|180|1|40|0|", comfort, "Van|3|70|12|90|300|-1|70|0|");
        // zone 10: surcharge 30, 16 per km inside, 25 to start and 20 to finish in it
        server.removeRows("tarif_area");
        server.addRow("tarif_area", "1|10|99|99|99|99");
        server.addRow("tarif_area", "2|10|30|16|25|20");
        server.removeRows("tarif_km");
        server.addRow("tarif_km", "1|0|100|99");
        server.addRow("tarif_km", "2|2|100|8");
        server.removeRows("tarif_time");
        server.addRow("tarif_time", "1|00:00:00|23:59:59|99");
        logInAndOpen();
        Spinner spinner = host.top().findViewById(R.id.spinner_tarif);
        // Three tariffs listed; the service row is not.
        assertEquals(3, spinner.getCount());
        // a tariff this car may not use is not taken
        spinner.setSelection(2);
        host.step();
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals(0, gv.getTarif_select());
        spinner.setSelection(1);
        host.step();
        assertEquals(1, gv.getTarif_select());
        // The Comfort row's prices, shown with two decimals.
        assertEquals("50.00", ((TextView) host.top().findViewById(R.id.min_price)).getText().toString());
        assertEquals("10.00", ((TextView) host.top().findViewById(R.id.km_price)).getText().toString());
        // waiting, 90 an hour, is shown per minute
        assertEquals("1.50", ((TextView) host.top().findViewById(R.id.h_price)).getText().toString());
        assertEquals("UAH/MIN", ((TextView) host.top().findViewById(R.id.h_price_text)).getText().toString());
        // in zone 10, driving east within it
        fix(50.34, 30.87);

        click(R.id.btn_start);
        // Eastward 3000 m inside zone 10.
        drive(20, 150, 90);
        click(R.id.btn_start);
        click(R.id.btn_close);

        String report = request("set_left_order=1");
        assertEquals("3000.0", param(report, "distance_fact_l"));
        // Sections 1 to 6 below 1 km at 50 give 45. Sections 7 to 13, up to 1.95 km, at the zone's
        // 16 give 16.8. Sections 14 to 20, past 2 km, at 8 give 8.4. The 70.2 plus surcharge 30,
        // start 25 and finish 20 makes 145.2. The 180 s of free waiting cover any pause.
        assertEquals(tenth(meter(comfort, 20, 150, km -> km > 2 ? 8 : 16, 0) + 30 + 25 + 20), Double.parseDouble(param(report, "price_fact_l")), 1e-9);
        // Car type of the Comfort row.
        assertEquals("2", param(report, "car_type_l"));

        // a point in a square, by its crossings with the square's sides
        Point[] square = {new Point(0, 0), new Point(10, 0), new Point(10, 10), new Point(0, 10)};
        // crossing is static and takes plain points, so it is checked here without a map.
        assertTrue(TrackerAction.crossing(square, 5, 5));
        assertFalse(TrackerAction.crossing(square, 15, 5));
    }

    @Test
    public void aTimeOfDayWindowPricesTheKmInsideItAndTheFareIsRoundedToTheStep() {
        // no price per km nor free waiting of its own, and a zone row with no start or finish price
        tariffs("Standard|1|40||60||1|40|0|");
        server.removeRows("tarif_area");
        server.addRow("tarif_area", "1|10|0|0");
        server.removeRows("tarif_time");
        server.addRow("tarif_time", "1|00:00:00|23:59:59|22");
        // fares round to the nearest 5, ties down
        server.addRow("login", "32|5");
        logInAndOpen();
        fix(50.34, 30.87);

        click(R.id.btn_start);
        // 20 sections of 150 m, as traced in the comment below.
        drive(20, 150, 0);
        click(R.id.btn_start);
        click(R.id.btn_close);

        // the meter gives 6 * 0.15 * 40 + 14 * 0.15 * 22 = 82.2
        assertEquals(80, Double.parseDouble(param(request("set_left_order=1"), "price_fact_l")), 1e-9);
    }

    @Test
    public void addOnTariffsAddTheirPriceAndTheSumCorrectionSetsAFloor() {
        String standard = "Standard|1|40|12|60|180|1|40|0|";
        tariffs(standard);
        // the sum may be corrected; the add-ons are shown by the stand-in's settings
        server.addRow("login", "24|t");
        TrackerActivity tracker = logInAndOpen();
        // Outside zone 10, so no zone price enters the fare.
        fix(LAT, LON);
        click(R.id.btn_start);
        // 1500 m before the add-ons are chosen.
        drive(10, 150, 0);

        // the driver taps the sum for the add-ons and ticks Baggage (10) and Child seat (20)
        click(R.id.textSumm);
        TrackerTarifAddActivity addOns = (TrackerTarifAddActivity) host.top();
        ListView list = addOns.findViewById(R.id.mainListView);
        // Item 0 is ticked by clicking its row and item 2 by its own checkbox; both ways add an
        // add-on.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.getChildAt(2).findViewById(R.id.CheckBox01).performClick();
        // Baggage 10 plus Child seat 20.
        assertEquals("+30.0", ((TextView) addOns.findViewById(R.id.textTarifSummAdd)).getText().toString());
        click(R.id.button_ok);
        // OK returns to the same tracker instance.
        assertTrue(host.top() == tracker);
        // Time for the sum on screen to refresh.
        host.run(1500);
        TextView sum = tracker.findViewById(R.id.textSumm);
        // Six sections at 40 give 36, four at 12 give 7.2, and the add-ons 30: "73.2".
        assertEquals(String.valueOf(tenth(meter(standard, 10, 150, km -> 12, 0) + 30)), sum.getText().toString());

        // a long press on the sum corrects it upwards
        sum.performLongClick();
        host.step();
        TrackerSumCorrect correct = (TrackerSumCorrect) host.top();
        ((EditText) correct.findViewById(R.id.editSum)).setText("150");
        click(R.id.button_ok);
        host.run(1500);
        // The corrected sum replaces the metered one and is reported unchanged.
        assertEquals("150.0", sum.getText().toString());

        click(R.id.btn_start);
        click(R.id.btn_close);
        assertEquals("150.0", param(request("set_left_order=1"), "price_fact_l"));
    }

    @Test
    public void slowFixesAreWaitingAndWithDowntimeAddedTheMinimumPriceIsAStartPrice() {
        tariffs("Standard|1|40|12|3600|2|1|40|0|");
        // waiting is paid on top of the minimum price, which covers the first km
        server.addRow("login", "9|1");
        logInAndOpen();
        fix(LAT, LON);

        click(R.id.btn_start);
        drive(20, 150, 0);
        // at 3.6 km/h, below the stand-in's waiting speed of 5 km/h
        for (int i = 0; i < 3; i++) {
            // Each slow fix moves 10 m north at 1 m/s, one second apart.
            fix(lat + Math.toDegrees(10 / RADIUS), lon, 1);
            host.run(1000);
        }
        // One more second standing after the last slow fix.
        host.run(1000);
        click(R.id.btn_start);
        click(R.id.btn_close);

        String report = request("set_left_order=1");
        // The slow fixes add nothing to the distance, which stays exactly 3000 m.
        assertEquals("3000.0", param(report, "distance_fact_l"));
        int waited = Integer.parseInt(param(report, "time_wait_fact_l"));
        assertTrue(waited >= 3);
        // Minimum price as a start price: 40, then 14 sections past the first km at 12, 25.2, then
        // waiting beyond the free 2 s at 1 per second. Waiting 3 s gives 66.2.
        assertEquals(tenth(40 + 14 * 0.15 * 12 + (waited - 2)), Double.parseDouble(param(report, "price_fact_l")), 1e-9);
    }

    /** The driver confirms the client is in the car for the first of their own orders, as the own-orders list opens it. */
    private TrackerActivity clientIn(String id) {
        host.app.startService(new Intent(host.app, ServiceAction.class));
        host.step();
        // Own orders come with polling; the list must be in before the confirm screen opens.
        assertTrue(host.runUntil(() -> gv.getMy_order_list() != null, 5000));
        // The driver stands at the orders' lat and lon.
        fix(LAT, LON);
        host.app.startActivity(new Intent(host.app, ClientInActivityMyOrder.class).putExtra("id_list", 0)
                .putExtra("id_order_select", id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.step();
        // Yes turns the tracker on and sends take_order=7 for the order.
        click(R.id.btn_yes);
        assertTrue(gv.isTracker_on());
        request("take_order=7&id_order=" + id);
        return (TrackerActivity) host.top();
    }

    @Test
    public void anOwnOrderIsPricedByItsModeDiscountAndSurchargesAndReportedAsDone() {
        String standard = "Standard|1|40|12|3600|2|1|40|0|";
        tariffs(standard);
        // the order's price added to the meter, 10 % off, surcharges of 20 % and 5, 20 paid in bonuses
        server.addRow("my_order", "id=301|to=Railway station|tariff=1|lat=50.45|lon=30.52|price=50|price_mode=3"
                + "|discount=10|discount_type=1|add_percent=20|add_sum=5|bonus=20");
        TrackerActivity tracker = clientIn("301");

        drive(20, 150, 0);
        // Standing for 3.5 s so waiting is counted.
        host.run(3500);
        // the order has no pick-up address
        assertEquals(" - Railway station", TrackerActivity.order_info_route.getText().toString());
        click(R.id.btn_start);
        click(R.id.btn_close);
        assertTrue(tracker.isFinishing());

        // An own order is reported with take_order=6 rather than set_left_order.
        String report = request("take_order=6");
        assertEquals("301", param(report, "id_order"));
        assertEquals("3000.0", param(report, "distance_fact"));
        int waited = Integer.parseInt(param(report, "time_wait_fact"));
        assertTrue(waited >= 2);
        // Surcharges first: the metered sum times 1.2, plus 5.
        double surcharged = meter(standard, 20, 150, km -> 12, waited) * 1.2 + 5;
        // Then 10 % off, rounded to cents, plus the order's price of 50. With 3 s waited: 62.2 ×
        // 1.2 + 5 = 79.64, then 71.676 becomes 71.68, and 121.68 is reported as 121.7.
        assertEquals(tenth(Math.rint(surcharged * 0.9 * 100) / 100 + 50), Double.parseDouble(param(report, "price_fact")), 1e-9);
        // The bonus has its own field and is not taken off price_fact.
        assertEquals("20.0", param(report, "bonus_summ_fact"));
        // After the server answers, both the pending report and the own-order list are cleared.
        assertTrue(host.runUntil(() -> gv.getURL_take_order_list()[0] == null && gv.getMy_order_list() == null, 5000));
    }

    @Test
    public void theOrderPageNavigationAndResetOfAnOwnOrder() {
        String standard = "Standard|1|40|12|60|180|1|40|0|";
        tariffs(standard);
        server.addRow("my_order", "id=302|from=Park Ave:7|to=Airport|comment=Two suitcases|tariff=1|extras=1,3|lat=50.45|lon=30.52"
                + "|to_lat=50.3450|to_lon=30.8947|price=260|per_km=31|discount=");
        TrackerActivity tracker = clientIn("302");
        // 600 m.
        drive(4, 150, 0);

        // An active order adds a second page with its details.
        assertEquals(2, TrackerActivity.pager.getAdapter().getCount());
        TrackerActivity.pager.setCurrentItem(1);
        // Time for that page to be built and filled.
        host.run(1500);
        assertEquals("Park Ave:7 - Airport", TrackerActivity.order_info_route.getText().toString());
        assertEquals("Two suitcases", TrackerActivity.order_info_comment.getText().toString());
        assertEquals("(Baggage, Child seat)", TrackerActivity.order_tarif_add.getText().toString());
        assertEquals("260", TrackerActivity.order_info_price.getText().toString());
        // The price and per-km figures are shown as the order row gives them.
        assertEquals("31", TrackerActivity.order_info_km.getText().toString());

        tracker.findViewById(R.id.btn_map).performClick();
        // peek leaves the intent queued; the step after the checks runs it.
        Intent navigation = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // The destination is the order's to_lat and to_lon text, trailing zero kept.
        assertEquals("google.navigation:q=50.3450,30.8947", navigation.getDataString());
        host.step();

        // Reset reports the order, then clears the meter and the active order.
        click(R.id.btn_reset);
        assertEquals(host.app.getString(R.string.btn_start), TrackerActivity.btn_start.getText().toString());
        assertEquals(1, TrackerActivity.pager.getAdapter().getCount());
        assertEquals("00.0", TrackerActivity.textSumm.getText().toString());
        assertEquals(0, gv.getDistance(), 0);
        assertNull(gv.getMy_order_active());
        String report = request("take_order=6");
        assertEquals("302", param(report, "id_order"));
        // Four sections cost 4 × 0.15 × 40 = 24, lifted to the minimum of 40, plus the add-ons 30:
        // 70.
        assertEquals("600.0", param(report, "distance_fact"));
        // with the order's add-ons, Baggage and Child seat
        assertEquals(tenth(meter(standard, 4, 150, km -> 12, 0) + 10 + 20), Double.parseDouble(param(report, "price_fact")), 1e-9);
    }

    @Test
    public void theFareIsSpokenInTheChosenLanguage() {
        // Minimum price 1215, lowest sum 0.
        tariffs("Long|1|1215|12|60|180|1|0|0|");
        // Ukrainian, in hryvnias
        server.addRow("login", "23|2");
        server.addRow("login", "18|грн.");
        logInAndOpen();
        fix(LAT, LON);

        click(R.id.btn_start);
        // 450 m stays within the first km, so 3 × 0.15 × 1215 = 546.75 is lifted to 1215.
        drive(3, 150, 90);
        click(R.id.btn_start);
        // Time for the fare to be spoken after the stop.
        host.run(2000);

        List<String> spoken = new ArrayList<>();
        for (MediaPlayer player : players) {
            // 0 means the player was not given a resource.
            int sound = shadowOf(player).getSourceResId();
            // Only sounds of the chosen language, picked by the uk_ prefix of their resource
            // names.
            if (sound != 0 && host.app.getResources().getResourceEntryName(sound).startsWith("uk_")) {
                spoken.add(host.app.getResources().getResourceEntryName(sound));
            }
        }
        assertEquals(1215.0, gv.getSumm_finish(), 0);
        // The sounds in the order their players were created.
        assertEquals(Arrays.asList("uk_price", "uk_1_a", "uk_tus_a", "uk_200", "uk_15", "uk_grn_ch"), spoken);
    }
}
