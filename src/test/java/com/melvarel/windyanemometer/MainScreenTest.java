/*
 * Drives MainActivity's live readings by making WindSensor objects advertise packets, which the
 * activity turns into text, icons, colours, animations and stored series; the tests then read back
 * the views and some fields. Time is simulated by idling the main looper, so periodic work such as
 * the two-second slot task and the no-data timeout runs only when a test advances the clock.
 * Settings are written through AppHost before the activity is built or resumed, and the static
 * battery flags are reset after each test. The last tests pin the rules the display rests on:
 * direction averaging, unit conversion, averaging windows and range checks.
 */
package com.melvarel.windyanemometer;

import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.WindSensor;
import standin.WindSensor.Type;

import static com.melvarel.windyanemometer.AppHost.icon;
import static com.melvarel.windyanemometer.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's live readings: sensor stand-in packets through the scan callback to the views. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Digit colours: blue below the alarm threshold, red once it is crossed.
     */
    private static final int BLUE = Color.parseColor("#148fc5"), RED = Color.parseColor("#e91414");
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    @Before
    public void host() {
        AppHost.prepare();
    }

    /** The battery flags are static and outlive the test's activity. */
    @After
    public void batteriesFine() {
        MainActivity.WS_lowbatt = false;
        MainActivity.WD_lowbatt = false;
    }

    private void start(String... settings) {
        // Settings are stored before setup, since the activity reads them while starting.
        AppHost.settings(settings);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
    }

    /** New settings, then the activity is paused and resumed as on return from the settings screen. */
    private void resume(String... settings) {
        AppHost.settings(settings);
        // The tests use this both to apply new settings and to make the average field be worked
        // out again from the stored slots.
        controller.pause().resume();
    }

    private static WindSensor sensor(Type type, int address, double speed, double temperature, int direction) {
        // The values set here are what each later advertise() sends, so a test can change a field
        // and advertise again.
        WindSensor s = new WindSensor(type, address);
        s.speed = speed;
        s.temperature = temperature;
        s.direction = direction;
        return s;
    }

    private String speed() {
        // The whole digits and the decimal part sit in two views; joined they give, for example,
        // "13.9", or "108" once the decimal view is hidden.
        return text(a, R.id.textView1) + text(a, R.id.textView2);
    }

    private String temp() {
        // Joins the temperature's number views and its unit label, giving for example "21.0 °C",
        // or "-/- °C" when there is no data.
        return text(a, R.id.textView4) + text(a, R.id.textView15) + " " + text(a, R.id.textView6);
    }

    private static void idle(int millis) {
        // Advances the main looper's clock and runs every task that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The arrow's angle at the given fraction of its animation (0.5: halfway, tells the way it turns). */
    private float arrow(float fraction) {
        // Replays the arrow's current rotation animation outside the screen: a nominal size and a
        // start time of 0 let getTransformation be sampled at any point of the duration.
        Animation anim = a.findViewById(R.id.imageView4).getAnimation();
        anim.initialize(10, 10, 10, 10);
        anim.setStartTime(0);
        Transformation t = new Transformation();
        anim.getTransformation((long) (anim.getDuration() * fraction), t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // The angle comes back from the matrix as atan2(sin, cos), so it lies between -180 and
        // 180; for example, halfway from 0 to -30 gives -15.
        return (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
    }

    private static MediaPlayer alarmSound() throws Exception {
        // The alarm player is a private static field. It is read by reflection so a test can tell
        // whether a new crossing made a new player.
        Field f = MainActivity.class.getDeclaredField("alarm_sound");
        f.setAccessible(true);
        return (MediaPlayer) f.get(null);
    }

    /** Each time one packet, then the clock runs until the two-second task has taken it into its slot. */
    private void slots(WindSensor s, int n) {
        // After each packet the clock runs in 100 ms steps until a.stevecSpeed2s is back to 0, so
        // every pass fills exactly one slot.
        for (int i = 0; i < n; i++) {
            s.advertise();
            while (a.stevecSpeed2s > 0) idle(100);
        }
    }

    private void longPress(int id) {
        assertTrue(a.findViewById(id).performLongClick());
    }

    private void doubleTap(int id) {
        View v = a.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // Two down-up pairs 120 ms apart at the same point make a double tap; the times are set
        // explicitly, so no clock idling is needed.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 120, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 170, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    // ---- the jobs ----

    @Test
    public void speedSensorShowsSpeedBeaufortMaxAvgTemperatureSignalAndBattery() {
        start("WS_add=12");
        WindSensor s = sensor(Type.SPEED, 12, 13.9, 21.2, 0);
        s.lowBattery = true;
        // A packet lights the signal icon, which falls back once 250 ms pass without another.
        s.advertise();
        assertEquals("signal1", icon(a, R.id.signal1));
        idle(250);
        assertEquals("signal0", icon(a, R.id.signal1));
        AppHost.blow(Arrays.asList(s), 3);
        assertEquals("13.9", speed());
        // 13.9 m/s falls in Beaufort 7.
        assertEquals("7", text(a, R.id.textView11));
        assertEquals("13.9", text(a, R.id.textView9));
        assertEquals("13.9", text(a, R.id.textView5));
        // 21.2 °C is shown rounded to the nearest half degree.
        assertEquals("21.0 °C", temp());
        assertEquals("lowbat1", icon(a, R.id.imageView5));

        // A packet from another address leaves every shown value unchanged.
        String shown = AppHost.mainScreen(a);
        WindSensor other = sensor(Type.SPEED_LOGGER, 13, 30.0, 5.0, 0);
        other.advertise();
        assertEquals(shown, AppHost.mainScreen(a));
    }

    @Test
    public void directionSensorShowsDegreesWithOffsetAndTurnsTheArrowTheShortWay() {
        // wdFac adds its degrees to each direction and wraps past 360, so 350 + 20 shows 10.
        start("WD_add=34", "wdFac=20");
        WindSensor d = sensor(Type.DIRECTION, 34, 0, 0, 350);
        d.advertise();
        assertEquals("10°", text(a, R.id.textView8));
        d.direction = 340;                        // 340 + 20 = 360 -> 0
        d.advertise();
        assertEquals("0°", text(a, R.id.textView8));
        d.direction = 310;                        // 0 -> 330: 30° back, not 330° forward
        d.advertise();
        assertEquals("330°", text(a, R.id.textView8));
        // Halfway through a 30° turn back the arrow is at -15, so it turns counter-clockwise.
        assertEquals(-15, arrow(0.5f), 0.5);
        d.direction = 155;                        // 330 -> 175: 155° back, not 205° forward
        d.advertise();
        // The arrow holds its angle as -30 rather than 330, so the 155° turn back ends at -185,
        // which atan2 reads as 175.
        assertEquals(-107.5, arrow(0.5f), 0.5);
        assertEquals(175, arrow(1), 0.5);

        // A direction packet from address 35 is ignored, so both the field and the application's
        // current direction stay at 175.
        sensor(Type.DIRECTION, 35, 0, 0, 90).advertise();
        assertEquals("175°", text(a, R.id.textView8));
        assertEquals(175, ((Globalni) a.getApplication()).getCurrSmer());
    }

    @Test
    public void anEleventhDirectionPacketInTwoSecondsCountsInTheAverage() {
        start("WD_add=34");
        // Eleven packets fall within one two-second period: ten at 90, then one at 270.
        WindSensor d = sensor(Type.DIRECTION, 34, 0, 0, 90);
        for (int i = 0; i < 10; i++) d.advertise();
        d.direction = 270;
        d.advertise();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Slot 299, the newest, must hold 270, which shows that the eleventh packet was taken in.
        assertEquals(270, ((Globalni) a.getApplication()).getDirection10minAvg(299));
    }

    @Test
    public void combiSensorsShowSpeedAndInTurnTemperatureOrDirection() {
        start("WS_add=7");
        // Both the logger and the marine combi types give the speed from each packet.
        for (Type t : new Type[]{Type.COMBI_LOGGER, Type.COMBI_MARINE}) {
            sensor(t, 7, 4.5, 10, 0).advertise();
            assertEquals("4.5", speed());
        }
        WindSensor c = sensor(Type.COMBI, 7, 12.3, 18.5, 45);
        c.lowBattery = true;
        c.advertise();                            // temperature packet
        assertEquals("12.3", speed());
        // 12.3 m/s is Beaufort 6.
        assertEquals("6", text(a, R.id.textView11));
        assertEquals("18.5 °C", temp());
        // Until a direction packet arrives, the direction field shows -/-.
        assertEquals("-/-", text(a, R.id.textView8));
        c.advertise();                            // direction packet
        assertEquals("45°", text(a, R.id.textView8));
        assertEquals("lowbat1", icon(a, R.id.imageView5));
        AppHost.blow(Arrays.asList(c), 3);
        assertEquals("12.3", text(a, R.id.textView5));
    }

    @Test
    public void correctionsFromTheSettingsApplyToSpeedTemperatureAndDirection() {
        // wsFac is a percentage applied to the speed, and wdFac = -20 subtracts 20° from each
        // direction.
        start("WS_add=12", "WD_add=34", "wsFac=10", "tempFac=4", "wdFac=-20");
        sensor(Type.SPEED, 12, 8.4, 21.0, 0).advertise();          // +10 %, +1.0 °C
        // 8.4 * 1.1 = 9.24, shown as 9.2 both as the speed and as the maximum.
        assertEquals("9.2", speed());
        assertEquals("9.2", text(a, R.id.textView9));
        assertEquals("22.0 °C", temp());
        sensor(Type.DIRECTION, 34, 0, 0, 5).advertise();          // 5 - 20 -> 345
        assertEquals("345°", text(a, R.id.textView8));
        // Speed and combi packets both apply the correction before the Beaufort number is chosen.
        for (Type t : new Type[]{Type.SPEED, Type.COMBI}) {
            sensor(t, 12, 8.4, 21.0, 0).advertise();
            sensor(t, 12, 3.1, 21.0, 0).advertise();                // 3.41 m/s, between the bands: Beaufort of 3.4
            assertEquals("2", text(a, R.id.textView11));
        }
    }

    @Test
    public void alarmSoundsOncePerCrossingInTheDisplayUnitAndLongPressMutesIt() throws Exception {
        // SP_unit=1 shows km/h, and AlarmV is compared with the shown value: 8.4 m/s is 30.24
        // km/h, which crosses 30.
        start("WS_add=12", "SP_unit=1", "AlarmON=true", "AlarmV=30");
        assertEquals("alarm1", icon(a, R.id.imageView2));
        TextView digits = a.findViewById(R.id.textView1);
        WindSensor s = sensor(Type.SPEED_LOGGER, 12, 8.4, 20, 0);  // 30.2 km/h
        s.advertise();
        // The crossing turns the digits red, makes them blink with an alpha animation and starts a
        // player.
        assertEquals(RED, digits.getCurrentTextColor());
        assertTrue(digits.getAnimation() instanceof AlphaAnimation);
        MediaPlayer sound = alarmSound();
        assertTrue(sound.isPlaying());
        // Another packet above the threshold keeps the same player, so the sound starts once per
        // crossing.
        s.advertise();
        assertSame(sound, alarmSound());

        // A long press on the digits stops the sound. The mute holds across a pause and resume and
        // through later packets above the threshold, while the digits stay red.
        longPress(R.id.textView1);
        assertFalse(sound.isPlaying());
        assertEquals("Alarm muted", ShadowToast.getTextOfLatestToast());
        resume();                                 // back from another screen: still muted
        s.advertise();
        assertSame(sound, alarmSound());
        assertFalse(sound.isPlaying());
        assertEquals(RED, digits.getCurrentTextColor());
        ShadowToast.reset();
        // A long press on the alarm icon mutes as well.
        longPress(R.id.imageView2);
        assertEquals("Alarm muted", ShadowToast.getTextOfLatestToast());

        s.speed = 5;
        s.advertise();
        // Dropping below the threshold restores the blue colour and removes the blinking.
        assertEquals(BLUE, digits.getCurrentTextColor());
        assertNull(digits.getAnimation());
        s.speed = 9;                              // crossing again
        s.advertise();
        // The next crossing creates a new player, which plays until the speed drops again.
        assertNotSame(sound, alarmSound());
        assertTrue(alarmSound().isPlaying());
        s.speed = 5;
        s.advertise();
        assertFalse(alarmSound().isPlaying());

        // Turning the alarm off in the settings changes the icon on resume.
        resume("AlarmON=false");
        assertEquals("alarm0", icon(a, R.id.imageView2));
    }

    @Test
    public void longPressOrDoubleTapOnMaxResetsIt() {
        start("WS_add=12");
        WindSensor s = sensor(Type.SPEED, 12, 8.4, 20, 0);
        s.advertise();
        // A long press on the maximum sets it to 0.0, so the next packet, although slower than the
        // old maximum, becomes the new one.
        longPress(R.id.textView9);
        assertEquals("0.0", text(a, R.id.textView9));
        assertEquals("Maximum reset", ShadowToast.getTextOfLatestToast());
        s.speed = 3.2;
        s.advertise();
        assertEquals("3.2", text(a, R.id.textView9));
        s.speed = 8.4;
        s.advertise();
        ShadowToast.reset();
        // A double tap or a long press on textView10 also resets the maximum.
        doubleTap(R.id.textView10);
        assertEquals("0.0", text(a, R.id.textView9));
        assertEquals("Maximum reset", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        longPress(R.id.textView10);
        assertEquals("Maximum reset", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPacketsFor20sTheFieldsShowNoDataAndTheSeriesGetGaps() {
        start("WS_add=12", "WD_add=34");
        AppHost.blow(Arrays.asList(sensor(Type.SPEED, 12, 8.4, 21, 0), sensor(Type.DIRECTION, 34, 0, 0, 90)), 3);
        assertEquals("8.4", speed());
        assertEquals("90°", text(a, R.id.textView8));
        // Forty rounds without packets pass the 20 s limit, and every field falls back to -/-.
        AppHost.blow(Collections.<WindSensor>emptyList(), 40);
        assertEquals("-/-", speed());
        assertEquals("-/-", text(a, R.id.textView11));
        assertEquals("-/-", text(a, R.id.textView5));
        assertEquals("-/- °C", temp());
        assertEquals("-/-", text(a, R.id.textView8));
        // Without data the arrow ends pointing at 180.
        assertEquals(180, Math.abs(arrow(1)), 0.5);
        // The newest slot of each series holds 10000 for a missing value, which leaves a gap in
        // the series.
        assertEquals(10000f, a.live_data[299], 0);
        assertEquals(10000f, a.speed10minBufferPeaks[299], 0);
        assertEquals(10000, ((Globalni) a.getApplication()).getDirection10minAvg(299));
    }

    @Test
    public void windRoseStyleFollowsDirRangeAndScreenStaysOnWithDispAutoOff() {
        // dir_range=2 shows the third rose style; with DispAutoOff not set to false, the screen is
        // kept on.
        start("dir_range=2");
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE), roseStyles());
        assertTrue((a.getWindow().getAttributes().flags & keepOn) != 0);
        resume("dir_range=1", "DispAutoOff=false");
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.GONE), roseStyles());
        assertEquals(0, a.getWindow().getAttributes().flags & keepOn);
    }

    private List<Integer> roseStyles() {
        return Arrays.asList(a.findViewById(R.id.stil1).getVisibility(), a.findViewById(R.id.stil2).getVisibility(),
                a.findViewById(R.id.stil3).getVisibility());
    }

    // ---- the rules they rest on ----

    @Test
    public void povpSmerAveragesTheShortWayRoundNorth() {
        // Averages take the shorter arc: 350 and 10 give 0, 300 and 100 meet at 20 across north
        // rather than at 200, and 10 and 21 give 15, with the half dropped.
        assertEquals(0, MainActivity.povpSmer(350, 10));
        assertEquals(0, MainActivity.povpSmer(10, 350));
        assertEquals(20, MainActivity.povpSmer(300, 100));
        assertEquals(15, MainActivity.povpSmer(10, 21));
    }

    @Test
    public void unitsConvertAndSplitIntoDigitsWholeFrom100() {
        start("WS_add=12");
        WindSensor s = sensor(Type.SPEED, 12, 10, 21.3, 0);
        // 10 m/s in each unit in turn: m/s, km/h, knots and mph; the knots label carries trailing
        // spaces.
        String[][] units = {{"10.0", "m/s"}, {"36.0", "km/h"}, {"19.4", "kt     "}, {"22.4", "mph"}};
        for (int u = 0; u < 4; u++) {
            resume("SP_unit=" + u);
            s.advertise();
            assertEquals(units[u][0], speed());
            assertEquals(units[u][1], text(a, R.id.textView3));
            assertEquals(units[u][0], text(a, R.id.textView9));
        }
        resume("SP_unit=1", "T_unit=1");
        s.speed = 30;                             // 108 km/h: whole numbers
        s.advertise();
        assertEquals("108", speed());
        // From 100 on, the decimal view is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.textView2).getVisibility());
        assertEquals("108", text(a, R.id.textView9));
        assertEquals("70.5 °F", temp());          // 21.3 °C = 70.3 °F, shown to half degrees
        s.speed = 8.4;
        s.temperature = -5.3;
        s.advertise();
        assertEquals("30.2", speed());
        assertEquals(View.VISIBLE, a.findViewById(R.id.textView2).getVisibility());
        assertEquals("22.5 °F", temp());          // -5.3 °C = 22.46 °F
    }

    @Test
    public void averageCoversTheNewest30Or90Or300TwoSecondPeaks() {
        start("WS_add=12");
        // The slots fill as 10 at 20, then 60 at 10, then 30 at 4. The default window takes the
        // newest 30, Avg_int=1 the newest 90 and Avg_int=2 all 300, of which only 100 hold data,
        // so the empty slots are left out of the 9.2.
        WindSensor s = sensor(Type.SPEED, 12, 20, 20, 0);
        slots(s, 10);
        s.speed = 10;
        slots(s, 60);
        s.speed = 4;
        slots(s, 30);
        resume();
        assertEquals("4.0", text(a, R.id.textView5));
        resume("Avg_int=1");
        assertEquals("8.0", text(a, R.id.textView5));        // (60 * 10 + 30 * 4) / 90
        resume("Avg_int=2");
        assertEquals("9.2", text(a, R.id.textView5));        // (10 * 20 + 60 * 10 + 30 * 4) / 100
    }

    @Test
    public void outOfRangeReadingsAreLeftOut() {
        start("WS_add=12");
        WindSensor s = sensor(Type.SPEED, 12, 8.4, 21, 0);
        slots(s, 2);
        // A speed of 90 and a temperature of 95 lie outside the accepted range, so the shown
        // speed, maximum and temperature keep their last valid values.
        s.speed = 90;
        s.temperature = 95;
        slots(s, 2);
        assertEquals("8.4", speed());
        assertEquals("8.4", text(a, R.id.textView9));
        s.speed = 4.4;
        slots(s, 1);
        assertEquals("4.4", speed());
        assertEquals("21.0 °C", temp());
        // After resume the average is worked out from the slots 8.4, 8.4 and 4.4: 21.2 / 3 = 7.07,
        // shown as 7.1.
        resume();
        assertEquals("8.4", text(a, R.id.textView9));
        assertEquals("7.1", text(a, R.id.textView5));        // slots 8.4, 8.4, 4.4: the 90s left out
    }
}
