package com.syvilia.mobileappkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.syvilia.mobileappkit.fragments.map.MapFragment;
import com.syvilia.mobileappkit.fragments.menu.MenuEntries;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubs.ReplacementServer;

/**
 * The host's part, shared by the tests and the start command: the replacement server, and the app started the
 * way Android starts it (the Application, the launcher activity of the manifest, the service and the activity
 * that the launcher starts).
 */
public final class TestApp {

    /**
     * Wall-clock limit for every idleUntil wait. A wait that runs longer fails the test with an
     * AssertionError and does not hang it.
     */
    private static final long TIMEOUT_MS = 20000;

    private TestApp() {
    }

    /** Starts the replacement server once per JVM and points the app's three server settings at it. */
    public static synchronized void startServer() {
        // The property also marks that the server is running, so later calls in the same JVM reuse
        // the first server. All three settings point at that one URL.
        if (System.getProperty("stations.url") == null) {
            String url = ReplacementServer.start(0).getUrl();
            System.setProperty("stations.url", url);
            System.setProperty("news.url", url);
            System.setProperty("geocoder.url", url);
        }
    }

    /**
     * Starts the launcher activity, runs the service it starts until the first sync has broadcast its end, and
     * returns the activity the launcher opens after its delay.
     */
    public static Activity launch() {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        final AtomicBoolean synced = new AtomicBoolean();
        // Registered before the launcher starts, so the broadcast that ends the first sync cannot
        // arrive before anyone is listening.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced.set(true);
            }
        }, new IntentFilter("data_loading"));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(activityClass(launcher), launcher).setup();
        // Robolectric records the service the launcher starts but does not run it, so it is taken
        // here and created and started by hand.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DataLoadingService.class, service).create().startCommand(0, 1);
        idleUntil(synced::get);
        // One second of looper time lets the launcher's delayed start of the next activity fire.
        // Without it, no started activity is waiting at the next line.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent main = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(activityClass(main), main).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs the main looper, its clock going along with the real one, and waits for background work (threads, HTTP
     * calls, delayed messages of background loopers) that posts to it, until cond holds.
     */
    public static void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // The looper clock moves 20 ms and the thread then sleeps 20 real ms, so background
            // threads get time to post to the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (cond.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that becomes true in
            // the last slice still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the app's background work (threads that post to it) has been quiet for a moment. */
    public static void idle() {
        final int[] quiet = new int[1];
        idleUntil(() -> {
            // Counts idle checks in a row, and any pending message resets the count. More than 10
            // means 11 quiet rounds, roughly 11 × 40 ms ≈ 0.44 s.
            quiet[0] = shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0;
            return quiet[0] > 10;
        });
    }

    /** The map of a map fragment, once it is ready. */
    public static GoogleMap map(MapFragment fragment) {
        final GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment mapFragment = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map);
        // The map may only be handed over later through the main looper, so it is polled rather
        // than read at once.
        mapFragment.getMapAsync(m -> map[0] = m);
        idleUntil(() -> map[0] != null);
        return map[0];
    }

    /** The fragment shown in the content frame. */
    public static Fragment content(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.activity_standard_content);
    }

    /** The menu's view of an entry, the one a user taps. */
    public static View menuEntry(Activity activity, MenuEntries.Entry entry) {
        // This relies on the menu's children being in the order of the Entry constants.
        return ((ViewGroup) activity.findViewById(R.id.menu_entries)).getChildAt(entry.ordinal());
    }

    /** The text of a TextView inside a view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Throws NullPointerException if the intent names no component, for example when no
            // activity was started.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
