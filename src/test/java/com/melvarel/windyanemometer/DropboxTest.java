/*
 * Robolectric tests of the Dropbox path. They cover sign-in from the settings screen, log rows and
 * live data uploaded to a DropboxServer on a temporary folder, hourly sync timing, and the
 * sensor-type codes in the livedata file. setUp clears AppHost state, the sign-in result and the
 * stored sign-in, and tearDown stops the server and restores the default time zone that clockAt
 * replaces. Logging reads the wall clock, so tests pin the local minute and second with clockAt
 * before each step that could write. They then advance the main looper and wait on the server's
 * call list for the background uploads. Assertions compare server.calls in order and the stored
 * file contents.
 */
package com.melvarel.windyanemometer;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import standin.DropboxServer;
import standin.DropboxSignIn;
import standin.WindSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dropbox sign-in, logging to Dropbox and live data, through dropbox-core-sdk and the Dropbox stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
    /**
     * The server is created with this token and DropboxSignIn.answer hands it back; tests expect
     * it in the "access-token" preference after sign-in.
     */
    private static final String TOKEN = "sl.standin-token-1";
    /**
     * Captured when the class loads, before any test changes the default, so tearDown can put it
     * back.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so uploads from one test
     * never show up in another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Created per test; folder holds uploaded files by name and calls lists each request in the
     * order it arrived.
     */
    private DropboxServer server;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        // Clearing the static sign-in result and logging out makes every test begin signed out,
        // whatever an earlier test left behind.
        AuthActivity.result = null;
        MainActivity.logOut(RuntimeEnvironment.getApplication());
        server = new DropboxServer(tmp.newFolder("dropbox"), TOKEN);
    }

    @After
    public void tearDown() {
        server.stop();
        // clockAt changes the JVM-wide default zone, so it is restored here or later tests would
        // read a shifted clock.
        TimeZone.setDefault(ZONE);
    }

    /** Logging reads the wall clock through Calendar: a time zone makes the local time now mm:ss, within the same hour and day. */
    private static void clockAt(int minute, int second) {
        long now = System.currentTimeMillis();
        int offset = ZONE.getOffset(now);
        // Milliseconds since the local hour began: the zone offset turns the epoch time into local
        // time before the modulo.
        long intoHour = (now + offset) % 3600000;
        // Example: at local 14:47:12.500, intoHour is 2832500; clockAt(30, 1) sets the offset
        // 1031500 ms lower, so the same instant reads 14:30:01.000. The clock then keeps running
        // from there, so tests call it again before each step that needs a given second.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset - intoHour + minute * 60000 + second * 1000), "local") {
            // Maps the zone to a fixed offset taken from the raw offset, so java.time callers use
            // the same shifted time instead of resolving the ID "local".
            @Override
            public ZoneId toZoneId() {   // for java.time users such as java.util.logging
                return ZoneOffset.ofTotalSeconds(getRawOffset() / 1000);
            }
        });
    }

    private static void tick() {
        // One simulated second of the main looper, enough for the app's per-second work to see the
        // time just set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits (up to 20 s) for the app's background uploads until the server has answered n calls. */
    private void awaitCalls(int n) throws InterruptedException {
        // Polls every 20 ms, at most 1000 times, since uploads run off the main looper. The idle
        // then runs results they posted back, and the assertion lists the calls seen if fewer than
        // n arrived.
        for (int i = 0; i < 1000 && server.calls.size() < n; i++) Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("server calls: " + server.calls, server.calls.size() >= n);
    }

    private String stored(String name) throws Exception {
        return new String(Files.readAllBytes(new File(server.folder, name).toPath()), StandardCharsets.UTF_8);
    }

    private static SharedPreferences prefs() {
        // The app's preferences file, where sign-in keeps the token under "access-token".
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, 0);
    }

    @Test
    public void signInFromSettingsThenLogRowsAndLiveDataGoToDropbox() throws Exception {
        AppHost.settings("WS_add=12", "LogON=true", "LogDest=1", "LogInt=0", "CloudSyncInt=0", "cloudLive=true");
        // 30:01 keeps setup off 30:00, the second at which this test expects the log row.
        clockAt(30, 1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("dropbox0", AppHost.icon(main.get(), R.id.imageView7));
        assertEquals("live_icon0", AppHost.icon(main.get(), R.id.imageView8));

        main.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // 200 ms lets the settings screen post its link status before its text and colour are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TextView status = settings.get().findViewById(R.id.link_status);
        assertEquals(settings.get().getString(R.string.not_connected), status.getText().toString());
        assertEquals(Color.parseColor("#df0404"), status.getCurrentTextColor());
        // The click starts sign-in; the pause and resume around DropboxSignIn.answer stand for
        // leaving to the sign-in page and coming back.
        status.performClick();
        settings.pause();
        assertTrue(DropboxSignIn.answer(TOKEN));
        // Real time has passed since the last clockAt, so the clock is pinned to 30:01 again
        // before the resume.
        clockAt(30, 1);
        settings.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(settings.get().getString(R.string.connected), status.getText().toString());
        assertEquals(Color.parseColor("#05c031"), status.getCurrentTextColor());
        assertEquals(TOKEN, prefs().getString("access-token", null));
        settings.pause().stop().destroy();

        main.resume();
        WindSensor sensor = new WindSensor(WindSensor.Type.SPEED, 12);
        sensor.speed = 8.4;
        sensor.temperature = 21;
        clockAt(30, 1);
        // Ten seconds of readings from 30:01 reach only 30:11, so no row is expected yet, but the
        // icons must turn on.
        AppHost.blow(Collections.singletonList(sensor), 10);
        assertEquals("dropbox1", AppHost.icon(main.get(), R.id.imageView7));
        assertEquals("live_icon1", AppHost.icon(main.get(), R.id.imageView8));
        // Pinning 30:00 and running one second writes the row. The test then expects six calls:
        // two account checks, the page, livedata, the page again and the log file.
        clockAt(30, 0);
        AppHost.blow(Collections.singletonList(sensor), 1);
        awaitCalls(6);

        String[] files = server.folder.list();
        Arrays.sort(files);
        for (String name : files) System.out.println("--- " + name + ":\n" + stored(name));
        assertEquals(3, files.length);
        // After sorting, the log name starting with "WS12_" comes first, because uppercase letters
        // sort before the lowercase "livedata" and "seeLiveData.html".
        String log = files[0];
        assertTrue(log, log.matches("WS12_\\d\\d_\\d\\d_\\d{4}_\\d\\d_30_\\d\\d\\.txt"));
        assertEquals(Arrays.asList("get_current_account", "get_current_account", "upload /seeLiveData.html", "upload /livedata",
                "upload /seeLiveData.html", "upload /" + log), server.calls);
        assertEquals(IOUtils.toString(main.get().getAssets().open("seeLiveData.html"), "UTF-8"), stored("seeLiveData.html"));
        // y is the sensor-type code and a the address; t ends in :30:00, the second pinned just
        // before.
        assertTrue(stored("livedata"), stored("livedata").matches(
                "var t=\"\\d\\d/\\d\\d/\\d{4},\\d\\d:30:00\",y=\"0\",a=\"12\",l=\"0\",g=\"8.4\",m=\"8.4\",p=\"21.0\",d=\"n/a\""));
        String[] rows = stored(log).split("\r\n");
        assertTrue(rows[0], rows[0].startsWith(main.get().getString(R.string.log_head)));
        assertTrue(rows[rows.length - 1], rows[rows.length - 1].matches("\\d\\d/\\d\\d/\\d{4}, \\d\\d:30:00, 8.4, 8.4, 21.0, n/a"));
    }

    @Test
    public void liveBoxAndDropboxChoiceStartSignInAndLoggingOffSignsOut() throws Exception {
        // Only LogON is set, so the sign-in here must come from the live box and the destination
        // choice, not from any stored token.
        AppHost.settings("LogON=true");
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox live = settings.findViewById(R.id.cloudLive_check);
        live.performClick();
        assertTrue(DropboxSignIn.started());
        ((Spinner) settings.findViewById(R.id.spinner5a)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        assertTrue(DropboxSignIn.answer(TOKEN));
        controller.resume();
        // Waits for the server's first call after sign-in, before the status labels are read.
        awaitCalls(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(settings.getString(R.string.connected), AppHost.text(settings, R.id.link_status));
        assertEquals(settings.getString(R.string.live_active), live.getText().toString());

        // Turning live data off keeps sign-in while Dropbox is still the destination; switching
        // logging off with switch12 then signs out.
        live.performClick();   // live off, but Dropbox is the destination: still signed in
        assertTrue(DropboxClient.isLinked());
        ((Switch) settings.findViewById(R.id.switch12)).setChecked(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(DropboxClient.isLinked());
        assertNull(prefs().getString("access-token", null));
        assertNull(MainActivity.ACCESS_TOKEN);
        assertEquals(settings.getString(R.string.not_connected), AppHost.text(settings, R.id.link_status));
        // A pause and resume stands for reopening the settings, which must not bring the token
        // back.
        controller.pause().resume();   // settings opened again: still signed out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(prefs().getString("access-token", null));
        assertEquals(settings.getString(R.string.not_connected), AppHost.text(settings, R.id.link_status));
    }

    @Test
    public void hourlySyncUploadsOnlyAtMinute0Second0() throws Exception {
        // A stored token skips sign-in; CloudSyncInt=1 is the hourly case, and cloudLive is unset,
        // so the live icon must read off.
        AppHost.settings("access-token=" + TOKEN, "WS_add=12", "LogON=true", "LogDest=1", "LogInt=0", "CloudSyncInt=1");
        clockAt(30, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("live_icon_off", AppHost.icon(main, R.id.imageView8));
        clockAt(30, 0);
        tick();
        clockAt(0, 10);
        tick();
        clockAt(0, 0);
        tick();
        awaitCalls(3);
        // The third call names the log file, so its name is taken from the call rather than built
        // from a timestamp.
        String log = server.calls.get(2).substring("upload /".length());
        assertEquals(Arrays.asList("get_current_account", "upload /seeLiveData.html", "upload /" + log), server.calls);
        // (?s) lets .* cross line breaks. Rows from 30:00, 00:10 and 00:00 all reach the one
        // upload, which happens only after 00:00.
        assertTrue(stored(log), stored(log).matches("(?s).*:30:00, n/a.*:00:10, n/a.*:00:00, n/a.*"));
    }

    @Test
    public void liveDataSensorTypeCodes() throws Exception {
        AppHost.settings("access-token=" + TOKEN, "cloudLive=true");
        clockAt(30, 1);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Each row: vrsta_senzorja, WS_add and WD_add set, then the expected y code and a value.
        // Both addresses give "12:34" and code 2, and vrsta_senzorja=true gives code 3.
        String[][] cases = {   // vrsta_senzorja, WS_add, WD_add -> y, a
                {"true", "12", "0", "3", "12"}, {"false", "12", "34", "2", "12:34"},
                {"false", "12", "0", "0", "12"}, {"false", "0", "34", "1", "34"}};
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            AppHost.settings("vrsta_senzorja=" + c[0], "WS_add=" + c[1], "WD_add=" + c[2]);
            clockAt(30, 0);
            tick();
            // Three calls are awaited first, then two more for each later case: each 30:00 second
            // is expected to cause two uploads on top of the single account check.
            awaitCalls(3 + 2 * i);
            assertTrue(c[3] + ": " + stored("livedata"), stored("livedata").contains(",y=\"" + c[3] + "\",a=\"" + c[4] + "\","));
        }
    }
}
