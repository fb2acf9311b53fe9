package com.melvarel.windyanemometer;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.WindSensor;

import static org.junit.Assert.assertEquals;

/**
 * Logging to a file on the device. Logging reads the wall clock, so each row is taken by
 * letting one simulated second run just after a real 10-second boundary; the sensors blow before
 * that, away from any boundary, so no other second writes a row.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLoggingTest {

    private static final String HEAD = "Windy Anemometer log, interval: 10s\r\n";
    private static final String COLUMNS = "dd/mm/yyyy, hh:mm:ss, WS, WSm, WSt, WD\r\n";

    @Before
    public void mountStorage() {
        AppHost.prepare();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void speedAndDirectionSensorsLeaveAFileWithHeaderAndRow() throws Exception {
        AppHost.settings("WS_add=12", "WD_add=34", "vrsta_senzorja=false", "LogON=true", "LogDest=0", "LogInt=0");
        WindSensor speed = new WindSensor(WindSensor.Type.SPEED, 12);
        WindSensor direction = new WindSensor(WindSensor.Type.DIRECTION, 34);
        List<WindSensor> both = Arrays.asList(speed, direction);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        speed.speed = 30; speed.temperature = 40; direction.direction = 180;
        blow(both, 2);          // one 2-second slot, older than the newest five
        speed.speed = 6; speed.temperature = 20; direction.direction = 350;
        blow(both, 8);          // four slots
        speed.speed = 16; speed.temperature = 25; direction.direction = 10;
        blow(both, 2);          // the newest slot
        long t = rowAtBoundary(both);

        assertEquals("log_icon1", AppHost.icon(activity, R.id.imageView7));
        assertEquals(Arrays.asList(name("WS12WD34", t)), files());
        assertEquals(HEAD + "WS [m/s], WSt [\u00b0C], WD [deg]\r\n" + COLUMNS
                + row(t, "8.0, 16.0, 21.0, 0"), read(name("WS12WD34", t)));
    }

    @Test
    public void prefixNoReadingsNoWindAndSettingChangesStartNewFiles() throws Exception {
        AppHost.settings("WS_add=12", "WD_add=0", "vrsta_senzorja=false", "LogON=true", "LogDest=0", "LogInt=0",
                "SP_unit=2", "T_unit=1");
        WindSensor speed = new WindSensor(WindSensor.Type.SPEED, 12);
        speed.temperature = 20;
        WindSensor direction = new WindSensor(WindSensor.Type.DIRECTION, 34);
        direction.direction = 90;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

        // Calm wind in knots and Fahrenheit: "nW" in place of a direction.
        blow(Arrays.asList(speed), 10);
        long t1 = rowAtBoundary(Arrays.asList(speed));

        // Only the units change: a new file with the new header; no direction sensor: "n/a".
        settings(controller, "SP_unit=3", "T_unit=0");
        speed.speed = 5;
        blow(Arrays.asList(speed), 10);
        long t2 = rowAtBoundary(Arrays.asList(speed));

        // Only the addresses change, to a direction sensor alone: speeds and temperature "n/a".
        settings(controller, "WS_add=0", "WD_add=34");
        blow(Arrays.asList(direction), 10);
        long t3 = rowAtBoundary(Arrays.asList(direction));

        assertEquals(HEAD + "WS [kt], WSt [\u00b0F], WD [deg]\r\n" + COLUMNS + row(t1, "0.0, 0.0, 68.0, nW"),
                read(name("WS12", t1)));
        assertEquals(HEAD + "WS [mph], WSt [\u00b0C], WD [deg]\r\n" + COLUMNS + row(t2, "11.2, 11.2, 20.0, n/a"),
                read(name("WS12", t2)));
        assertEquals(HEAD + "WS [mph], WSt [\u00b0C], WD [deg]\r\n" + COLUMNS + row(t3, "n/a, n/a, n/a, 90"),
                read(name("WD34", t3)));
        assertEquals(3, files().size());

        assertEquals("log_icon1", AppHost.icon(controller.get(), R.id.imageView7));
        settings(controller, "LogON=false");
        assertEquals("log_icon0", AppHost.icon(controller.get(), R.id.imageView7));
    }

    /** As after the settings screen: the main screen pauses, the settings are stored, it resumes. */
    private static void settings(ActivityController<MainActivity> controller, String... pairs) {
        controller.pause();
        AppHost.settings(pairs);
        controller.resume();
    }

    /** AppHost.blow, a second at a time, kept out of the wall clock's 10-second boundaries, where Logging writes rows. */
    private static void blow(List<WindSensor> sensors, int seconds) throws InterruptedException {
        for (int s = 0; s < seconds; s++) {
            long inPeriod = System.currentTimeMillis() % 10000;
            if (inPeriod < 1000) Thread.sleep(1000 - inPeriod);
            if (inPeriod > 9500) Thread.sleep(11000 - inPeriod);
            AppHost.blow(sensors, 1);
        }
    }

    /** Waits for the next 10-second boundary of the wall clock, lets one second run there and returns the boundary. */
    private static long rowAtBoundary(List<WindSensor> sensors) throws InterruptedException {
        long now = System.currentTimeMillis();
        long boundary = now - now % 10000 + 10000;
        Thread.sleep(boundary + 20 - now);
        AppHost.blow(sensors, 1);
        return boundary;
    }

    private static String name(String prefix, long t) {
        return prefix + "_" + new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss").format(new Date(t)) + ".txt";
    }

    private static String row(long t, String values) {
        return new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss").format(new Date(t)) + ", " + values + "\r\n";
    }

    private static File dir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Windy Anemometer");
    }

    private static List<String> files() {
        String[] names = dir().list();
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir(), name).toPath()), StandardCharsets.UTF_8);
    }
}
