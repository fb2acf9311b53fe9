/*
 * Robolectric tests that drive the settings screen and the main screen through their lifecycles.
 * They use the shadowed Bluetooth adapter, package manager, permission state and location manager,
 * then check what each screen starts, shows or scans. Most tests loop over SCREENS and call
 * AppHost.prepare on each pass, so every screen starts from the same app state. The helpers build
 * a screen and run its delayed work, switch the adapter and count its LE scans, and drain the
 * activities started for a result. Order matters: started and prompts consume the shadow's queue,
 * so a second call with no new events returns nothing.
 */
package com.melvarel.windyanemometer;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bluetooth, the BLE feature, runtime permissions and the location check, on the settings screen and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothCheckTest {

    /**
     * The loop tests run their checks on both screens in this order; the screen's simple name in
     * an assertion message shows which pass failed.
     */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(SettingsActivity.class, MainActivity.class);

    /**
     * setup takes the screen through create, start and resume; the one-second idle then runs work
     * the screen posted with a short delay, so assertions see its first checks.
     */
    private static <T extends Activity> ActivityController<T> visit(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        idle(1);
        return controller;
    }

    /**
     * Advances Robolectric's main-looper clock and runs every task due within that span; tests use
     * it to reach delayed or periodic work such as the rescan.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Only flips the shadow adapter's enabled flag, so call it before the lifecycle event or
     * result that should make a screen look at it.
     */
    private static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /**
     * 1 means one LE scan callback is registered, and 0 means none was started or the last one was
     * stopped.
     */
    private static int scans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size();
    }

    /** The activities the screen has started for a result since the last call, as "action/requestCode". */
    private static List<String> started(Activity activity) {
        List<String> list = new ArrayList<>();
        // Keeps taking entries until the shadow returns null, which empties the queue; a later
        // call sees only activities started after this one.
        for (IntentForResult i; (i = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            list.add(i.intent.getAction() + "/" + i.requestCode);
        }
        return list;
    }

    private static long prompts(Activity activity) {
        // Counts only enable-Bluetooth requests made with request code 123456; other entries are
        // drained and dropped along with them.
        return started(activity).stream().filter((BluetoothAdapter.ACTION_REQUEST_ENABLE + "/123456")::equals).count();
    }

    /**
     * Each screen must ask to enable Bluetooth once per visit, not on a plain pause and resume,
     * start one scan after an OK result, and ask again on a fresh visit.
     */
    @Test
    public void bluetoothOffAsksOncePerVisitAndItsOkStartsTheScan() {
        for (Class<? extends Activity> screen : SCREENS) {
            AppHost.prepare();
            bluetooth(false);
            ActivityController<? extends Activity> c = visit(screen);
            Activity a = c.get();
            assertEquals(screen.getSimpleName(), 1, prompts(a));
            assertEquals(0, scans());
            // A pause and resume with no result delivered stands for a refusal; after the idle, no
            // new request may appear within the same visit.
            c.pause().resume(); // the user said no
            idle(1);
            assertEquals(0, prompts(a));

            c.pause();
            // The adapter is switched on before the OK result arrives, as after the user agrees;
            // the scan count is checked only after the resume that follows.
            bluetooth(true);
            shadowOf(a).receiveResult(new android.content.Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_OK, null);
            c.resume();
            assertEquals(screen.getSimpleName(), 1, scans());

            bluetooth(false);
            // Stop, restart and start make a new visit, which must bring the request back even
            // though the screen object is the same.
            c.pause().stop().restart().start().resume(); // a new visit
            assertEquals(1, prompts(a));
            c.pause().resume();
            assertEquals(0, prompts(a));
            c.pause().stop().destroy();
        }
    }

    @Test
    public void mainScreenOkAloneStartsTheScanAndItRescansEveryFiveMinutes() {
        AppHost.prepare();
        bluetooth(false);
        MainActivity a = visit(MainActivity.class).get();
        // On the main screen a cancelled result alone starts no scan, while an OK result with the
        // adapter on starts one without any pause or resume.
        shadowOf(a).receiveResult(new android.content.Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_CANCELED, null);
        assertEquals(0, scans());
        bluetooth(true);
        shadowOf(a).receiveResult(new android.content.Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Activity.RESULT_OK, null);
        assertEquals(1, scans());

        // Stops the only registered callback so the list is empty; its reappearance then shows the
        // periodic rescan rather than the first scan.
        BluetoothAdapter.getDefaultAdapter().stopLeScan(shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback());
        // Nothing at 290 seconds but one scan after 300 places the rescan between 290 and 300
        // seconds after the stop.
        idle(290);
        assertEquals(0, scans());
        idle(10);
        assertEquals(1, scans());
    }

    @Test
    public void withoutBleTheScreenSaysSoAndCloses() {
        for (Class<? extends Activity> screen : SCREENS) {
            AppHost.prepare();
            // With FEATURE_BLUETOOTH_LE reported absent, each screen must show ble_not_supported
            // and finish; ShadowToast.reset keeps this toast from satisfying the next screen's
            // check.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
            Activity a = visit(screen).get();
            assertTrue(ShadowToast.showedToast(a.getString(R.string.ble_not_supported)));
            assertTrue(screen.getSimpleName(), a.isFinishing());
            ShadowToast.reset();
        }
    }

    @Test
    public void coarseLocationIsAskedAndStorageOnlyWhenLoggingToTheDevice() {
        String[][] settings = {{"LogON=false"}, {"LogON=true", "LogDest=0"}, {"LogON=true", "LogDest=1"}};
        // The only permission in the screen's last request for case i: coarse location when
        // logging is off or LogDest=1, and external-storage write when LogDest=0.
        String[] last = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION};
        for (Class<? extends Activity> screen : SCREENS) {
            for (int i = 0; i < settings.length; i++) {
                AppHost.prepare();
                AppHost.settings(settings[i]);
                Activity a = visit(screen).get();
                assertEquals(screen.getSimpleName() + i, Arrays.asList(last[i]), Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
            }
            // No prepare runs before this visit, so case 2's settings remain; with coarse location
            // granted, nothing is requested. The denial afterwards resets permissions for the next
            // screen.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            assertNull(shadowOf(visit(screen).get()).getLastRequestedPermission());
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    @Test
    public void locationOffShowsTheToastAndOpensLocationSettingsOnlyThen() {
        // Location-settings action with request code 199, in the "action/requestCode" form that
        // started returns.
        String settings = Settings.ACTION_LOCATION_SOURCE_SETTINGS + "/199";
        for (Class<? extends Activity> screen : SCREENS) {
            AppHost.prepare();
            Activity a = visit(screen).get();
            assertFalse(started(a).contains(settings));
            assertFalse(ShadowToast.showedToast(a.getString(R.string.textLocAccess)));

            LocationManager location = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
            // Location is turned off only after the first visit has been checked, so only the
            // second visit should show the toast and open location settings.
            shadowOf(location).setLocationEnabled(false);
            a = visit(screen).get();
            assertTrue(screen.getSimpleName(), started(a).contains(settings));
            assertTrue(ShadowToast.showedToast(a.getString(R.string.textLocAccess)));
            ShadowToast.reset();
        }
    }

    @Test
    public void declinedLocationDialogAsksAgainOnlyOnANewVisit() {
        String settings = Settings.ACTION_LOCATION_SOURCE_SETTINGS + "/199";
        for (Class<? extends Activity> screen : SCREENS) {
            AppHost.prepare();
            // Turned off through the application's LocationManager before the visit, so the
            // screen's first check already finds location off.
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
            ActivityController<? extends Activity> c = visit(screen);
            Activity a = c.get();
            assertTrue(screen.getSimpleName(), started(a).contains(settings));
            c.pause();
            // A cancelled result from location settings, followed by a resume, must not reopen it
            // within the same visit.
            shadowOf(a).receiveResult(new android.content.Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Activity.RESULT_CANCELED, null);
            c.resume();
            idle(1);
            assertFalse(screen.getSimpleName(), started(a).contains(settings));
            c.pause().stop().restart().start().resume(); // a new visit
            idle(1);
            assertTrue(started(a).contains(settings));
            c.pause().stop().destroy();
        }
    }
}
