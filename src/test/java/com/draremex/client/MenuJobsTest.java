/*
 * Covers the menu's jobs against the dispatch server started from its data file, signed in as
 * login 7. setUp empties the message, auction and order rows so that nothing pops up unless a test
 * adds it. It also records every MediaPlayer the app creates, so played can check sounds by
 * resource id. Tests drive screens with clicks, step and runUntil, then check both what the
 * screens show and which requests reached the server. An empty URL field in Global_vars is taken
 * as a sign that its request went out. tearDown shuts the host down before stopping the server,
 * then undoes any executor override and time zone change.
 */
package com.draremex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draremex.AppHost;
import com.draremex.data.Global_vars;
import com.draremex.other.CheckBuffer;
import com.draremex.other.Dialog_sos;
import com.draremex.stubs.DispatchServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The menu's jobs, as a driver does them, against the dispatch stand-in. No setup file can pass the
 * key check here, so the menu opens the settings at its start; the driver leaves them. Screens of
 * other parts (orders, taximeter, map, client wait) are not brought up: the intent is checked.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    private AppHost host;
    private DispatchServer server;
    private Global_vars gv;
    /**
     * Filled by the create listener from setUp; cleared only where a test wants just the sounds
     * played after some point.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Saved so tearDown can restore it after a test sets its own default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        server = DispatchServer.start(Paths.get("stubs/dispatch/dispatch-data.txt"));
        for (String pending : new String[] {"message", "auction", "order"}) server.removeRows(pending);
        host = new AppHost();
        gv = host.signIn(server.address(), "7", "secret");
        // Every player the app creates is added, so played sees all sounds since the start of the
        // test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        host.shutdown();
        server.stop();
        // null restores Robolectric's normal AsyncTask executor after a test that held tasks back.
        ShadowPausedAsyncTask.overrideExecutor(null);
        TimeZone.setDefault(zone);
    }

    private MenuActivity openMenu() {
        host.app.startActivity(new Intent(host.app, MenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.step();
        leaveSettings();
        // Waits for the login request to go out, with up to 8 s for the polling service to come
        // up.
        assertTrue(host.runUntil(() -> gv.getURL_login().isEmpty(), 8000));
        return host.find(MenuActivity.class);
    }

    /** Presses a menu button and returns the screen that it brings up. */
    @SuppressWarnings("unchecked")
    private <T extends android.app.Activity> T press(MenuActivity menu, int button) {
        // performClick runs the handler at once, and step then brings up the activity it started.
        menu.findViewById(button).performClick();
        host.step();
        return (T) host.top();
    }

    private void leaveSettings() {
        SetupActivity setup = host.find(SetupActivity.class);
        if (setup != null) {
            // finish only marks the activity; step takes it down and resumes the one below.
            setup.finish();
            host.step();
        }
    }

    private boolean sent(String part) {
        // Searches every request since the server started.
        return server.requests().stream().anyMatch(r -> r.contains(part));
    }

    private boolean sentSince(int from, String part) {
        List<String> requests = server.requests();
        // Only requests from index from on count, usually the request count taken just before an
        // action.
        return requests.subList(from, requests.size()).stream().anyMatch(r -> r.contains(part));
    }

    /** The last progress dialog the app showed, with its message. */
    private static String progress() {
        ProgressDialog last = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) last = (ProgressDialog) d;
        }
        // String.valueOf turns a null message into "null" rather than throwing.
        return last == null ? null : String.valueOf(shadowOf(last).getMessage());
    }

    private boolean played(int sound) {
        return players.stream().anyMatch(p -> p.getSourceResId() == sound);
    }

    private static AlertDialog answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling runs what the click handler posted before the caller looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The dialog's title: the first text it shows. */
    private static String title(AlertDialog dialog) {
        String texts = AppHost.texts(dialog.getWindow().getDecorView());
        // Relies on collect's bracket format, taking the text between the opening bracket at index
        // 0 and the first ']'. A dialog showing no text makes substring throw.
        return texts.substring(1, texts.indexOf(']'));
    }

    private static int resource(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static String row(ListView list, int position) {
        // Builds a fresh row view from the adapter, so rows that were never laid out can be read
        // too.
        return AppHost.texts(list.getAdapter().getView(position, null, list));
    }

    /** Back; a screen that brings the menu forward gets the settings again, which the driver leaves. */
    private void back(android.app.Activity activity) {
        // Calls onKeyDown directly, as the system would for a back press.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.step();
        leaveSettings();
    }

    /** Runs the main looper with real time, without bringing up what the app starts, until it starts cls. */
    private Intent started(Class<?> cls, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Only peeks, so other recorded starts stay for later steps. The started activity is
            // never brought up, and null comes back when the time runs out.
            Intent next = shadowOf(host.app).peekNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                return shadowOf(host.app).getNextStartedActivity();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return null;
    }

    @Test
    public void sectorsShowCarsAndMyPlaceAndTheDriverJoinsAndLeaves() {
        MenuActivity menu = openMenu();
        SectorsActivity sectors = press(menu, R.id.btn_sector);
        ListView list = sectors.findViewById(R.id.listSectors);
        // The data file holds three sectors.
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 5000));
        assertEquals("[Centre] [1]", row(list, 0));
        assertEquals("[Airport] [0]", row(list, 2));

        // Joining and leaving are confirmed in the same dialog. Joining sends set_car_line=1 with
        // the area id and turns the count into the driver's place; leaving sends set_car_line=4.
        list.performItemClick(null, 0, 0);
        assertEquals(sectors.getString(R.string.dlg_stay_sector), title(answer(DialogInterface.BUTTON_POSITIVE)));
        assertTrue(host.runUntil(() -> row(list, 0).equals("[Centre] [You are 2 of 2]"), 5000));
        assertTrue(sent("&set_car_line=1&id_area=1"));
        // The field empties once the request has gone out.
        assertEquals("", gv.getURL_set_car_line());

        // A long click opens the sector's info, which polls get_areas_info for that area and shows
        // the car count in its header.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        host.step();
        SectorsInfo info = (SectorsInfo) host.top();
        TextView header = info.findViewById(R.id.t1_tracker);
        assertTrue(host.runUntil(() -> header.getText().toString().equals("Centre [3/3]"), 5000));
        assertTrue(sent("&get_areas_info=1&id_area=1"));
        // The first child of sector_info holds one tile per car; the second car's image must be
        // the yellow one.
        LinearLayout tiles = (LinearLayout) ((LinearLayout) info.findViewById(R.id.sector_info)).getChildAt(0);
        assertEquals("[12] [21] [77]", AppHost.texts(tiles));
        assertEquals(R.drawable.car_info_yellow, resource(((ImageView) tiles.getChildAt(1).findViewById(R.id.car)).getDrawable()));
        back(info);
        // Leaving the info screen must also clear its polling request.
        assertEquals("", gv.getURL_sector_info());

        list.performItemClick(null, 0, 0);
        assertEquals(sectors.getString(R.string.dlg_leave_from_sector), title(answer(DialogInterface.BUTTON_POSITIVE)));
        assertTrue(host.runUntil(() -> row(list, 0).equals("[Centre] [1]"), 5000));
        assertTrue(sent("&set_car_line=4&id_area=1"));

        // The exit button leaves the sector line altogether and sends set_car_line=2 once it is
        // confirmed.
        sectors.findViewById(R.id.btn_exit_sector).performClick();
        assertEquals(sectors.getString(R.string.dlg_leave_sector), title(answer(DialogInterface.BUTTON_POSITIVE)));
        assertTrue(host.runUntil(() -> sent("&set_car_line=2"), 5000));
        back(sectors);
        // Back returns to the very same menu instance.
        assertTrue(host.top() == menu);
        assertEquals("", gv.getURL_get_car_line_areas());
    }

    @Test
    public void theSectorSearchKeepsTheNamesItBeginsOrEqualsAndAFoundSectorsInfoIsThatSectors() {
        for (String sector : new String[] {"4|Cemetery", "5|CE", "6|C", "7|Market", "8|Harbour", "9|University", "10|Stadium"}) {
            // Seven more rows bring the list to ten sectors.
            server.addRow("sectors", sector);
        }
        MenuActivity menu = openMenu();
        ListView first = press(menu, R.id.btn_sector).findViewById(R.id.listSectors);
        assertTrue(host.runUntil(() -> first.getAdapter() != null && first.getAdapter().getCount() == 10, 5000));
        // The first visit has only just learned of the ten sectors, so the search shows on the
        // second visit.
        back(host.top());
        // the search shows when the list known at the screen's start has ten sectors or more
        SectorsActivity sectors = press(menu, R.id.btn_sector);
        ListView list = sectors.findViewById(R.id.listSectors);
        EditText search = sectors.findViewById(R.id.editSectorName);
        assertEquals(View.VISIBLE, search.getVisibility());
        // "ce" keeps Centre and Cemetery, which it begins, and CE, which it equals when case is
        // ignored. "C" is shorter than the search, and Market and the others do not begin with it,
        // so all of those drop out.
        search.setText("ce");
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 5000));
        assertEquals("[Centre] [1] [Cemetery] [0] [CE] [0]", row(list, 0) + " " + row(list, 1) + " " + row(list, 2));

        // Position 1 of the filtered list is Cemetery, so the info must ask for its area id 4, not
        // for the unfiltered list's second sector.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        host.step();
        TextView header = host.top().findViewById(R.id.t1_tracker);
        // With no cars, the header shows just the count in brackets, with no slash.
        assertTrue(host.runUntil(() -> header.getText().toString().equals("Cemetery[0]"), 5000));
        assertTrue(sent("&get_areas_info=1&id_area=4"));
        back(host.top());
        // Two backs: first the info screen, then the sector list.
        back(sectors);
    }

    @Test
    public void aMessageFromTheServerOpensWithItsSoundAndTheAnswerAndANewMessageAreSent() {
        MenuActivity menu = openMenu();
        // an evening here: the log stamps the hour on the 24-hour clock
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 20 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        // The message's id, 12, must come back as id_msg in the answer request.
        server.addRow("message", "Come to the office after the shift|12");
        assertTrue(host.runUntil(() -> host.top() instanceof NewMessageActivity, 5000));
        NewMessageActivity incoming = (NewMessageActivity) host.top();
        assertEquals("Come to the office after the shift", ((TextView) incoming.findViewById(R.id.textMessage)).getText().toString());
        // The incoming message plays the default message sound.
        assertTrue(played(R.raw.message));

        ((EditText) incoming.findViewById(R.id.editAnswer)).setText("Will do");
        incoming.findViewById(R.id.button1).performClick();
        host.step();
        // The answer goes out form-encoded, with its space turned into '+'.
        assertTrue(host.runUntil(() -> sent("&set_message=1&id_msg=12&text=Will+do"), 5000));
        assertTrue(host.runUntil(() -> gv.getURL_message().isEmpty(), 5000));

        MessageActivity log = press(menu, R.id.btn_msg);
        ListView list = log.findViewById(R.id.listMessage);
        // The log holds just the one incoming message.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(row(list, 0).endsWith("[Come to the office after the shift]"));
        // The zone set above is GMT offset 20 minus the UTC hour: at 07:30 UTC it is GMT+13, so
        // the local time is 20:30. The pattern also allows 21 in case the hour turns before the
        // entry is stamped.
        assertTrue(row(list, 0), row(list, 0).matches("\\[\\d\\d\\.\\d\\d\\.\\d\\d 2[01]:\\d\\d\\].*"));

        ((EditText) log.findViewById(R.id.EditMessage)).setText("Stuck in traffic & late");
        log.findViewById(R.id.btn_send_message).performClick();
        // A message that answers nothing goes out with id_msg=0. Its '&' is encoded as %26, so it
        // cannot split the query.
        assertTrue(host.runUntil(() -> sent("&set_message=1&id_msg=0&text=Stuck+in+traffic+%26+late"), 5000));
        assertTrue(host.runUntil(() -> gv.getURL_message().isEmpty(), 5000));
    }

    @Test
    public void accountShowsItsEntriesAndBalance() {
        MenuActivity menu = openMenu();
        AccountActivity account = press(menu, R.id.btn_account);
        TextView balance = account.findViewById(R.id.textAccount);
        // Waits until the account answer fills in the balance, which follows the t_account text
        // after two spaces.
        assertTrue(host.runUntil(() -> balance.getText().toString().endsWith("150.5"), 6000));
        assertEquals(account.getString(R.string.t_account) + "  150.5", balance.getText().toString());
        ListView list = account.findViewById(R.id.listAccount);
        assertEquals(2, list.getAdapter().getCount());
        // A row shows time and amount on one line and the note and number below it.
        assertEquals("[2026-03-02 09:40  [+85.00]] [Order paid by card\n[95]]", row(list, 1));
        assertTrue(sent("&get_account_info=1"));
        assertEquals("", gv.getURL_get_account_info());
        back(account);
        assertTrue(host.top() == menu);
    }

    @Test
    public void ratingShowsTheRatingItsHundredPointScaleAndTheLastRates() {
        MenuActivity menu = openMenu();
        TextView button = menu.findViewById(R.id.btn_rating);
        // The menu button gets the rating appended once the server's answer is in.
        assertTrue(host.runUntil(() -> button.getText().toString().equals(menu.getString(R.string.btn_rating) + ", 4.8"), 8000));
        // The number of logins so far, so that a new one can be told apart below.
        long logins = server.requests().stream().filter(r -> r.contains("&log_in=1")).count();

        button.performClick();
        host.step();
        RatingActivity rating = (RatingActivity) host.top();
        assertEquals("4.8", ((TextView) rating.findViewById(R.id.rating)).getText().toString());
        // The hundred-point scale is the rating times 20: 4.8 × 20 = 96.
        assertEquals("96", ((TextView) rating.findViewById(R.id.rating100)).getText().toString());
        ListView list = rating.findViewById(R.id.ratingList);
        assertEquals(3, list.getCount());
        View late = list.getAdapter().getView(2, null, list);
        assertEquals("Late by five minutes", ((TextView) late.findViewById(R.id.comment)).getText().toString());
        // This rate is four stars: the fourth star is filled and the fifth is empty.
        assertEquals(R.drawable.rate_true, resource(((ImageView) late.findViewById(R.id.star4)).getDrawable()));
        assertEquals(R.drawable.rate_false, resource(((ImageView) late.findViewById(R.id.star5)).getDrawable()));
        // A rate without a comment hides the comment view.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.comment).getVisibility());
        // Opening the rating must send another log_in=1 request.
        assertTrue(host.runUntil(() -> server.requests().stream().filter(r -> r.contains("&log_in=1")).count() > logins, 5000));
        back(rating);
        assertTrue(host.top() == menu);
    }

    @Test
    public void theScreensThatPollStopTheirTimerWhenClosedOtherThanByBack() {
        MenuActivity menu = openMenu();
        List<Thread> timers = new ArrayList<>();
        for (int button : new int[] {R.id.btn_account, R.id.btn_rating}) {
            android.app.Activity screen = press(menu, button);
            // Each polling screen keeps its polling thread in a private field named timer.
            timers.add(ReflectionHelpers.getField(screen, "timer"));
            // finish rather than back, which is the way of closing this test is about.
            screen.finish();
            host.step();
            leaveSettings();
        }
        SectorsActivity sectors = press(menu, R.id.btn_sector);
        ListView list = sectors.findViewById(R.id.listSectors);
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 5000));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        host.step();
        // The info screen is on top, so it is finished before the sector list under it.
        for (android.app.Activity screen : new android.app.Activity[] {host.top(), sectors}) {
            timers.add(ReflectionHelpers.getField(screen, "timer"));
            screen.finish();
            host.step();
            leaveSettings();
        }
        // All four polling threads must end within 3 s of their screens closing.
        assertTrue(host.runUntil(() -> timers.stream().noneMatch(Thread::isAlive), 3000));
    }

    @Test
    public void sosIsSentFromTheMenuAndTheNotificationAndAnotherDriversSosShowsHisCar() {
        MenuActivity menu = openMenu();
        // SOS needs a long click; a plain click does not ask.
        menu.findViewById(R.id.btn_sos).performLongClick();
        assertEquals(menu.getString(R.string.t_ask_sos), title(answer(DialogInterface.BUTTON_POSITIVE)));
        assertTrue(host.runUntil(() -> sent("&set_sos=1"), 5000));
        assertTrue(host.runUntil(() -> gv.getURL_sos().isEmpty(), 5000));

        int before = server.requests().size();
        // The first action of the service's foreground notification carries the SOS intent;
        // starting it here does what tapping it would.
        Notification notification = shadowOf(host.service(ServiceAction.class)).getLastForegroundNotification();
        Intent sos = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        host.app.startActivity(sos.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.step();
        host.top().findViewById(R.id.btn_yes).performClick();
        host.step();
        // Confirming takes the driver back to the menu, and a second SOS request must follow.
        assertTrue(host.top() instanceof MenuActivity);
        assertTrue(host.runUntil(() -> sentSince(before, "&set_sos=1"), 5000));

        server.addRow("message", "#sos/21|13");
        assertTrue(host.runUntil(() -> host.top() instanceof Dialog_sos, 5000));
        // The test expects a message of this form to open the help request from car 21.
        assertEquals("21" + menu.getString(R.string.t_ask_for_help), host.top().getTitle().toString());
        assertTrue(played(R.raw.sos));
        host.top().findViewById(R.id.button_sos_yes).performClick();
        // Taken straight from the recorded starts, so MapForm is never brought up; the car to show
        // is left in call_position.
        Intent map = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MapForm.class.getName(), map.getComponent().getClassName());
        assertEquals("&call_position=21", gv.getCall_position());
        host.step();
        // Answering closes the SOS screen.
        assertNull(host.find(Dialog_sos.class));
    }

    @Test
    public void aSoundChosenForAnEventIsSavedAndTheServicePlaysItForThatEvent() throws Exception {
        openMenu();
        host.app.startActivity(new Intent(host.app, SetupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.step();
        host.top().findViewById(R.id.t_select_sound).performClick();
        host.step();
        LinearLayout events = host.top().findViewById(R.id.sound_list);
        // Row 2 of the event list is the new-message event.
        assertEquals("[" + host.app.getString(R.string.t_new_message) + "]", AppHost.texts(events.getChildAt(2)));
        events.getChildAt(2).findViewById(R.id.sound_setup).performClick();
        host.step();
        SoundSelectActivity select = (SoundSelectActivity) host.top();
        LinearLayout sounds = select.findViewById(R.id.sound_select_list);
        // The tag marks the chosen sound: the first one is chosen at first.
        assertEquals("on", sounds.getChildAt(0).findViewById(R.id.sound_radio_button).getTag());
        // Clicking a sound plays it and moves the mark to it.
        sounds.getChildAt(7).performClick();
        assertTrue(played(R.raw.sound7));
        assertEquals("off", sounds.getChildAt(0).findViewById(R.id.sound_radio_button).getTag());
        assertEquals("on", sounds.getChildAt(7).findViewById(R.id.sound_radio_button).getTag());
        select.findViewById(R.id.btn_save).performClick();
        host.step();
        File saved = host.app.getFileStreamPath(gv.getF_selected_sounds());
        // The file holds one resource id per event, in list order, so only the third line, the
        // new-message event, changes.
        assertEquals(List.of("" + R.raw.neworder, "" + R.raw.ordersapply, "" + R.raw.sound7, "" + R.raw.newprorder, "" + R.raw.offline),
                Files.readAllLines(saved.toPath()));

        // the service reads the choice again when it is started anew
        host.app.stopService(new Intent(host.app, ServiceAction.class));
        host.step();
        // Emptying the list held in memory makes the restarted service read the file again.
        gv.getSound_list().clear();
        host.app.startService(new Intent(host.app, ServiceAction.class));
        host.step();
        // Only sounds played after the restart count from here on.
        players.clear();
        server.addRow("message", "Check your tyres|14");
        assertTrue(host.runUntil(() -> host.find(NewMessageActivity.class) != null, 5000));
        assertTrue(played(R.raw.sound7));
        // The chosen sound replaces the default message sound rather than playing alongside it.
        assertFalse(played(R.raw.message));
    }

    @Test
    public void theDriverTakesABreakAndResumesAndSwitchesDayAndNight() {
        MenuActivity menu = openMenu();
        TextView pause = menu.findViewById(R.id.btn_pause);
        pause.performClick();
        assertEquals(menu.getString(R.string.t_ask_pause), title(answer(DialogInterface.BUTTON_POSITIVE)));
        // The button stays disabled until the server answers, then shows the resume label and
        // works again.
        assertFalse(pause.isEnabled());
        assertTrue(host.runUntil(() -> pause.getText().toString().equals(menu.getString(R.string.btn_stop_pause)), 5000));
        // A break sends set_work_status=1, and resuming sends 0.
        assertTrue(sent("&set_work_status=1"));
        assertTrue(pause.isEnabled());

        pause.performClick();
        assertEquals(menu.getString(R.string.t_ask_start), title(answer(DialogInterface.BUTTON_POSITIVE)));
        assertTrue(host.runUntil(() -> pause.getText().toString().equals(menu.getString(R.string.btn_pause)), 5000));
        assertTrue(sent("&set_work_status=0"));
        assertEquals("", gv.getURL_set_work_status());

        View background = menu.findViewById(R.id.ScrollView_menu);
        menu.findViewById(R.id.btn_light).performClick();
        // btn_light switches the menu between white and black backgrounds, and a screen opened
        // afterwards uses the same one.
        assertEquals(R.drawable.background_white, resource(background.getBackground()));
        assertEquals(R.drawable.background_white, resource(press(menu, R.id.btn_msg).findViewById(R.id.LL_Message).getBackground()));
        back(host.top());
        assertTrue(host.top() == menu);
        menu.findViewById(R.id.btn_light).performClick();
        assertEquals(R.drawable.background_black, resource(background.getBackground()));
    }

    @Test
    public void exitReportsTheRunningTripAndWaitsForTheQueuesBeforeTheServiceStops() throws Exception {
        // the app's own wait ends in System.exit, so its task is held back; its loop is run below
        List<Runnable> held = new ArrayList<>();
        // held::add collects every AsyncTask instead of running it, so none runs unless the test
        // runs it.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MenuActivity menu = openMenu();
        server.addRow("my_order", "id=501|from=Main St:22|to=Zoo|tariff=1|lat=50.4474|lon=30.5225|phone=0501234567");
        // Waits until the added order reaches Global_vars.
        assertTrue(host.runUntil(() -> gv.getMy_order_list() != null, 5000));
        // the taximeter runs the trip
        gv.setMy_order_active(gv.getMy_order_list()[0]);
        // Sets up a running trip of 5.2 distance with a sum of 64, as the taximeter would.
        gv.setTracker_on(true);
        gv.setDistance(5.2);
        gv.setSumm_dist(64);
        // The count before exit, so that exactly one new task can be checked below.
        int tasks = held.size();

        menu.findViewById(R.id.btn_close).performClick();
        // Confirming exit with a trip running ends it: the tracker stops, the active order is
        // cleared and a take_order=6 request for order 501 is queued. That request carries the
        // distance as 5.2 and the price as 64.0.
        assertEquals(menu.getString(R.string.t_you_have_active_order), String.valueOf(shadowOf(answer(DialogInterface.BUTTON_POSITIVE)).getMessage()));
        assertFalse(gv.isTracker_on());
        assertNull(gv.getMy_order_active());
        assertTrue(gv.getURL_take_order_list()[0].startsWith("&take_order=6&id_order=501&distance_fact=5.2&time_wait_fact="));
        assertTrue(gv.getURL_take_order_list()[0].contains("&price_fact=64.0&"));
        assertEquals(menu.getString(R.string.t_please_wait_before_exit), progress());
        assertEquals(tasks + 1, held.size());

        // Runs CheckBuffer's background work on its own thread with the app's Global_vars set in.
        // The held task itself ends in System.exit and so is never run.
        CheckBuffer buffer = new CheckBuffer();
        ReflectionHelpers.setField(buffer, "gv", gv);
        FutureTask<Object> drained = new FutureTask<>(() -> ReflectionHelpers.callInstanceMethod(buffer, "doInBackground",
                ClassParameter.from(Void[].class, new Void[0])));
        new Thread(drained).start();
        Thread.sleep(1200);
        // It must still be waiting after 1.2 s, and then end within 6 s while runUntil keeps the
        // app running.
        assertFalse(drained.isDone());
        assertTrue(host.runUntil(drained::isDone, 6000));
        assertTrue(sent("&take_order=6&id_order=501&"));
        assertNull(gv.getURL_take_order_list()[0]);
        // Once the request goes out, both the queue slot and its backing file are emptied.
        assertEquals("", new String(Files.readAllBytes(host.app.getFileStreamPath(gv.getF_take_order()).toPath())));
    }

    @Test
    public void aMultiDriverHandOffLogsTheDriverInAndTheNotificationReopensTheLastScreen() {
        gv.setS_login("");
        // Empty credentials, so that only the hand-off can sign the driver in.
        gv.setS_pass("");
        Intent first = new Intent(Intent.ACTION_SEND).setType("text/multidriver")
                .putExtra(Intent.EXTRA_TEXT, "5|0|" + server.address() + "|0|7|secret|||0");
        long now = System.currentTimeMillis();
        host.app.startActivity(first.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.step();
        MenuActivity menu = (MenuActivity) host.top();
        assertNull(host.find(SetupActivity.class));
        long goToClient = gv.getTime_go_to_client() - 5 * 60000;
        // The time to go to the client must be 5 minutes after some moment between the start and
        // now.
        assertTrue(goToClient >= now && goToClient <= System.currentTimeMillis());
        assertTrue(host.runUntil(() -> gv.getURL_login().isEmpty(), 5000));
        // The first request the server got is car 7's login.
        assertTrue(server.requests().get(0).startsWith("id_car=7&pass=secret&log_in=1"));

        // An account row for the second driver, so the server knows car 8.
        server.addRow("account", "8|other|88|Petro Kovalenko|Renault Logan AA 5678 BC|20.00");
        Intent second = new Intent(Intent.ACTION_SEND).setType("text/multidriver")
                .putExtra(Intent.EXTRA_TEXT, "3|0|" + server.address() + "|0|8|other|||1");
        // the menu waits in a task for the queues to empty; it is let go once the hand-off is in
        List<Runnable> held = new ArrayList<>();
        // Held only around the second hand-off and lifted right after its step, so later tasks run
        // as usual.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        host.app.startActivity(second.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.step();
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertTrue(host.top() == menu);
        assertEquals(menu.getString(R.string.t_please_wait_before_exit), progress());
        assertEquals(1, held.size());
        // The held waiting task runs on a thread of its own, while started watches for the orders
        // screen without bringing it up.
        new Thread(held.get(0)).start();
        Intent orders = started(OrderActivity.class, 5000);
        assertTrue(orders.getBooleanExtra("multi_driver", false));
        assertEquals("8", gv.getS_login());
        assertTrue(host.runUntil(() -> gv.getURL_get_setup().isEmpty(), 5000));
        assertTrue(sent("id_car=8&pass=other&get_order=1&"));
        // The new driver's requests include one that ends with log_in=2.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("id_car=8&pass=other&") && r.endsWith("&log_in=2")));

        press(menu, R.id.btn_setup).findViewById(R.id.t_select_sound).performClick();
        host.step();
        // The service's notification must now reopen the menu.
        Intent tap = shadowOf(shadowOf(host.service(ServiceAction.class)).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(MenuActivity.class.getName(), tap.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK: the task's screens go before the menu starts anew
        for (int i = host.stack.size() - 1; i >= 0; i--) host.stack.get(i).get().finish();
        // Finished from the top down, so each one is taken down in turn as the task would be
        // cleared.
        host.step();
        host.app.startActivity(tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.step();
        // the settings open too, as no setup file passes the key check here
        assertNotNull(host.find(SoundSetupActivity.class));
        // The menu must be a new instance, not the earlier one.
        assertTrue(host.find(MenuActivity.class) != menu);
    }

    @Test
    public void aClientWaitAndARunningTripAreRestoredAfterARestart() throws Exception {
        // the client-wait screen kept its state when the app was killed
        host.app.getSharedPreferences("OrderWaitData", 0).edit().putString("My_order_active", "502|Park Ave:7|Airport|")
                .putInt("Time_client_wait", 120).putInt("Time_wait", 30).putBoolean("OrderWaitActive", true)
                .putString("Id_order_select", "502").commit();
        // The menu restores the client wait from these preferences while it starts.
        host.app.startActivity(new Intent(host.app, MenuActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.step();
        // Restoring shows a progress dialog and loads order 502 and both wait times into
        // Global_vars.
        assertEquals(host.app.getString(R.string.t_recovering_jobs), progress());
        assertEquals("502", gv.getMy_order_active()[0]);
        assertEquals(120, gv.getTime_client_wait());
        assertEquals(30, gv.getTime_wait());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds of clock later the menu has started the wait screen. It is taken from the
        // recorded starts and never brought up.
        assertEquals(OrderWaitActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        // the client got in: the wait screen clears its state, the taximeter runs the trip
        host.app.getSharedPreferences("OrderWaitData", 0).edit().clear().commit();
        // Ending the wait in memory too, as the wait screen would once the client is in.
        gv.setOrderWaitActive(false);
        leaveSettings();
        assertTrue(host.runUntil(() -> gv.getURL_login().isEmpty(), 5000));
        gv.setTracker_on(true);
        gv.setDistance(5.2);
        gv.setSumm_dist(64);
        // Waits until the running trip has been saved to the saveTaxom preferences.
        assertTrue(host.runUntil(() -> host.app.getSharedPreferences("saveTaxom", 0).getBoolean("Tracker_on", false), 5000));

        // Taken before shutdown so that the test can wait for the polling thread to end.
        Thread polling = host.service(ServiceAction.class).http_get;
        host.shutdown();
        polling.join(5000);
        // Runs whatever the old process posted before the new one starts.
        shadowOf(Looper.getMainLooper()).idle();
        // a new process: nothing of the trip in memory
        gv.setMy_order_active(null);
        // Clearing the trip in memory means the menu can only bring it back from the saved
        // preferences.
        gv.setTracker_on(false);
        gv.setDistance(0);
        gv.setSumm_dist(0);
        // The menu opened anew must restore the trip's order, distance and sum, with the tracker
        // on.
        openMenu();
        assertTrue(gv.isTracker_on());
        assertEquals("502", gv.getMy_order_active()[0]);
        assertEquals(5.2, gv.getDistance(), 1e-5);
        assertEquals(64, gv.getSumm_dist(), 1e-5);
    }
}
