/*
 * Builds SettingsActivity under Robolectric on top of settings written through AppHost, works its
 * views the way a finger would, and checks both what the screen shows and what lands in the app's
 * SharedPreferences. open() must run first in every test because it fills the controller and
 * activity fields that all helpers read. The main looper stays paused, so each helper calls idle()
 * to run posted work such as dialogs, selection callbacks and the scan timer before the test looks
 * at the result. Values are stored either at once when a control changes or when
 * controller.pause() runs, and the tests check both paths.
 */
package com.melvarel.windyanemometer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.WindSensor;
import standin.WindSensor.Type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen as a user drives it: controls, address fields, sensor search, calibrate dialog, switches, restore defaults. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Both fields are set only by open(); controller is kept so tests can pause and resume the
     * activity, which is when several values are written.
     */
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity a;

    /**
     * The settings go in before buildActivity, so they already exist when the activity reads them
     * during setup(); idle(1) then runs anything the activity posted while starting.
     */
    private void open(String... settings) {
        AppHost.prepare();
        AppHost.settings(settings);
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        a = controller.get();
        idle(1);
    }

    /**
     * idleFor moves the paused main looper's clock forward and runs every task due by then;
     * idle(0) runs only what is already due, such as work posted by a click.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Opens the same preferences file name the app uses; mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences prefs() {
        return a.getSharedPreferences(MainActivity.PREFS_NAME, 0);
    }

    private Spinner spinner(int id) {
        return (Spinner) a.findViewById(id);
    }

    /**
     * Joins the adapter entries in order with List.toString, e.g. "[°C, °F]", so a whole list can
     * be compared as one string.
     */
    private String items(int id) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < spinner(id).getCount(); i++) list.add(spinner(id).getItemAtPosition(i));
        return list.toString();
    }

    private void type(int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The click runs synchronously; callers that expect posted work call idle() themselves.
     */
    private void click(int id) {
        a.findViewById(id).performClick();
    }

    /** Taps the button of the screen that shows the given text (the ones with an onClick attribute have no id). */
    private void tap(int text) {
        // Only the direct children of editText2's parent are searched, so a button nested deeper
        // is not found; every button whose text matches is clicked, not just the first.
        ViewGroup list = (ViewGroup) ((ViewGroup) a.findViewById(R.id.editText2).getParent());
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v instanceof Button && ((Button) v).getText().toString().equals(a.getString(text))) v.performClick();
        }
        idle(0);
    }

    /** Turns a wheel as a finger does: the value changes and the wheel tells its listener. */
    private static void spin(NumberPicker picker, int value) {
        // NumberPicker.setValue does not notify its OnValueChangeListener, so the listener is
        // called by hand; with an unchanged value it is not called, as a real wheel would not
        // report a change.
        int old = picker.getValue();
        picker.setValue(value);
        if (old != value) shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    /**
     * Arguments are wheel positions in the order sign, hundreds, tens, units, not the digits
     * shown; a negative argument leaves that wheel alone, so calibrate(-1, -1, -1, -1) opens the
     * dialog and confirms the current offset unchanged.
     */
    private AlertDialog calibrate(int sign, int hundreds, int tens, int units) {
        click(R.id.button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int[] values = {sign, hundreds, tens, units};
        int[] ids = {R.id.numberPicker1, R.id.numberPicker2, R.id.numberPicker3, R.id.numberPicker4};
        for (int i = 0; i < 4; i++) {
            if (values[i] >= 0) spin((NumberPicker) dialog.findViewById(ids[i]), values[i]);
        }
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        // getButton only returns a button once the dialog has been shown; idle(0) then runs
        // whatever the button's handler posted.
        dialog.getButton(button).performClick();
        idle(0);
    }

    /** Find nearby sensors: the given sensors advertise once a second during the 10-second scan; returns the list dialog. */
    private AlertDialog search(WindSensor... sensors) {
        tap(R.string.find_nearby_sensors);
        // The scan must first show a ProgressDialog; after ten seconds of advertising it must be
        // closed and the newest AlertDialog is the result, a list or, with no sensors, a message.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        AppHost.blow(Arrays.asList(sensors), 10);
        assertFalse(wait.isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String listed(AlertDialog dialog) {
        List<String> list = new ArrayList<>();
        // String.valueOf of each adapter item, in adapter order, which is the order the dialog
        // sorted them into.
        for (int i = 0; i < dialog.getListView().getCount(); i++) list.add(String.valueOf(dialog.getListView().getItemAtPosition(i)));
        return list.toString();
    }

    private static WindSensor sensor(Type type, int address) {
        return new WindSensor(type, address);
    }

    @Test
    public void openingShowsStoredValuesAndLeavingStoresThemAll() {
        open("WS_add=12", "WD_add=34", "SP_unit=2", "BSPD_unit=1", "T_unit=1", "LogInt=2", "CloudSyncInt=1", "Avg_int=2",
                "AlarmON=true", "AlarmV=25", "DispAutoOff=false", "wsFac=32", "wdFac=-45", "tempFac=4");
        assertEquals("[m/s, km/h, kt, mph]", items(R.id.spinner1a));
        assertEquals("[°C, °F]", items(R.id.spinner2));
        assertEquals("[1 min, 3 min, 10 min]", items(R.id.spinner3));
        assertEquals("[Internal memory, Dropbox]", items(R.id.spinner5a));
        assertEquals("[10 s, 1 min, 10 min]", items(R.id.spinner5));
        assertEquals("[Every row, Every hour, At 00:00 and 12:00]", items(R.id.spinner5b));
        // Position 30 of 61 and position 6 of 13 are zero, and the stored number is the position
        // itself: wsFac=32 selects position 32 below, and tempFac=4 selects position 4.
        assertEquals(61, spinner(R.id.spinner7).getCount());
        assertEquals("0,0", spinner(R.id.spinner7).getItemAtPosition(30));
        assertEquals(13, spinner(R.id.spinner6).getCount());
        assertEquals("0,0", spinner(R.id.spinner6).getItemAtPosition(6));
        // the unit spinners first: choosing a unit rebuilds the correction lists
        int[] ids = {R.id.spinner1, R.id.spinner1a, R.id.spinner2, R.id.spinner3, R.id.spinner5, R.id.spinner5b, R.id.spinner7, R.id.spinner6};
        // Each expected position equals the stored value of the same key, e.g. SP_unit=2 gives
        // position 2 and CloudSyncInt=1 gives position 1.
        int[] shown = {2, 1, 1, 2, 2, 1, 32, 4};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], spinner(ids[i]).getSelectedItemPosition());
        // editText1 shows AlarmV and editText_trim3 shows wdFac, the direction offset, which has
        // no spinner.
        assertEquals("12|34|25|-45", AppHost.text(a, R.id.editText2) + "|" + AppHost.text(a, R.id.editText3) + "|"
                + AppHost.text(a, R.id.editText1) + "|" + AppHost.text(a, R.id.editText_trim3));
        assertTrue(((CompoundButton) a.findViewById(R.id.switch1)).isChecked());
        assertFalse(((CheckBox) a.findViewById(R.id.checkBox1)).isChecked());

        // idle(1) after each selection lets the posted onItemSelected run before the next spinner
        // is touched.
        int[] chosen = {3, 2, 0, 1, 1, 2, 40, 10};
        for (int i = 0; i < ids.length; i++) {
            spinner(ids[i]).setSelection(chosen[i]);
            idle(1);
        }
        // No idle here, yet LogDest is stored as 1 after pause, so leaving the screen writes the
        // current selection without waiting for the callback.
        spinner(R.id.spinner5a).setSelection(1);
        controller.pause();
        String[] keys = {"SP_unit", "BSPD_unit", "T_unit", "Avg_int", "LogInt", "CloudSyncInt", "wsFac", "tempFac"};
        for (int i = 0; i < keys.length; i++) assertEquals(keys[i], chosen[i], prefs().getInt(keys[i], -1));
        assertEquals(1, prefs().getInt("LogDest", -1));
        // Values not touched on screen (wdFac, AlarmV, both addresses) must survive the save on
        // pause unchanged.
        assertEquals(-45, prefs().getInt("wdFac", 0));
        assertEquals(25, prefs().getInt("AlarmV", 0));
        assertEquals(12, prefs().getInt("WS_add", 0));
        assertEquals(34, prefs().getInt("WD_add", 0));
    }

    @Test
    public void addressFieldsAndCombinedCheckbox() {
        open("WS_add=5", "WD_add=34");
        assertEquals("5|34", AppHost.text(a, R.id.editText2) + "|" + AppHost.text(a, R.id.editText3));
        controller.pause();
        assertEquals(5, prefs().getInt("WS_add", 0));
        assertEquals(34, prefs().getInt("WD_add", 0));
        controller.resume();
        // Four digits in the speed field are split in two: "1278" stores 12 as WS_add and 78 as
        // WD_add, at once and without a pause.
        type(R.id.editText2, "1278");
        assertEquals(12, prefs().getInt("WS_add", 0));
        assertEquals(78, prefs().getInt("WD_add", 0));
        // A single digit stores only WS_add; WD_add keeps 78 until the direction field itself is
        // typed into.
        type(R.id.editText2, "7");
        assertEquals(78, prefs().getInt("WD_add", 0));
        type(R.id.editText3, "56");
        assertEquals(7, prefs().getInt("WS_add", 0));
        assertEquals(56, prefs().getInt("WD_add", 0));

        // Ticking the combined box disables the direction field and greys its label; unticking
        // restores both.
        click(R.id.checkBoxCombined);
        assertFalse(a.findViewById(R.id.editText3).isEnabled());
        assertEquals(Color.parseColor("#8f8f8f"), ((TextView) a.findViewById(R.id.textView10)).getCurrentTextColor());
        click(R.id.checkBoxCombined);
        assertTrue(a.findViewById(R.id.editText3).isEnabled());
        assertEquals(Color.BLACK, ((TextView) a.findViewById(R.id.textView10)).getCurrentTextColor());

        // Toggling the box does not change the stored addresses.
        controller.pause();
        assertEquals(7, prefs().getInt("WS_add", 0));
        assertEquals(56, prefs().getInt("WD_add", 0));
    }

    @Test
    public void findNearbySensorsListsWhatWasHeardAndApplyFillsTheField() {
        open("WS_add=1");
        // The sensors are heard in the order speed, combi, direction but listed combined first, so
        // the dialog orders by sensor type, not by arrival.
        AlertDialog list = search(sensor(Type.SPEED, 12), sensor(Type.COMBI, 7), sensor(Type.DIRECTION, 34));
        assertEquals(a.getString(R.string.nast_nearby_sensors), shadowOf(list).getTitle().toString());
        assertEquals("[Windy B/SD: 7, Windy B/S: 12, Windy B/D: 34]", listed(list));
        // Pressing the positive button with no row tapped applies the first row, combi 7, which
        // fills the speed field and ticks the combined box.
        press(list, DialogInterface.BUTTON_POSITIVE);
        assertEquals("7", AppHost.text(a, R.id.editText2));
        assertTrue(((CheckBox) a.findViewById(R.id.checkBoxCombined)).isChecked());

        list = search(sensor(Type.SPEED, 12), sensor(Type.DIRECTION, 34));
        // Row 1 is the direction sensor 34; applying it fills the direction field, unticks the
        // combined box and re-enables the field.
        shadowOf(list).clickOnItem(1);
        press(list, DialogInterface.BUTTON_POSITIVE);
        assertEquals("34", AppHost.text(a, R.id.editText3));
        assertFalse(((CheckBox) a.findViewById(R.id.checkBoxCombined)).isChecked());
        assertTrue(a.findViewById(R.id.editText3).isEnabled());

        list = search();
        assertEquals(a.getString(R.string.no_sensor_found), shadowOf(list).getMessage().toString());
        press(list, DialogInterface.BUTTON_POSITIVE);
        // The empty scan changed nothing, so the stored addresses are 7 from the first apply and
        // 34 from the second.
        controller.pause();
        assertEquals(7, prefs().getInt("WS_add", 0));
        assertEquals(34, prefs().getInt("WD_add", 0));
    }

    @Test
    public void calibrateDialogSetsTheOffsetAndLeavingStoresIt() {
        open("wdFac=-45");
        // With all wheels left alone the title and wheels show the stored -45, with the wheels
        // zero-padded to "-045".
        AlertDialog dialog = calibrate(-1, -1, -1, -1);
        assertEquals("Current offset: -45°", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        int[] wheels = {R.id.numberPicker1, R.id.numberPicker2, R.id.numberPicker3, R.id.numberPicker4};
        String shown = "";
        for (int id : wheels) {
            NumberPicker p = (NumberPicker) dialog.findViewById(id);
            shown += p.getDisplayedValues()[p.getValue()];
        }
        assertEquals("-045", shown);
        assertEquals("-45", AppHost.text(a, R.id.editText_trim3));

        calibrate(0, 1, 7, 5); // "+", "1", "3", "5"
        assertEquals("+135", AppHost.text(a, R.id.editText_trim3));
        // The new offset is written on pause, as the number 135.
        controller.pause();
        assertEquals(135, prefs().getInt("wdFac", 0));
    }

    @Test
    public void switchesAndKeepScreenOnStoreAtOnce() {
        open("DispAutoOff=false");
        // switch1 is the alarm and switch12 is logging; both, along with the alarm value, are
        // stored as soon as they change, with no pause.
        click(R.id.switch1);
        type(R.id.editText1, "30");
        click(R.id.switch12);
        assertTrue(prefs().getBoolean("AlarmON", false));
        assertEquals(30, prefs().getInt("AlarmV", 0));
        assertTrue(prefs().getBoolean("LogON", false));
        click(R.id.switch1);
        assertFalse(prefs().getBoolean("AlarmON", true));

        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // FLAG_KEEP_SCREEN_ON follows checkBox1: ticking it stores DispAutoOff as true and sets
        // the flag on the window, and unticking clears both.
        assertEquals(0, a.getWindow().getAttributes().flags & keepOn);
        click(R.id.checkBox1);
        assertTrue(prefs().getBoolean("DispAutoOff", false));
        assertEquals(keepOn, a.getWindow().getAttributes().flags & keepOn);
        click(R.id.checkBox1);
        assertFalse(prefs().getBoolean("DispAutoOff", true));
        assertEquals(0, a.getWindow().getAttributes().flags & keepOn);
    }

    @Test
    public void restoreDefaultsAsksThenWritesAndShowsThem() {
        open("WS_add=12", "WD_add=34", "SP_unit=2", "T_unit=1", "Avg_int=2", "LogInt=1", "AlarmON=true", "LogON=true", "AlarmV=40", "DispAutoOff=false", "dir_range=2");
        tap(R.string.restore_defaults);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.are_you_sure_restore), shadowOf(ask).getMessage().toString());
        // Cancelling the confirmation leaves every stored value as it was, e.g. SP_unit is still
        // 2.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, prefs().getInt("SP_unit", 0));

        tap(R.string.restore_defaults);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // idle(1) lets the spinner callbacks triggered by the reset run before the screen is
        // checked.
        idle(1);
        // Each of these keys, including dir_range, which no control on this screen shows, is reset
        // to 0.
        for (String key : new String[]{"SP_unit", "T_unit", "Avg_int", "LogInt", "AlarmV", "dir_range"}) assertEquals(key, 0, prefs().getInt(key, -1));
        assertFalse(prefs().getBoolean("AlarmON", true) || prefs().getBoolean("LogON", true));
        assertTrue(prefs().getBoolean("DispAutoOff", false));
        // Positions are never negative, so a sum of 0 means each of the four spinners is back at
        // position 0.
        assertEquals(0, spinner(R.id.spinner1).getSelectedItemPosition() + spinner(R.id.spinner2).getSelectedItemPosition()
                + spinner(R.id.spinner3).getSelectedItemPosition() + spinner(R.id.spinner5).getSelectedItemPosition());
        // The alarm value shows 0 while both sensor addresses are kept, on screen and in storage.
        assertEquals("0|12|34", AppHost.text(a, R.id.editText1) + "|" + AppHost.text(a, R.id.editText2) + "|" + AppHost.text(a, R.id.editText3));
        assertEquals(34, prefs().getInt("WD_add", 0));
        assertFalse(((CompoundButton) a.findViewById(R.id.switch1)).isChecked() || ((CompoundButton) a.findViewById(R.id.switch12)).isChecked());
        assertTrue(((CheckBox) a.findViewById(R.id.checkBox1)).isChecked());
    }

    // ---- rules the jobs rest on ----

    @Test
    public void addressFieldSplitsOnlyFourDigits() {
        open();
        String[] typed = {"1234", "0512", "123", "12345", "5", "0000"};
        // Only exactly four characters are split: "0512" gives 5 and 12, while "123" and "12345"
        // become WS_add whole and WD_add keeps 12 from "0512"; "0000" splits into 0 and 0.
        int[][] stored = {{12, 34}, {5, 12}, {123, 12}, {12345, 12}, {5, 12}, {0, 0}};
        for (int i = 0; i < typed.length; i++) {
            type(R.id.editText2, typed[i]);
            assertEquals(typed[i], stored[i][0], prefs().getInt("WS_add", -1));
            assertEquals(typed[i], stored[i][1], prefs().getInt("WD_add", -1));
        }
    }

    @Test
    public void offsetKeepsItsSignAndIsClampedTo180() {
        open();
        // Results are clamped to -180..180, and a zero offset shows "0" with no sign even when the
        // sign wheel says minus.
        int[][] wheels = {{0, 1, 1, 1}, {1, 1, 1, 1}, {1, 0, 0, 3}, {0, 0, 0, 5}, {1, 0, 0, 0}, {1, 3, 2, 0}};
        String[] shown = {"+180", "-180", "-7", "+5", "0", "-180"}; // 199, -199, -7, 5, -0, -180
        for (int i = 0; i < wheels.length; i++) {
            calibrate(wheels[i][0], wheels[i][1], wheels[i][2], wheels[i][3]);
            assertEquals(shown[i], AppHost.text(a, R.id.editText_trim3));
        }
        // Reopening the dialog shows -180 in its title, so it is the clamped value that is kept,
        // not the raw -199.
        AlertDialog dialog = calibrate(-1, -1, -1, -1);
        assertEquals("Current offset: -180°", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("-180", AppHost.text(a, R.id.editText_trim3));
    }

    @Test
    public void scanFilesEachTypeUnderItsLabelSortedAndOnceAndApplyFollowsTheType() {
        open("WS_add=1");
        WindSensor[] heard = {sensor(Type.SPEED, 30), sensor(Type.SPEED, 5), sensor(Type.SPEED_LOGGER, 9), sensor(Type.COMBI, 300),
                sensor(Type.COMBI_LOGGER, 8), sensor(Type.COMBI_MARINE, 6), sensor(Type.DIRECTION, 200)};
        // Rows are grouped by type in a fixed label order, and within one type they are sorted by
        // address as numbers, so 5 comes before 30.
        assertEquals("[Windy B/SD: 300, Windy B/SD Log.: 8, Windy B/S: 5, Windy B/S: 30, Windy B/S Log.: 9, Windy B/D: 200, Windy Marine: 6]",
                listed(search(heard)));
        List<String> applied = new ArrayList<>();
        // Each pass runs a new scan, taps row i and applies it, recording both fields and the
        // combined box.
        for (int i = 0; i < heard.length; i++) {
            AlertDialog list = search(heard);
            shadowOf(list).clickOnItem(i);
            press(list, DialogInterface.BUTTON_POSITIVE);
            applied.add(AppHost.text(a, R.id.editText2) + "/" + AppHost.text(a, R.id.editText3) + " "
                    + ((CheckBox) a.findViewById(R.id.checkBoxCombined)).isChecked());
        }
        // Combined and marine sensors fill the speed field and tick the box, speed sensors fill it
        // and untick it, and the direction sensor fills only the direction field: 9/200 keeps the
        // 9 from the previous pass, and the direction field stays 0 until then.
        assertEquals("[300/0 true, 8/0 true, 5/0 false, 30/0 false, 9/0 false, 9/200 false, 6/200 true]", applied.toString());
    }

    @Test
    public void applyFollowsTheLastTappedSensor() {
        open("WS_add=1");
        AlertDialog list = search(sensor(Type.SPEED, 12), sensor(Type.COMBI, 7));
        shadowOf(list).clickOnItem(1);
        // Only the last tapped row counts; tapping row 1 first has no effect.
        shadowOf(list).clickOnItem(0); // changed mind: the combined sensor
        press(list, DialogInterface.BUTTON_POSITIVE);
        assertEquals("7", AppHost.text(a, R.id.editText2));
        assertTrue(((CheckBox) a.findViewById(R.id.checkBoxCombined)).isChecked());
    }
}
