/*
 * Drives a Robolectric app the way the system would, with step as the single place where recorded
 * starts and stops become lifecycle calls on controllers. Tests build one host, then call launch
 * or start an intent themselves, and move time along with step, run or runUntil. stack holds
 * activity controllers from bottom to top. stopped marks those that got onStop and so need
 * onRestart before they resume. services holds the running service controllers. shutdown must end
 * every test.
 */
package com.draremex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.draremex.data.Global_vars;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays Android's part for the app under Robolectric, which only records startActivity and
 * startService: it brings up each started activity and service through Robolectric's controllers,
 * keeps a back stack (finished activities go, the one below comes back; REORDER_TO_FRONT, CLEAR_TOP
 * and the launch modes bring an existing one forward with onNewIntent), moves the main looper's clock along
 * with real time, and logs each screen that comes up with its visible text, toasts and dialogs.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last element is the visible top; top, finish, startActivity and shutdown all rely on
     * this order.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<ServiceController<? extends Service>> services = new ArrayList<>();
    public final StringBuilder log = new StringBuilder();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * Controllers that got onStop but not yet onRestart. stop adds to it only once, and finish and
     * startActivity remove an entry before calling restart, so neither call is ever made twice.
     */
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    /**
     * Indices into Robolectric's shown-toast and shown-dialog lists; entries below them are
     * already logged.
     */
    private int toastsSeen;
    private int dialogsSeen;
    /**
     * report logs the top screen again only when it differs from this one, for example after
     * finish brings back the activity below.
     */
    private Activity lastShown;

    public AppHost() {
        // every raw sound plays for a fifth of a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /**
     * Gives the app a server address, login and password in memory, behind the key check (no setup
     * file, no key), and the one-second poll that a previous login would have stored.
     */
    public Global_vars signIn(String address, String login, String pass) {
        // The cast holds only while the manifest's application class is Global_vars, since
        // Robolectric builds the application from the manifest.
        Global_vars gv = (Global_vars) app;
        gv.setS_ip_address(address);
        gv.setS_ip_address_active(address);
        gv.setS_login(login);
        gv.setS_pass(pass);
        gv.setRequest_timer("1");
        return gv;
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    public AppHost launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // get(0) throws if the manifest declares no launcher activity; when there are several, the
        // first one resolved is used.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        // Robolectric only records this start; the step below turns it into a running activity.
        app.startActivity(main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        step();
        return this;
    }

    /** Runs for the given real time, idling the main looper in step with it. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            sleep(50);
            // Each 50 ms of real sleep moves the main looper's clock 50 ms. Delayed posts
            // therefore fire about when they would on a device, while the app's own threads run on
            // real time; run(1000) makes about 20 such rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            step();
        }
    }

    /** Runs until the condition holds, for at most the given real time; returns the condition. */
    public boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // The condition is checked at most every 50 ms, and once more after the timeout, so a
            // condition that turns true in the last round still counts.
            run(50);
        }
        return condition.getAsBoolean();
    }

    /** Brings up what was started, takes down what finished or stopped, and logs what shows. */
    public void step() {
        // Passes repeat until one changes nothing, because bringing up an activity or a service
        // can start, stop or finish others, and that is only recorded for the next pass.
        boolean changed = true;
        while (changed) {
            changed = false;
            // idle runs only work that is already due; it does not move the clock.
            shadowOf(Looper.getMainLooper()).idle();
            // Stops are handled before starts, so a stop and a start recorded in the same pass
            // destroy the old controller and build a new one, rather than sending a second start
            // command to the old one.
            Intent intent;
            // the app restarts its service by stopping and then starting it
            while ((intent = shadowApp.getNextStoppedService()) != null) {
                stopService(intent.getComponent().getClassName());
                changed = true;
            }
            while ((intent = shadowApp.getNextStartedService()) != null) {
                startService(intent);
                changed = true;
            }
            // Copied because stopService removes from services while this loop runs.
            for (ServiceController<? extends Service> s : new ArrayList<>(services)) {
                if (shadowOf(s.get()).isStoppedBySelf()) {
                    stopService(s.get().getClass().getName());
                    changed = true;
                }
            }
            // Robolectric hands back the started activities newest first
            List<Intent> started = new ArrayList<>();
            while ((intent = shadowApp.getNextStartedActivity()) != null) {
                started.add(0, intent);
            }
            // Starting in recorded order puts a later start above an earlier one in the stack.
            for (Intent i : started) {
                startActivity(i);
                changed = true;
            }
            // Copied because finish removes from stack. Activities that are only finishing get the
            // full pause, stop and destroy; already destroyed ones are just dropped.
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c.get().isFinishing() || c.get().isDestroyed()) {
                    finish(c);
                    changed = true;
                }
            }
        }
        report();
    }

    public Activity top() {
        // Null when nothing is running.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T find(Class<T> cls) {
        for (ActivityController<? extends Activity> c : stack) {
            // Matches the exact class only, not subclasses, and returns the lowest instance in the
            // stack.
            if (c.get().getClass() == cls) return (T) c.get();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        for (ServiceController<? extends Service> s : services) {
            if (s.get().getClass() == cls) return (T) s.get();
        }
        return null;
    }

    /**
     * Takes down the activities and services, as the system does when the process ends, and waits
     * (at most 12 s) for the app's own threads to see their flags and end, so that none posts to
     * the main looper once the next test has begun.
     */
    public void shutdown() {
        while (!stack.isEmpty()) {
            // Finishing from the top down resumes each activity below in turn before it too is
            // finished, as happens when the process ends.
            finish(stack.get(stack.size() - 1));
        }
        for (ServiceController<? extends Service> s : new ArrayList<>(services)) {
            stopService(s.get().getClass().getName());
        }
        long end = System.currentTimeMillis() + 12000;
        while (appThreadRunning() && System.currentTimeMillis() < end) {
            sleep(50);
        }
    }

    private static boolean appThreadRunning() {
        // A thread counts as the app's while any frame of its stack lies in com.draremex outside
        // com.draremex.stubs. The exclusion keeps the tests' servers, which are stopped only after
        // shutdown, from holding this wait for the full 12 s.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                String cls = frame.getClassName();
                if (cls.startsWith("com.draremex.") && !cls.startsWith("com.draremex.stubs.")) return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        Class<? extends Activity> cls;
        ActivityInfo info;
        try {
            // An intent without a component is resolved through the package manager. A null
            // resolve result throws NullPointerException and, like an unknown class, is logged as
            // outside the app; the installer intent from UpdateApp is one such case.
            ComponentName component = intent.getComponent() != null ? intent.getComponent()
                    : app.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName();
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            info = app.getPackageManager().getActivityInfo(component, 0);
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException | NullPointerException e) {
            log("(outside the app) " + intent);
            return;
        }
        ActivityController<? extends Activity> existing = null;
        for (ActivityController<? extends Activity> c : stack) {
            // The last match wins, so existing is the topmost instance of the class.
            if (c.get().getClass() == cls) existing = c;
        }
        // CLEAR_TOP or singleTask applies only when an instance already exists.
        boolean clearTop = existing != null && ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK);
        // True for every launch mode but standard, so singleTask and singleInstance activities are
        // also reused when they are on top.
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info.launchMode != ActivityInfo.LAUNCH_MULTIPLE;
        // Take a standard activity started with CLEAR_TOP but not SINGLE_TOP while it lies below
        // the top. clearTop is true but reuse is false, so the block after it finishes that
        // instance and everything above it and builds a new one.
        boolean reuse = existing != null && ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0
                || (clearTop && singleTop) || (singleTop && existing == stack.get(stack.size() - 1)));
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (reuse) {
            // Already on top: only pause, onNewIntent and resume, with no stop and no screen
            // logged.
            if (existing == previous) {
                previous.pause();
                existing.newIntent(intent).resume();
                return;
            }
            // finishAbove only marks the activities as finishing; a later pass of step takes them
            // down through finish.
            if (clearTop) finishAbove(existing);
            previous.pause();
            stack.remove(existing);
            stack.add(existing);
            existing.newIntent(intent);
            // onRestart is needed only if the activity had been stopped.
            if (stopped.remove(existing)) existing.restart();
            existing.resume();
            shown(existing.get());
            // A floating, dialog-like activity leaves the one below visible, so that one is paused
            // but not stopped.
            if (!floating(existing.get())) stop(previous);
            return;
        }
        if (clearTop) {
            finishAbove(existing);
            // Marked as finishing here and taken down on the next pass, while a new instance
            // replaces it.
            existing.get().finish();
        }
        if (previous != null) previous.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        // setup runs create, start, postCreate, resume and makes the activity visible, in that
        // order.
        controller.setup();
        shown(controller.get());
        if (previous != null && !floating(controller.get())) stop(previous);
    }

    private void finishAbove(ActivityController<? extends Activity> existing) {
        // finish only sets a flag, so the subList view does not change while it is being walked.
        for (ActivityController<? extends Activity> c : stack.subList(stack.indexOf(existing) + 1, stack.size())) {
            c.get().finish();
        }
    }

    private static boolean floating(Activity activity) {
        // Reads windowIsFloating from the activity's theme; false when the theme does not set it.
        android.content.res.TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsFloating});
        boolean f = a.getBoolean(0, false);
        a.recycle();
        return f;
    }

    private void finish(ActivityController<? extends Activity> c) {
        // Worked out before removal, since only a departing top brings the activity below back.
        boolean wasTop = c == stack.get(stack.size() - 1);
        stack.remove(c);
        // An activity that is already destroyed is only taken off the stack, with no lifecycle
        // calls.
        if (c.get().isDestroyed()) return;
        c.pause();
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (stopped.remove(below)) below.restart();
            below.resume();
        }
        // As on a device, the activity below resumes before the departing one stops. One that was
        // stopped already is not stopped again.
        if (!stopped.remove(c)) c.stop();
        c.destroy();
    }

    private void stop(ActivityController<? extends Activity> c) {
        // Set.add returns false for an activity that is already stopped.
        if (stopped.add(c)) c.stop();
    }

    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        for (ServiceController<? extends Service> s : services) {
            if (s.get().getClass().getName().equals(name)) {
                // A running service gets only another onStartCommand with the new intent, never a
                // second onCreate.
                s.withIntent(intent).startCommand(0, services.size() + 1);
                return;
            }
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
            ServiceController<? extends Service> s = Robolectric.buildService(cls, intent);
            services.add(s);
            // A new service gets onCreate and then onStartCommand with start id 1.
            s.create().startCommand(0, 1);
            log("service started: " + cls.getSimpleName());
        } catch (ClassNotFoundException e) {
            log("(outside the app) " + intent);
        }
    }

    private void stopService(String name) {
        for (ServiceController<? extends Service> s : new ArrayList<>(services)) {
            if (s.get().getClass().getName().equals(name)) {
                services.remove(s);
                s.destroy();
                // s.get() still returns the destroyed instance, so its name can be logged.
                log("service stopped: " + s.get().getClass().getSimpleName());
            }
        }
    }

    private void report() {
        // Catches a top that changed without going through shown, such as the activity below
        // coming back after a finish.
        if (top() != null && top() != lastShown) shown(top());
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast toast = toasts.get(toastsSeen);
            // Toasts made through ToastShadow have a view. Others fall back to Toast's private
            // mText field.
            log("toast: " + (toast.getView() != null ? texts(toast.getView()) : ReflectionHelpers.getField(toast, "mText")));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog d = dialogs.get(dialogsSeen);
            // ProgressDialog is an AlertDialog too, so it is excluded by name; its text comes only
            // from its decor view.
            String text = d instanceof AlertDialog && !(d instanceof ProgressDialog)
                    ? shadowOf((AlertDialog) d).getTitle() + " / " + shadowOf((AlertDialog) d).getMessage()
                    : "";
            log("dialog: " + text + " " + (d.getWindow() != null ? texts(d.getWindow().getDecorView()) : ""));
        }
    }

    private void shown(Activity activity) {
        lastShown = activity;
        log("== screen " + activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
    }

    /** The text of every visible TextView under the view, in layout order. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        // An INVISIBLE or GONE view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews are skipped. Each text is bracketed and followed by a space, so two
        // labels give "[Centre] [1]" after trim.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    private void log(String line) {
        log.append(line).append('\n');
        System.out.println(line);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns early; the callers' loops go on by the
            // clock.
            Thread.currentThread().interrupt();
        }
    }
}
