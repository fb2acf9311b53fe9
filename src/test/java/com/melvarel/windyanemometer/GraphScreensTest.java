/*
 * Robolectric tests of the main screen's four chart panels and of the full-screen and overview
 * graph activities. run builds a main screen with a speed sensor at 12 and a direction sensor at
 * 34, then plays phases of readings, one advertisement per sensor per simulated second. Tests read
 * the charts back by reflection (chart, levels) and check the panels and dots (shown), navigation
 * (open) and the values kept by Globalni. Several helpers drain shadow queues or step the looper,
 * so their calls change what later calls see.
 */
package com.melvarel.windyanemometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import standin.WindSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test resets app state with AppHost.prepare, directly or through run, so buffers and the
 * chosen panel never leak between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphScreensTest {

    /** The series the chart in the layout was handed, each as "x:y x:y ...", without the last (transparent range) series. */
    static List<String> chart(Activity a, int layout) throws Exception {
        // mDataset is private in GraphicalView, so it is read by reflection from the first child
        // of the layout, which holds the chart view.
        Field f = GraphicalView.class.getDeclaredField("mDataset");
        f.setAccessible(true);
        XYMultipleSeriesDataset d = (XYMultipleSeriesDataset) f.get(((ViewGroup) a.findViewById(layout)).getChildAt(0));
        List<String> out = new ArrayList<>();
        // Stops one short of getSeriesCount, so the final series never appears in the result.
        for (int i = 0; i < d.getSeriesCount() - 1; i++) {
            XYSeries s = d.getSeriesAt(i);
            StringBuilder b = new StringBuilder();
            for (int k = 0; k < s.getItemCount(); k++)
                b.append(k > 0 ? " " : "").append(Math.round(s.getX(k))).append(':').append(Math.round(s.getY(k) * 100) / 100.0);
            out.add(b.toString());
        }
        return out;
    }

    /** Each series' values, runs of equal values once: "6.0 3.0". */
    static List<String> levels(List<String> chart) {
        List<String> out = new ArrayList<>();
        // Example: "1:6.0 2:6.0 3:3.0" loses its x parts to become "6.0 6.0 3.0", then the
        // back-reference folds the repeat into "6.0 3.0". The lookahead only lets whole values
        // count as repeats, so "6.0 6.05" is kept.
        for (String s : chart) out.add(s.replaceAll("\\d+:", "").replaceAll("(\\S+)( \\1(?!\\S))*", "$1"));
        return out;
    }

    /** A fling (fromX != toX) or a tap across the middle of the view, as a finger gives it. */
    static void touch(View v, float fromX, float toX) {
        // Down, an optional move at the midpoint and up, 10 ms apart, all at half the view's
        // height; equal x values send only down and up.
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        if (fromX != toX) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    static String texts(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        // A bar follows every text, the last included, so expected strings end in '|'.
        for (int id : ids) b.append(AppHost.text(a, id)).append('|');
        return b.toString();
    }

    static String f1(double v) {
        // Under a locale whose decimal mark is a comma, %.1f gives "14,4"; the replace keeps
        // comparisons with "14.4" working.
        return String.format("%.1f", v).replace(',', '.');
    }

    /** Main screen with a speed (12) and a direction (34) sensor; each phase {seconds, m/s, degrees C, degrees}, m/s < 0 = both silent. */
    static ActivityController<MainActivity> run(String settings, int[]... phases) {
        AppHost.prepare();
        // Settings are split on commas into key=value pairs, so no value may contain a comma;
        // split drops the trailing empty piece when settings is empty.
        AppHost.settings(("WS_add=12,WD_add=34,vrsta_senzorja=false," + settings).split(","));
        WindSensor speed = new WindSensor(WindSensor.Type.SPEED, 12);
        WindSensor dir = new WindSensor(WindSensor.Type.DIRECTION, 34);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        while (shadowOf(main.get()).getNextStartedActivity() != null) ;
        for (int[] p : phases) {
            for (int s = 0; s < p[0]; s++) {
                // A negative speed marks silent seconds: nothing is advertised, but the clock
                // still moves, leaving gaps in the buffers.
                if (p[1] >= 0) {
                    speed.speed = p[1];
                    speed.temperature = p[2];
                    dir.direction = p[3];
                    speed.advertise();
                    dir.advertise();
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
        }
        return main;
    }

    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Confirms the started intent targets the expected class, then builds that screen with the
        // same intent, so its extras reach the new screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static String shown(Activity a) {
        // For each panel, "grafN" if its view is visible, then its dot's icon name. "graf1polna
        // prazna prazna prazna" means panel 1 is visible and its dot is polna.
        int[] grafs = {R.id.graf1, R.id.graf2, R.id.graf3, R.id.graf4};
        int[] dots = {R.id.pika1, R.id.pika2, R.id.pika3, R.id.pika4};
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 4; i++)
            b.append(a.findViewById(grafs[i]).getVisibility() == View.VISIBLE ? "graf" + (i + 1) : "").append(AppHost.icon(a, dots[i])).append(' ');
        return b.toString().trim();
    }

    @Test
    public void mainPanelsChartTheSensorValuesAndSwitchByDotSwipeAndTap() throws Exception {
        // 60 s at 6 m/s and 90 degrees, 50 silent seconds, then 200 s at 3 m/s and 180 degrees.
        ActivityController<MainActivity> c = run("", new int[]{60, 6, 15, 90}, new int[]{50, -1}, new int[]{200, 3, 15, 180});
        MainActivity m = c.get();

        // 10 min: two-second peaks, one series before the gap and one after, under a flat line at their mean
        List<String> speed10 = chart(m, R.id.graph10min);
        double sum = 0;
        // Series after the first are joined and split into points, and their y values summed;
        // series 0 must be a flat line at that mean, rounded to two decimals.
        String[] peaks = String.join(" ", speed10.subList(1, speed10.size())).trim().split(" +");
        for (String p : peaks) sum += Double.parseDouble(p.split(":")[1]);
        // Expected levels: the mean, an empty series, the 6.0 run before the gap and the 3.0 run
        // after it.
        assertEquals("[" + Math.round(sum / peaks.length * 100) / 100.0 + ", , 6.0, 3.0]", levels(speed10).toString());
        // The flat mean line holds 300 points, one per x position of the ten-minute chart.
        assertEquals(300, speed10.get(0).split(" ").length);
        // directions: one dot per group of four two-second slots, 90 before the gap and 180 after
        String dots = String.join(" ", chart(m, R.id.smer10min)).trim().replaceAll(" 299:0.0$", "");
        assertTrue(dots, dots.matches("(\\d+:90.0 )+(\\d+:180.0 ?)+"));
        int first = Integer.parseInt(dots.split(":")[0]);
        // Each dot's x differs from the first by a multiple of 4, one dot per group of four slots.
        for (String p : dots.split(" ")) assertEquals(0, (Integer.parseInt(p.split(":")[0]) - first) % 4);
        // 1 h average and peak lines, both broken at the gap; 12 h peaks of the last two two-minute slots; 24 h temperature
        String hour = levels(chart(m, R.id.graph1h)).toString();
        assertTrue(hour, hour.matches("\\[, 6.0, [\\d. ]*3.0, , 6.0, [\\d. ]*3.0\\]"));
        assertTrue(chart(m, R.id.smer1h).toString().matches(".*:90.0.*:180.0.*"));
        // The twelve-hour chart ends at x 358 and 359, the last two slots, with peaks 6.0 then
        // 3.0.
        assertTrue(chart(m, R.id.graph12h).toString().endsWith("358:6.0 359:3.0]"));
        assertEquals("[, 287:15.0]", chart(m, R.id.graph24h).toString());

        // Tapping a dot shows its panel. A right-to-left swipe (250 to 50) moves on and wraps from
        // 4 to 1, a left-to-right swipe moves back, and a tap on panel 3 opens Graph12hActivity.
        assertEquals("graf1polna prazna prazna prazna", shown(m));
        m.findViewById(R.id.pika3).performClick();
        assertEquals("prazna prazna graf3polna prazna", shown(m));
        touch(m.findViewById(R.id.graf3), 250, 50);
        assertEquals("prazna prazna prazna graf4polna", shown(m));
        touch(m.findViewById(R.id.graf4), 250, 50);
        assertEquals("graf1polna prazna prazna prazna", shown(m));
        touch(m.findViewById(R.id.graf1), 50, 250);
        assertEquals("prazna prazna prazna graf4polna", shown(m));
        touch(m.findViewById(R.id.graf4), 50, 250);
        assertEquals("prazna prazna graf3polna prazna", shown(m));
        touch(m.findViewById(R.id.graf3), 100, 100);
        open(m, Graph12hActivity.class);

        // the panel shown is stored on pause and shown by the next main screen
        c.pause();
        // The new main screen is built after the old one pauses, so it must show panel 3, the last
        // panel shown.
        assertEquals("prazna prazna graf3polna prazna", shown(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void tenMinuteDirectionChartKeepsTheOldestReadingWhenItsBlockStartsBeforeTheWindow() throws Exception {
        MainActivity m = run("", new int[]{610, 6, 15, 90}).get();
        while (m.offsetSmerGraf10min != 3) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After offsetSmerGraf10min reaches 3, another 600 ms of looper time passes before the
        // chart is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // offset 3: the first block reads slots -3 to 0, and slot 0's reading is drawn at x 1
        assertTrue(String.join(" ", chart(m, R.id.smer10min)).trim().startsWith("1:90.0 5:90.0"));
    }

    @Test
    public void dayChartsCurrentHourLabelSitsWhereTheHourBegan() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // local time half past the hour: the hour began 30 minutes, six five-minute slots, before the right edge at 288
            int minute = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.MINUTE);
            TimeZone.setDefault(new SimpleTimeZone((30 - minute) * 60000, "half past"));
            MainActivity m = run("", new int[]{1, 5, 15, 90}).get();
            // mRenderer and mXTextLabels are private; the label map goes from an x value to the
            // text drawn there.
            Field renderer = GraphicalView.class.getDeclaredField("mRenderer"), labels = XYMultipleSeriesRenderer.class.getDeclaredField("mXTextLabels");
            renderer.setAccessible(true);
            labels.setAccessible(true);
            // Read in the shifted default zone, so it is the local hour that the label must show.
            String hour = String.format("%02d", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
            Map<?, ?> shown = (Map<?, ?>) labels.get(renderer.get(((ViewGroup) m.findViewById(R.id.graph24h)).getChildAt(0)));
            // 282.0 is 288 minus six five-minute slots; the main panel labels it "HHh" and the
            // full screen "HH:00".
            assertEquals(hour + "h", shown.get(282.0));
            Activity full = Robolectric.buildActivity(Graph24hActivity.class).setup().get();
            shown = (Map<?, ?>) labels.get(renderer.get(((ViewGroup) full.findViewById(R.id.graph24h)).getChildAt(0)));
            assertEquals(hour + ":00", shown.get(282.0));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void fullScreenGraphsSummariseTheirWindowAndSwipeAround() throws Exception {
        // 8 m/s and 15 degrees C, then 4 m/s and 25 degrees C, direction 200; shown in km/h and degrees F
        ActivityController<MainActivity> c = run("SP_unit=1,T_unit=1", new int[]{150, 8, 15, 200}, new int[]{170, 4, 25, 200});
        MainActivity main = c.get();
        Globalni g = (Globalni) main.getApplication();
        double avg10 = 0, avg1h = 0, avg12h = 0, temp = 0;
        int n10 = 0, n1h = 0, n12h = 0, nt = 0;
        // Recomputes the averages from Globalni, treating values of 10000 or more as no data, over
        // windows of 300, 360, 360 and 288 slots.
        for (int i = 0; i < 360; i++) {
            if (i < 300 && g.getSpeed10minPeak(i) < 10000) { avg10 += g.getSpeed10minPeak(i); n10++; }
            if (g.getSpeed1hAvg(i) < 10000) { avg1h += g.getSpeed1hAvg(i); n1h++; }
            if (g.getSpeed12hAvg(i) < 10000) { avg12h += g.getSpeed12hAvg(i); n12h++; }
            if (i < 288 && g.getTemperature24hAvg(i) < 10000) { temp += g.getTemperature24hAvg(i); nt++; }
        }

        touch(main.findViewById(R.id.graf1), 100, 100);
        ActivityController<Graph10minActivity> c10 = open(main, Graph10minActivity.class);
        c.pause();
        Graph10minActivity a10 = c10.get();
        // Current 4 m/s times 3.6 is 14.4 km/h and peak 8 m/s is 28.8; a direction of 200 degrees
        // is expected to read SSW.
        assertEquals("14.4|km/h|SSW|28.8|km/h|" + f1(avg10 / n10 * 3.6) + "|km/h|",
                texts(a10, R.id.currHitr, R.id.currEnota, R.id.currSmer, R.id.peakHitr, R.id.peakEnota, R.id.averHitr, R.id.averEnota));
        a10.prikaziInfo(null);
        assertEquals(a10.getString(R.string.graphInfo10min), shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A right-to-left swipe on the ten-minute screen leads to the one-hour screen;
        // getKateriFullScreen then reports 0 for the screen just left, and later 1, 2 and 3.
        touch(a10.findViewById(R.id.baseLayout), 250, 50);
        c10.pause();
        assertEquals(0, g.getKateriFullScreen());

        ActivityController<Graph1hActivity> c1 = open(a10, Graph1hActivity.class);
        Graph1hActivity a1 = c1.get();
        assertEquals("14.4|SSW|28.8|" + f1(avg1h / n1h * 3.6) + "|", texts(a1, R.id.currHitr, R.id.currSmer, R.id.peakHitr, R.id.averHitr));
        a1.prikaziInfo(null);
        assertEquals(a1.getString(R.string.graphInfo1h), shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        touch(a1.findViewById(R.id.baseLayout), 250, 50);
        c1.pause();
        assertEquals(1, g.getKateriFullScreen());

        ActivityController<Graph12hActivity> c12 = open(a1, Graph12hActivity.class);
        Activity a12 = c12.get();
        assertEquals("28.8|" + f1(avg12h / n12h * 3.6) + "|", texts(a12, R.id.peakHitr, R.id.averHitr));
        touch(a12.findViewById(R.id.baseLayout), 250, 50);
        c12.pause();
        assertEquals(2, g.getKateriFullScreen());

        ActivityController<Graph24hActivity> c24 = open(a12, Graph24hActivity.class);
        Graph24hActivity a24 = c24.get();
        String avgF = f1(temp / nt * 1.8 + 32);
        // 25 degrees C gives 77.0 degrees F and the minimum of 15 gives 59.0, both through
        // x*1.8+32.
        assertEquals("77.0|°F|59.0|77.0|" + avgF + "|°F|", texts(a24, R.id.currHitr, R.id.currEnota, R.id.minTemp, R.id.peakHitr, R.id.averHitr, R.id.averEnota));
        // temp is a sum, not an average, so this matches a single point only if just one 24-hour
        // slot holds data, as the earlier chart check with one point at 287 shows.
        assertEquals("[, 287:" + Math.round((temp * 1.8 + 32) * 100) / 100.0 + "]", chart(a24, R.id.graph24h).toString());
        a24.prikaziInfo(null);
        assertEquals(a24.getString(R.string.graphInfo24h), shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A right-to-left swipe from the 24-hour screen wraps to ten minutes; left-to-right swipes
        // go back, from 24 hours to 12 and from ten minutes to 24.
        touch(a24.findViewById(R.id.baseLayout), 250, 50);
        open(a24, Graph10minActivity.class);
        touch(a24.findViewById(R.id.baseLayout), 50, 250);
        open(a24, Graph12hActivity.class);
        touch(a10.findViewById(R.id.baseLayout), 50, 250);
        open(a10, Graph24hActivity.class);
        c24.pause();
        assertEquals(3, g.getKateriFullScreen());
        // Back from a full screen starts MainActivity; after resume the main screen shows panel 4,
        // matching full-screen index 3.
        a24.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(a24).getNextStartedActivity().getComponent().getClassName());
        c.resume();
        assertEquals("prazna prazna prazna graf4polna", shown(main));
    }

    /** Runs the clock in 100 ms steps until the ten-second task has started the direction count anew. */
    static void untilTenSecondTask(MainActivity m) {
        int n;
        do {
            // The counter is read before each 100 ms step; the loop ends on the first step that
            // leaves it lower than before, which the ten-second task causes.
            n = m.stevecDirBuffer10s;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (m.stevecDirBuffer10s >= n);
    }

    @Test
    public void directionAveragesNextToAGapKeepTheWindsHeading() {
        // wind from 270, silent from 79 s: the gap's slots stand last when the 12-hour task runs at 2 minutes
        MainActivity m = run("", new int[]{79, 6, 15, 270}, new int[]{50, -1}).get();
        Globalni g = (Globalni) m.getApplication();
        // Slot 359 of the twelve-hour direction buffer must stay 270 even though the silent slots
        // come last in its window.
        assertEquals(270, g.getDirection12hAvg(359));
        // back 1.5 s before a ten-second task: the gap's slots stand first in the 1-hour slot's window
        WindSensor d = new WindSensor(WindSensor.Type.DIRECTION, 34);
        d.direction = 270;
        untilTenSecondTask(m);
        // After a ten-second task, 8.5 s more leaves 1.5 s before the next; one advertisement
        // lands there, and the next task fills the one-hour slot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8500));
        d.advertise();
        untilTenSecondTask(m);
        assertEquals(270, g.getDirection1hAvg(359));
    }

    @Test
    public void directionChartsOpenBeforeTheMainScreenHasMovedTheirOffsets() {
        AppHost.prepare();
        // Each direction chart container must hold one child even when its screen opens right
        // after prepare, with no main screen run.
        assertEquals(1, ((ViewGroup) Robolectric.buildActivity(Graph10minActivity.class).setup().get().findViewById(R.id.smer10min)).getChildCount());
        assertEquals(1, ((ViewGroup) Robolectric.buildActivity(Graph1hActivity.class).setup().get().findViewById(R.id.smer1h)).getChildCount());
        assertEquals(1, ((ViewGroup) Robolectric.buildActivity(Graph12hActivity.class).setup().get().findViewById(R.id.smer12h)).getChildCount());
    }

    @Test
    public void overviewChartsTheMinuteBuffersAndSwapsTheSpeedChartOnTap() throws Exception {
        // 200 s at 5 m/s, 15 degrees C and 90 degrees.
        run("", new int[]{200, 5, 15, 90});
        GraphsActivity a = Robolectric.buildActivity(GraphsActivity.class).setup().get();
        // minutes and three-minute slots with no data yet are gaps, not 0
        assertEquals("[, 57:5.0 58:5.0 59:5.0, , 57:5.0 58:5.0 59:5.0]", chart(a, R.id.graph_speed).toString());
        assertEquals("[, 239:5.0, , 239:5.0]", chart(a, R.id.graph_speed12).toString());
        // The temperature chart has points at 478 and 479 only, both 15.0.
        assertEquals("[, 478:15.0 479:15.0]", chart(a, R.id.graph_temp).toString());
        assertEquals("Wind speed [m/s]|Temperature [°C]|60 min|", texts(a, R.id.textView1, R.id.textView2, R.id.textView5));
        // redrawn every 30 s: the readings since the last minute fill one more minute
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // After 60 more seconds, series 1 of the speed chart grows from three points to four.
        assertEquals(4, chart(a, R.id.graph_speed).get(1).split(" ").length);

        // A tap swaps to the twelve-hour chart and its "12 h" label; a new GraphsActivity keeps
        // that choice, and tapping there swaps back to "60 min".
        a.findViewById(R.id.graph_speed).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.graph_speed).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.graph_speed12).getVisibility());
        GraphsActivity again = Robolectric.buildActivity(GraphsActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.graph_speed12).getVisibility());
        assertEquals("12 h|", texts(again, R.id.textView5));
        again.findViewById(R.id.graph_speed12).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.graph_speed).getVisibility());
        assertEquals("60 min|", texts(again, R.id.textView5));
    }

    @Test
    public void hiddenGraphScreensStopRedrawingUntilShownAgain() {
        AppHost.prepare();
        List<ActivityController<? extends Activity>> screens = java.util.Arrays.asList(Robolectric.buildActivity(Graph10minActivity.class),
                Robolectric.buildActivity(Graph1hActivity.class), Robolectric.buildActivity(Graph12hActivity.class), Robolectric.buildActivity(Graph24hActivity.class));
        int[] charts = {R.id.graph10min, R.id.graph1h, R.id.graph12h, R.id.graph24h};
        for (int i = 0; i < 4; i++) {
            ActivityController<? extends Activity> c = screens.get(i).setup();
            ViewGroup chart = c.get().findViewById(charts[i]);
            View shown = chart.getChildAt(0);
            // swiped away or backed out: the screen stays in the back stack, stopped
            c.pause().stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertTrue(shown == chart.getChildAt(0));
            c.restart().start().resume();
            // After restart, start and resume, the child is a different object, which shows the
            // chart was rebuilt.
            assertTrue(shown != chart.getChildAt(0));
        }
    }
}
