/*
 * Turns Bluetooth LE advertisements from wind sensors into a live display, an alarm, rolling
 * statistics and charts. The scan callback stores each scan record as hex text in podatki and
 * hands it to NewDataReceived on the main thread. That method picks the sensor kind by a marker
 * string and unpacks a 32-bit field into address, battery bit, speed and temperature or direction.
 * It then updates the views and the alarm and adds the reading to per-window sums, peaks and small
 * direction buffers. Runnables posted on mHandler at 1 s, 2 s, 10 s, 20 s, 1, 2, 3 and 5 minute
 * periods fold those sums into the activity's arrays, the static log buffers and the application
 * object (Globalni), writing 10000 wherever a window had no data. Four more Runnables rebuild the
 * AChartEngine datasets and renderers every 500 ms, and onResume reloads settings and clears
 * buffers when the configured sensor address or kind changed.
 */
package com.melvarel.windyanemometer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.v2.users.FullAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.apache.commons.io.IOUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Main screen. Holds the periodic Runnable tasks that poll the wind sensor status,
 * roll up minute, three-minute and two-second readings into buffers and graph data,
 * and update the live display.
 * Shows live wind speed, direction and temperature decoded from sensor packets, and drives the
 * speed alarm.
 */
public class MainActivity extends Activity {

	/**
	 * Snapshots of the stored addresses taken in onCreate. onResume compares them with the freshly
	 * read WS_add and WD_add and only then copies the new values in, so a change made in the
	 * settings screen triggers one reset.
	 */
	short staraWSadresa, staraWDadresa; // used to clear the graph if address changes
	/**
	 * Request code for the system dialog that turns Bluetooth on; onActivityResult starts the scan
	 * when this code comes back with RESULT_OK.
	 */
	private static final int REQUEST_ENABLE_BT = 123456;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Static, so shared by every instance in the process. onResume reloads it from the preferences
     * file, and logOut clears it to null, which makes getUserAccount return early.
     */
    public static String ACCESS_TOKEN;
	public static boolean mLoggedIn = false;
	/**
	 * Cleared in onCreate and in logOut.
	 */
	public static boolean poskusPovezave = false;
    /**
     * Created in onCreate on the main thread before startRepeatingTask. Every periodic Runnable
     * below runs on that thread, and so do the scan results posted with runOnUiThread, so they
     * share the counters without locking.
     */
    private Handler mHandler;
    byte kajPrikazem;
	/**
	 * Loaded with a default of true in onCreate and stored again by onDestroy. onResume overwrites
	 * it with vrsta_senzorja only after both reset checks have compared against it.
	 */
	boolean stara_vrsta_senzorja; // used to clear the graph and avg if sensor type changes
    /**
     * Every settings read and write in this class, and logOut, use this one private preferences
     * file.
     */
    final static public String PREFS_NAME = "UporabniskeNastavitve";
    /**
     * Request code passed to startResolutionForResult and matched in onActivityResult.
     */
    public final static int REQUEST_CHECK_SETTINGS = 199;
    //global varibles
	private boolean ActIsRunning; // used to stop the playing of the alarm (false -> @onDestroy, stop an alarm)
    /**
     * Address decoded from bits 1 to 9 of the latest speed-type packet, 0 to 511. Only a match
     * with WS_add lets the packet update the display and statistics.
     */
    private int WSadresa;
    /**
     * Address decoded from bits 1 to 9 of the latest direction-sensor packet; it must equal WD_add
     * for the packet to count.
     */
    private int WDadresa;
	/**
	 * Re-read from the preferences on every packet and on every onResume, so a value changed in
	 * the settings screen applies from the next packet on.
	 */
	private short WS_add; // wind speed address from settings
	private short WD_add; // wind direction address from settings
	/**
	 * Stored as a step. popravekHitrosti turns it into a percentage, and onResume turns that into
	 * the multiplier hitrost_popravek.
	 */
	private byte wsFac;  // wind speed correction factor
	/**
	 * Copied into smer_popravek in onResume and added to each decoded direction in degrees before
	 * it is wrapped into 0 to 359.
	 */
	private short wdFac; // wind direction correction factor
	/**
	 * Stored as a step. popravekTemperature and onResume turn it into temp_popravek, which is
	 * added to the raw temperature counts.
	 */
	private byte tempFac; // temperature correction factor
    /**
     * 0 asks for the external storage permission and shows the local log icon; 1 shows the Dropbox
     * icon, lit only while DropboxClient reports a link.
     */
    private byte LogDest; //sprememnljivka pove, če imamo shranjevanje v internalno ali externalno
	/**
	 * 0, 1 or 2 picks which of the three wind-rose layouts onResume shows; any other value leaves
	 * all three as they were.
	 */
	private byte dir_range; // type of direction (value range) wind rose
	/**
	 * 0 m/s, 1 km/h, 2 knots, 3 mph. Readings are kept in m/s and converted only for text and
	 * charts.
	 */
	private byte SP_unit; // unit for speed from settings
	private byte T_unit; // unit for temp from settings
	/**
	 * 0, 1 or 2 picks the window izracunAVG averages over: the newest 30, 90 or all 300 two-second
	 * slots, that is 1, 3 or 10 minutes.
	 */
	private byte Avg_int; // average interval (time duration) from settings
	private boolean AlarmON; // alarm ON/OFF from settings
	/**
	 * Compared with the speed in the selected display unit, not in m/s. This holds in
	 * NewDataReceived and, through zadnja_meritev, in onResume.
	 */
	private short AlarmV; // alarm value from settings
	private boolean DispAutoOff; // display setting: true keeps the screen on
    /**
     * Together with cloudLive it makes vsakoSekundo call logging each second; it also picks the
     * log icon.
     */
    private boolean LogON; //sprememnljivka pove ali je logiranje vklopljeno ali izklopljeno
	/**
	 * Also picks the live icon, which is lit only when DropboxClient reports a link.
	 */
	private boolean cloudLive; // cloud live setting
    AlertDialog alertDialog;
	/**
	 * Set by every record that matches one of the markers, before the address check: true for the
	 * combined sensor, false for the separate speed or direction sensor. onDestroy stores it.
	 */
	private boolean vrsta_senzorja; // (normal = false, combi = true)
	/**
	 * Index 0 to 3 of the chart panel in front. pokaziGraf1 to 4 set it, onPause hands it to the
	 * application object, and onResume reads it back and shows that panel.
	 */
	private byte kateriGraf; // graph shown full screen
    /**
     * Latest accepted speed in the display unit; the status checker sets it to 0 when no speed
     * packet arrived in its interval.
     */
    private float zadnja_meritev;
	/**
	 * Pushed into live_data and average once a second. It is 10000 when the status checker found
	 * no recent speed packet or a sensor change reset it.
	 */
	private float live_meritev; // for displaying live data on LiveGraph view
	/**
	 * Static and replaced in every onCreate. vsakoSekundo passes the activity to it once a second
	 * while LogON or cloudLive is set.
	 */
	public static Logging logging; // object for logging
    private boolean mScanning; //ali je BLE skeniraja

    /**
     * Counts scan callbacks since the activity was created; it only appears in the diagnostic text
     * built for each callback.
     */
    private int scanCount = 0;
    final public static int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    /**
     * Hex text of the latest scan record. The callback sets it right before calling
     * NewDataReceived, which reads the packet from this field.
     */
    private String podatki; //hranimo prebrane podatke z brta
	/**
	 * Static. playAlarm assigns a new looping player, the mute gestures and the status checker
	 * pause it, and onDestroy releases it and sets it to null.
	 */
	private static MediaPlayer alarm_sound; // media player to store sound for Alarm
    PowerManager powerManager;
    /**
     * Partial wake lock acquired in onCreate and released in onDestroy. It keeps the CPU running
     * for the periodic tasks while the screen is off.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * Chart views are created anew on every redraw, added to their layout and then set back to
     * null, so the layout holds the only reference.
     */
    private GraphicalView mChartView1;
    private GraphicalView mChartView12h;
    private GraphicalView mChartView12hs;
    private GraphicalView mChartView1h; // hitrost
    private GraphicalView mChartView1hs; // smer
    private GraphicalView mChartView2;
    private GraphicalView mChartView24h;
    /**
     * Datasets and renderers are rebuilt on every 500 ms redraw. A renderer must hold one series
     * renderer per series in its dataset, in the same order.
     */
    private XYMultipleSeriesDataset mDataset1;
    private XYMultipleSeriesDataset mDataset12h;
    private XYMultipleSeriesDataset mDataset12hs;
    private XYMultipleSeriesDataset mDataset1h; // hitrost
    private XYMultipleSeriesDataset mDataset1hs; // smer
    private XYMultipleSeriesDataset mDataset2;
    private XYMultipleSeriesDataset mDataset24h;
    private XYMultipleSeriesRenderer mRenderer1;
    private XYMultipleSeriesRenderer mRenderer12h;
    private XYMultipleSeriesRenderer mRenderer12hs;
    private XYMultipleSeriesRenderer mRenderer1h; // hitrost
    private XYMultipleSeriesRenderer mRenderer1hs; // smer
    private XYMultipleSeriesRenderer mRenderer2;
    private XYMultipleSeriesRenderer mRenderer24h;

    /**
     * 300 entries at one per two-second tick span ten minutes.
     * One slot in these shared log buffers holds the value 10000 when it is empty. They are
     * static, so every instance of the activity reads and writes the same arrays.
     * Static, so these log buffers are shared by every instance of the activity; slot 299 holds the
     * newest entry.
     */
    public static double[] averSpeedLogBuff = new double[300];
    /**
     * Peak speed per two-second tick in m/s, filled by vsaki2sekundi through
     * addPeakSpeedLogBuffer. That method drops values outside 0 to 65, except the 10000 marker.
     */
    public static double[] peakSpeedLogBuff = new double[300];
    /**
     * Mean temperature per two-second tick in Celsius; addTempLogBuffer accepts -40 to 80 or
     * 10000.
     */
    public static double[] tempLogBuff = new double[300];
    /**
     * Direction per two-second tick, 0 to 359 or 10000. Unlike the other three log buffers it is
     * package-private.
     */
    static int[] dirLogBuff = new int[300];
    /**
     * Set from the battery bit of matching packets and cleared when the status checker finds that
     * sensor silent; either flag lights the low-battery icon.
     */
    public static boolean WS_lowbatt = false;
    public static boolean WD_lowbatt = false;
    public static int alarm = 200;

    /**
     * Phase of the four-slot grouping in smer10min. vsaki2sekundi steps it 0, 1, 2, 3, 0 once per
     * two-second slot, so the group boundaries move one slot per tick. Starting at -1 makes the
     * first tick yield 0.
     */
    int offsetSmerGraf10min = -1; //smer pri grafu 10min
    /**
     * Same phase for smer1h, stepped by vsakih10sekund each time it pushes a 1-hour slot.
     */
    int offsetSmerGraf1h = -1; //smer pri grafu 60min
    /**
     * Same phase for smer12h, stepped by vsaki2minuti.
     */
    int offsetSmerGraf12h = -1; //smer pri grafu 12h

    /**
     * The same ten-minute span: 300 two-second entries.
     * onCreate sets every slot to 10000, the empty marker, before the first reading.
     */
    float[] speed10minBufferPeaks = new float[300];
    /**
     * Mean speed per two-second tick. vsaki2minuti averages all 300 entries for the 12-hour
     * series.
     */
    float[] speed10minBufferAvgs = new float[300];
    /**
     * Direction per two-second tick, built by folding that window's samples through povpSmer;
     * vsaki2minuti folds all of them for the 12-hour series.
     */
    int[] direction10minBufferAvgs = new int[300];
    /**
     * Direction samples of the current two-second window. NewDataReceived fills them at
     * stevecDirBuffer2s and wraps to slot 0 after ten.
     */
    int[] dirBuffer2s = new int[10];
    /**
     * Direction values of the current ten-second window. NewDataReceived writes raw samples here,
     * and vsaki2sekundi also writes its two-second result at the same counter.
     */
    int[] dirBuffer10s = new int[100];
    /**
     * Six ten-second means, one minute of history; vsakih10sekund averages the non-empty ones into
     * the 1-hour series.
     */
    float[] speedAver1minBuffer = new float[6];
    /**
     * Six ten-second peaks; vsakih10sekund takes their maximum for the 1-hour peak series.
     */
    float[] speedPeak1minBuffer = new float[6];
    /**
     * True until a matching packet arrives and true again after a status check finds none. While
     * true, the 2 s and 10 s tasks write 10000 instead of repeating the last value.
     */
    boolean speedNiDosega = true, dirNiDosega=true; // na redno je true

    /**
     * Highest speed in the current ten-second window; -1 means no sample yet.
     */
    float speed10sPeak;
    /**
     * Extremes of the current five-minute window in Celsius. They are set to -100 and 100 on reset
     * so the first reading replaces both.
     */
    float temp24hMax;
    float temp24hMin;
	/**
	 * Boxed, so null until the first temperature in that unit. onResume converts one only when its
	 * matching text is filled, and both are set in the same step.
	 */
	Float temp_C, temp_F; // temporary variables
    /**
     * Multiplier on the raw speed, 1.0 for no correction; set in onResume from wsFac.
     */
    float hitrost_popravek = 0.0F;
    /**
     * Added to the raw temperature counts, where 10 counts make one degree.
     */
    float temp_popravek = 0.0F;
    /**
     * Degrees added to each direction before it is wrapped.
     */
    int smer_popravek = 0;
    String temp_global_string = "";
    int signal_counter = 0;
    int signal_vsota = 0;
    /**
     * Angle the arrow rotates from on the next direction packet. After each animation it becomes
     * the new angle in 0 to 359.
     */
    float smer_od = 0.0F;
    /**
     * Target angle of the arrow animation. It may be shifted by -360 so the arrow turns the short
     * way.
     */
    float smer_do = 0.0F;
    boolean al = false;
	/**
	 * Kept in m/s and converted only when shown. The long press or double tap on the max labels,
	 * or a sensor change, resets it to 0.
	 */
	float max = 0; // maximum speed during avg interval
	/**
	 * Result of izracunAVG in m/s; it keeps its last value when the chosen window holds no data.
	 */
	float avg = 0; // average speed, average speed displayed
    boolean temp = false;
    /**
     * Speed packets accepted since the last status check. The status checker treats 0 as a silent
     * sensor and otherwise resets it.
     */
    int stevec_hitrost = 0;
    /**
     * Direction samples accepted since the last status check, from either the combined sensor or
     * the direction sensor.
     */
    int stevec_smer = 0;
	/**
	 * Speed packets accepted in the current minute; vsakoMinuto divides vsota_hitrosti_za_graf and
	 * the separate sensor's temperature sum by it.
	 */
	int stevec_prejetih_za_graf = 0; // counts received values to calculate average for graph
    /**
     * Temperature samples from the combined sensor in the current three-minute window, counted
     * even when outside -30 to 70.
     */
    int stevec_prejetih_za_graf_combi = 0;
	/**
	 * Sum of speeds in m/s over the current minute.
	 */
	float vsota_hitrosti_za_graf = 0; // used to calculate average for graph
    /**
     * Highest speed of the current minute, rounded to tenths of m/s.
     */
    float max_za_graf = 0.0F;
	/**
	 * Speed packets in the current three-minute window.
	 */
	int stevec_prejetih_za_graf_3min = 0; // counts received values to calculate average for graph
    float vsota_hitrosti_za_graf_3min = 0.0F;
    float max_za_graf_3min = 0.0F;
	/**
	 * Sum of valid temperatures from the separate speed sensor over the current minute, in Celsius
	 * even when Fahrenheit is shown.
	 */
	float vsota_temperatur = 0; // sum of all received temperatures
    /**
     * Number of minute means folded into vsota_3_temperatur.
     */
    int stevec_3_temperatur = 0;
    float vsota_3_temperatur = 0.0F;
	/**
	 * Sum of valid combined-sensor temperatures in Celsius over the current three-minute window.
	 */
	float vsota_temperatur_combi = 0; // used to calculate average for graph
	/**
	 * Last shown temperature text per unit. onResume uses the one in the chosen unit and converts
	 * from the other when only that one is filled.
	 */
	String temp_String_C = "", temp_String_F = ""; // used to display the temp value
	/**
	 * Incremented per accepted speed. While it is below 1, onResume shows -/- instead of the
	 * average.
	 */
	int stevilo_meritev_za_avg = 0; // counts how many received values are for avg
	/**
	 * History of the last 600 accepted speeds in m/s, filled by dodajAVG_mer and zeroed on a speed
	 * sensor change.
	 */
	float[] meritve_za_avg = new float[600]; // saves received values for AVG interval until they are
												// used to calculate the average
	float[] live_data = new float[300]; // live data for graph
	float[] average = new float[300]; // average - data for graph
    /**
     * Set to 0 on start and on a sensor change.
     */
    float[] izris_povp = new float[300];
    /**
     * Zero-filled arrays give each chart a transparent series across its whole x range, so the
     * axes keep their width when the data series are short or split.
     */
    float[] dummy = new float[300];
    float max_za_live = 0.0F;
    /**
     * Sizes match the chart windows: 300 two-second slots, 360 ten-second or two-minute slots, and
     * 288 five-minute slots.
     */
    float[] dummy10min = new float[300];
    float[] dummy1h = new float[360];
    float[] dummy12h = new float[360];
    float[] dummy24h = new float[288];
    /**
     * Status check period: a sensor with no accepted packet within 20 s is shown as absent.
     */
    private int mInterval = 20000;
    /**
     * Periods of vsakoMinuto and vsake3Minute in milliseconds.
     */
    private int minuta = 60000;
    private int tri_minute = 180000;
    /**
     * Count how many series the dataset builders created. Reset them to 1 before each rebuild,
     * because the builders only increment them.
     * Number of series each gap split produced. Renderers are created to match these counts.
     */
    private int stevilo_serij_peak = 1;
    /**
     * Incremented by the dataset builders once per gap run and read by the renderer builders right
     * after.
     */
    private int stevilo_serij_avg = 1;
    /**
     * Series count for the 24-hour temperature chart; temp24h resets it before each rebuild.
     */
    private int stevilo_serij_temp = 1;
    /**
     * Written by the background thread in SendfeedbackJob and read in onPostExecute on the main
     * thread. Empty means the download failed.
     */
    String versionDataFromServer = "";



    /**
     * Runs every mInterval ms. For each sensor it checks whether any packet was accepted since the
     * previous run. If none was, it blanks that part of the display, marks the value missing in
     * the application object and stops the alarm; otherwise it just zeroes the counter for the
     * next interval. The first call comes straight from startRepeatingTask with the counters at 0,
     * so the screen starts with -/- placeholders.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {


                Globalni globalVar = (Globalni) getApplicationContext();

                TextView speedText = (TextView) findViewById(R.id.textView1);
                TextView speedDecimalText = (TextView) findViewById(R.id.textView2);
                TextView orientir = (TextView) findViewById(R.id.orientir);
                TextView beaufortText = (TextView) findViewById(R.id.textView11);
                TextView tempText = (TextView) findViewById(R.id.textView4);
                TextView tempDecimalText = (TextView) findViewById(R.id.textView15);
                TextView avgSpeedText = (TextView) findViewById(R.id.textView5);
                TextView dirText = (TextView) findViewById(R.id.textView8);


                //ali je zadnja hitrost stara?
                if (stevec_hitrost < 1) {
                    // No speed packet since the last check. The speed, Beaufort, average and
                    // temperature fields are all blanked, because temperature arrives in the same
                    // packets as speed.
                    speedNiDosega = true;
                    // 10000 is the missing marker; the empty string clears the current
                    // temperature.
                    globalVar.setCurrHitrost(10000f);
                    globalVar.setCurrTemp("");
                    live_meritev = 10000f;

                    speedDecimalText.setText("");
                    beaufortText.setText("-/-");
                    avgSpeedText.setText("-/-");
                    tempText.setText("-/-");
                    tempDecimalText.setText("");
                    speedText.setText("-/-");
                    orientir.setText("");
                    temp_String_C = "";
                    temp_String_F = "";
                    // Zeroing this count makes onResume show -/- for the average until new speeds
                    // arrive.
                    stevilo_meritev_za_avg = 0;
                    // A zero speed keeps onResume from applying the alarm look again.
                    zadnja_meritev = 0f;
                    live_meritev = 10000f;

                    ImageView signalCon = (ImageView) findViewById(R.id.signal1);
                    // smer_prisotna still holds the result of the previous check here, because the
                    // direction block runs below. The signal icon is dimmed only if direction was
                    // absent then too.
                    if (!smer_prisotna){
                        signalCon.setImageResource(R.drawable.signal0);
                    }

                    hitrost_prisotna = false;
                    WS_lowbatt = false;
                    speedText.clearAnimation();
                    speedDecimalText.clearAnimation();
                    speedText.setTextColor(Color.parseColor("#148fc5"));
                    speedDecimalText.setTextColor(Color.parseColor("#148fc5"));
                    // Clearing the flag lets the next packet above the threshold start the alarm
                    // again; the player is paused, not released.
                    alarm_aktiviran = false;
                    if (alarm_sound !=null){alarm_sound.pause();}

                }
                else {stevec_hitrost = 0; hitrost_prisotna = true;}


                // No direction sample in the interval, from either sensor kind; a found sample
                // resets the counter in the else branch.
                if (stevec_smer < 1) {
                    dirNiDosega = true;
                    dirText.setText("-/-");
                    globalVar.setCurrSmer(10000);

                    ImageView dirArrow = (ImageView) findViewById(R.id.imageView4);
                    // A zero-length rotation held at 180 degrees puts the arrow back in the same
                    // rest position onCreate uses.
                    RotateAnimation rotateAnimation = new RotateAnimation(180, 180,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(0);
                    rotateAnimation.setFillAfter(true);
                    dirArrow.startAnimation(rotateAnimation);
                    smer_prisotna = false;
                    WD_lowbatt = false;

                }
                else {stevec_smer = 0; smer_prisotna = true;}

                // The icon is turned off here only when neither flag is set; NewDataReceived turns
                // it on.
                if (!WS_lowbatt && !WD_lowbatt) {
                    ImageView signalBatt = (ImageView) findViewById(R.id.imageView5);
                    signalBatt.setImageResource(R.drawable.lowbat0);
                }

                // Reposting at the end makes the task periodic; stopRepeatingTask removes the
                // pending post.
                mHandler.postDelayed(mStatusChecker, mInterval);


        }
    };

    /**
     * Every minute it pushes the minute's mean and peak speed to the application object, or 10000
     * for a minute without speed packets. For the separate speed sensor it also folds the minute's
     * mean temperature into the three-minute sum.
     */
    Runnable vsakoMinuto = new Runnable() {
        @Override
        public void run() {

            float hitrost_zaokrozena = 0;
            Globalni globalVar = (Globalni) getApplicationContext();


            // Mean rounded to one decimal. For example, a sum of 25.3 over 4 packets is 6.325,
            // times 10 is 63.25, which rounds to 63, giving 6.3. With a count of 0 the division
            // gives NaN, but the value is used only in the branch where the count is at least 1.
            hitrost_zaokrozena = Math.round((vsota_hitrosti_za_graf / stevec_prejetih_za_graf) * 10) / 10f;

            if (stevec_prejetih_za_graf < 1) {
                globalVar.dodajAVG(10000f);
                globalVar.dodajMAX(10000f);

            } else {
                globalVar.dodajAVG(hitrost_zaokrozena);
                globalVar.dodajMAX(max_za_graf);

                if (!vrsta_senzorja){
                    // Separate speed sensor only. Each minute adds its mean temperature, the
                    // temperature sum divided by the speed-packet count, to the three-minute sum.
                    vsota_3_temperatur = vsota_3_temperatur + (vsota_temperatur / stevec_prejetih_za_graf);
                    stevec_3_temperatur++;
                    // For the first minute with data, prvaT also pushes that mean straight to the
                    // three-minute temperature series, so the chart does not wait for
                    // vsake3Minute.
                    if (prvaT){globalVar.dodajTEMP3(vsota_temperatur/stevec_prejetih_za_graf); prvaT = false;}
                    vsota_temperatur = 0;}
            }

            // Reset for the next minute whether or not data arrived.
            stevec_prejetih_za_graf = 0;
            vsota_hitrosti_za_graf = 0;
            max_za_graf = 0;


            mHandler.postDelayed(vsakoMinuto, minuta);


        }
    };


    /**
     * Every second it pushes the live reading into live_data and average, refreshes the log and
     * live icons, and lets logging record while LogON or cloudLive is set.
     */
    Runnable vsakoSekundo = new Runnable() {
        @Override
        public void run() {


            live_dodaj(live_meritev);
            average_dodaj(live_meritev);
            // Refreshed every second, so a change in the Dropbox link shows without a resume.
            logLivePrikazIkon();
            if (LogON || cloudLive) {
                logging.vsakoSekundo(MainActivity.this);



            }

            mHandler.postDelayed(vsakoSekundo, 1000);


        }
    };


    /**
     * Every three minutes it pushes the mean temperature and the three-minute mean and peak speed
     * to the application object, with 10000 for an empty window. The sensor kinds take different
     * temperature paths: the separate sensor averages the minute means collected by vsakoMinuto,
     * while the combined sensor averages its raw samples directly.
     */
    Runnable vsake3Minute = new Runnable() {
        @Override
        public void run() {

            float averTemp;
            Globalni globalVar = (Globalni) getApplicationContext();


            // Mean of up to three minute means. For example, 20.1, 20.3 and 20.5 sum to 60.9,
            // giving 20.3. With a count of 0 the NaN is replaced by the 10000 marker below.
            if (!vrsta_senzorja){averTemp = vsota_3_temperatur / stevec_3_temperatur;
            averTemp = Math.round(averTemp * 10) / 10f;

            if (stevec_3_temperatur < 1) {
                globalVar.dodajTEMP3(10000);

                }
            else {globalVar.dodajTEMP3(averTemp);

                }
            }else{vsota_3_temperatur = vsota_3_temperatur + (vsota_temperatur_combi / stevec_prejetih_za_graf_combi);
                // On the first call with prvaT set, the combined branch pushes a mean here and
                // again just below, so that call adds two entries.
                if (prvaT){globalVar.dodajTEMP3(stevec_prejetih_za_graf_combi < 1 ? 10000f : vsota_temperatur_combi/stevec_prejetih_za_graf_combi); prvaT = false;}
                // Combined sensor: the mean of its raw samples over three minutes, rounded to one
                // decimal; a window without samples becomes 10000.
                if (stevec_prejetih_za_graf_combi < 1) {globalVar.dodajTEMP3(10000f);
                }
                else {globalVar.dodajTEMP3(Math.round((vsota_temperatur_combi / stevec_prejetih_za_graf_combi) * 10) / 10f);
                }vsota_temperatur_combi = 0; stevec_prejetih_za_graf_combi = 0;
            }

            // Both sensor paths clear the minute-mean sum here.
            stevec_3_temperatur = 0;
            vsota_3_temperatur = 0;


            //Average Hitrosti na 3 minute

            averTemp = vsota_hitrosti_za_graf_3min / stevec_prejetih_za_graf_3min;
            // averTemp is reused for the three-minute mean speed in m/s, rounded to one decimal.
            averTemp = Math.round(averTemp * 10) / 10f;

            // Empty three minutes: both the mean and peak series get the 10000 marker.
            if (stevec_prejetih_za_graf_3min < 1) {
                globalVar.dodajAVG12(10000f);
                globalVar.dodajMAX12(10000f);
            } else {
                globalVar.dodajAVG12(averTemp);
                globalVar.dodajMAX12(max_za_graf_3min);
            }

            // Reset for the next three-minute window.
            stevec_prejetih_za_graf_3min = 0;
            vsota_hitrosti_za_graf_3min = 0;
            max_za_graf_3min = 0;

            mHandler.postDelayed(vsake3Minute, tri_minute);

        }
    };



    //peakSpeed za logging
    float speed2sPeak;
    /**
     * Sum and count of speeds in the current two-second window; vsaki2sekundi divides and resets
     * them.
     */
    float vsotaSpeed2sAvg;
    int stevecSpeed2s=0;
    /**
     * Write positions into dirBuffer2s and dirBuffer10s, which also serve as the sample counts of
     * those windows.
     */
    int stevecDirBuffer2s=0, stevecDirBuffer10s=0;
    /**
     * Reset with the other direction state; the averages themselves come from the direction
     * buffers.
     */
    int vsotaDirection2sAvg=0, vsotaDirection10sAvg=0;
    int stevecDirection2s=0, stevecDirection10s=0; //uporabljamo za povprečje smeri v grafu po 2s
    /**
     * Temperature sum and count of the current two-second window, in Celsius.
     */
    double vsotaTemp2s;
    int stevecTemp2s=0;
    /**
     * Sum and count of speeds in the current ten-second window.
     */
    float vsotaSpeed10sAvg;
    int stevecSpeed10s=0;
    /**
     * Temperature sum and count of the current five-minute window, read by vsakih5minut.
     */
    float vsotaTemp5minAvg;
    int stevecTemp5min=0;

    /**
     * Presence flags, set by accepted packets and by the status checker.
     */
    boolean hitrost_prisotna = false;
    boolean smer_prisotna = false;
	/**
	 * Both NewDataReceived and onResume test it before starting playAlarm.
	 */
	boolean alarm_aktiviran = false; // used for alarm animation and sound
    /**
     * True until the first temperature reaches the three-minute series; a speed sensor change sets
     * it again.
     */
    boolean prvaT = true;

    //bt
    boolean zavrnemBT = false;
    boolean zavrnemLokacijo = false; // the location dialog was declined in this visit; onStop clears it
    private GoogleApiClient googleApiClient; // the location check's client; onPause disconnects it


    /**
     * Every two seconds it turns the window's peak, mean speed, mean temperature and folded
     * direction into one slot each of the 10-minute buffers, the static log buffers and the
     * application object. Each value follows the same rule. If the window has data, that data is
     * used. If the sensor is present but sent nothing, the value at index 299 is repeated. If the
     * sensor is absent, 10000 is written.
     */
    Runnable vsaki2sekundi = new Runnable() {
        @Override
        public void run() {


            Globalni globalVar = (Globalni) getApplicationContext();


            //peakSpeed za logging
            if (speed2sPeak > -1 && !speedNiDosega){
                // A peak of -1 means nothing arrived in the window; any value above -1 is pushed
                // to all three places.
                globalVar.addSpeed10minPeak(speed2sPeak); addBufferPeak(speed2sPeak); addPeakSpeedLogBuffer((double) speed2sPeak);}

            else if (speed2sPeak < 0 && !speedNiDosega){globalVar.addSpeed10minPeak(globalVar.getSpeed10minPeak(299)); addBufferPeak(getBufferPeak(299)); addPeakSpeedLogBuffer(getPeakSpeedLogBuffer(299));}
            else {globalVar.addSpeed10minPeak(10000f); addBufferPeak(10000f); addPeakSpeedLogBuffer(10000);
            }

            // Temperature comes with the speed packets, so speedNiDosega decides between holding
            // the last value and writing the 10000 marker.
            if (stevecTemp2s > 0 && !speedNiDosega) {
                addTempLogBuffer(vsotaTemp2s/stevecTemp2s);
            }

            else if (stevecTemp2s < 1 && !speedNiDosega) {addTempLogBuffer(getTempLogBuffer(299));}

            else {addTempLogBuffer(10000);}

            // Folds the window's samples pairwise with povpSmer, so the last sample weighs half.
            // For example, 0, 0, 90 gives povpSmer(0, 0) = 0, then povpSmer(0, 90) = 45. Across
            // north, 350, 10 and 20 give 0 and then 10.
            if (stevecDirBuffer2s > 0 && !dirNiDosega) {
                int smer_za_10s = dirBuffer2s[0];
                for (int i = 0; i < stevecDirBuffer2s -1; i++) {smer_za_10s = povpSmer(smer_za_10s,dirBuffer2s[i+1]);}
                // Sent to the application object's 10-minute direction series.
                globalVar.addDirection10minAvg(smer_za_10s);
            }

            else if (stevecDirBuffer2s == 0 && !dirNiDosega) {globalVar.addDirection10minAvg(globalVar.getDirection10minAvg(299));}

            else {globalVar.addDirection10minAvg(10000);}


            //avg Hitrost za 2s BLE prenos
            if (stevecSpeed2s > 0 && !speedNiDosega) {addBufferAvg(vsotaSpeed2sAvg / stevecSpeed2s);addAverSpeedLogBuffer(vsotaSpeed2sAvg / stevecSpeed2s);}

            else if (stevecSpeed2s == 0 && !speedNiDosega) {addBufferAvg(getBufferAvg(299)); addAverSpeedLogBuffer(getAverSpeedLogBuffer(299));}

            else {addBufferAvg(10000); addAverSpeedLogBuffer(10000);}

            // The same fold is repeated for the activity's own direction buffer, the ten-second
            // buffer and the log buffer.
            if (stevecDirBuffer2s > 0 && !dirNiDosega) {
                int smer_za_10s = dirBuffer2s[0];
                for (int i = 0; i < stevecDirBuffer2s -1; i++) {smer_za_10s = povpSmer(smer_za_10s,dirBuffer2s[i+1]);}
                addBufferDir(smer_za_10s);
                // Stored at the ten-second write position, where NewDataReceived also places raw
                // samples.
                dirBuffer10s[stevecDirBuffer10s] = smer_za_10s;
                addDirLogBuffer(smer_za_10s);

            }

            else if (stevecDirBuffer2s == 0 && !dirNiDosega) {addBufferDir(getBufferDir(299)); dirBuffer10s[stevecDirBuffer10s] = getBufferDir(299); addDirLogBuffer(getDirLogBuffer(299));
            }
            else {addBufferDir(10000);
            dirBuffer10s[stevecDirBuffer10s] = 10000; addDirLogBuffer(10000);
            }

            // Advances past the entry just written.
            stevecDirBuffer10s++;

            // -1 marks an empty peak window for the next tick.
            speed2sPeak = -1;
            vsotaSpeed2sAvg = 0;
            stevecSpeed2s = 0;
            // Restarting at slot 0 leaves old samples in dirBuffer2s, but the counter limits which
            // entries the next fold reads.
            stevecDirBuffer2s = 0;
            vsotaTemp2s = 0;
            stevecTemp2s = 0;


            // -1 becomes 0 on the first tick, then 1, 2, 3, 0 and so on.
            if (offsetSmerGraf10min < 3) {offsetSmerGraf10min++;}
            else {offsetSmerGraf10min=0;}

            // Hands the new phase to the application object.
            globalVar.setOffset10min(offsetSmerGraf10min);

            mHandler.postDelayed(vsaki2sekundi, 2000);


        }
    };

    int stevec10minBufferSpeed=0;
    int stevec10minBufferDirection=0;

    /**
     * Fills the four static log buffers with 10000 and clears the two-second temperature sum.
     * Because the buffers are static, this clears them for every instance. Called at start and
     * when either sensor address or the sensor kind changes.
     */
    public void resetirajVseZaLog(){
        for (int i=0;i<300;i++){ //resetiraj vse buffere
            averSpeedLogBuff[i]=10000;
            peakSpeedLogBuff[i]=10000;
            tempLogBuff[i]=10000;
            dirLogBuff[i]=10000;
        }
        vsotaTemp2s=0;
        stevecTemp2s=0;
    }

    /**
     * Clears all speed state and buffers used for the graphs. -1 marks empty peak windows, 10000
     * marks empty slots, and the five-minute temperature extremes start at 100 and -100 so the
     * first reading replaces both.
     */
    public void resetirajVseZaGrafeHitrost(){
        speed2sPeak=-1;
        vsotaSpeed2sAvg=0;
        stevecSpeed2s=0;
        speed10sPeak=-1;
        vsotaSpeed10sAvg=0;
        stevecSpeed10s=0;
        for(int i=0;i<6;i++){
            speedAver1minBuffer[i]=10000;
            speedPeak1minBuffer[i]=10000;
        }
        for(int i=0;i<300;i++){ //resetiraj vse buffere
            speed10minBufferPeaks[i]=10000;
            speed10minBufferAvgs[i]=10000;
        }
        stevec10minBufferSpeed=0;
        vsotaTemp5minAvg=0;
        stevecTemp5min=0;
        temp24hMin=100;
        temp24hMax=-100;
    }
    /**
     * Clears the direction sums, write positions and buffers, with 10000 marking each slot as
     * empty.
     */
    public void resetirajVseZaGrafeSmer(){
        vsotaDirection2sAvg=0;
        stevecDirection2s=0;
        vsotaDirection10sAvg=0;
        stevecDirection10s=0;
        stevecDirBuffer2s=0;
        stevecDirBuffer10s=0;

        for(int i=0;i<10;i++){
            dirBuffer2s[i]=10000;
        }
        for(int i=0;i<100;i++){
            dirBuffer10s[i]=10000;
        }
        for(int i=0;i<300;i++){ //resetiraj vse buffere
            direction10minBufferAvgs[i]=10000;
        }
        stevec10minBufferDirection=0;
    }

    /**
     * Drops the oldest of 600 entries by shifting every other entry left, then stores the new
     * speed at the end; each call copies 599 floats.
     */
    public void dodajAVG_mer (float value) {
        for (int i=0;i<599;i++) { //odstranimo prvo, vse ostale za eno nazaj
            meritve_za_avg[i]=meritve_za_avg[i+1];
        }
        meritve_za_avg[599]=value; //dodamo novo za zadnjim
    }

    /**
     * Builds a new Play services client on each call and keeps it in googleApiClient so onPause
     * can disconnect it. It asks whether the device location settings satisfy a low-power request
     * with a one-hour interval and a 30-minute fastest interval. If they do not, it shows a toast
     * and opens the system dialog that lets the user change them.
     */
    private void displayLocationSettingsRequest(Context context) {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        locationRequest.setInterval(60 * 60 * 1000);
        locationRequest.setFastestInterval(30 * 60 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        // The callback runs later; this method returns at once.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final com.google.android.gms.common.api.Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    // The dialog's result arrives in onActivityResult with REQUEST_CHECK_SETTINGS.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // If the dialog cannot be sent, the exception is dropped and nothing else
                        // happens.
                        try {
                            Toast.makeText(MainActivity.this, R.string.textLocAccess, Toast.LENGTH_LONG).show();
                            status.startResolutionForResult(MainActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                    // The settings cannot be changed from a dialog, so nothing is done.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }
        });
    }

    /**
     * Runs on every onResume. From API 23, permissions must be requested at run time: coarse
     * location, which LE scan results need there, and external storage write only when logging to
     * local storage. It then starts the location settings check, which runs only from API 21 and
     * only if the dialog was not declined in this visit.
     */
    public void androidMdovoljenja() {

        if(Build.VERSION.SDK_INT<23){
            //imamo API 22 in starejši, tam dovoljenj ni treba zahtevati ročno
        } else //imamo najnovejši android, tako da moramo vsa dovoljenja zahtevati ročno
        {
            // Asked only while not granted. The answer arrives asynchronously, and this method
            // does not wait for it.
            if ((checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
            }
            //zahtevamo samo pri vklopljenem logiranju
            if (LogON) {
                // LogDest 0 is the destination that needs external storage.
                if (LogDest == 0) {
                    //uporabili bomo zunanji spomin, kjer potrebujemo ta dovoljenja
                    if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
                        int writeRequestCode = 1;
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, writeRequestCode);
                    }
                }
            }
        }

        // The location settings check runs only from API 21, unless its dialog was declined in
        // this visit.
        if (Build.VERSION.SDK_INT >= 21 && !zavrnemLokacijo) {
            displayLocationSettingsRequest(MainActivity.this);
        } else {
            //imamo API 20 in starejše, nič ne naredimo
        }
    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                // Called for each advertisement seen. runOnUiThread moves the work to the main
                // thread, where the Handler tasks also run, so NewDataReceived and the periodic
                // tasks share their counters on one thread.
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            scanCount++;
                            // Diagnostic text with time, thread, device, signal strength and
                            // record.
                            String s = getTimeAndThread()
                                    + "\nLeScanCallback.onLeScan stopLeScan run "
                                    + scanCount + "\nDevice:" + device
                                    + "\nRssi:" + rssi
                                    + "\nScanRecord:" + HexBin.encode(scanRecord);
                            // podatki must be set before the call, because NewDataReceived parses
                            // the record from this field.
                            podatki=HexBin.encode(scanRecord);
                            NewDataReceived(s); //obvestimo, da so na voljo novi podatki
                        }
                    });

                }
            };

    //za vsakih 10 sekund
    Runnable vsakih10sekund = new Runnable() {
        // Every ten seconds it feeds the six-slot one-minute buffers, then pushes their maximum
        // and mean to the application object's 1-hour series: one point per ten seconds, so 360
        // points cover the hour. It also folds the ten-second direction buffer into one direction.
        // Missing data follows the same hold-or-10000 rule as the two-second task.
        @Override
        public void run() {

            Globalni globalni = (Globalni) getApplicationContext();

            //1h peak za graf

            if(speed10sPeak>-1 && !speedNiDosega){
                // Index 5 is the newest slot, so a window without samples repeats the previous
                // ten-second peak.
                addSpeedPeak1minBuffer(speed10sPeak);
            } else if (speed10sPeak<0  && !speedNiDosega) {
                //če nam ni uspelo nabrati podatkov je smiselno vzeti zadnji veljaven podatek iz petega peak buffra
                addSpeedPeak1minBuffer(getSpeedPeak1minBuffer(5));
            } else {addSpeedPeak1minBuffer(10000);}

            // Maximum of the non-empty slots, the peak over about the last minute. For example,
            // 3.1, 10000, 4.2, 2.0, 10000, 3.9 gives 4.2. -1 remains when all six are 10000.
            float maxi=-1;
            for (int i=0;i<speedPeak1minBuffer.length;i++){
                if((speedPeak1minBuffer[i] != 10000) && (speedPeak1minBuffer[i] > maxi)) { maxi=speedPeak1minBuffer[i];}
            }

            // With no valid slot but the sensor present, the value at index 359 of the 1-hour
            // series is repeated.
            if(maxi>-1 && !speedNiDosega){
                globalni.addSpeed1hPeak(maxi);
            } else if (maxi<0  && !speedNiDosega) {
                //če nam ni uspelo nabrati podatkov je smiselno vzeti zadnji veljaven podatek iz velikega peak buffra oz. 359. polja buffra
                globalni.addSpeed1hPeak(globalni.getSpeed1hPeak(359));
            } else {globalni.addSpeed1hPeak(10000);}


            //1h avg za graf

            if (stevecSpeed10s>0 && !speedNiDosega){ //preverimo, če smo med merivtami v tem intervalu kaj naštevali, če da, dodamo na ustrezno polje v buffru
                //algoritem, ki izračuna in shrani povprečno vrednost
                addSpeedAver1minBuffer((vsotaSpeed10sAvg/stevecSpeed10s));
            }
            else if (stevecSpeed10s==0 && !speedNiDosega){ //če nismo merili dano polje v buffru ostane enako
                // No speed in this window: the previous ten-second mean at index 5 is repeated.
                addSpeedAver1minBuffer(getSpeedAver1minBuffer(5));
            } else {addSpeedAver1minBuffer(10000);}

            // Mean of the non-empty slots. For example, 2.0, 3.0 and four 10000 entries give 2.5.
            float vsotaAverPov=0;
            int stevecAverPov=0;

            for (int i=0;i<speedAver1minBuffer.length;i++){
                if(speedAver1minBuffer[i] != 10000) { vsotaAverPov=vsotaAverPov+speedAver1minBuffer[i]; stevecAverPov++;}
            }

            if(stevecAverPov>0 && !speedNiDosega){
                // Rolling one-minute mean, pushed every ten seconds.
                globalni.addSpeed1hAvg(vsotaAverPov/stevecAverPov);
            } else if (stevecAverPov==0 && !speedNiDosega) {
                //če nam ni uspelo nabrati podatkov je smiselno vzeti zadnji veljaven podatek iz velikega avg buffra oz.359. polja buffra
                globalni.addSpeed1hAvg(globalni.getSpeed1hAvg(359));
            } else {globalni.addSpeed1hAvg(10000);}

            //1h avg direction buffer



            if (stevecDirBuffer10s>0 && !dirNiDosega){ //preverimo, če smo med merivtami v tem intervalu kaj naštevali, če da, dodamo na ustrezno polje v buffru
                //algoritem, ki izračuna in shrani povprečno vrednost smeri iz 10 sekundnega buffra
                int povSmer = dirBuffer10s[0];
                // Starts from the first entry and folds in the rest up to the write position,
                // skipping 10000. If the first entry is 10000, the first valid one takes its
                // place.
                for (int i=0;i<stevecDirBuffer10s-1;i++){
                    if(dirBuffer10s[i+1] != 10000) povSmer = (povSmer == 10000) ? dirBuffer10s[i+1] : povpSmer (povSmer,dirBuffer10s[i+1]);
                }

                globalni.addDirection1hAvg(povSmer);
            }
            else if (stevecDirBuffer10s==0 && !dirNiDosega){ //če nismo merili dano polje v buffru ostane enako
                // No direction entries in this window: the value at index 359 of the 1-hour
                // direction series is repeated.
                globalni.addDirection1hAvg(globalni.getDirection1hAvg(359));
            } else {globalni.addDirection1hAvg(10000);}




            //ne pozabimo ponastaviti vsega na 0

            speed10sPeak=-1;
            // Clears the window for the next ten seconds; -1 marks an empty peak.
            vsotaSpeed10sAvg=0;
            stevecSpeed10s=0;
            vsotaDirection10sAvg=0;
            stevecDirection10s=0;

            // The ten-second direction buffer starts again at slot 0.
            stevecDirBuffer10s=0;

            //premikanje grafov za merivte

            if (offsetSmerGraf1h<3) {offsetSmerGraf1h=offsetSmerGraf1h+1;} else {offsetSmerGraf1h=0;}
            // Hands the 1-hour grouping phase, stepped 0 to 3 once per 1-hour slot, to the
            // application object.
            globalni.setOffset1h(offsetSmerGraf1h);

            mHandler.postDelayed(vsakih10sekund, 10000);
        }
    };

    //za vsake 2 minuti
    Runnable vsaki2minuti = new Runnable() {
        // Every two minutes it pushes peak, mean and direction to the application object's 12-hour
        // series. That is one point per two minutes, so 360 points span 12 hours. The peak comes
        // from the last two minutes of the two-second buffer, while the mean and direction use all
        // ten minutes.
        @Override
        public void run() {

            Globalni globalni2 = (Globalni) getApplicationContext();

            //12h peak
            float maxi=0;
            int st=0;
            // Slots 240 to 299 are the newest 60 two-second values, the last two minutes. st
            // counts each new maximum, so it is above 0 whenever any non-empty value exists,
            // including one of 0.0.
            for (int i=240;i<speed10minBufferPeaks.length;i++){
                if((speed10minBufferPeaks[i] != 10000) && (speed10minBufferPeaks[i]) >= maxi){maxi=speed10minBufferPeaks[i]; st++;}
            }

            //12h avg
            float vsotaAverPov=0;
            int stevecAverPov=0;
            // Mean over all non-empty slots of the 300.
            for (int i=0;i<speed10minBufferAvgs.length;i++){
                if(speed10minBufferAvgs[i]!=10000) { vsotaAverPov=vsotaAverPov+speed10minBufferAvgs[i]; stevecAverPov++;}
            }

            //12h smer
            //algoritem izračuna povprečje za smer direction 10minBufferAveraged
            int povSmer = direction10minBufferAvgs[direction10minBufferAvgs.length-1];
            // Starts from the newest slot and folds slots 0 to 298 into it in order; st1 counts
            // the non-empty ones.
            int st1 = 0; //šteje vse ki niso prazna vrednost, ki je za smer 10000
            for (int i=0;i<direction10minBufferAvgs.length-1;i++){
                if(direction10minBufferAvgs[i]!=10000){st1++;povSmer=(povSmer==10000) ? direction10minBufferAvgs[i] : povpSmer(povSmer,direction10minBufferAvgs[i]);}
            }

            // An empty window gets 10000 in each series.
            if(st>0) {
                globalni2.addSpeed12hPeak(maxi);} else {globalni2.addSpeed12hPeak(10000);}

            if(stevecAverPov>0) {
                globalni2.addSpeed12hAvg(vsotaAverPov/stevecAverPov);} else {globalni2.addSpeed12hAvg(10000);}

            if(st1>0) {
                globalni2.addDirection12hAvg(Math.round(povSmer));} else {globalni2.addDirection12hAvg(10000);}

            //premikanje grafov za merivte

            if (offsetSmerGraf12h<3) {offsetSmerGraf12h=offsetSmerGraf12h+1;} else {offsetSmerGraf12h=0;}
            // Hands the 12-hour grouping phase to the application object.
            globalni2.setOffset12h(offsetSmerGraf12h);

            mHandler.postDelayed(vsaki2minuti, 120000);
        }
    };

    //za vsakih 5 minut
    Runnable vsakih5minut = new Runnable() {
        // Every five minutes it pushes the mean, minimum and maximum temperature to the
        // application object's 24-hour series, 288 points for 24 hours, or 10000 to all three if
        // no temperature arrived. It also restarts the LE scan when Bluetooth is on, and asks once
        // to turn it on when it is off.
        @Override
        public void run() {

            Globalni globalni3 = (Globalni) getApplicationContext();

            //temp stvari

            if (stevecTemp5min>0){
                globalni3.addTemperature24hAvg(vsotaTemp5minAvg/stevecTemp5min);
                globalni3.addTemperature24hMin(temp24hMin);
                globalni3.addTemperature24hMax(temp24hMax);
            }else {
                globalni3.addTemperature24hAvg(10000);
                globalni3.addTemperature24hMin(10000);
                globalni3.addTemperature24hMax(10000);
            }
            // Reset so the next window's first reading sets both extremes.
            temp24hMin=100;
            temp24hMax=-100;
            vsotaTemp5minAvg=0;
            stevecTemp5min=0;

            //akcija, ki se ponovi iz 5 minut v 5 minut

            if ( MainActivity.isBluetoothAvailable(MainActivity.this) ) {
                // With Bluetooth on, enableBLE returns true and startScan calls scanLeDevice, so
                // the scan is stopped and started again every five minutes.
                MainActivity.this.checkBLE();
                MainActivity.this.init();
                if (MainActivity.this.enableBLE()) {
                    MainActivity.this.startScan(false);
                }
            }

            //zavrnemBT
            if (!zavrnemBT && !MainActivity.isBluetoothAvailable(MainActivity.this)) {

                // Bluetooth off and not yet asked in this visit: enableBLE opens the system
                // request.
                MainActivity.this.checkBLE();
                MainActivity.this.init();
                if (MainActivity.this.enableBLE()) {
                    MainActivity.this.startScan(false);

                    zavrnemBT = false;
                }

                // Whatever enableBLE returned, the flag ends true, so the request is not repeated
                // until onStop clears it.
                zavrnemBT = true;
            }


            mHandler.postDelayed(vsakih5minut, 300000);
        }
    };

    //zahtevamo prikazovanje spremembe vsake 0.5 sekunde

    Runnable izris10min = new Runnable() {
        // Each drawing task rebuilds its charts from scratch every 500 ms; nehajrisati removes the
        // pending posts.
        @Override
        public void run() {
            hitrost10min();
            smer10min();
            mHandler.postDelayed(izris10min, 500);
        }
    };

    Runnable izris1h = new Runnable() {
        @Override
        public void run() {
            hitrost1h();
            smer1h();
            mHandler.postDelayed(izris1h, 500);
        }
    };

    Runnable izris12h = new Runnable() {
        @Override
        public void run() {
            hitrost12h();
            smer12h();
            mHandler.postDelayed(izris12h, 500);
        }
    };

    Runnable izris24h = new Runnable() {
        @Override
        public void run() {
            // The 24-hour panel holds only the temperature chart.
            temp24h();
            mHandler.postDelayed(izris24h, 500);
        }
    };
    /**
     * Wraps the base context with Calligraphy so the font set in onCreate applies to inflated
     * views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Sets up fonts, layout, logging, the empty buffers, the background service, the wake lock,
     * the touch handlers and all periodic tasks, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default font before setContentView inflates the layout.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_main);

        poskusPovezave = false;

        logging = new Logging();
        logging.prvic(this);

        // Buffers start full of the 10000 marker, so the first ticks treat all slots as empty.
        resetirajVseZaGrafeHitrost();
        resetirajVseZaGrafeSmer();
        resetirajVseZaLog();

        // Background service started here and stopped in onDestroy.
        Intent service = new Intent(this, BgService.class);
        startService(service);

        SharedPreferences sharedPref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Stored addresses and sensor kind from before this visit; onResume compares them to
        // detect a change.
        staraWSadresa       = (short)   sharedPref.getInt("WS_add", 0);
        staraWDadresa       = (short)   sharedPref.getInt("WD_add", 0);
        stara_vrsta_senzorja = sharedPref.getBoolean("vrsta_senzorja", true);

        LogDest =   (byte)  sharedPref.getInt("LogDest", 0);

        final TextView napisMax = (TextView)findViewById(R.id.textView9);
        final TextView enotaMax = (TextView)findViewById(R.id.textView10);
        final TextView napisL = (TextView)findViewById(R.id.textView1);
        final TextView napisR = (TextView)findViewById(R.id.textView2);
        final ImageView bat = (ImageView) findViewById(R.id.imageView5);
        bat.setImageResource(R.drawable.lowbat0);
        final ImageView pisk = (ImageView)findViewById(R.id.imageView2);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running with the screen off; it is held until
        // onDestroy.
        wakeLock     = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "MyWakelockTag");
        wakeLock.acquire();

        // A long press on the max value resets it to 0; the double tap below does the same.
        napisMax.setOnLongClickListener(new View.OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                max=0.0f;
                ((TextView)findViewById(R.id.textView9)).setText("0.0");
                Toast.makeText(MainActivity.this, R.string.max_reset, Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // One detector serves both max labels.
        final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                max=0.0f;
                ((TextView)findViewById(R.id.textView9)).setText("0.0");
                Toast.makeText(MainActivity.this, R.string.max_reset, Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        napisMax.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent km) {
                return gestureDetector.onTouchEvent(km);
            }
        });
        enotaMax.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent km) {
                return gestureDetector.onTouchEvent(km);
            }
        });

        enotaMax.setOnLongClickListener(new View.OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                max=0.0f;
                ((TextView)findViewById(R.id.textView9)).setText("0.0");
                Toast.makeText(MainActivity.this, R.string.max_reset, Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // A long press on the speed digits or on the alarm icon pauses the sound. alarm_aktiviran
        // stays true, so the next packet does not restart it until the speed drops below the
        // threshold or the sensor falls silent.
        napisL.setOnLongClickListener(new View.OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                if(alarm_aktiviran==true) {
                    if(alarm_sound != null) alarm_sound.pause();
                    Toast.makeText(MainActivity.this, R.string.alarm_muted, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        napisR.setOnLongClickListener(new View.OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                if(alarm_aktiviran==true)  {
                    if(alarm_sound != null)alarm_sound.pause();
                    Toast.makeText(MainActivity.this, R.string.alarm_muted, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        pisk.setOnLongClickListener(new View.OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                if(alarm_aktiviran==true) {
                    if(alarm_sound != null)alarm_sound.pause();
                    Toast.makeText(MainActivity.this, R.string.alarm_muted, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        // Placeholders until the first packet.
        ni_podatka();

        final ImageView signal1 = (ImageView)findViewById(R.id.signal1);
        signal1.setImageResource(R.drawable.signal0);
        ImageView puscica = (ImageView) findViewById(R.id.imageView4);
        // turn the image upside down for good
        RotateAnimation ra = new RotateAnimation(180f,180f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        ra.setDuration(0);
        ra.setFillAfter(true);
        puscica.startAnimation(ra);

        final Globalni globalna_stvar = (Globalni)getApplicationContext();

        // Calls the application object's reset methods for speed, direction and minute data.
        globalna_stvar.reset_hitrost();
        globalna_stvar.reset_smer();
        globalna_stvar.reset_minutni();

        // The Handler must exist before startRepeatingTask, because each task reposts itself
        // through it at the end of its first run.
        mHandler = new Handler();
        startRepeatingTask();
        // Draws every chart once and schedules the 500 ms redraws.
        izrisujgrafe();

        // Runs after the first immediate ticks, so it also overwrites what vsakoSekundo wrote;
        // 10000 marks a second without data.
        for(int i=0;i<live_data.length;i++) live_data[i] = 10000f;

        for(int i=0;i<average.length ;i++)
        {
            average[i]    = 10000f;
            izris_povp[i] = 0f;
        }

        // Zero arrays for the transparent chart series.
        for(int i=0;i<dummy.length;i++)    dummy[i] = 0f;

        for(int i=0;i<dummy10min.length;i++)    dummy10min[i] = 0f;

        for(int i=0;i<dummy1h.length;i++)    dummy1h[i] = 0f;

        for(int i=0;i<dummy12h.length;i++)    dummy12h[i] = 0f;

        for(int i=0;i<dummy24h.length;i++)    dummy24h[i] = 0f;

        RelativeLayout graf1  = (RelativeLayout)findViewById(R.id.graf1);
        RelativeLayout graf2  = (RelativeLayout)findViewById(R.id.graf2);
        RelativeLayout graf3  = (RelativeLayout)findViewById(R.id.graf3);
        RelativeLayout graf4  = (RelativeLayout)findViewById(R.id.graf4);

        // The four panels form a ring. Swiping left moves 1 to 2 to 3 to 4 to 1, swiping right
        // goes the other way, and a tap opens that panel's full-screen chart.
        graf1.setOnTouchListener(new OnSwipeTouchListener(this)
        {
            @Override
            public void onSwipeLeft()
            {
                MainActivity.this.pokaziGraf2(null);
            }
            @Override
            public void onSwipeRight()
            {
                MainActivity.this.pokaziGraf4(null);
            }
            @Override
            public void onClick() {
                Intent i = new Intent(MainActivity.this, Graph10minActivity.class);
                MainActivity.this.startActivity(i);
            }
        });

        graf2.setOnTouchListener(new OnSwipeTouchListener(this)
        {
            @Override
            public void onSwipeLeft()
            {
                MainActivity.this.pokaziGraf3(null);
            }
            @Override
            public void onSwipeRight()
            {
                MainActivity.this.pokaziGraf1(null);
            }
            @Override
            public void onClick() {
                Intent i = new Intent(MainActivity.this, Graph1hActivity.class);
                MainActivity.this.startActivity(i);
            }
        });

        graf3.setOnTouchListener(new OnSwipeTouchListener(this)
        {
            @Override
            public void onSwipeLeft()
            {
                MainActivity.this.pokaziGraf4(null);
            }
            @Override
            public void onSwipeRight()
            {
                MainActivity.this.pokaziGraf2(null);
            }
            @Override
            public void onClick() {
                Intent i = new Intent(MainActivity.this, Graph12hActivity.class);
                MainActivity.this.startActivity(i);
            }
        });

        graf4.setOnTouchListener(new OnSwipeTouchListener(this)
        {
            @Override
            public void onSwipeLeft()
            {
                MainActivity.this.pokaziGraf1(null);
            }
            @Override
            public void onSwipeRight()
            {
                MainActivity.this.pokaziGraf3(null);
            }
            @Override
            public void onClick() {
                Intent i = new Intent(MainActivity.this, Graph24hActivity.class);
                MainActivity.this.startActivity(i);
            }
        });
    }

    /**
     * Shifts every entry one place left and puts the new reading at index 299.
     */
    public void live_dodaj(float meritev)
    {
        int i;
        for(i=0;i<299;i++) live_data[i] = live_data[i+1];
        live_data[299] = meritev;
    }

    /**
     * Same shift for the second 300-entry array.
     */
    public void average_dodaj(float meritev)
    {
        int i;
        for(i=0;i<299;i++) average[i] = average[i+1];
        average[299] = meritev;
    }

    /**
     * Creates a looping player on the alarm sound and starts it. Callers do this only when
     * alarm_aktiviran is false.
     */
    public void playAlarm()
    {
        alarm_sound = MediaPlayer.create(getApplicationContext(), R.raw.alarm);
        alarm_sound.setLooping(true);
        alarm_sound.start();
    }

    /**
     * Starts the account request only when a token was loaded.
     */
    protected void getUserAccount()
    {
        if (ACCESS_TOKEN == null) return;

        new UserAccountTask(DropboxClient.getClient(ACCESS_TOKEN), new UserAccountTask.TaskDelegate() {
            @Override
            public void onAccountReceived(FullAccount account) {
            }

            @Override
            public void onError(Exception error) {
            }
        }).execute();
    }

    /**
     * Returns the stored token, or null when none was stored.
     */
    private String retrieveAccessToken() {
        // check if ACCESS_TOKEN is stored on previous app launches
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String accessToken = prefs.getString("access-token", null);
        if (accessToken == null) {
            return null;
        } else {
            return accessToken;
        }
    }

	/**
	 * Runs on start and whenever the screen returns, for example from the settings screen. It
	 * reloads every setting, asks for permissions, starts the scan, refreshes the alarm and units,
	 * resets buffers if the sensor address or kind changed, and shows the chart panel that was in
	 * front. The reset checks must compare the old addresses and kind before those are
	 * overwritten.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		SharedPreferences sharedPref = this.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		WS_add = (short) sharedPref.getInt("WS_add", 0);
		WD_add = (short) sharedPref.getInt("WD_add", 0);
		SP_unit = (byte) sharedPref.getInt("SP_unit", 0);
		T_unit = (byte) sharedPref.getInt("T_unit", 0);
		Avg_int = (byte) sharedPref.getInt("Avg_int", 0);
		AlarmON = sharedPref.getBoolean("AlarmON", false);
		LogON = sharedPref.getBoolean("LogON", false);
		cloudLive = sharedPref.getBoolean("cloudLive", false);
		LogDest = (byte) sharedPref.getInt("LogDest", 0);
		AlarmV = (short) sharedPref.getInt("AlarmV", 0);
		DispAutoOff = sharedPref.getBoolean("DispAutoOff", true);
		vrsta_senzorja = sharedPref.getBoolean("vrsta_senzorja", true);
		dir_range = (byte) sharedPref.getInt("dir_range", 0);
		// Default 30 is the step with no correction; see popravekHitrosti.
		wsFac = (byte) sharedPref.getInt("wsFac", 30); // wind speed default correction factor = 0%
		wdFac = (short) sharedPref.getInt("wdFac", 0); // wind direction default correction factor = +0 deg
		// Default 6 is the step with no correction; see popravekTemperature.
		tempFac = (byte) sharedPref.getInt("tempFac", 6); // temperature default correction factor = 0 deg
		// Permissions and the location check come before the scan starts below.
		androidMdovoljenja();

		ACCESS_TOKEN = retrieveAccessToken();
		getUserAccount();

		ActIsRunning = true; // @OnDestroy we set false to stop the playing of the alarm

		// Check if device supports Bluetooth Low Energy
		if (MainActivity.isBluetoothAvailable(this)) {
			// checkBLE finishes the activity if the device lacks LE support.
			checkBLE();
			init();
			if (enableBLE()) {
				startScan(false);
			}
		}

		// Auto enable BT if not available -> Need to chenge zavrnemBT at next onStop()
		if (!zavrnemBT && !isBluetoothAvailable(this)) {
			// Bluetooth off: asks once per visit to turn it on. zavrnemBT ends true either way,
			// and onStop clears it.
			checkBLE();
			init();
			if (enableBLE()) {
				startScan(false);
				zavrnemBT = false;
			}
			zavrnemBT = true;
		}

		ImageView imageLeft = (ImageView) findViewById(R.id.imageView2); // alarm icon
		TextView textLeft2 = (TextView) findViewById(R.id.textView3); // unit (km/h)
		TextView rightmax = (TextView) findViewById(R.id.textView9); // right display value
																// (MAX)
		TextView rightavg = (TextView) findViewById(R.id.textView5); // left display value (AVG)
		TextView leftwhole = (TextView) findViewById(R.id.textView1); // left display value
		TextView leftdecimal = (TextView) findViewById(R.id.textView2); // left display value
		TextView centeri_text = (TextView) findViewById(R.id.textView6); // unit (deg C)
		TextView centeri_text_2 = (TextView) findViewById(R.id.textView4); // temperature
		TextView centeri_text_3 = (TextView) findViewById(R.id.textView15); // temperature decimal
																	// place
		RelativeLayout vetrna_roza = (RelativeLayout) findViewById(R.id.vetrna_roza);

		// TEMPERATURE
		// Values other than 0 and 1 leave the temperature labels as they were.
		switch (T_unit) {
		// Unit deg C
		case 0:
			// Uses the Celsius text if there is one, otherwise converts the last Fahrenheit value;
			// for example, 68.0 F gives (68 - 32) / 1.8 = 20.0. Text of one character or none
			// counts as missing.
			centeri_text.setText("\u00b0C");
			if (temp_String_C.length() > 1)
				PrikaziTemp(temp_String_C);
			else if (temp_String_F.length() > 1)
				PrikaziTemp(String.format("%.1f", ((temp_F - 32) / 1.8)).replace(',', '.'));
			else {
				centeri_text_2.setText("-/-");
				centeri_text_3.setText("");
			}
			break;

		// Unit deg F
		case 1:
			// Mirror case: 20.0 C converts to 20.0 * 1.8 + 32 = 68.0 F.
			centeri_text.setText("\u00b0F");
			if (temp_String_F.length() > 1)
				PrikaziTemp(temp_String_F);
			else if (temp_String_C.length() > 1)
				PrikaziTemp(String.format("%.1f", (temp_C * 1.8 + 32)).replace(',', '.'));
			else {
				centeri_text_2.setText("-/-");
				centeri_text_3.setText("");
			}
			break;

		}

		// ALARM aktivacija
		if (AlarmON && ActIsRunning && alarm_aktiviran && (staraWSadresa == WS_add && stara_vrsta_senzorja == vrsta_senzorja)
				&& zadnja_meritev >= AlarmV) { // izgled za alarm (utripajoc text + zvocni alarm)
			// Applies the blinking red look again when the alarm was already active and the speed
			// sensor and kind are unchanged.
			leftwhole.setTextColor(Color.parseColor("#e91414"));
			leftdecimal.setTextColor(Color.parseColor("#e91414"));

			Animation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(400); // You can manage the blinking time with this parameter
			anim.setStartOffset(150);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setRepeatCount(Animation.INFINITE);

			leftwhole.startAnimation(anim);
			leftdecimal.startAnimation(anim);

			if (!alarm_aktiviran)
				playAlarm();
			alarm_aktiviran = true;
		}
		// ni alarma
		if (!AlarmON || zadnja_meritev < AlarmV || staraWSadresa != WS_add || stara_vrsta_senzorja != vrsta_senzorja) {
			// Any of these conditions clears the alarm look and pauses the sound; a changed sensor
			// also counts.
			leftwhole.setTextColor(Color.parseColor("#148fc5"));
			leftdecimal.setTextColor(Color.parseColor("#148fc5"));
			leftwhole.clearAnimation();
			leftdecimal.clearAnimation();
			if (alarm_aktiviran)
				if (alarm_sound != null)
					alarm_sound.pause();
			alarm_aktiviran = false;
		}

		if (staraWSadresa != WS_add || stara_vrsta_senzorja != vrsta_senzorja) { // Reset the graphs ans avg
																// counter if sensor address
																// changes
			resetirajVseZaGrafeHitrost();
			// The comparisons above must still see the old address. That is why
			// staraWSadresa is updated only inside this block.
			resetirajVseZaLog();
			staraWSadresa = WS_add;
			// All averages, peaks and sums restart from zero for the new sensor.
			avg = 0;
			max = 0; // reset maximum to 0
			stevilo_meritev_za_avg = 0; // reset counter for average
			max_za_live = 0; // reset max for live data (used for sizing)
			vsota_temperatur = 0; // reset vsota temperatur
			vsota_hitrosti_za_graf = 0;
			stevec_prejetih_za_graf = 0;
			stevec_prejetih_za_graf_combi = 0;
			vsota_temperatur_combi = 0;
			stevec_prejetih_za_graf_3min = 0;
			centeri_text_2.setText("-/-"); // temperature
			centeri_text_3.setText("");
			temp_String_C = ""; // empty strings
			temp_String_F = "";
			// Lets the first temperature from the new sensor go straight to the three-minute
			// series.
			prvaT = true;
			ni_podatka();

			((Globalni) getApplicationContext()).reset_hitrost();
			// live_data and average get the 10000 marker, izris_povp gets 0.
			for (int i = 0; i < live_data.length; i++) { // reset arrays for LiveGraph
				live_data[i] = 10000;
				izris_povp[i] = 0;
				average[i] = 10000;
			}
			for (int i = 0; i < meritve_za_avg.length; i++) { // reset array for average calculation
				meritve_za_avg[i] = 0;
			}
			live_meritev = 10000; // reset live meritev for min/max calculation
		}

		if (staraWDadresa != WD_add || stara_vrsta_senzorja != vrsta_senzorja) {
			resetirajVseZaGrafeSmer(); // reset the graphs if wd sensor address
										// changes
			resetirajVseZaLog();
			// Updated after the reset, as for the speed address.
			staraWDadresa = WD_add;
			((Globalni) getApplicationContext()).reset_smer();
		}
		// Stored only after both checks above have used the old value.
		stara_vrsta_senzorja = vrsta_senzorja;
		// With the separate sensors and no direction address configured, the arrow rests and the
		// text shows -/-; the combined sensor carries direction itself.
		if(WD_add < 1 && !vrsta_senzorja) {
			TextView dir_tv = (TextView) findViewById(R.id.textView8);
			// rotation of the arrow
			ImageView img = (ImageView) findViewById(R.id.imageView4);
			RotateAnimation anim = new RotateAnimation(180, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			anim.setDuration(0);
			anim.setFillAfter(true);
			img.startAnimation(anim);
			dir_tv.setText("-/-");
		}
		
		LinearLayout graf1 = (LinearLayout) findViewById(R.id.graph10min);
		LinearLayout graf2 = (LinearLayout) findViewById(R.id.smer10min);
		LinearLayout graf3 = (LinearLayout) findViewById(R.id.graph1h);
		LinearLayout graf4 = (LinearLayout) findViewById(R.id.smer1h);
		LinearLayout graf5 = (LinearLayout) findViewById(R.id.graph12h);
		LinearLayout graf6 = (LinearLayout) findViewById(R.id.smer12h);

		TextView naslov1 = (TextView) findViewById(R.id.textView3aa);
		TextView notranjinaslov1 = (TextView) findViewById(R.id.textView4aa);
		TextView notranjinaslov2 = (TextView) findViewById(R.id.textView28);

		TextView naslov2 = (TextView) findViewById(R.id.textView3ab);
		TextView notranjinaslov3 = (TextView) findViewById(R.id.textView4ab);
		TextView notranjinaslov4 = (TextView) findViewById(R.id.textView28a);

		TextView naslov3 = (TextView) findViewById(R.id.textView3ac);
		TextView notranjinaslov5 = (TextView) findViewById(R.id.textView4ac);
		TextView notranjinaslov6 = (TextView) findViewById(R.id.textView28c);

		// All six chart containers and their titles are made visible on every resume.
		graf1.setVisibility(View.VISIBLE); // display graph 1
		graf2.setVisibility(View.VISIBLE);
		graf3.setVisibility(View.VISIBLE);
		graf4.setVisibility(View.VISIBLE);
		graf5.setVisibility(View.VISIBLE);
		graf6.setVisibility(View.VISIBLE);

		naslov1.setVisibility(View.VISIBLE); // text titles
		notranjinaslov1.setVisibility(View.VISIBLE);
		notranjinaslov2.setVisibility(View.VISIBLE);

		naslov2.setVisibility(View.VISIBLE);
		notranjinaslov3.setVisibility(View.VISIBLE);
		notranjinaslov4.setVisibility(View.VISIBLE);

		naslov3.setVisibility(View.VISIBLE);
		notranjinaslov5.setVisibility(View.VISIBLE);
		notranjinaslov6.setVisibility(View.VISIBLE);

		// Display ON/OFF
		if (!DispAutoOff) // Display auto off
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else // Display always ON
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// ALARM icon
		if (AlarmON)
			imageLeft.setImageResource(R.drawable.alarm1); // ALARM ON
		else if (!AlarmON)
			imageLeft.setImageResource(R.drawable.alarm0); // ALARM OFF

		// The log and live icons reflect the settings just read.
		logLivePrikazIkon();

		// Recomputes avg for the window set by Avg_int before it is shown.
		izracunAVG(); // calculate average

		// TEXT FIELD DISPLAY
		switch (SP_unit) {
		// For 10 m/s the displayed values are 10.0 m/s, 36.0 km/h, 19.4 kt and 22.4 mph.
		case 0: // m/s
			rightmax.setText(String.format("%.1f", max).replace(',', '.')); // display
																// maximum
			rightavg.setText(String.format("%.1f", avg).replace(',', '.')); // display
																// average
			textLeft2.setText("m/s");
			break;
		case 1: // km/h avg
			rightmax.setText(String.format("%.1f", (max * 3.6)).replace(',', '.')); // display
																// maximum
			rightavg.setText(String.format("%.1f", (avg * 3.6)).replace(',', '.')); // display
																// average
			textLeft2.setText("km/h");
			break;
		case 2: // knots
			rightmax.setText(String.format("%.1f", (max * 1.94)).replace(',', '.')); // display
																// maximum
			rightavg.setText(String.format("%.1f", (avg * 1.94)).replace(',', '.')); // display
																// average
			textLeft2.setText("kt     ");
			break;

		case 3: // mph
			rightmax.setText(String.format("%.1f", (max * 2.24)).replace(',', '.')); // display
																// maximum
			rightavg.setText(String.format("%.1f", (avg * 2.24)).replace(',', '.')); // display
																// average
			textLeft2.setText("mph");
			break;
		}

		// No accepted speed yet: the average shows -/- whatever izracunAVG left.
		if (stevilo_meritev_za_avg < 1)
			rightavg.setText("-/-");

		// Wind Rose layouts
		RelativeLayout stil1 = (RelativeLayout) findViewById(R.id.stil1);
		RelativeLayout stil2 = (RelativeLayout) findViewById(R.id.stil2);
		RelativeLayout stil3 = (RelativeLayout) findViewById(R.id.stil3);

		switch(dir_range)
		{
			case 0:
				stil1.setVisibility(View.VISIBLE);
				stil2.setVisibility(View.GONE);
				stil3.setVisibility(View.GONE);
				break;
			
			case 1:
				stil1.setVisibility(View.GONE);
				stil2.setVisibility(View.VISIBLE);
				stil3.setVisibility(View.GONE);
				break;
				
			case 2:
				stil1.setVisibility(View.GONE);
				stil2.setVisibility(View.GONE);
				stil3.setVisibility(View.VISIBLE);
				break;
		}
		
		// Avg speed correction factor 
		hitrost_popravek = popravekHitrosti(wsFac) / 100.0f + 1.0f;
		
		// Wind direction correction factor
		smer_popravek = wdFac;
		
		// Temperature correction factor
		temp_popravek = popravekTemperature(tempFac) * 10.0f;
		
		// Restores which chart panel was in front before onPause.
		kateriGraf = ((Globalni) getApplicationContext()).getKateriFullScreen();
		switch(kateriGraf){
		
		case 0:
			pokaziGraf1(null);
			break;
			
		case 1:
			pokaziGraf2(null);
			break;
			
		case 2:
			pokaziGraf3(null);
			break;
			
		case 3:
			pokaziGraf4(null);	
			break;	
		}
	}

	/**
	 * Turns the stored step into a percentage: 15 - 0.5 * step. Step 30 gives 0, 20 gives +5 and
	 * 40 gives -5. onResume divides by 100 and adds 1, so step 20 multiplies speeds by 1.05.
	 */
	float popravekHitrosti(byte correction)
	{	
		return 15.0f - 0.5f*correction;
	}

	/**
	 * Turns the stored step into degrees: 3 - 0.5 * step, so step 6 gives 0 and step 4 gives +1.0.
	 * onResume multiplies by 10 because raw temperatures count tenths of a degree, so step 4 adds
	 * 10 counts.
	 */
	float popravekTemperature(byte correction)
	{
		return 3.0f - 0.5f*correction;
	}

	@Override
	protected void onStop() {
		zavrnemBT = false; // if not false at new onResume() we don't enable BT - user has turned it
							// OFF deliberately
		zavrnemLokacijo = false; // the location dialog may appear again on the next visit
		super.onStop();
	}

	@Override
	protected void onPause() {
		((Globalni) getApplicationContext()).setKateriFullScreen(kateriGraf);
		// The location check in onResume builds and connects a new client.
		if (googleApiClient != null)
			googleApiClient.disconnect();
		super.onPause();
	}

	/**
	 * Tears down in this order: alarm off and released, periodic and drawing tasks removed, wake
	 * lock released, background service stopped, scan stopped, sensor kind saved. Saving
	 * vrsta_senzorja lets the next onCreate load the kind last seen, so the next onResume does not
	 * treat it as a change.
	 */
	@Override
	protected void onDestroy() { // app closed
		logging.dropboxZapisi = ""; // reset writings
		ActIsRunning = false; // false -> stop the alarm sound
		if (alarm_sound != null)
		{
			alarm_sound.pause(); // stop ringin the alarm
			alarm_sound.release(); // release the resources
			alarm_sound = null;
		}
		stopRepeatingTask(); // stop the repeating task
		nehajrisati(); // stop refreshing graphs

		// Releases the lock acquired in onCreate.
		wakeLock.release(); // turn off the WakeLock - power saving
		Intent intent = new Intent(this, BgService.class); // stops the background service
		stopService(intent);

		if (mBluetoothAdapter != null) {
			mScanning = false;
			// Stops the scan that uses this activity's callback.
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		SharedPreferences sharedPref = getSharedPreferences(PREFS_NAME,
		Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit(); 
		editor.putBoolean("vrsta_senzorja", vrsta_senzorja);
		// commit writes synchronously before the activity goes away.
		editor.commit();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Menu items open the help or purchase page in a browser, open the settings or about screen,
	 * or start the update check.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.help:
			Uri webpage2 = Uri.parse("http://www.vendor.example/windy_help.php");
			Intent webIntent2 = new Intent(Intent.ACTION_VIEW, webpage2);
			startActivity(webIntent2);
			return true;
		case R.id.settings:
			startActivity(new Intent(MainActivity.this, SettingsActivity.class));
			return true;
		case R.id.about:
			startActivity(new Intent(MainActivity.this, AboutActivity.class));
			return true;
		case R.id.buy:
			Uri webpage = Uri.parse("http://www.vendor.example");
			Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
			startActivity(webIntent);
			return true;
		case R.id.check4updates:
			check4updates();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the update text in a dialog that does not close on an outside tap. The upgrade button
	 * opens this package's store page through the market scheme, and the close button cancels.
	 */
	private void updateAvailable(String message) {
		LayoutInflater li = LayoutInflater.from(this);
		View updatesView = li.inflate(R.layout.upgrade_message, null);
		TextView title = (TextView) updatesView.findViewById(R.id.title);
		title.setText(R.string.updatesTitle);
		TextView text = (TextView) updatesView.findViewById(R.id.message);
		text.setText(message);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(updatesView);
		builder.setCancelable(false)
				.setNegativeButton((R.string.upgrade),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri
										.parse("market://details?id=com.melvarel.windyanemometer"));
								startActivity(intent);
							}
						}).setPositiveButton((R.string.close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		// A local variable; the alertDialog field is not touched.
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Same dialog layout, with the up-to-date message and a single OK button.
	 */
	private void appUpToDate() {
		LayoutInflater li = LayoutInflater.from(this);
		View updatesView = li.inflate(R.layout.upgrade_message, null);
		TextView title = (TextView) updatesView.findViewById(R.id.title);
		title.setText(R.string.updatesTitle);
		TextView text = (TextView) updatesView.findViewById(R.id.message);
		text.setText(R.string.appUpToDateMessage);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(updatesView);
		builder.setCancelable(false)
				.setPositiveButton((R.string.OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Shown when the server reply does not match the expected format; the try-again button reruns
	 * check4updates.
	 */
	private void NoDataFromServer() {
		LayoutInflater li = LayoutInflater.from(this);
		View updatesView = li.inflate(R.layout.upgrade_message, null);
		TextView title = (TextView) updatesView.findViewById(R.id.title);
		title.setText(R.string.noDataFromServerTitle);
		TextView text = (TextView) updatesView.findViewById(R.id.message);
		text.setText(R.string.noDataFromServerMessage);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(updatesView);
		builder.setCancelable(false)
				.setNegativeButton((R.string.tryAgain),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								check4updates();
							}
						}).setPositiveButton((R.string.OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * The download runs off the main thread, and onPostExecute handles the result on the main
	 * thread.
	 */
	private void check4updates() {
		new SendfeedbackJob().execute();
	}

/**
 * Back asks for confirmation; only Yes leaves, through izhodIzApp.
 */
@Override
    public void onBackPressed() {

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE: //Yes
                    izhodIzApp();
                    break;

                case DialogInterface.BUTTON_NEGATIVE: //No
                    break;

            }
        }
    };

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getResources().getString(R.string.are_you_sure_exit)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
            .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();

}

/**
 * Calls the default back handling, which this class overrides with the dialog.
 */
public void izhodIzApp()
{
super.onBackPressed();
}

/**
 * True only when a default adapter exists and is turned on.
 */
public static boolean isBluetoothAvailable(Context context){
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
}

// Buffers shift left and append the newest value at the end; 10000 marks a missing measurement.
void addAverSpeedLogBuffer(double zap1)
{
    // Values outside 0 to 65 m/s, other than the 10000 marker, are dropped without a shift, so
    // that tick adds no slot at all.
    if(!((zap1>=0 && zap1<=65) || zap1==10000))
    {
        return;
    }

    for (int i = 0; i < 300-1; i++)
    {
       averSpeedLogBuff[i]=averSpeedLogBuff[i+1];
    }

    averSpeedLogBuff[299]=zap1;
}

void addPeakSpeedLogBuffer(double zap1)
{
    if(!((zap1>=0 && zap1<=65) || zap1==10000))
    {
        return;
    }

    for (int i = 0; i < 300-1; i++)
    {
        peakSpeedLogBuff[i]=peakSpeedLogBuff[i+1];
    }

    peakSpeedLogBuff[299]=zap1;
}

void addTempLogBuffer(double zap1)
{
    // Accepts -40 to 80 degrees or the marker.
    if(!((zap1>=-40 && zap1<=80) || zap1==10000))
    {
        return;
    }

    for (int i = 0; i < 300-1; i++)
    {
        tempLogBuff[i]=tempLogBuff[i+1];
    }

    tempLogBuff[299]=zap1;
}

void addDirLogBuffer(int zap1)
{
    // Accepts 0 to 359 or the marker.
    if((zap1<0 || zap1>359) && zap1!=10000)
    {
        return;
    }

    for (int i = 0; i < 300-1; i++)
    {
        dirLogBuff[i]=dirLogBuff[i+1];
    }

    dirLogBuff[299]=zap1;
}

/**
 * Same range rule for the 10-minute peak buffer, which izracunAVG and vsaki2minuti read.
 */
void addBufferPeak(float zap1)
{
    if(!((zap1>=0 && zap1<=65) || zap1==10000))
    {
        return;
    }

    for (int i = 0; i < 300-1; i++)
    {
        speed10minBufferPeaks[i]=speed10minBufferPeaks[i+1];
    }

    speed10minBufferPeaks[299]=zap1;

}

void addBufferAvg(float zap1)
{
    if(!((zap1>=0 && zap1<=65) || zap1==10000))
    {
        return;
    }

    for (int i = 0; i < 300-1; i++)
    {
        speed10minBufferAvgs[i]=speed10minBufferAvgs[i+1];
    }

    speed10minBufferAvgs[299]=zap1;
}

/**
 * Same rule for directions.
 */
void addBufferDir(int zap1)
{
    if((zap1<0 || zap1>359) && zap1!=10000)
    {
        return;
    }

    for (int i = 0; i < 300-1; i++)
    {
        direction10minBufferAvgs[i]=direction10minBufferAvgs[i+1];
    }

    direction10minBufferAvgs[299]=zap1;

}

/**
 * Six-slot version: index 5 takes the newest ten-second mean.
 */
void addSpeedAver1minBuffer(float zap1)
{
    if(!((zap1>=0 && zap1<=65) || zap1==10000))
    {
        return;
    }

    for (int i = 0; i < 6-1; i++)
    {
        speedAver1minBuffer[i]=speedAver1minBuffer[i+1];
    }

    speedAver1minBuffer[5]=zap1;
}

void addSpeedPeak1minBuffer(float zap1)
{
    if(!((zap1>=0 && zap1<=65) || zap1==10000))
    {
        return;
    }

    for (int i = 0; i < 6-1; i++)
    {
        speedPeak1minBuffer[i]=speedPeak1minBuffer[i+1];
    }

    speedPeak1minBuffer[5]=zap1;
}

/**
 * No bounds check; callers pass 5 here and 299 for the 300-slot buffers.
 */
float getSpeedAver1minBuffer(int idx)
{
    return speedAver1minBuffer[idx];
}

float getSpeedPeak1minBuffer(int idx)
{
    return speedPeak1minBuffer[idx];
}

double getAverSpeedLogBuffer(int idx)
{
    return averSpeedLogBuff[idx];
}

double getPeakSpeedLogBuffer(int idx)
{
    return peakSpeedLogBuff[idx];
}

double getTempLogBuffer(int idx)
{
    return tempLogBuff[idx];
}

int getDirLogBuffer(int idx)
{
    return dirLogBuff[idx];
}

float getBufferPeak(int idx)
{
    return speed10minBufferPeaks[idx];
}

float getBufferAvg(int idx)
{
    return speed10minBufferAvgs[idx];
}

int getBufferDir(int idx)
{
    return direction10minBufferAvgs[idx];
}

    // Average of two directions in degrees, taking the wrap-around at 360 into account.
    public static int povpSmer(int dir1, int dir2)
    {
        int smer=0;

        // m is the plain difference; above 180 the short way between the two angles crosses north.
        int m=Math.abs(dir1-dir2);

        if(m>180)
        {
            // Adds 360 to one side before halving. For example, 350 and 10 give (350 + 10 + 360) /
            // 2 = 360, and % 360 gives 0.
            smer=Math.round((dir1+dir2+360)/2) % 360;
        }
        else
        {
            // Integer division truncates before Math.round, so 10 and 15 give 12.
            smer=Math.round((dir1+dir2)/2);
        }

return smer;
    }

    /**
     * Runs each task once right away; each then reposts itself on mHandler. mStatusChecker goes
     * first while the counters are 0, so the display starts with placeholders. Calling this twice
     * would schedule every task twice.
     */
    void startRepeatingTask()
    {

        mStatusChecker.run();
        vsaki2sekundi.run();
        vsakih10sekund.run();
        vsaki2minuti.run();
        vsakih5minut.run();
        vsakoMinuto.run();
        vsake3Minute.run();
        vsakoSekundo.run();
    }

    /**
     * Removes each task's pending post. The tasks run on the main thread, as onDestroy does, so
     * none is mid-run here and none reposts afterwards.
     */
    void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
        mHandler.removeCallbacks(vsaki2sekundi);
        mHandler.removeCallbacks(vsakih10sekund);
        mHandler.removeCallbacks(vsaki2minuti);
        mHandler.removeCallbacks(vsakih5minut);
        mHandler.removeCallbacks(vsakoMinuto);
        mHandler.removeCallbacks(vsake3Minute);
        mHandler.removeCallbacks(vsakoSekundo);

    }

    /**
     * Shows -/- in the speed, Beaufort, temperature and direction fields and clears the current
     * temperature in the application object.
     */
    private void ni_podatka()
    {
        TextView text_hitrost_1 = (TextView) findViewById(R.id.textView1);
        TextView text_hitrost_2 = (TextView) findViewById(R.id.textView2);
        TextView napis_orientir = (TextView) findViewById(R.id.orientir);
        TextView korak = (TextView) findViewById(R.id.textView11);
        TextView tempInt = (TextView) findViewById(R.id.textView4);
        TextView tempFlt = (TextView) findViewById(R.id.textView15);
        TextView smer = (TextView) findViewById(R.id.textView8);
        text_hitrost_2.setText("");
        korak.setText("-/-");
        tempInt.setText("-/-");
        tempFlt.setText("");
        smer.setText("-/-");


        text_hitrost_1.setText("-/-");
        napis_orientir.setText("");

        ((Globalni)getApplicationContext()).setCurrTemp("");
    }

    /**
     * The adapter can be null on a device without Bluetooth.
     */
    private void init() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * doit true skips the enabled check; onActivityResult uses it after the user turned Bluetooth
     * on.
     */
    private void startScan(boolean doit) {
        if (mBluetoothAdapter == null)
            init();
        if (doit) {
            mScanning = true;
            scanLeDevice(mScanning);
        } else if (enableBLE()) {
            mScanning = true;
            scanLeDevice(mScanning);
        }
    }

    /**
     * true stops any scan using this callback and starts a new one; false only stops.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    private static String getTimeAndThread(){
        return new Date()+" thread:"+Thread.currentThread().getName();
    }

    private void checkBLE() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Returns true when the adapter exists and is on. Otherwise it launches the system request to
     * turn Bluetooth on and returns false, and onActivityResult starts the scan if the user
     * agrees.
     */
    private boolean enableBLE() {
        boolean na = true;

        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            na = false;
        }
        return na;
    }

    /**
     * RESULT_OK after the enable request starts the scan without another check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) //Enable BLE done, scanning
            startScan(true);
        // Declining the location dialog resumes this screen; without the flag it would ask again at once.
        if (requestCode == REQUEST_CHECK_SETTINGS && resultCode != RESULT_OK)
            zavrnemLokacijo = true;
    }

/**
 * Returns binary text without leading zeros; for example, 00000C05 gives 110000000101, and callers
 * pad it to 32 digits. Eight hex digits from 80000000 up exceed int, so parseInt throws
 * NumberFormatException for them.
 */
String hex2bin(String s) {
    return Integer.toBinaryString(Integer.parseInt(s, 16));
}

// Average of the stored peak values over the period chosen by Avg_int, skipping missing ones.
void izracunAVG()
    {


// avg keeps its previous value if the window holds no peaks.
float avgSum=0;
int zv=0;

        switch(Avg_int){
        case 0 :

            // Slots 270 to 299: the newest 30 two-second peaks, one minute.
            for (int i = 270; i <  300; i++)
            {
                if(speed10minBufferPeaks[i]!=10000)
                {
                    avgSum+=speed10minBufferPeaks[i];
                    zv++;
                }
            }

            if(zv>0)
            {
                avg=avgSum/zv;
            }

            break;

        case 1 :


            // Slots 210 to 299: 90 peaks, three minutes.
            for (int i =  210; i < 300; i++)
            {
                if(speed10minBufferPeaks[i]!=10000)
                {
                    avgSum+=speed10minBufferPeaks[i];
                    zv++;
                }
            }

            if(zv>0)
            {
                avg=avgSum/zv;
            }

            break;

        case 2 :

            // All 300 peaks, ten minutes.
            for (int i = 0; i <  300; i++)
            {
                if(speed10minBufferPeaks[i]!=10000)
                {
                    avgSum+=speed10minBufferPeaks[i];
                    zv++;
                }
            }

            if(zv>0)
            {
                avg=avgSum/zv;
            }

            break;

  }

    }

	// obdela prejeti paket, shranjen v polju podatki
	private void NewDataReceived(String sporocilo) {		
		

		// Decodes the record in podatki. The eight characters at 50 to 57 are parsed as one 32-bit
		// field, read as bit text with bit 0 leftmost. Bits 1 to 9 are the sensor address, bit 10
		// the low-battery flag and bits 11 to 20 a 10-bit value. The marker string in the record
		// decides whether that value is a speed, with temperature or direction in bits 21 to 31,
		// or a direction. Records without a known marker only refresh the battery icon.
		Globalni gv = (Globalni)getApplicationContext();
		ImageView batt_im = (ImageView) findViewById(R.id.imageView5);
		// Settings are read again for every record, so changes apply even before onResume runs.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		WS_add = (short) settings.getInt("WS_add", 0);
		WD_add = (short) settings.getInt("WD_add", 0);
		T_unit = (byte) settings.getInt("T_unit", 0);
		SP_unit = (byte) settings.getInt("SP_unit", 0);
		AlarmON = settings.getBoolean("AlarmON", false);
		LogON = settings.getBoolean("LogON", false);
		cloudLive = settings.getBoolean("cloudLive", false);
		AlarmV = (short) settings.getInt("AlarmV", 0);
		// 9999 means this record produced no such value; the statistics at the end skip it.
		int smerPodatka = 9999;
		float hitrostPodatka = 9999;
		float temperaturaPodatka = 9999;
		
		// Any of these three markers means the combined sensor. The kind is set before the address
		// check, so a foreign sensor of this kind also changes it.
		if(podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE02") > -1 || podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE07") > -1	|| podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE08") > -1) {
			vrsta_senzorja = true;				
			// Needs podatki to be at least 58 characters long, and the eight characters taken must
			// be hex digits.
			String pos10 = (hex2bin(podatki.substring(50, 58)));		
			// Pads to 32 digits so the bit positions used below are fixed.
			for(int i = pos10.length(); i < 32; i++) pos10 = "0" + pos10;
			// Speed in tenths of m/s, 0 to 1023; for example, 123 is 12.3 m/s.
			float hitrost_vol = (Integer.parseInt(pos10.substring(11, 21), 2));
			hitrost_vol *= hitrost_popravek;
			if(hitrost_vol < 0) hitrost_vol = 0;
			// Nine address bits, 0 to 511.
			WSadresa = Integer.parseInt(pos10.substring(1, 10), 2);
			
			// Only the configured speed address updates the display and the statistics.
			if(WSadresa == WS_add) {
				// Passed in tenths, before the division by 10.
				gv.setCurrHitrost(hitrost_vol);
				// test na stanje baterije senzorja
				int bat_type = Integer.parseInt(pos10.substring(10, 11), 2);
				if(bat_type == 1) {
					WS_lowbatt = true;
				} else	 {
					WS_lowbatt = false;
				}			
				
				// Counted for the status checker.
				stevec_hitrost = stevec_hitrost+1;
				hitrost_prisotna = true;
				// The combined sensor also carries direction, so both parts count as reachable.
				speedNiDosega = false;
				dirNiDosega = false;
				float prikazana_vrednost = 0;
				boolean treba_zaokrozit = false;
				// Speed in the display unit, used only for the three-digit test below. In m/s it
				// stays 0, so only km/h, knots and mph switch to whole numbers.
				switch(SP_unit) {
					// m/s
					case 0:
						prikazana_vrednost = 0;
					break;
					// km/h
					case 1:					
						prikazana_vrednost = (float) ((hitrost_vol/10) * 3.6);
					break;
					// knots
					case 2:					
						prikazana_vrednost = (float) ((hitrost_vol/10) * 1.94);
					break;
					// mph
					case 3:
						prikazana_vrednost = (float) ((hitrost_vol/10) * 2.24);
					break;
				}				
				// če je prikazana vrednost >= 100, zaokroži brez decimalke
				if(prikazana_vrednost >= 100) {
					// At 100 or more in the display unit the decimal is hidden, and the raw tenths
					// are rounded to a whole count; for example, 290.4 becomes 290.
					treba_zaokrozit = true;
					hitrost_vol = Math.round(hitrost_vol);					
				}
				// m/s value for the statistics, taken before the 0 to 70 check below.
				hitrostPodatka = hitrost_vol / 10;
				TextView text_hitrost_1 = (TextView) findViewById(R.id.textView1);
				TextView text_hitrost_2 = (TextView) findViewById(R.id.textView2);				
				TextView korak = (TextView) findViewById(R.id.textView11);
				TextView napis_orientir = (TextView) findViewById(R.id.orientir);
				TextView max_hitrost = (TextView) findViewById(R.id.textView9);
				TextView avg_hitrost = (TextView) findViewById(R.id.textView5);
				TextView textView_za_enote_temp = (TextView) findViewById(R.id.textView6);
				final ImageView signal1 = (ImageView) findViewById(R.id.signal1);
				
				// Lights the signal icon and dims it again 250 ms later.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				       public void run() {
				          // po 250 ms ugasni indikator signala
				    	   ImageView signal1 = (ImageView) findViewById(R.id.signal1);
				    	   signal1.setImageResource(R.drawable.signal0);
				       }
				    }, 250);
				
				signal1.setImageResource(R.drawable.signal1);
				
				// The bands follow the Beaufort scale in m/s, compared on the speed rounded to
				// tenths, and set the step number shown in korak.
				double hitrost_zaokrozena = Math.round(hitrost_vol) / 10.0;
				// Rounding to whole tenths first means, for example, that 15.5 tenths becomes 1.6,
				// so no value falls in the gaps between bands.
				if(hitrost_zaokrozena < 0.3) {
					korak.setText("0");
				} else if(hitrost_zaokrozena >= 0.3 && hitrost_zaokrozena <= 1.5) {
					korak.setText("1");
				} else if(hitrost_zaokrozena >= 1.6 && hitrost_zaokrozena <= 3.4) {
					korak.setText("2");
				} else if(hitrost_zaokrozena >= 3.5 && hitrost_zaokrozena <= 5.4) {
					korak.setText("3");
				} else if(hitrost_zaokrozena >= 5.5 && hitrost_zaokrozena <= 7.9) {
					korak.setText("4");
				} else if(hitrost_zaokrozena >= 8.0 && hitrost_zaokrozena <= 10.7) {
					korak.setText("5");
				} else if(hitrost_zaokrozena >= 10.8 && hitrost_zaokrozena <= 13.8) {
					korak.setText("6");
				} else if(hitrost_zaokrozena >= 13.9 && hitrost_zaokrozena <= 17.1) {
					korak.setText("7");
				} else if(hitrost_zaokrozena >= 17.2 && hitrost_zaokrozena <= 20.7) {
					korak.setText("8");
				} else if(hitrost_zaokrozena >= 20.8 && hitrost_zaokrozena <= 24.4) {
					korak.setText("9");
				} else if(hitrost_zaokrozena >= 24.5 && hitrost_zaokrozena <= 28.4) {
					korak.setText("10");
				} else if(hitrost_zaokrozena >= 28.5 && hitrost_zaokrozena <= 32.6) {
					korak.setText("11");
				} else if(hitrost_zaokrozena >= 32.7) {
					korak.setText("12");
				}	
				
				// Outside 0 to 70 m/s the packet still counts as received, but the display,
				// averages, chart sums and alarm below are skipped.
				if(hitrost_vol/10 >= 0 && hitrost_vol/10 <= 70) {
					if(hitrost_vol/10 >= max) {
						max = (hitrost_vol/10);
					}
					
					// dodajAVG_mer keeps the history, while izracunAVG computes the shown average
					// from the two-second peaks.
					stevilo_meritev_za_avg++;
					dodajAVG_mer(hitrost_vol/10);					
								
					live_meritev = hitrost_vol/10;
					izracunAVG();						
					
					stevec_prejetih_za_graf++;
					stevec_prejetih_za_graf_3min++;
					vsota_hitrosti_za_graf += hitrost_vol/10;
					vsota_hitrosti_za_graf_3min += hitrost_vol/10;
					// The stored peak is rounded to whole tenths; for example, 123.4 tenths
					// becomes 12.3 m/s.
					if(hitrost_vol/10 >= max_za_graf) {
						max_za_graf = hitrost_vol;
						max_za_graf = Math.round(max_za_graf);
						max_za_graf /= 10;
					}
					if(hitrost_vol/10 >= max_za_graf_3min) {
						max_za_graf_3min = hitrost_vol;
						max_za_graf_3min = Math.round(max_za_graf_3min);
						max_za_graf_3min /= 10;
					}
					
					// Shows max and avg in the chosen unit and converts hitrost_vol to tenths of
					// that unit for the main digits.
					switch(SP_unit) {
						// m/s
						case 0:
							// At 100 or more, the max is shown as a whole number.
							if(max>=100) {
								max_hitrost.setText("" + Math.round(max));
							} else {
								max_hitrost.setText(String.format("%.1f", max).replace(',', '.'));
							}
							
							avg_hitrost.setText(String.format("%.1f", avg).replace(',', '.'));
								
							break;
						// km/h
						case 1:					
							// For example, 100 tenths of m/s becomes 360, shown as 36.0 km/h.
							hitrost_vol = (float) (hitrost_vol * 3.6);
							
							if((max * 3.6) >= 100) {
								max_hitrost.setText("" + Math.round(max * 3.6));
							} else {
								max_hitrost.setText(String.format("%.1f", (max * 3.6)).replace(',', '.'));
							}
							
							avg_hitrost.setText(String.format("%.1f", (avg * 3.6)).replace(',', '.'));
								
							break;
						// knots
						case 2:
							hitrost_vol = (float) (hitrost_vol * 1.94);
	
							if((max * 1.94) >= 100) {
								max_hitrost.setText("" + Math.round(max * 1.94));
							} else {
								max_hitrost.setText(String.format("%.1f", (max * 1.94)).replace(',', '.'));
							}
							
							avg_hitrost.setText(String.format("%.1f", (avg * 1.94)).replace(',', '.'));
								
							break;
						// mph
						case 3:
							hitrost_vol = (float) (hitrost_vol * 2.24);
	
							if((max * 2.24) >= 100) {
								max_hitrost.setText("" + Math.round(max * 2.24));
							} else {
								max_hitrost.setText(String.format("%.1f", (max * 2.24)).replace(',', '.'));
							}
							
							avg_hitrost.setText(String.format("%.1f", (avg * 2.24)).replace(',', '.'));
								
							break;
					}		
					
					// Splits the tenths count into digits: 360 gives 36 and .0, and 5 gives 0 and
					// .5. The cast truncates, so 123.9 shows as 12.3.
					String prikazana_vrednost_string = String.valueOf((int) hitrost_vol);
					int prikazana_vrednost_string_dolzina = prikazana_vrednost_string.length();
					String prikazana_vrednost_string_vsoto = prikazana_vrednost_string_dolzina > 1 ? prikazana_vrednost_string.substring(0, prikazana_vrednost_string_dolzina - 1) : "0";
					String prikazana_vrednost_string_decimalno = prikazana_vrednost_string.substring(prikazana_vrednost_string_dolzina - 1, prikazana_vrednost_string_dolzina);			
					text_hitrost_1.setText(prikazana_vrednost_string_vsoto);
					text_hitrost_2.setText("." + prikazana_vrednost_string_decimalno);				
					napis_orientir.setText("");
					
					// The whole-number display hides the decimal part.
					if(treba_zaokrozit == true) {
						text_hitrost_2.setText("");
						text_hitrost_2.setVisibility(View.GONE);
					} else {
						text_hitrost_2.setVisibility(View.VISIBLE);
					}
					
					zadnja_meritev = hitrost_vol/10; // in the display unit, as onResume compares it with AlarmV
					// utripalni izpis alarma
					Animation anim = new AlphaAnimation(0.0f, 1.0f);
				    anim.setDuration(400);
				    anim.setStartOffset(150);
				    anim.setRepeatMode(Animation.REVERSE);
				    anim.setRepeatCount(Animation.INFINITE);
				   
					// The alarm starts once. Animation and sound start only when it was not
					// already active, which also keeps a muted alarm silent.
					if(AlarmON == true) {	
						if(ActIsRunning == true) {	
							if((hitrost_vol/10) >= (AlarmV)) {
								text_hitrost_1.setTextColor(Color.parseColor("#e91414"));
								text_hitrost_2.setTextColor(Color.parseColor("#e91414"));	
								if(alarm_aktiviran == false) {
									text_hitrost_1.startAnimation(anim);
									text_hitrost_2.startAnimation(anim);
									playAlarm();
								}									
								alarm_aktiviran = true;
							}					
						}					
					}	
					
					// Below the threshold or with the alarm off: normal colour, animation and
					// sound stopped, and the flag cleared so a later crossing starts the alarm
					// again.
					if(((hitrost_vol/10) < (AlarmV)) || AlarmON == false) {
						text_hitrost_1.setTextColor(Color.parseColor("#148fc5"));
						text_hitrost_2.setTextColor(Color.parseColor("#148fc5"));
						if(alarm_aktiviran == true) {
							text_hitrost_1.clearAnimation();
							text_hitrost_2.clearAnimation();
							if(alarm_sound != null) {
								alarm_sound.pause();
							}	
						}	
						alarm_aktiviran = false;
					}
					
					// bit 21: 1 = temperatura, 0 = smer
					boolean je_temperatura = Integer.parseInt(pos10.substring(21, 22), 2) == 1;
					String podatek_vol = pos10.substring(22, 32);
					if(je_temperatura) {
						// Temperature = (raw + temp_popravek - 300) / 10 in Celsius; for example,
						// raw 512 gives 21.2. The 10-bit range gives -30.0 to 72.3, and the check
						// below keeps -30 to 70.
						float temperatura_vol = Integer.parseInt(podatek_vol, 2) + temp_popravek;
						// Counted before the range check.
						stevec_prejetih_za_graf_combi++;
						float temperatura = (temperatura_vol - 300) / 10;
						if(temperatura >= -30 && temperatura <= 70) {
							switch(T_unit) {
								// °C
								case 0: {
									// The dot replaces a locale comma so parseFloat can read the
									// one-decimal text back.
									String temperatura_string = String.format("%.1f", temperatura).replace(',', '.');
									float temperatura_zaokrozena = Float.parseFloat(temperatura_string);
									vsota_temperatur_combi += temperatura_zaokrozena;
									temp_C = temperatura_zaokrozena;
									temp_String_C = temperatura_string;
									PrikaziTemp(temperatura_string);
									textView_za_enote_temp.setText("°C");
									break;
								}
								// °F
								case 1: {
									String temperatura_string = String.format("%.1f", (temperatura * 1.8) + 32).replace(',', '.');
									// The sum stays in Celsius even when Fahrenheit is shown.
									float temperatura_zaokrozena = Float.parseFloat(String.format("%.1f", temperatura).replace(',', '.'));
									vsota_temperatur_combi += temperatura_zaokrozena;
									temp_F = Float.parseFloat(temperatura_string);
									temp_String_F = temperatura_string;
									PrikaziTemp(temperatura_string);
									textView_za_enote_temp.setText("°F");
									break;
								}
							}
							// Celsius value for the statistics.
							temperaturaPodatka = temperatura;
						}
					} else {
						TextView direction = (TextView) findViewById(R.id.textView8);
						ImageView smer = (ImageView) findViewById(R.id.imageView4);
						stevec_smer++;
						// Direction plus correction, wrapped once; for example, 350 + 20 = 370
						// becomes 10.
						float smer_vol = Integer.parseInt(pos10.substring(22, 32), 2) + smer_popravek;
						if(smer_vol > 359) smer_vol -= 360;
						if(smer_vol < 0) smer_vol += 360;
						gv.setCurrSmer(Math.round(smer_vol));
						smerPodatka = Math.round(smer_vol);
						smer_do = Math.round(smer_vol);
						
						if(smer_do >= 0 || smer_do <= 359) {
							// Shows the direction text, then animates the arrow from smer_od to
							// smer_do.
							direction.setText(String.valueOf(Math.round(smer_do)) + "°");		  
							
							// Turns the short way across north. From 10 to 350 the target becomes
							// -10, a 20-degree turn; from 350 to 10 the start becomes -10.
							if(smer_od < 180 && smer_do > 180 && smer_od - smer_do < -180) { 
								smer_do = smer_do-360;
							} else if(smer_od > 180 && smer_do < 180 && smer_do - smer_od < -180) {
								smer_od = smer_od-360;
							}					
							
							RotateAnimation rotateAnim = new RotateAnimation(smer_od, smer_do, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);				
							// A 900 ms turn; fill-after keeps the arrow at the end angle.
							rotateAnim.setDuration(900);
							// lock the rotation on the final position 
						    rotateAnim.setFillAfter(true); 
						    smer.startAnimation(rotateAnim);		  
						    
						    // Traced: after the shift above, neither wrap test holds again, so the
						    // else branch runs and smer_od becomes smer_do in 0 to 359. A target
						    // of -10 becomes 350.
						    if(smer_od < 180 && smer_do > 180 && smer_od - smer_do < -180) { 
								smer_od = smer_do+360;
							} else if(smer_od > 180 && smer_do < 180 && smer_do - smer_od < -180) {
								smer_od = smer_do;
							} else {
								smer_od = (smer_do + 360) % 360;
							}
						}
					}
				}							
						
			}
	
		} else if(podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE00") > -1 || podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE06") > -1) {
			// The separate speed sensor, whose packets carry temperature instead of direction.
			vrsta_senzorja = false;
			String pos10 = (hex2bin(podatki.substring(50, 58)));		
			for(int i = pos10.length(); i < 32; i++) pos10 = "0" + pos10;
			float hitrost_vol = (Integer.parseInt(pos10.substring(11, 21), 2));
			hitrost_vol *= hitrost_popravek;
			if(hitrost_vol < 0) hitrost_vol = 0;
			WSadresa = Integer.parseInt(pos10.substring(1, 10), 2);
			
			// Same steps as the combined branch for the speed part.
			if(WSadresa == WS_add) {
				gv.setCurrHitrost(hitrost_vol);
				// test na stanje baterije senzorja
				int bat_type = Integer.parseInt(pos10.substring(10, 11), 2);
				if(bat_type == 1) {
					WS_lowbatt = true;
				} else	 {
					WS_lowbatt = false;
				}			
				
				stevec_hitrost = stevec_hitrost+1;
				hitrost_prisotna = true;
				// Direction presence is left to the direction sensor.
				speedNiDosega = false;
				float prikazana_vrednost = 0;
				boolean treba_zaokrozit = false;
				switch(SP_unit) {
					// m/s
					case 0:
						prikazana_vrednost = 0;
					break;
					// km/h
					case 1:					
						prikazana_vrednost = (float) ((hitrost_vol/10) * 3.6);
					break;
					// knots
					case 2:					
						prikazana_vrednost = (float) ((hitrost_vol/10) * 1.94);
					break;
					// mph
					case 3:
						prikazana_vrednost = (float) ((hitrost_vol/10) * 2.24);
					break;
				}				
				// če je prikazana vrednost >= 100, zaokroži brez decimalke
				if(prikazana_vrednost >= 100) {
					treba_zaokrozit = true;
					hitrost_vol = Math.round(hitrost_vol);					
				}
				hitrostPodatka = hitrost_vol / 10;
				TextView text_hitrost_1 = (TextView) findViewById(R.id.textView1);
				TextView text_hitrost_2 = (TextView) findViewById(R.id.textView2);				
				TextView korak = (TextView) findViewById(R.id.textView11);
				TextView napis_orientir = (TextView) findViewById(R.id.orientir);
				TextView max_hitrost = (TextView) findViewById(R.id.textView9);
				TextView avg_hitrost = (TextView) findViewById(R.id.textView5);
				TextView textView_za_enote_temp = (TextView) findViewById(R.id.textView6);
				final ImageView signal1 = (ImageView) findViewById(R.id.signal1);
				
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				       public void run() {
				          // po 250 ms ugasni indikator signala
				    	   ImageView signal1 = (ImageView) findViewById(R.id.signal1);
				    	   signal1.setImageResource(R.drawable.signal0);
				       }
				    }, 250);
				
				signal1.setImageResource(R.drawable.signal1);
				
				double hitrost_zaokrozena = Math.round(hitrost_vol) / 10.0;
				if(hitrost_zaokrozena < 0.3) {
					korak.setText("0");
				} else if(hitrost_zaokrozena >= 0.3 && hitrost_zaokrozena <= 1.5) {
					korak.setText("1");
				} else if(hitrost_zaokrozena >= 1.6 && hitrost_zaokrozena <= 3.4) {
					korak.setText("2");
				} else if(hitrost_zaokrozena >= 3.5 && hitrost_zaokrozena <= 5.4) {
					korak.setText("3");
				} else if(hitrost_zaokrozena >= 5.5 && hitrost_zaokrozena <= 7.9) {
					korak.setText("4");
				} else if(hitrost_zaokrozena >= 8.0 && hitrost_zaokrozena <= 10.7) {
					korak.setText("5");
				} else if(hitrost_zaokrozena >= 10.8 && hitrost_zaokrozena <= 13.8) {
					korak.setText("6");
				} else if(hitrost_zaokrozena >= 13.9 && hitrost_zaokrozena <= 17.1) {
					korak.setText("7");
				} else if(hitrost_zaokrozena >= 17.2 && hitrost_zaokrozena <= 20.7) {
					korak.setText("8");
				} else if(hitrost_zaokrozena >= 20.8 && hitrost_zaokrozena <= 24.4) {
					korak.setText("9");
				} else if(hitrost_zaokrozena >= 24.5 && hitrost_zaokrozena <= 28.4) {
					korak.setText("10");
				} else if(hitrost_zaokrozena >= 28.5 && hitrost_zaokrozena <= 32.6) {
					korak.setText("11");
				} else if(hitrost_zaokrozena >= 32.7) {
					korak.setText("12");
				}	
				
				if(hitrost_vol/10 >= 0 && hitrost_vol/10 <= 70) {
					if(hitrost_vol/10 >= max) {
						max = (hitrost_vol/10);
					}
					
					stevilo_meritev_za_avg++;
					dodajAVG_mer(hitrost_vol/10);					
								
					live_meritev = hitrost_vol/10;
					izracunAVG();						
					
					stevec_prejetih_za_graf++;
					stevec_prejetih_za_graf_3min++;
					vsota_hitrosti_za_graf += hitrost_vol/10;
					vsota_hitrosti_za_graf_3min += hitrost_vol/10;
					if(hitrost_vol/10 >= max_za_graf) {
						max_za_graf = hitrost_vol;
						max_za_graf = Math.round(max_za_graf);
						max_za_graf /= 10;
					}
					if(hitrost_vol/10 >= max_za_graf_3min) {
						max_za_graf_3min = hitrost_vol;
						max_za_graf_3min = Math.round(max_za_graf_3min);
						max_za_graf_3min /= 10;
					}
					
					switch(SP_unit) {
						// m/s
						case 0:
							if(max>=100) {
								max_hitrost.setText("" + Math.round(max));
							} else {
								max_hitrost.setText(String.format("%.1f", max).replace(',', '.'));
							}
							
							avg_hitrost.setText(String.format("%.1f", avg).replace(',', '.'));
								
							break;
						// km/h
						case 1:					
							hitrost_vol = (float) (hitrost_vol * 3.6);
							
							if((max * 3.6) >= 100) {
								max_hitrost.setText("" + Math.round(max * 3.6));
							} else {
								max_hitrost.setText(String.format("%.1f", (max * 3.6)).replace(',', '.'));
							}
							
							avg_hitrost.setText(String.format("%.1f", (avg * 3.6)).replace(',', '.'));
								
							break;
						// knots
						case 2:
							hitrost_vol = (float) (hitrost_vol * 1.94);
	
							if((max * 1.94) >= 100) {
								max_hitrost.setText("" + Math.round(max * 1.94));
							} else {
								max_hitrost.setText(String.format("%.1f", (max * 1.94)).replace(',', '.'));
							}
							
							avg_hitrost.setText(String.format("%.1f", (avg * 1.94)).replace(',', '.'));
								
							break;
						// mph
						case 3:
							hitrost_vol = (float) (hitrost_vol * 2.24);
	
							if((max * 2.24) >= 100) {
								max_hitrost.setText("" + Math.round(max * 2.24));
							} else {
								max_hitrost.setText(String.format("%.1f", (max * 2.24)).replace(',', '.'));
							}
							
							avg_hitrost.setText(String.format("%.1f", (avg * 2.24)).replace(',', '.'));
								
							break;
					}		
					
					String prikazana_vrednost_string = String.valueOf((int) hitrost_vol);
					int prikazana_vrednost_string_dolzina = prikazana_vrednost_string.length();
					String prikazana_vrednost_string_vsoto = prikazana_vrednost_string_dolzina > 1 ? prikazana_vrednost_string.substring(0, prikazana_vrednost_string_dolzina - 1) : "0";
					String prikazana_vrednost_string_decimalno = prikazana_vrednost_string.substring(prikazana_vrednost_string_dolzina - 1, prikazana_vrednost_string_dolzina);			
					text_hitrost_1.setText(prikazana_vrednost_string_vsoto);
					text_hitrost_2.setText("." + prikazana_vrednost_string_decimalno);				
					napis_orientir.setText("");
					
					if(treba_zaokrozit == true) {
						text_hitrost_2.setText("");
						text_hitrost_2.setVisibility(View.GONE);
					} else {
						text_hitrost_2.setVisibility(View.VISIBLE);
					}
					
					zadnja_meritev = hitrost_vol/10; // in the display unit, as onResume compares it with AlarmV
					// utripalni izpis alarma
					Animation anim = new AlphaAnimation(0.0f, 1.0f);
				    anim.setDuration(400);
				    anim.setStartOffset(150);
				    anim.setRepeatMode(Animation.REVERSE);
				    anim.setRepeatCount(Animation.INFINITE);
				   
					if(AlarmON == true) {	
						if(ActIsRunning == true) {	
							if((hitrost_vol/10) >= (AlarmV)) {
								text_hitrost_1.setTextColor(Color.parseColor("#e91414"));
								text_hitrost_2.setTextColor(Color.parseColor("#e91414"));	
								if(alarm_aktiviran == false) {
									text_hitrost_1.startAnimation(anim);
									text_hitrost_2.startAnimation(anim);
									playAlarm();
								}									
								alarm_aktiviran = true;
							}					
						}					
					}	
					
					if(((hitrost_vol/10) < (AlarmV)) || AlarmON == false) {
						text_hitrost_1.setTextColor(Color.parseColor("#148fc5"));
						text_hitrost_2.setTextColor(Color.parseColor("#148fc5"));
						if(alarm_aktiviran == true) {
							text_hitrost_1.clearAnimation();
							text_hitrost_2.clearAnimation();
							if(alarm_sound != null) {
								alarm_sound.pause();
							}	
						}	
						alarm_aktiviran = false;
					}
					
					// Temperature takes all 11 bits, 21 to 31: (raw + temp_popravek - 400) / 10.
					// For example, raw 612 gives 21.2 C. The 0 to 2047 range reaches -40.0 to
					// 164.7, and the check keeps -40 to 80.
					float temperatura_vol = (Integer.parseInt(pos10.substring(21, 32), 2));
					temperatura_vol += temp_popravek;
					float temperatura = (temperatura_vol - 400) / 10;
					if(temperatura >= -40 && temperatura <= 80) {
						switch(T_unit) {
							// °C
							case 0: {
								String temperatura_string = String.format("%.1f", temperatura).replace(',', '.');
								float temperatura_zaokrozena = Float.parseFloat(temperatura_string);
								// Summed for vsakoMinuto, which divides by the minute's speed
								// count.
								vsota_temperatur += temperatura_zaokrozena;
								temp_C = temperatura_zaokrozena;
								temp_String_C = temperatura_string;
								PrikaziTemp(temp_String_C);
								textView_za_enote_temp.setText("°C");
								break;
							}
							// °F
							case 1: {
								String temperatura_string = String.format("%.1f", (temperatura * 1.8) + 32).replace(',', '.');
								float temperatura_zaokrozena = Float.parseFloat(String.format("%.1f", temperatura).replace(',', '.'));
								vsota_temperatur += temperatura_zaokrozena;
								temp_F = Float.parseFloat(temperatura_string);
								temp_String_F = temperatura_string;
								PrikaziTemp(temp_String_F);
								textView_za_enote_temp.setText("°F");
								break;
							}
						}
						temperaturaPodatka = temperatura;
					}	
				}							
						
			}
			
	
		} else if(podatki.lastIndexOf("CC801A35876C4B4F835FEF5C557ADA6D") > -1) {
			
			// The direction sensor: bits 11 to 20 hold the direction, bits 1 to 9 the address and
			// bit 10 the battery flag.
			vrsta_senzorja = false;
			String pos1 = (hex2bin(podatki.substring(50, 58)));
			for(int i = pos1.length(); i < 32; i++) pos1 = "0" + pos1;
			float smer_vol = (Integer.parseInt(pos1.substring(11, 21), 2));
			// Correction and one wrap, as for the combined sensor.
			smer_vol += smer_popravek;			
			if(smer_vol > 359) smer_vol -= 360;
			if(smer_vol < 0) smer_vol += 360;
						
			WDadresa = Integer.parseInt(pos1.substring(1, 10), 2);
			
			// Only the configured direction address counts.
			if(WDadresa == WD_add) {
				gv.setCurrSmer(Math.round(smer_vol));
				// test na stanje baterije senzorja
				int bat_type = Integer.parseInt(pos1.substring(10, 11), 2);
				if(bat_type == 1) {
					WD_lowbatt = true;
				} else	 {
					WD_lowbatt = false;
				}
				
				smer_prisotna = true;
				stevec_smer++;
				// Lets the two-second and ten-second tasks use direction data again.
				dirNiDosega = false;
				smerPodatka = Math.round(smer_vol);
				ImageView signal1 = (ImageView) findViewById(R.id.signal1);
				TextView direction = (TextView) findViewById(R.id.textView8);
				ImageView smer = (ImageView) findViewById(R.id.imageView4);
				
				// indikator signala utripne tu le, če ga ne prižiga senzor hitrosti
				if(speedNiDosega || WS_add == 0) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
					       public void run() {
					          // po 250 ms ugasni indikator signala
					    	   ImageView signal1 = (ImageView) findViewById(R.id.signal1);
					    	   signal1.setImageResource(R.drawable.signal0);
					       }
					    }, 250);
					
					signal1.setImageResource(R.drawable.signal1);
				}
				
				// Same short-way arrow animation as in the combined branch.
				smer_do = Math.round(smer_vol);
					
				if(smer_do >= 0 || smer_do <= 359) {
					direction.setText(String.valueOf(Math.round(smer_do)) + "°");		  
					
					if(smer_od < 180 && smer_do > 180 && smer_od - smer_do < -180) { 
						smer_do = smer_do-360;
					} else if(smer_od > 180 && smer_do < 180 && smer_do - smer_od < -180) {
						smer_od = smer_od-360;
					}					
	
					RotateAnimation rotateAnim = new RotateAnimation(smer_od, smer_do, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					rotateAnim.setDuration(900);
					// lock the rotation on the final position 
				    rotateAnim.setFillAfter(true); 
				    smer.startAnimation(rotateAnim);	
				    
				    if(smer_od < 180 && smer_do > 180 && smer_od - smer_do < -180) { 
						smer_od = smer_do+360;
					} else if(smer_od > 180 && smer_do < 180 && smer_do - smer_od < -180) {
						smer_od = smer_do;
					} else {
						smer_od = (smer_do + 360) % 360;
					}
			    }
			}		
			
		}
	
		// Runs for every record, including foreign addresses, and shows the icon while either low
		// flag is set.
		if(WS_lowbatt == true || WD_lowbatt == true) {
			batt_im.setImageResource(R.drawable.lowbat1);
		} else if(WS_lowbatt == false && WD_lowbatt == false) {
			batt_im.setImageResource(R.drawable.lowbat0);
		}
		
		// statistika
		if(hitrostPodatka != 9999) {			
			// Feeds the two-second and ten-second speed windows.
			vsotaSpeed2sAvg += hitrostPodatka;
			vsotaSpeed10sAvg += hitrostPodatka;
			stevecSpeed2s += 1;
			stevecSpeed10s += 1;
			// Peaks start at -1, so the first speed of a window always becomes its peak.
			if(hitrostPodatka > speed2sPeak) speed2sPeak = hitrostPodatka;
			if(hitrostPodatka > speed10sPeak) speed10sPeak = hitrostPodatka;
		}
		
		if(smerPodatka != 9999) {
			// Direction ring buffers of 10 and 100 samples. Once a counter passes the buffer
			// length, the sample goes to slot 0 and the counter starts again from there.
			if(stevecDirBuffer2s < 10) {
				// Ten samples fill slots 0 to 9; the eleventh goes to slot 0, and the count
				// restarts at 1.
				dirBuffer2s[stevecDirBuffer2s] = smerPodatka;
			} else {
				stevecDirBuffer2s = 0;
				dirBuffer2s[0] = smerPodatka;
			}
			
			if(stevecDirBuffer10s < 100) {
				dirBuffer10s[stevecDirBuffer10s] = smerPodatka;
			} else {
				stevecDirBuffer10s = 0;
				dirBuffer10s[0] = smerPodatka;
			}
			
			// The counts advance after the write.
			stevecDirBuffer2s+=1;
			stevecDirBuffer10s+=1;
		}
			
		// Feeds the two-second and five-minute temperature windows in Celsius.
		if(temperaturaPodatka != 9999) {
			vsotaTemp2s += (double)temperaturaPodatka;			
			stevecTemp2s += 1;
			vsotaTemp5minAvg += temperaturaPodatka;
			stevecTemp5min += 1;
			// Extremes for the 24-hour minimum and maximum series.
			if(temperaturaPodatka > temp24hMax) temp24hMax = temperaturaPodatka;
			if(temperaturaPodatka < temp24hMin) temp24hMin = temperaturaPodatka;
		}
		
	}

	// Cubic line graf:
	private void setRendererStyling1() {

		// Styles the 10-minute speed chart: transparent background, fixed margins, no pan or zoom
		// and only custom x labels. PrikazYosi scales the y axis from the highest stored peak.
		mRenderer1.setBackgroundColor(Color.argb(0, 255, 0, 0));

		mRenderer1.setAxisTitleTextSize(getResources().getDimension(
				R.dimen.graph_axis_title_text_size));
		mRenderer1.setChartTitleTextSize(getResources().getDimension(
				R.dimen.graph_chart_title_text_size));
		mRenderer1.setLabelsTextSize(getResources().getDimension(
				R.dimen.graph_labels_text_size));
		mRenderer1.setLegendTextSize(getResources().getDimension(
				R.dimen.graph_legend_text_size));

		mRenderer1.setMargins(new int[] {
				getResources().getDimensionPixelOffset(
						R.dimen.main_graph_margin_top),
				getResources().getDimensionPixelOffset(
						R.dimen.main_graph_margin_left),
				getResources().getDimensionPixelOffset(
						R.dimen.main_graph_margin_bottom),
				getResources().getDimensionPixelOffset(
						R.dimen.main_graph_margin_right) });

		mRenderer1.setShowGridX(true);
		mRenderer1.setGridColor(Color.argb(60, 123, 123, 123));

		mRenderer1.setZoomButtonsVisible(false);
		mRenderer1.setPanEnabled(false, false);
		mRenderer1.setZoomEnabled(false, false);

		mRenderer1.setXLabelsPadding(getResources().getDimension(
				R.dimen.graph_x_labels_padding));
		mRenderer1.setYLabelsPadding(getResources().getDimension(
				R.dimen.graph_y_labels_padding));
		// 0 turns off automatic x labels, so only the custom text labels below show.
		mRenderer1.setXLabels(0);

		mRenderer1.setYLabelsVerticalPadding(getResources().getDimension(
				R.dimen.graph_y__labels_vertical_padding));
		mRenderer1.setXLabelsColor(Color.parseColor("#7b7b7b"));

		mRenderer1.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer1.setYLabelsPadding(30);
		mRenderer1.setYLabels(0);

		// Highest non-empty peak in m/s, passed with the unit to PrikazYosi.
		float maxspeed = 0;
		Globalni globalna = (Globalni) this.getApplicationContext();
		for (int i = 0; i < 300; i++) {
			if (globalna.getSpeed10minPeak(i) < 10000
					&& globalna.getSpeed10minPeak(i) > maxspeed)
				maxspeed = globalna.getSpeed10minPeak(i);
		}
		PrikazYosi.PrikaziOs(SP_unit, maxspeed, mRenderer1);

		// x counts two-second slots, and 60 slots make two minutes, so the labels 10, 8, 6, 4 and
		// 2 mark minutes ago.
		mRenderer1.addXTextLabel(0, "10");
		mRenderer1.addXTextLabel(60, "8");
		mRenderer1.addXTextLabel(120, "6");
		mRenderer1.addXTextLabel(180, "4");
		mRenderer1.addXTextLabel(240, "2");
		mRenderer1.addXTextLabel(299, "- min");
		mRenderer1.setXLabelsAlign(Paint.Align.CENTER);

		mRenderer1.setShowCustomTextGrid(true);
		mRenderer1.setYLabelsColor(0, Color.parseColor("#7b7b7b"));

		mRenderer1.setAxesColor(Color.parseColor("#7b7b7b"));

	}

	// Scatter graf:
	private void setRendererStyling2() {

		// Styles the 10-minute direction scatter chart. The y axis is fixed to 0 to 360 with a
		// label every 45 degrees, the time labels match the speed chart, and points are larger on
		// dense screens.
		mRenderer2.setBackgroundColor(Color.argb(0, 255, 0, 0));

		mRenderer2.setAxisTitleTextSize(getResources().getDimension(
				R.dimen.graph_axis_title_text_size));
		mRenderer2.setChartTitleTextSize(getResources().getDimension(
				R.dimen.graph_chart_title_text_size));
		mRenderer2.setLabelsTextSize(getResources().getDimension(
				R.dimen.graph_labels_text_size));
		mRenderer2.setLegendTextSize(getResources().getDimension(
				R.dimen.graph_legend_text_size));

		mRenderer2.setMargins(new int[] {
				getResources().getDimensionPixelOffset(
						R.dimen.main_graph_margin_top),
				getResources().getDimensionPixelOffset(
						R.dimen.main_graph_margin_left),
				getResources().getDimensionPixelOffset(
						R.dimen.main_graph_margin_bottom),
				getResources().getDimensionPixelOffset(
						R.dimen.main_graph_margin_right) });

		mRenderer2.setZoomButtonsVisible(false);
		mRenderer2.setPanEnabled(false, false);
		mRenderer2.setZoomEnabled(false, false);

		mRenderer2.setXLabelsPadding(getResources().getDimension(
				R.dimen.graph_x_labels_padding));
		mRenderer2.setYLabelsPadding(getResources().getDimension(
				R.dimen.graph_y_labels_padding));
		mRenderer2.setYLabels(0);
		mRenderer2.setXLabels(0);

		mRenderer2.setGridColor(Color.argb(60, 123, 123, 123));

		mRenderer2.setYLabelsVerticalPadding(getResources().getDimension(
				R.dimen.graph_y__labels_vertical_padding));

		mRenderer2.setYLabelsColor(0, Color.parseColor("#7f7f7f"));
		mRenderer2.setXLabelsColor(Color.parseColor("#7f7f7f"));

		// y stays 0 to 360 together with setYAxisMax below, whatever the data.
		mRenderer2.setYAxisMin(0);
		mRenderer2.setYLabelsAlign(Paint.Align.LEFT);
		mRenderer2.setYLabelsPadding(30);
		mRenderer2.addYTextLabel(0, "    0");
		mRenderer2.addYTextLabel(45, "   45");
		mRenderer2.addYTextLabel(90, "   90");
		mRenderer2.addYTextLabel(135, "  135");
		mRenderer2.addYTextLabel(180, "  180");
		mRenderer2.addYTextLabel(225, "  225");
		mRenderer2.addYTextLabel(270, "  270");
		mRenderer2.addYTextLabel(315, "  315");
		mRenderer2.addYTextLabel(360, "  360");

		mRenderer2.setYLabelsColor(0, Color.parseColor("#029452"));

		mRenderer2.setYAxisMax(360);

		mRenderer2.addXTextLabel(0, "10");
		mRenderer2.addXTextLabel(60, "8");
		mRenderer2.addXTextLabel(120, "6");
		mRenderer2.addXTextLabel(180, "4");
		mRenderer2.addXTextLabel(240, "2");
		mRenderer2.addXTextLabel(299, "- min");

		mRenderer2.setShowCustomTextGrid(true);

		mRenderer2.setAxesColor(Color.parseColor("#7b7b7b"));

		float density = getResources().getDisplayMetrics().density;

		if (density >= 2.5) // normally dpi=160 and density=1; sometimes dpi=240
							// and density=1.5
			mRenderer2.setPointSize((float) 3.0);
		else
			mRenderer2.setPointSize((float) 2.4);

	}

	/**
	 * Builds the mean and peak line series in the display unit, plus a transparent zero series. A
	 * run of values above 9999 closes the current series and opens a new one while x keeps
	 * advancing, so gaps show as breaks. For example, [1, 2, 10000, 10000, 3] gives series {0:1,
	 * 1:2} and {4:3} and raises stevilo_serij_avg by one. The counts must match the renderers
	 * built next.
	 */
	private XYMultipleSeriesDataset getDataset1(double[] peak, double[] avg) {

		int stevec = 0;

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		XYSeries soFar_avg = new XYSeries("avg");

		boolean gap = false;

		for (int i = 0; i < avg.length; i++) {

			// A gap at the very start adds an empty series first, which still needs a renderer.
			if (avg[i] > 9999) {
				if (gap == false) {
					dataset.addSeries(soFar_avg);
					soFar_avg = new XYSeries("avg");
					stevilo_serij_avg++;
				}
				// A gap that reaches the end leaves one zero point in the open series.
				if ((i + 1) == avg.length) {
					soFar_avg.add(stevec, 0);

				}
				stevec++;
				gap = true;
			}

			else {
				// unit: 0 = m/s, 1 = km/h, 2 = knots, 3 = mph
				switch (SP_unit) {

				case 1: {
					soFar_avg.add(stevec, avg[i] * 3.6);

					break;
				}
				case 3: {
					soFar_avg.add(stevec, avg[i] * 2.24);

					break;
				}
				case 2: {
					soFar_avg.add(stevec, avg[i] * 1.94);

					break;
				}
				case 0: {
					soFar_avg.add(stevec, avg[i]);

					break;
				}
				}
				stevec++;
				gap = false;
			}

		}

		// Order in the dataset: mean series, then peak series, then dummy. getRenderer1 adds
		// renderers in the same order.
		dataset.addSeries(soFar_avg);

		XYSeries soFar_peak = new XYSeries("peak");
		

		stevec = 0;
		gap = false;

		for (int i = 0; i < peak.length; i++) {

			if (peak[i] > 9999) {
				if (gap == false) {
					dataset.addSeries(soFar_peak);
					soFar_peak = new XYSeries("peak");
					stevilo_serij_peak++;
				}
				if ((i + 1) == peak.length) {
					soFar_peak.add(stevec, 0);
				}
				stevec++;
				gap = true;
			}

			else {
				switch (SP_unit) {

				case 1: {
					soFar_peak.add(stevec, peak[i] * 3.6);

					break;
				}
				case 3: {
					soFar_peak.add(stevec, peak[i] * 2.24);

					break;
				}
				case 2: {
					soFar_peak.add(stevec, peak[i] * 1.94);

					break;
				}
				case 0: {
					soFar_peak.add(stevec, peak[i]);

					break;
				}
				}
				stevec++;
				gap = false;
			}

		}

		dataset.addSeries(soFar_peak);
		
		// dummy
		XYSeries soFar_dummy = new XYSeries("dummy");
		// Zero series over all 300 slots, drawn transparent.
		for (int i = 0; i < dummy10min.length; i++) {
			soFar_dummy.add(i, dummy10min[i]);
		}
		dataset.addSeries(soFar_dummy);
		
		return dataset;
	}

	/**
	 * Same gap splitting for directions, with no unit conversion.
	 */
	private XYMultipleSeriesDataset getDataset2(int[] x) {

		float dolzina = x.length;

		int stevec = 0;

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeries soFar_avg = new XYSeries("avg");

		boolean gap = false;

		for (int i = 0; i < dolzina; i++) {

			if (x[i] > 9999) {
				if (gap == false) {
					dataset.addSeries(soFar_avg);
					soFar_avg = new XYSeries("avg");
					stevilo_serij_avg++;
				}
				if ((i + 1) == dolzina) {
					soFar_avg.add(stevec, 0);

				}
				stevec++;
				gap = true;
			}

			else {
				soFar_avg.add(stevec, x[i]);
				stevec++;
				gap = false;
			}

		}

		dataset.addSeries(soFar_avg);
		
		XYSeries soFar_dummy = new XYSeries("dummy");
		for (int i = 0; i < dummy10min.length; i++) {
			soFar_dummy.add(i, dummy10min[i]);
		}
		dataset.addSeries(soFar_dummy);


		return dataset;
	}

	/**
	 * One renderer per series in dataset order: stevilo_serij_avg blue mean renderers,
	 * stevilo_serij_peak red peak renderers, then a transparent one for the dummy series. A fresh
	 * XYSeriesRenderer is made after each one except the last.
	 */
	private XYMultipleSeriesRenderer getRenderer1() {

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

		renderer.setMargins(new int[] {
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_top),
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_left),
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_bottom),
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_right) });

		XYSeriesRenderer r = new XYSeriesRenderer();

		for (int i = 0; i < stevilo_serij_avg; i++) {
			r.setColor(Color.parseColor("#0070c0"));
			r.setShowLegendItem(false);
			r.setLineWidth(getResources()
					.getDimension(R.dimen.graph_debelina_crte));
			renderer.addSeriesRenderer(r);
			if ((stevilo_serij_avg - 1) != i)
				r = new XYSeriesRenderer();
		}

		XYSeriesRenderer r1 = new XYSeriesRenderer();

		for (int i = 0; i < stevilo_serij_peak; i++) {
			r1.setColor(Color.parseColor("#c00000"));
			r1.setShowLegendItem(false);
			r1.setLineWidth(getResources()
					.getDimension(R.dimen.graph_debelina_crte));
			renderer.addSeriesRenderer(r1);
			if ((stevilo_serij_peak - 1) != i)
				r1 = new XYSeriesRenderer();
		}

		XYSeriesRenderer r2 = new XYSeriesRenderer();
		r2.setColor(Color.TRANSPARENT);
		r2.setShowLegendItem(false);
		r2.setLineWidth(getResources().getDimension(
				R.dimen.graph_debelina_crte));
		renderer.addSeriesRenderer(r2);
		

		renderer.setAxesColor(Color.argb(35, 255, 255, 255));
		renderer.setLabelsColor(Color.parseColor("#7f7f7f"));
		renderer.setMarginsColor(Color.argb(0, 255, 0, 0));
		renderer.setYAxisAlign(Paint.Align.LEFT, 0);

		

		return renderer;
	}

	/**
	 * Green filled circles for each direction series, plus a transparent renderer for the dummy,
	 * matching getDataset2.
	 */
	private XYMultipleSeriesRenderer getRenderer_smer() {

		XYMultipleSeriesRenderer renderer2 = new XYMultipleSeriesRenderer();

		renderer2.setMargins(new int[] {
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_top),
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_left),
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_bottom),
				getResources().getDimensionPixelOffset(
						R.dimen.xx_graph_margin_right) });

		XYSeriesRenderer r2 = new XYSeriesRenderer();
		for (int i = 0; i < stevilo_serij_avg; i++) {

			r2.setColor(Color.parseColor("#029452"));
			r2.setShowLegendItem(false);
			r2.setLineWidth(getResources()
					.getDimension(R.dimen.graph_debelina_crte));

			r2.setPointStyle(PointStyle.CIRCLE);
			r2.setFillPoints(true);
			renderer2.addSeriesRenderer(r2);

			if ((stevilo_serij_avg - 1) != i)
				r2 = new XYSeriesRenderer();

		}
		
		// dummy serija
		XYSeriesRenderer r21 = new XYSeriesRenderer();
		r21.setColor(Color.TRANSPARENT);
		r21.setShowLegendItem(false);
		r21.setLineWidth(getResources().getDimension(
				R.dimen.graph_debelina_crte));
		renderer2.addSeriesRenderer(r21);
		

		renderer2.setAxesColor(Color.argb(35, 255, 255, 255));
		renderer2.setLabelsColor(Color.parseColor("#7f7f7f"));
		renderer2.setMarginsColor(Color.argb(0, 255, 0, 0));
		renderer2.setYAxisAlign(Paint.Align.RIGHT, 0);
		

		return renderer2;

	}

	/**
	 * Redraws the 10-minute speed chart from the application object's 300 two-second peaks. The
	 * mean is one flat line: the average of all non-empty peaks, repeated for all 300 slots. For
	 * example, peaks 2 and 4 with the rest empty give 3 everywhere. With no peak at all, every
	 * slot gets 10000, which the dataset builder treats as a gap.
	 */
	void hitrost10min() {

		Globalni globalna = (Globalni) this.getApplicationContext();

		double x[] = new double[300];
		double x2[] = new double[300];
		float vsota = 0;
		int veljavnih = 0;

		for (int i = 0; i < 300; i++) {
			x[i] = globalna.getSpeed10minPeak(i);
			if (x[i] < 9999) {
				vsota += x[i];
				veljavnih += 1;
			}
		}

		for (int i = 0; i < 300; i++)
			x2[i] = veljavnih > 0 ? vsota / veljavnih : 10000;

		// The counters are reset before the dataset build, which increments them, and read by the
		// renderer build right after.
		stevilo_serij_peak = 1;
		stevilo_serij_avg = 1;
		
		mDataset1 = getDataset1(x, x2);
		mRenderer1 = getRenderer1();
		setRendererStyling1();
		LinearLayout layout = (LinearLayout) findViewById(R.id.graph10min);

		// Old chart views are removed before the new one is added; without this, each redraw would
		// add another chart to the layout.
		layout.removeAllViews();
		layout.refreshDrawableState();

		// 0.5 is the smoothness of the cubic line.
		mChartView1 = ChartFactory.getCubeLineChartView(this, mDataset1,
		 mRenderer1, 0.5f);
		
		mRenderer1.setSelectableBuffer(100);

		layout.removeAllViews();
		layout.addView(mChartView1);

		mChartView1 = null;

	}

	/**
	 * Redraws the 10-minute direction scatter. Four consecutive two-second slots are averaged into
	 * one point, placed four slots later, with the read window shifted back by
	 * offsetSmerGraf10min. The offset grows by one each tick and wraps after four, so the group
	 * boundaries move one slot per tick.
	 */
	void smer10min() {

		int smerBin[] = new int[300];

		int alfa = 0;
		int beta = 10000;
		int gama = 10000;
		int delta = 10000;

		int doloc = 10000;

		for (int i = 0; i < 300; i++)
			smerBin[i] = 10000;

		Globalni globalna = (Globalni) getApplicationContext();

		// Group starts are 0, 4, ..., 296. The += 4 and -= 4 below leave i unchanged for the loop.
		for (int i = 0; i < 299; i += 4) {

			alfa = 10000;
			beta = 10000;
			gama = 10000;
			delta = 10000;

			doloc = 10000;

			// each read is guarded by the bounds of its own index
			if (((i + 0) - offsetSmerGraf10min) >= 0
					&& ((i + 0) - offsetSmerGraf10min) < 300)
				alfa = globalna
						.getDirection10minAvg((i + 0) - offsetSmerGraf10min);

			if (((i + 1) - offsetSmerGraf10min) >= 0
					&& ((i + 1) - offsetSmerGraf10min) < 300)
				beta = globalna
						.getDirection10minAvg((i + 1) - offsetSmerGraf10min);

			if (((i + 2) - offsetSmerGraf10min) >= 0
					&& ((i + 2) - offsetSmerGraf10min) < 300)
				gama = globalna
						.getDirection10minAvg((i + 2) - offsetSmerGraf10min);

			if (((i + 3) - offsetSmerGraf10min) >= 0
					&& ((i + 3) - offsetSmerGraf10min) < 300)
				delta = globalna
						.getDirection10minAvg((i + 3) - offsetSmerGraf10min);

			// Starts from the first valid sample; folding it in again with povpSmer leaves it
			// unchanged. For example, 10000, 90, 100, 10000 gives 90, then 90, then 95.
			if (alfa != 10000)
				doloc = alfa;
			else if (beta != 10000)
				doloc = beta;
			else if (gama != 10000)
				doloc = gama;
			else if (delta != 10000)
				doloc = delta;

			if (alfa != 10000)
				doloc = povpSmer(doloc, alfa);

			if (beta != 10000)
				doloc = povpSmer(doloc, beta);

			if (gama != 10000)
				doloc = povpSmer(doloc, gama);

			if (delta != 10000)
				doloc = povpSmer(doloc, delta);

			i += 4;

			// Written at the group start plus four, minus the offset; index 300 at offset 0 is
			// skipped by this check.
			if (i - offsetSmerGraf10min >= 0 && i - offsetSmerGraf10min < 300) {

				// Valid results land as they are; any other non-marker value is clamped to 359 or
				// 0.
				if ((doloc >= 0) && (doloc < 360))
					smerBin[i - offsetSmerGraf10min] = doloc;
				else if ((doloc > 359) && (doloc != 10000))
					smerBin[i - offsetSmerGraf10min] = 359;
				else if (doloc != 10000)
					smerBin[i - offsetSmerGraf10min] = 0;

			}

			i -= 4;
		}

		stevilo_serij_peak = 1;
		stevilo_serij_avg = 1;
		
		// Only every fourth slot gets a value and the rest stay 10000, so nearly every point
		// becomes its own series, about 75 of them.
		mDataset2 = getDataset2(smerBin);
		mRenderer2 = getRenderer_smer();
		setRendererStyling2();
		LinearLayout layout = (LinearLayout) findViewById(R.id.smer10min);

		layout.removeAllViews();
		layout.refreshDrawableState();

		mChartView2 = ChartFactory.getScatterChartView(this, mDataset2,
				mRenderer2);

		
		mRenderer2.setSelectableBuffer(100);

		layout.removeAllViews();
		layout.addView(mChartView2);

		mChartView2 = null;

	}

    /**
     * Styles the 1-hour speed chart like the 10-minute one. There are 360 ten-second slots, so a
     * label every 60 slots marks ten minutes.
     */
    private void setRendererStyling1h() {
        mRenderer1h.setBackgroundColor(Color.argb(0, 255, 0, 0));
        mRenderer1h.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
        mRenderer1h.setChartTitleTextSize(this.getResources().getDimension(R.dimen.graph_chart_title_text_size));
        mRenderer1h.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
        mRenderer1h.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
        mRenderer1h.setMargins(new int[] {
                getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top),
                getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left),
                getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom),
                getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_right) });
        mRenderer1h.setShowGridX(true);
        mRenderer1h.setGridColor(Color.argb(60, 123, 123, 123));
        mRenderer1h.setZoomButtonsVisible(false);
        mRenderer1h.setPanEnabled(false, false);
        mRenderer1h.setZoomEnabled(false, false);
        mRenderer1h.setXLabelsPadding(this.getResources().getDimension(R.dimen.graph_x_labels_padding));
        mRenderer1h.setYLabelsPadding(this.getResources().getDimension(R.dimen.graph_y_labels_padding));
        mRenderer1h.setXLabels(0);
        mRenderer1h.setYLabelsVerticalPadding(this.getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
        mRenderer1h.setXLabelsColor(Color.parseColor("#7b7b7b"));
        mRenderer1h.setXLabelsAlign(Paint.Align.LEFT);
        mRenderer1h.setYLabels(0);
        mRenderer1h.setYLabelsAlign(Paint.Align.RIGHT);
        mRenderer1h.setYLabelsPadding(30);
        mRenderer1h.setYAxisMin(0);

        Globalni globala = (Globalni) getApplicationContext();
        float najvisje = 0;

        // Highest non-empty 1-hour peak, used for the y scale.
        for (int i = 0; i < 360; i++)
            if (globala.getSpeed1hPeak(i) < 10000)
                if (globala.getSpeed1hPeak(i) > najvisje)
                    najvisje= globala.getSpeed1hPeak(i);

        PrikazYosi.PrikaziOs(SP_unit, najvisje, mRenderer1h);

        // x = 0 is 60 minutes ago, and x = 300 is ten minutes ago.
        mRenderer1h.addXTextLabel(0, "60");
        mRenderer1h.addXTextLabel(60, "50");
        mRenderer1h.addXTextLabel(120, "40");
        mRenderer1h.addXTextLabel(180, "30");
        mRenderer1h.addXTextLabel(240, "20");
        mRenderer1h.addXTextLabel(300, "10");
        mRenderer1h.addXTextLabel(359, "- min");

        mRenderer1h.setXLabelsAlign(Paint.Align.CENTER);
        mRenderer1h.setShowCustomTextGrid(true);

        mRenderer1h.setYLabelsColor(0, Color.parseColor("#7b7b7b"));
        mRenderer1h.setAxesColor(Color.parseColor("#7b7b7b"));
    }

    /**
     * Styles the 1-hour direction scatter with a fixed 0 to 360 axis and labels every 45 degrees.
     */
    private void setRendererStyling1hs() {

        mRenderer1hs.setBackgroundColor(Color.argb(0, 255, 0, 0));
        mRenderer1hs.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
        mRenderer1hs.setChartTitleTextSize(this.getResources().getDimension(R.dimen.graph_chart_title_text_size));
        mRenderer1hs.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
        mRenderer1hs.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
        mRenderer1hs.setMargins(new int[] {
                getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top),
                getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left),
                getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom),
                getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_right) });
        mRenderer1hs.setZoomButtonsVisible(false);
        mRenderer1hs.setPanEnabled(false, false);
        mRenderer1hs.setZoomEnabled(false, false);
        mRenderer1hs.setXLabelsPadding(this.getResources().getDimension(R.dimen.graph_x_labels_padding));
        mRenderer1hs.setYLabelsPadding(this.getResources().getDimension(R.dimen.graph_y_labels_padding));
        mRenderer1hs.setYLabels(0);
        mRenderer1hs.setXLabels(0);
        mRenderer1hs.setGridColor(Color.argb(60, 123, 123, 123));
        mRenderer1hs.setYLabelsVerticalPadding(this.getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
        mRenderer1hs.setYLabelsColor(0, Color.parseColor("#7f7f7f"));
        mRenderer1hs.setXLabelsColor(Color.parseColor("#7f7f7f"));
        mRenderer1hs.setYAxisMin(0);

        mRenderer1hs.setYLabelsAlign(Paint.Align.LEFT);
        mRenderer1hs.setYLabelsPadding(30);
        mRenderer1hs.addYTextLabel(0, "    0");
        mRenderer1hs.addYTextLabel(45, "   45");
        mRenderer1hs.addYTextLabel(90, "   90");
        mRenderer1hs.addYTextLabel(135, "  135");
        mRenderer1hs.addYTextLabel(180, "  180");
        mRenderer1hs.addYTextLabel(225, "  225");
        mRenderer1hs.addYTextLabel(270, "  270");
        mRenderer1hs.addYTextLabel(315, "  315");
        mRenderer1hs.addYTextLabel(360, "  360");

        mRenderer1hs.setYLabelsColor(0, Color.parseColor("#029452"));
        mRenderer1hs.setYAxisMax(360);

        mRenderer1hs.addXTextLabel(0, "60");
        mRenderer1hs.addXTextLabel(60, "50");
        mRenderer1hs.addXTextLabel(120, "40");
        mRenderer1hs.addXTextLabel(180, "30");
        mRenderer1hs.addXTextLabel(240, "20");
        mRenderer1hs.addXTextLabel(300, "10");
        mRenderer1hs.addXTextLabel(359, "- min");

        mRenderer1hs.setShowCustomTextGrid(true);

        mRenderer1hs.setAxesColor(Color.parseColor("#7b7b7b"));

        if (this.getResources().getDisplayMetrics().density >= 2.5)
            mRenderer1hs.setPointSize(3);
        else
            mRenderer1hs.setPointSize(2.4f);
    }

    /**
     * Same gap splitting as getDataset1 for 360 slots: the mean series, then the peak series, then
     * a transparent zero series across the hour.
     */
    private XYMultipleSeriesDataset getDataset1h(double[] peakSpeed, double[] avgSpeed) {

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        XYSeries series;
        int graphIteration = 0;

        // avg
        series = new XYSeries("avg");
        boolean manjkajoci = false;
        for (int i = 0; i < avgSpeed.length; i++) {
            if (avgSpeed[i] > 9999) {
                if (!manjkajoci) {
                    dataset.addSeries(series);
                    series = new XYSeries("avg");
                    stevilo_serij_avg++;
                }
                if (i + 1 == avgSpeed.length) {
                    series.add(graphIteration, 0);
                }

                graphIteration++;
                manjkajoci = true;
            }
            else {
                // 0 = m/s, 1 = km/h, 2 = knots, 3 = mph
                switch (SP_unit) {
                    case 0:
                        series.add(graphIteration, avgSpeed[i]);
                        break;
                    case 2:
                        series.add(graphIteration, avgSpeed[i] * 1.94);
                        break;
                    case 1:
                        series.add(graphIteration, avgSpeed[i] * 3.6);
                        break;
                    case 3:
                        series.add(graphIteration, avgSpeed[i] * 2.24);
                        break;
                }
                graphIteration++;
                manjkajoci = false;
            }
        }
        dataset.addSeries(series);

        // peak
        graphIteration = 0;
        series = new XYSeries("peak");
        manjkajoci = false;
        for (int i = 0; i < peakSpeed.length; i++) {
            if (peakSpeed[i] > 9999) {
                if (!manjkajoci) {
                    dataset.addSeries(series);
                    series = new XYSeries("peak");
                    stevilo_serij_peak++;
                }
                if (i + 1 == peakSpeed.length) {
                    series.add(graphIteration, 0);
                }
                graphIteration++;
                manjkajoci = true;
            }
            else {
                switch (SP_unit) {
                    case 0:
                        series.add(graphIteration, peakSpeed[i]);
                        break;
                    case 2:
                        series.add(graphIteration, peakSpeed[i] * 1.94);
                        break;
                    case 1:
                        series.add(graphIteration, peakSpeed[i] * 3.6);
                        break;
                    case 3:
                        series.add(graphIteration, peakSpeed[i] * 2.24);
                        break;
                }
                graphIteration++;
                manjkajoci = false;
            }
        }
        dataset.addSeries(series);

        // dummy - spans the whole x range
        series = new XYSeries("dummy");
        for (int i = 0; i < dummy1h.length; i++)
        {
            series.add(i, dummy1h[i]);
        }
        dataset.addSeries(series);

        return dataset;
    }

    /**
     * Direction series split at gaps, then the dummy series.
     */
    private XYMultipleSeriesDataset getDataset1hs(int[] smer) {

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        XYSeries series;

        int graphIteration = 0;
        int tmpSmer;
        boolean manjkajoci = false;

        series = new XYSeries("avg");
        for (int i = 0; i < smer.length; i++) {

            tmpSmer = smer[i];

            if (tmpSmer > 9999) {
                if (!manjkajoci) {
                    dataset.addSeries(series);
                    series = new XYSeries("avg");
                    stevilo_serij_avg++;
                }

                if (i + 1 == smer.length) {
                    series.add(graphIteration, 0);
                }

                graphIteration++;
                manjkajoci = true;
            }
            else {
                series.add(graphIteration, tmpSmer);
                graphIteration++;
                manjkajoci = false;
            }
        }
        dataset.addSeries(series);

        // dummy - spans the whole x range
        series = new XYSeries("dummy");
        for (int i = 0; i < dummy1h.length; i++)
            series.add(i, dummy1h[i] );
        dataset.addSeries(series);

        return dataset;
    }

    /**
     * Renderer counts and order follow getDataset1h: blue mean, red peak, transparent dummy.
     */
    private XYMultipleSeriesRenderer getRenderer1h() {

        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        XYSeriesRenderer r;

        renderer.setMargins(new int[] {
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right) });

        r = new XYSeriesRenderer();

        // avg
        for (int i = 0; i < stevilo_serij_avg; i++) {

            r.setColor(Color.parseColor("#0070c0"));

            r.setShowLegendItem(false);
            r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));

            renderer.addSeriesRenderer(r);

            if ((stevilo_serij_avg - 1) != i)
                r = new XYSeriesRenderer();
        }

        // peak
        r = new XYSeriesRenderer();
        for (int i = 0; i < stevilo_serij_peak; i++) {
            r.setColor(Color.parseColor("#c00000"));
            r.setShowLegendItem(false);

            r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));

            renderer.addSeriesRenderer(r);

            if ((stevilo_serij_peak - 1) != i)
                r = new XYSeriesRenderer();
        }

        // dummy
        r = new XYSeriesRenderer();
        r.setColor(Color.TRANSPARENT);
        r.setShowLegendItem(false);
        r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
        renderer.addSeriesRenderer(r);

        renderer.setAxesColor(Color.argb(35, 255, 255, 255));
        renderer.setLabelsColor(Color.parseColor("#7f7f7f"));
        renderer.setMarginsColor(Color.argb(0, 255, 0, 0));
        renderer.setYAxisAlign(Paint.Align.LEFT, 0);

        return renderer;
    }

    /**
     * Green circles per direction series, then the transparent dummy, matching getDataset1hs.
     */
    private XYMultipleSeriesRenderer getRenderer1hs() {

        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        XYSeriesRenderer r;

        renderer.setMargins(new int[] {
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
                getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right) });

        r = new XYSeriesRenderer();

        // avg
        for (int i = 0; i < stevilo_serij_avg; i++) {
            r.setColor(Color.parseColor("#029452"));

            r.setShowLegendItem(false);
            r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
            r.setPointStyle(PointStyle.CIRCLE);
            r.setFillPoints(true);

            renderer.addSeriesRenderer(r);

            if ((stevilo_serij_avg - 1) != i)
                r = new XYSeriesRenderer();
        }

        // dummy
        r = new XYSeriesRenderer();
        r.setColor(Color.TRANSPARENT);
        r.setShowLegendItem(false);
        r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
        renderer.addSeriesRenderer(r);

        renderer.setAxesColor(Color.argb(35, 255, 255, 255));
        renderer.setLabelsColor(Color.parseColor("#7f7f7f"));
        renderer.setMarginsColor(Color.argb(0, 255, 0, 0));

        renderer.setYAxisAlign(Paint.Align.RIGHT, 0);

        return renderer;
    }

    /**
     * Redraws the 1-hour speed chart from the application object's 360 peak slots and 360 mean
     * slots.
     */
    void hitrost1h()
    {
        Globalni globalna = (Globalni) getApplicationContext();

        double[] avgSpeed = new double[360];
        double[] peakSpeed = new double[360];

        // peak
        for (int i = 0; i < 360; i++)
        {
            peakSpeed[i] = globalna.getSpeed1hPeak(i);
        }

        // avg
        for (int kazalec = 0; kazalec < 360; kazalec++)
        {
            avgSpeed[kazalec] = globalna.getSpeed1hAvg(kazalec);
        }

        stevilo_serij_peak = 1;
        stevilo_serij_avg = 1;

        mDataset1h = getDataset1h(peakSpeed, avgSpeed);
        mRenderer1h = getRenderer1h();
        setRendererStyling1h();

        LinearLayout chartContainer1h = (LinearLayout) findViewById(R.id.graph1h);
        chartContainer1h.removeAllViews();
        chartContainer1h.refreshDrawableState();
        mChartView1h = ChartFactory.getCubeLineChartView(this, mDataset1h, mRenderer1h, 0.5f);
        mRenderer1h.setSelectableBuffer(100);

        chartContainer1h.removeAllViews();
        chartContainer1h.addView(mChartView1h);
        mChartView1h = null;
    }

    /**
     * Redraws the 1-hour direction scatter with the same four-slot grouping as smer10min. The
     * grouping is phased by offsetSmerGraf1h, which vsakih10sekund steps each time it pushes a
     * slot.
     */
    void smer1h()
    {
        Globalni globalna = (Globalni) getApplicationContext();

        int povprecje;

        // avg
        int[] povp1hDirection = new int[360];

        // INIT
        for (int i = 0; i < 360; i++)
            povp1hDirection[i] = 10000;

        int index = 0;
        // Group starts are 0, 4, ..., 356. Results go four slots on, and 360 at offset 0 is out of
        // range and skipped.
        while (index < 359) {
            int[] pomnilnik = {10000, 10000, 10000, 10000};

            // read four consecutive samples; the range is checked for each of them
            if ((index + 0) - offsetSmerGraf1h >= 0 && (index + 0) - offsetSmerGraf1h < 360)
                pomnilnik[0] = globalna.getDirection1hAvg((index + 0) - offsetSmerGraf1h);
            if ((index + 1) - offsetSmerGraf1h >= 0 && (index + 1) - offsetSmerGraf1h < 360)
                pomnilnik[1] = globalna.getDirection1hAvg((index + 1) - offsetSmerGraf1h);
            if ((index + 2) - offsetSmerGraf1h >= 0 && (index + 2) - offsetSmerGraf1h < 360)
                pomnilnik[2] = globalna.getDirection1hAvg((index + 2) - offsetSmerGraf1h);
            if ((index + 3) - offsetSmerGraf1h >= 0 && (index + 3) - offsetSmerGraf1h < 360)
                pomnilnik[3] = globalna.getDirection1hAvg((index + 3) - offsetSmerGraf1h);

            // start from the first valid sample
            if (pomnilnik[0] != 10000) {
                povprecje = pomnilnik[0];
            } else if (pomnilnik[1] != 10000) {
                povprecje = pomnilnik[1];
            } else if (pomnilnik[2] != 10000) {
                povprecje = pomnilnik[2];
            } else if (pomnilnik[3] != 10000) {
                povprecje = pomnilnik[3];
            } else {
                povprecje = 10000;
            }
            for (int kazalec = 0; kazalec < 4; kazalec++) {

                if (pomnilnik[kazalec] != 10000) {
                    // Folding the first sample in again leaves it unchanged.
                    povprecje = povpSmer(povprecje, pomnilnik[kazalec]);
                }
            }

            index += 4;

            if (index - offsetSmerGraf1h >= 0 && index - offsetSmerGraf1h < 360) {
                // Same clamp as in smer10min.
                if (povprecje >= 0 && povprecje < 360) {
                    povp1hDirection[index - offsetSmerGraf1h] = povprecje;
                } else if (povprecje > 359 && povprecje != 10000) {
                    povp1hDirection[index - offsetSmerGraf1h] = 359;
                } else if (povprecje != 10000) {
                    povp1hDirection[index - offsetSmerGraf1h] = 0;
                }
            }
        }

        stevilo_serij_peak = 1;
        stevilo_serij_avg = 1;

        mDataset1hs = getDataset1hs(povp1hDirection);
        mRenderer1hs = getRenderer1hs();
        setRendererStyling1hs();

        LinearLayout chartContainer1h = (LinearLayout) findViewById(R.id.smer1h);
        chartContainer1h.removeAllViews();
        chartContainer1h.refreshDrawableState();

        mChartView1hs = ChartFactory.getScatterChartView(this, mDataset1hs, mRenderer1hs);
        mRenderer1hs.setSelectableBuffer(100);

        chartContainer1h.removeAllViews();
        chartContainer1h.addView(mChartView1hs);
        mChartView1hs = null;
    }

    /**
     * Hour labels for the 12-hour speed chart, which has 360 two-minute slots, 30 per hour. The
     * newest hour sits at the right, and each label moves left by half the minutes past the hour.
     * For example, at 14:20 the shift is 10, so 14h sits at x = 11 * 30 + 30 - 10 = 350 and 03h at
     * x = 20.
     */
    void labele12h()
    {
        Calendar koledar = Calendar.getInstance();
        int ura = koledar.get(Calendar.HOUR_OF_DAY);
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        String trenutna_ura;
        String[] ure_arrTxt = new String[12];

        // current time
        trenutna_ura = Integer.toString(ura);
        minute /= 2;

        // Two-digit hours: 7 becomes 07.
        if (ura < 10)
            trenutna_ura = "0" + trenutna_ura;

        ure_arrTxt[0] = trenutna_ura + "h";

        // 11 preostalih ur
        for (int kazalec = 1; kazalec < 12; kazalec++)
        {
            ura--;
            // Stepping back one hour: 00h is followed by 23h.
            if (ura == -1)
                ura = 23;
            if (ura == -2)
                ura = 22;

            trenutna_ura = Integer.toString(ura);

            if (ura < 10)
                trenutna_ura = "0" + trenutna_ura;

            ure_arrTxt[kazalec] = trenutna_ura + "h";
        }

        // VPIsi v grAF
        for (int kazalec = 0; kazalec < 12; kazalec++)
            mRenderer12h.addXTextLabel((kazalec * 30) + 30 - minute, ure_arrTxt[11-kazalec]);
    }

	//**********************************************************************************************************************
		/**
		 * Konfiguracija GRAF 12h hitrosti
		 */
		private void setRendererStyling12h()
		{			
	        mRenderer12h.setBackgroundColor(Color.argb(0, 255, 0, 0));
	        mRenderer12h.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
	        mRenderer12h.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
	        mRenderer12h.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
	        mRenderer12h.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
	        mRenderer12h.setMargins(new int[] {getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top),
	        		getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left),
	        		getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom),
	        		getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_right)});	              
           mRenderer12h.setYLabels(0);  //stevilo label
           mRenderer12h.setYAxisMin(0);
           mRenderer12h.setYLabelsAlign(Align.RIGHT);
           mRenderer12h.setYLabelsPadding(30);          
              
           Globalni pCon = (Globalni) getApplicationContext();
           float maxA = 0;                 
           // Highest non-empty 12-hour peak, used for the y scale.
           for(int i=0;i<360;i++){
           	if(pCon.getSpeed12hPeak(i) < 10000){
               	if(pCon.getSpeed12hPeak(i) > maxA){
               		maxA = pCon.getSpeed12hPeak(i);
               	}
               }
           }              
           PrikazYosi.PrikaziOs(SP_unit, maxA, mRenderer12h);
           mRenderer12h.setShowGridX(true);
           mRenderer12h.setGridColor(Color.argb(60, 123, 123, 123));          //Barva mrezi 123
           mRenderer12h.setZoomButtonsVisible(false);          //ne prika izbir zooma
           mRenderer12h.setPanEnabled(false,false);             //ne dovoli panganja
           mRenderer12h.setZoomEnabled(false,false);            // ne dovoli zooma
           mRenderer12h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
           mRenderer12h.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));  //bolj blizu rob
           mRenderer12h.setXLabels(0); 
           mRenderer12h.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
           mRenderer12h.setXLabelsColor(Color.parseColor("#7b7b7b"));
           mRenderer12h.setYAxisMin(0);
           mRenderer12h.setXLabelsAlign(Align.LEFT);
           mRenderer12h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
           // Labels slant by -45 degrees.
           mRenderer12h.setXLabelsAngle(-45); 
           // Adds the hour labels computed from the clock.
           labele12h();          
           mRenderer12h.setXLabelsAlign(Align.CENTER); //labele sre
           mRenderer12h.setShowCustomTextGrid(true);
           mRenderer12h.setYLabelsColor(0, Color.parseColor("#7b7b7b"));
           mRenderer12h.setAxesColor(Color.parseColor("#7b7b7b"));
		}	
		//***********************************************************************************************
		/**
		 * Konfiguracija GRAF 12h smeri
		 */
		private void setRendererStyling12hs()
		{
							
	       	mRenderer12hs.setBackgroundColor(Color.argb(0, 255, 0, 0));
	        mRenderer12hs.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
	        mRenderer12hs.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
	        mRenderer12hs.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
	        mRenderer12hs.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
	        mRenderer12hs.setMargins(new int[] {getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top),
	        		getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left),
	        		getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom),
	        		getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_right)});	            
	        mRenderer12hs.setZoomButtonsVisible(false);          //ne prika izbir zooma
	        mRenderer12hs.setPanEnabled(false,false);
	        mRenderer12hs.setZoomEnabled(false,false);
	        mRenderer12hs.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
	        mRenderer12hs.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));  //bolj blizu rob
	        mRenderer12hs.setYLabels(0);  //stevilo labelk
	        mRenderer12hs.setXLabels(0); 
	        mRenderer12hs.setGridColor(Color.argb(60, 123, 123, 123));          //Barva mrezi
	        mRenderer12hs.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
	        mRenderer12hs.setYLabelsColor(0, Color.parseColor("#7f7f7f")); //Barva vrednosti
	        mRenderer12hs.setXLabelsColor(Color.parseColor("#7f7f7f")); 
	        mRenderer12hs.setYAxisMin(0);
	        mRenderer12hs.setYLabelsAlign(Align.LEFT);
	        mRenderer12hs.setYLabelsPadding(30);  //bolj blizu rob
	        mRenderer12hs.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
	        mRenderer12hs.setXLabelsAngle(-45);         
	        labele12hs();
	        mRenderer12hs.addYTextLabel(0, "    0");
	 		mRenderer12hs.addYTextLabel(45, "   45");
	 		mRenderer12hs.addYTextLabel(90, "   90");
	 		mRenderer12hs.addYTextLabel(135, "  135");
	 		mRenderer12hs.addYTextLabel(180, "  180");
	 		mRenderer12hs.addYTextLabel(225, "  225");
	 		mRenderer12hs.addYTextLabel(270, "  270");
	 		mRenderer12hs.addYTextLabel(315, "  315");
	 		mRenderer12hs.addYTextLabel(360, "  360");	 		
	 		mRenderer12hs.setYLabelsColor(0, Color.parseColor("#029452"));	        
	        mRenderer12hs.setYAxisMax(360);
			mRenderer12hs.setShowCustomTextGrid(true);
			mRenderer12hs.setAxesColor(Color.parseColor("#7b7b7b"));
			if(getResources().getDisplayMetrics().density >= 2.5){
				mRenderer12hs.setPointSize(3);
			}else{
				mRenderer12hs.setPointSize(2.4f);
			}
		}
		//**********************************************************************************************************************
		/**
		 * Fill the 12-hour average and peak speed series with the current readings.
		 *
		 * @param note12hPeak Peak speed in the 12-hour periods
		 * @param note12hAvg  Average speed in the 12-hour periods
		 * @return A XYMultipleSeriesDataset with the 12-hour data filled
		 */
		private XYMultipleSeriesDataset getDataset12h(double[] note12hPeak, double[] note12hAvg)
		{  			
			
		   XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		   XYSeries series = new XYSeries("avg");
		   // zamikWpomanjsati is the x position and advances through gaps; prejNula is true while
		   // inside a gap.
		   int zamikWpomanjsati = 0;boolean prejNula=false;
		   for(int i = 0; i < note12hAvg.length; i++){
			   if(note12hAvg[i] >9999){
				   if(prejNula == false){										
						dataset.addSeries(series);
						series = new XYSeries("avg");
						stevilo_serij_avg++;
					}
				   if((i+1)==note12hAvg.length){
					   series.add(zamikWpomanjsati, 0.0);
				   }
				   
				   zamikWpomanjsati++;prejNula=true;
			   }else{
				   switch (SP_unit) {
					case 0:
						series.add(zamikWpomanjsati, note12hAvg[i]);
						break;
					case 1:							
						series.add(zamikWpomanjsati, note12hAvg[i]*3.6);
						break;
					case 2:							
						series.add(zamikWpomanjsati, note12hAvg[i]*1.94);
						break;
					case 3:							
						series.add(zamikWpomanjsati, note12hAvg[i]*2.24);	
						break;
					}			   				   
				   zamikWpomanjsati++;prejNula=false;
			   }			   
		   }		   
	   	   dataset.addSeries(series);		   
		   
		   //*************************************************ZA PICK
		   prejNula=false;zamikWpomanjsati=0;
		   XYSeries series2 = new XYSeries("peak");
		   for(int i = 0; i < note12hPeak.length; i++){	
			   if(note12hPeak[i] > 9999){
				   if(prejNula == false){										
						dataset.addSeries(series2);
						series2 = new XYSeries("peak");
						stevilo_serij_peak++;
					}
				   // A gap that reaches the end leaves one zero point in the open series.
				   if((i+1)==note12hPeak.length){
					   series2.add(zamikWpomanjsati, 0.0);
				   }
				   zamikWpomanjsati++;prejNula=true;
			   }else{
				   switch (SP_unit) {
						case 0:
							series2.add(zamikWpomanjsati, note12hPeak[i]);
							break;
						case 1:							
							series2.add(zamikWpomanjsati, note12hPeak[i]*3.6);
							break;
						case 2:							
							series2.add(zamikWpomanjsati, note12hPeak[i]*1.94);
							break;
						case 3:							
							series2.add(zamikWpomanjsati, note12hPeak[i]*2.24);
							break;
						}				   				   
				   zamikWpomanjsati++;prejNula=false;
			   }	   

		   }
		  	dataset.addSeries(series2);
		   //*************************************************
		   XYSeries seriesDummy = new XYSeries("dummy");
		   // Zero series across all 360 slots, drawn transparent.
		   for(int i =0;i<dummy12h.length;i++){
			   seriesDummy.add(i, dummy12h[i]);
		   }
		  	dataset.addSeries(seriesDummy);
		  	
      	return dataset;	
		}
		//**********************************************************************************************************************
		/**
		 * Vnese podatke v 12h graf smeri vetra.
		 *
		 * @param note12hSmer Smer v zadnjih 12 urah
		 * @return A XYMultipleSeriesDataset with the 12-hour data filled
		 */
		private XYMultipleSeriesDataset getDataset12hs(int[] note12hSmer)
		{  			
			
		   XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		   
		   int zamikWpomanjsati =0;
		   //*************************************************ZA SMER
		   boolean prejNula=false; zamikWpomanjsati=0;
		   XYSeries series = new XYSeries("avg");		  
		   for(int i = 0; i < note12hSmer.length; i++){
			   if(note12hSmer[i] > 9999){
				   if(prejNula == false){										
						dataset.addSeries(series);
						series = new XYSeries("avg");
						stevilo_serij_avg++;
					}
				   if((i+1)==note12hSmer.length){
					   series.add(zamikWpomanjsati, 0.0);
				   }
				   zamikWpomanjsati++;prejNula=true;
			   }else{
				   // Directions are plotted as they are.
				   series.add(zamikWpomanjsati, note12hSmer[i]);	
				   zamikWpomanjsati++;prejNula=false;
			   }			   
		   }
		  	dataset.addSeries(series);
		   //*************************************************za DUMMY
		   XYSeries seriesDummy = new XYSeries("dummy");
		   for(int i =0;i<dummy12h.length;i++){
			   seriesDummy.add(i, dummy12h[i]);
		   }
		  	dataset.addSeries(seriesDummy);
		  	
      	return dataset;	
		}
		//**********************************************************************************************************************
		/**
		 * Ustvari in konfigurira 12 h graf hitrosti
		 *
		 * @return The 12h graph renderer
		 */
		private XYMultipleSeriesRenderer getRenderer12h() {
			
	
			XYMultipleSeriesRenderer multipleSeriesRenderer = new XYMultipleSeriesRenderer();
		   
			multipleSeriesRenderer.setMargins(new int[] {getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top),
	        		getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
	        		getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
	        		getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)});	
	
		   // One blue renderer per mean series, with a new object after each except the last.
		   XYSeriesRenderer renderer = new XYSeriesRenderer();
		   for(int i = 0; i < stevilo_serij_avg; i++) {
		      renderer.setColor(Color.parseColor("#0070c0"));  //barva prikaza povprecja
		      renderer.setShowLegendItem(false);
		      renderer.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
		      multipleSeriesRenderer.addSeriesRenderer(renderer);
		      if((stevilo_serij_avg-1)!=i){ 	      
		    	  renderer = new XYSeriesRenderer();
		      }
		   }
		   
		   XYSeriesRenderer renderer2 = new XYSeriesRenderer();
		   for(int i = 0; i < stevilo_serij_peak; i++) {
		      renderer2.setColor(Color.parseColor("#c00000"));
		      renderer2.setShowLegendItem(false);
		      renderer2.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
		      multipleSeriesRenderer.addSeriesRenderer(renderer2);
		      if((stevilo_serij_peak-1)!=i){ 	      
		    	  renderer2 = new XYSeriesRenderer();
		      }
		   }
		   // Transparent renderer for the dummy series, last as in the dataset.
		   XYSeriesRenderer renderer3 = new XYSeriesRenderer();
		   renderer3.setColor(Color.TRANSPARENT); 
		   renderer3.setShowLegendItem(false);
		   renderer3.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
		   multipleSeriesRenderer.addSeriesRenderer(renderer3);
		   multipleSeriesRenderer.setAxesColor(Color.argb(35, 255, 255, 255));			   
		   multipleSeriesRenderer.setLabelsColor(Color.parseColor("#7f7f7f"));
		   multipleSeriesRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));			   
		   multipleSeriesRenderer.setYAxisAlign(Align.LEFT, 0);
		  
		   return multipleSeriesRenderer;
		}
		//**********************************************************************************************************************
		/**
		 * Ustvari in konfigurira 12 h graf smer
		 *
		 * @return The 12h graph renderer
		 */
		private XYMultipleSeriesRenderer getRenderer12hs()
		{				  			
			XYMultipleSeriesRenderer multipleSeriesRenderer = new XYMultipleSeriesRenderer();		 		  
			multipleSeriesRenderer.setMargins(new int[] {getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top),
	        		getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
	        		getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
	        		getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)});
		      
		   XYSeriesRenderer renderer = new XYSeriesRenderer();
		   for(int i = 0; i < stevilo_serij_avg; i++) {
			   renderer.setColor(Color.parseColor("#029452"));  //barva prikaza smeri
			   renderer.setShowLegendItem(false);
			   renderer.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
			   renderer.setPointStyle(PointStyle.CIRCLE);
			   renderer.setFillPoints(true);
			   multipleSeriesRenderer.addSeriesRenderer(renderer);
			   if((stevilo_serij_avg-1)!=i){ 	      
		    	renderer = new XYSeriesRenderer();
			   }
			}
		   XYSeriesRenderer renderer2 = new XYSeriesRenderer();
		   renderer2.setColor(Color.TRANSPARENT); 
		   renderer2.setShowLegendItem(false);
		   renderer2.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
		   multipleSeriesRenderer.addSeriesRenderer(renderer2);
   
		   multipleSeriesRenderer.setAxesColor(Color.argb(35, 255, 255, 255));  //Barva robno crto
		   multipleSeriesRenderer.setLabelsColor(Color.parseColor("#7f7f7f"));
		   multipleSeriesRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));			   
		   multipleSeriesRenderer.setYAxisAlign(Align.RIGHT, 0);			   
		   
		   return multipleSeriesRenderer;
		}
		//**********************************************************************************************************************
		/**
		 * Izrise 12h graf hitrosti (povprecje in sunki).
		 */
		void hitrost12h(){
			Globalni pCon = (Globalni) getApplicationContext(); 
			double[] note12hAvg = new double[360];
			double[] note12hPeak = new double[360];
			
			for (int i = 0; i < 360; i++) {
				note12hPeak[i] = pCon.getSpeed12hPeak(i);
			}
			for (int i = 0; i < 360; i++) {
				note12hAvg[i] = pCon.getSpeed12hAvg(i);
			}
				
			// The counters are reset right before the dataset build.
			stevilo_serij_peak=1;stevilo_serij_avg=1;
			mDataset12h = getDataset12h(note12hPeak, note12hAvg);         
			mRenderer12h= getRenderer12h();                  
			setRendererStyling12h();				
			LinearLayout layout = (LinearLayout) findViewById(R.id.graph12h);
			layout.removeAllViews();
			layout.refreshDrawableState();
			mChartView12h = ChartFactory.getCubeLineChartView(this, mDataset12h, mRenderer12h,0.5f);	
			mRenderer12h.setSelectableBuffer(100);
			layout.removeAllViews();
			layout.addView(mChartView12h);		
			mChartView12h = null;	
					
		}
		//*****************************************************************************************************************
		/**
		 * Izrise 12h graf smeri vetra; po stiri zaporedne vrednosti povpreci v eno tocko.
		 */
		void smer12h()
		{				
			Globalni pCon = (Globalni) getApplicationContext();  	
			
			int [] note12hAvg1 = new int[360];
			int st1, st2, st3 , st4, vec=10000, vec2=10000, vec3=10000, vec4=10000;
			
			// 10000 marks "no value", and getDataset12hs turns it into a gap.
			for (int i = 0; i < 360; i++) {//items v array na 10000
				note12hAvg1[i] = 10000;
			}
					
			// i runs 0, 4, ..., 356, because the i = i + 3 at the end plus the loop's i++ step by
			// four.
			for(int i=0;i<359;i++){
				vec=10000; vec2=10000;vec3=10000;vec4=10000; int crta=0;
				st1=i+0; st2 = i+1; st3 = i+2; st4 = i+3;
			
				// Reads four two-minute slots shifted by offsetSmerGraf12h; out-of-range reads
				// stay 10000.
				if(((st1-offsetSmerGraf12h)>=0)&&((st1-offsetSmerGraf12h)<360)){vec =pCon.getDirection12hAvg(	st1-offsetSmerGraf12h );}
				if(((st2-offsetSmerGraf12h)>=0)&&((st2-offsetSmerGraf12h)<360)){vec2=pCon.getDirection12hAvg(	st2-offsetSmerGraf12h );}
				if(((st3-offsetSmerGraf12h)>=0)&&((st3-offsetSmerGraf12h)<360)){vec3=pCon.getDirection12hAvg(	st3-offsetSmerGraf12h );}
				if(((st4-offsetSmerGraf12h)>=0)&&((st4-offsetSmerGraf12h)<360)){vec4=pCon.getDirection12hAvg(	st4-offsetSmerGraf12h );}
										
				if(vec != 10000){		crta=vec;						
				}else if(vec2 != 10000){	crta=vec2;					
				}else if(vec3 != 10000){	crta=vec3;	
				}else if(vec4 != 10000){	crta=vec4;			
				}else
					crta=10000;
					
				//****************************************					
				if(vec != 10000){crta=povpSmer(crta, vec);}
				if(vec2 != 10000){crta=povpSmer(crta, vec2);}
				if(vec3 != 10000){crta=povpSmer(crta, vec3);}
				if(vec4 != 10000){crta=povpSmer(crta, vec4);}					
					//****************************************
					st1=(i+4);
					if(((st1-offsetSmerGraf12h)>=0)&&((st1-offsetSmerGraf12h)<360)){
						if(crta >= 0 && crta < 360){
							note12hAvg1[st1-offsetSmerGraf12h] = crta;
						}else if(crta > 359 && crta !=10000) {
							note12hAvg1[st1-offsetSmerGraf12h] = 359;
						}else if((crta!=10000)){
							note12hAvg1[st1-offsetSmerGraf12h] = 0;
						}
					}
				i=i+3;
			}				
			stevilo_serij_peak=1;stevilo_serij_avg=1;			
					
			mDataset12hs = getDataset12hs(note12hAvg1);          
			mRenderer12hs = getRenderer12hs();              					   
			setRendererStyling12hs();					
					
			LinearLayout layout = (LinearLayout) findViewById(R.id.smer12h);		
			layout.removeAllViews();
			layout.refreshDrawableState();
					
			mChartView12hs = ChartFactory.getScatterChartView(this, mDataset12hs, mRenderer12hs);						
			mRenderer12hs.setSelectableBuffer(100);
			layout.removeAllViews();
			layout.addView(mChartView12hs);			
			mChartView12hs = null; 
		}
		/**
		 * Oznake ur na osi X grafa smeri, zamaknjene glede na trenutno minuto.
		 */
		void labele12hs(){  		
		   	Calendar c = Calendar.getInstance(); 
		 	int hours = c.get(Calendar.HOUR_OF_DAY);
		 	
		 	int minutes = Calendar.getInstance().get(Calendar.MINUTE);
		 		
		 	String timeC  = "";
		 	String [] timeLS = new String[12];
		 	int timeL =0;
		 			
		 		
		 	// Half the minutes, since one slot is two minutes; for example, minute 45 moves the
		 	// labels 22 slots left.
		 	minutes = minutes/2;
		    	
		    timeL = hours;	
		    if(timeL < 10){
		    	timeC = "0"+String.valueOf(timeL);
		    }else
		    	timeC = String.valueOf(timeL);	
		 	timeC += "h";
		 	timeLS[0] = timeC;
		 		
		 	// One hour back per label; 00h is followed by 23h.
		 	for(int st=1; st<12;st++){
		 		--timeL;		    	
		    	if(timeL==-1)
		    		timeL=23;    	
		    	if(timeL==-2)
		    		timeL=22;	
		    	if(timeL<10)
		    		timeC = "0"+String.valueOf(timeL);
		    	else
		    		timeC = String.valueOf(timeL);
		    		
		    	timeC += "h";
		    	timeLS[st] = timeC;
		 	}	    		    	 	
		 	//pomanjsanje labele	
		 	for(int i=0,j=11;i<12;i++,j--){
		 		// The oldest hour lands at x = 30 - minutes and the newest at 360 - minutes.
		 		mRenderer12hs.addXTextLabel(30+(i*30)-minutes, timeLS[j]);
		 	}  
	    }

	void labele24h(){
		Calendar c = Calendar.getInstance(); 
		int zamik_label;
		int trenutnaUra = c.get(Calendar.HOUR_OF_DAY);
		int trenutnaMinuta = Calendar.getInstance().get(Calendar.MINUTE);

		String[] oznake_ur = new String[12];

		// Shifts the labels left as the hour goes on. Each label is 24 x-units apart, out of 288
		// units, so one unit is 5 minutes. At minute 30 the shift is round(6.0) = 6. At minute 59
		// it is round(11.8) = 12.
		zamik_label = (int) Math.round(trenutnaMinuta*0.2);

		String zacasna_ura = String.valueOf(trenutnaUra);
		if(trenutnaUra<10){
			zacasna_ura = "0"+zacasna_ura;
		}
		oznake_ur[0] = zacasna_ura+"h";

		// Two hours back per label. An odd hour reaches -1 and an even one -2, so 01h is followed
		// by 23h and 00h by 22h.
		for (int l=1; l<12; l++){
			trenutnaUra -=2;
			if (trenutnaUra==-1){
				trenutnaUra = 23;
			}
			if (trenutnaUra==-2){
				trenutnaUra = 22;
			}
			zacasna_ura = String.valueOf(trenutnaUra);
			if(trenutnaUra<10){
				zacasna_ura = "0"+zacasna_ura;
			}
			oznake_ur[l] = zacasna_ura+"h";
		}


		for (int i=0; i<12; i++){
			// Label 11 is the oldest hour, so it is placed leftmost. With i=0 at minute 30 it sits
			// at x = 0*24+24-6 = 18.
			mRenderer24h.addXTextLabel(i*24+24-zamik_label, oznake_ur[11-i]);
		}

	}

	/**
	 * Styles the 24-hour temperature chart. The y top is 1.1 times the highest stored mean
	 * temperature; for example, 20 C gives 22 C, or 32 + 20 * 1.1 * 1.8 = 71.6 in Fahrenheit.
	 */
	private void setRendererStyling24h() {
		mRenderer24h.setBackgroundColor(Color.argb(0, 255, 0, 0));
		mRenderer24h.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
		mRenderer24h.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
		mRenderer24h.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
		mRenderer24h.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
		mRenderer24h.setMargins(new int[] {getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top), getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left),getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom),getResources().getDimensionPixelOffset(R.dimen.mainT_graph_margin_right)});

		mRenderer24h.setShowGridX(true);
		mRenderer24h.setGridColor(Color.argb(100, 123, 123, 123));


		mRenderer24h.setZoomButtonsVisible(false);
		mRenderer24h.setPanEnabled(false,false);
		mRenderer24h.setZoomEnabled(false,false);
		mRenderer24h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));


		mRenderer24h.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));
		mRenderer24h.setXLabels(0);

		mRenderer24h.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
		mRenderer24h.setXLabelsColor(Color.parseColor("#7b7b7b"));
		mRenderer24h.setXLabelsAlign(Paint.Align.LEFT);
		mRenderer24h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));

		mRenderer24h.setXLabelsAngle(-45);	


		Globalni referenca = (Globalni) getApplicationContext();

		float maksimalnaT_h24=0;
		for (int i=0; i<288; i++){

			if (referenca.getTemperature24hAvg(i)<10000){
				if (referenca.getTemperature24hAvg(i)>maksimalnaT_h24){
					maksimalnaT_h24 = referenca.getTemperature24hAvg(i);
				}
			}

		}

		// Below 1 degree, including when there is no data, the top uses 10 instead.
		if (maksimalnaT_h24<1){maksimalnaT_h24 = 10;}

		if(T_unit==0){mRenderer24h.setYAxisMax(maksimalnaT_h24*1.1);}
		else if(T_unit==1){mRenderer24h.setYAxisMax((32+(maksimalnaT_h24*1.1*1.8)));}

		labele24h();
		mRenderer24h.setXLabelsAlign(Paint.Align.CENTER);

		mRenderer24h.setShowCustomTextGrid(true);
		mRenderer24h.setYLabelsColor(0,Color.parseColor("#7b7b7b"));
		mRenderer24h.setAxesColor(Color.parseColor("#7b7b7b"));

		// Ten automatic y labels, unlike the speed charts.
		mRenderer24h.setYLabels(10);

	}
	/**
	 * Splits the temperature line at 10000 gaps like the speed builders do, but x is the slot
	 * index itself, and Fahrenheit is converted point by point.
	 */
	private XYMultipleSeriesDataset getDataset24h(float[] temperatura) {


		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeries notranja_temperatura = new XYSeries("temperature");

		// values above 9999 mark missing samples and split the line into separate series
		int stevec_neveljavnih=0;
		for (int i=0; i<temperatura.length; i++){
			if (temperatura[i] > 9999){
				// 0 means the previous slot was valid, so this gap closes the current series.
				if(stevec_neveljavnih==0){
					dataset.addSeries(notranja_temperatura);
					notranja_temperatura = new XYSeries("temperature");
					stevilo_serij_temp++;
				}
				// A gap that reaches the end leaves one zero point at the last slot.
				if((i+1) == temperatura.length){
					notranja_temperatura.add(i, 0);
				}
				stevec_neveljavnih++;
			}
			else{ 
				if(T_unit==0){
					notranja_temperatura.add((i), temperatura[i]);
				}
				else if(T_unit==1){
					notranja_temperatura.add( (i),(32+ 1.8*temperatura[i]) );
				}
				stevec_neveljavnih=0;
			}
		}
		dataset.addSeries(notranja_temperatura);
		
		XYSeries dummySeries = new XYSeries("dummy");
		for (int i=0; i<dummy24h.length; i++){
			dummySeries.add(i,dummy24h[i]);
		}
		dataset.addSeries(dummySeries);
		
		return dataset;
	}

	/**
	 * One light blue renderer per temperature series, then the transparent dummy; the break stops
	 * the loop after the last one.
	 */
	private XYMultipleSeriesRenderer getRenderer24h() {
		XYMultipleSeriesRenderer multipleSeriesRenderer =  new XYMultipleSeriesRenderer();
		multipleSeriesRenderer.setMargins(new int[] {getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)});
		XYSeriesRenderer r = new XYSeriesRenderer();

		for(int i=0; i<stevilo_serij_temp; i++){
			r.setColor(Color.parseColor("#00b0f0"));
			r.setShowLegendItem(false);
			r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
			multipleSeriesRenderer.addSeriesRenderer(r); 
			if (stevilo_serij_temp - 1 == i) {
				break;
			}

			r =  new XYSeriesRenderer();
		}
		
		XYSeriesRenderer r2 = new XYSeriesRenderer();
		r2.setColor(Color.TRANSPARENT);
		r2.setShowLegendItem(false);
		r2.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
		multipleSeriesRenderer.addSeriesRenderer(r2); 
		

		multipleSeriesRenderer.setAxesColor(Color.argb(35, 255, 255, 255));
		multipleSeriesRenderer.setLabelsColor(Color.parseColor("#7f7f7f"));
		multipleSeriesRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));
		multipleSeriesRenderer.setYAxisAlign(Paint.Align.LEFT, 0);
		return multipleSeriesRenderer;
	}

	/**
	 * Redraws the 24-hour temperature chart from the application object's 288 five-minute means.
	 */
	void temp24h(){

		Globalni referenca = (Globalni) getApplicationContext();

		float temperatura24h[] = new float[288]; 

		for (int i = 0; i<temperatura24h.length; i++){
			temperatura24h[i] = referenca.getTemperature24hAvg(i);
		}

		stevilo_serij_temp = 1;

		mDataset24h = getDataset24h(temperatura24h);
		mRenderer24h = getRenderer24h();
		setRendererStyling24h();
		LinearLayout chartContainer = (LinearLayout) findViewById(R.id.graph24h);
		chartContainer.removeAllViews();
		chartContainer.refreshDrawableState();
		mChartView24h = ChartFactory.getCubeLineChartView(this, mDataset24h, mRenderer24h, 0.5f); 

		mRenderer24h.setSelectableBuffer(100);

		chartContainer.removeAllViews();
		chartContainer.addView(mChartView24h);

		mChartView24h=null;
	}

	/**
	 * Runs each drawing task once now; each then reposts itself every 500 ms.
	 */
	void izrisujgrafe(){
		izris10min.run();
		izris1h.run();
		izris12h.run();
		izris24h.run();
	}

	/**
	 * Removes the pending redraws.
	 */
	void nehajrisati(){
		mHandler.removeCallbacks(izris10min);
		mHandler.removeCallbacks(izris1h);
		mHandler.removeCallbacks(izris12h);
		mHandler.removeCallbacks(izris24h);
	}

	/**
	 * Shows a temperature rounded to halves and split into digits. For example, 21.3 gives
	 * round(42.6) = 43, so 21.5, shown as 21 and .5; -3.2 gives -3 and .0. The input must use a
	 * dot, as callers ensure. It also stores the text in the application object.
	 */
	void PrikaziTemp(String x){

		Globalni referenca = (Globalni) getApplicationContext();
		referenca.setCurrTemp(x);

		String temp1, temp2;
		float zaokroziT;
		zaokroziT = Math.round((Float.parseFloat(x)) * 2) / 2f;   //zaokrožitev na 0.5
		temp1 = String.valueOf(zaokroziT);

		if(temp1.lastIndexOf(".")>-1){
			temp2 = temp1.substring(temp1.indexOf("."),temp1.length());
			temp1 = temp1.substring(0, temp1.indexOf("."));
		}
		else{
			temp2 = temp1.substring(temp1.indexOf(","),temp1.length());
			temp1 = temp1.substring(0, temp1.indexOf(","));
		}

		TextView tempInt = (TextView) findViewById(R.id.textView4); 
		TextView tempFlt = (TextView) findViewById(R.id.textView15); 
		tempInt.setText(String.valueOf(temp1));
		tempFlt.setText(String.valueOf(temp2));
	}

	/**
	 * Shows panel 1 and fills its dot, hides the other three and records the choice in kateriGraf;
	 * the View argument is not read.
	 */
	public void pokaziGraf1(View v){
		RelativeLayout graf1 = (RelativeLayout) findViewById(R.id.graf1);
		RelativeLayout graf2 = (RelativeLayout) findViewById(R.id.graf2);
		RelativeLayout graf3 = (RelativeLayout) findViewById(R.id.graf3);
		RelativeLayout graf4 = (RelativeLayout) findViewById(R.id.graf4);
		
		ImageView pika1 = (ImageView) findViewById(R.id.pika1);
		ImageView pika2 = (ImageView) findViewById(R.id.pika2);
		ImageView pika3 = (ImageView) findViewById(R.id.pika3);
		ImageView pika4 = (ImageView) findViewById(R.id.pika4);
		

		// Hidden charts are INVISIBLE, not GONE, so they keep their layout space.
		graf1.setVisibility(View.VISIBLE);
		graf2.setVisibility(View.INVISIBLE);
		graf3.setVisibility(View.INVISIBLE);
		graf4.setVisibility(View.INVISIBLE);
		
		pika1.setImageResource(R.drawable.polna);
		pika2.setImageResource(R.drawable.prazna);
		pika3.setImageResource(R.drawable.prazna);
		pika4.setImageResource(R.drawable.prazna);
		
		kateriGraf = 0;
	}
	/**
	 * Same for panel 2, with kateriGraf 1.
	 */
	public void pokaziGraf2(View v){

		RelativeLayout graf1 = (RelativeLayout) findViewById(R.id.graf1);
		RelativeLayout graf2 = (RelativeLayout) findViewById(R.id.graf2);
		RelativeLayout graf3 = (RelativeLayout) findViewById(R.id.graf3);
		RelativeLayout graf4 = (RelativeLayout) findViewById(R.id.graf4);
		ImageView pika1 = (ImageView) findViewById(R.id.pika1);
		ImageView pika2 = (ImageView) findViewById(R.id.pika2);
		ImageView pika3 = (ImageView) findViewById(R.id.pika3);
		ImageView pika4 = (ImageView) findViewById(R.id.pika4);

		graf1.setVisibility(View.INVISIBLE);
		graf2.setVisibility(View.VISIBLE);
		graf3.setVisibility(View.INVISIBLE);
		graf4.setVisibility(View.INVISIBLE);
		
		pika1.setImageResource(R.drawable.prazna);
		pika2.setImageResource(R.drawable.polna);
		pika3.setImageResource(R.drawable.prazna);
		pika4.setImageResource(R.drawable.prazna);
		
		kateriGraf = 1;
	}

	/**
	 * Same for panel 3, with kateriGraf 2.
	 */
	public void pokaziGraf3(View v){

		RelativeLayout graf1 = (RelativeLayout) findViewById(R.id.graf1);
		RelativeLayout graf2 = (RelativeLayout) findViewById(R.id.graf2);
		RelativeLayout graf3 = (RelativeLayout) findViewById(R.id.graf3);
		RelativeLayout graf4 = (RelativeLayout) findViewById(R.id.graf4);
		ImageView pika1 = (ImageView) findViewById(R.id.pika1);
		ImageView pika2 = (ImageView) findViewById(R.id.pika2);
		ImageView pika3 = (ImageView) findViewById(R.id.pika3);
		ImageView pika4 = (ImageView) findViewById(R.id.pika4);
		graf1.setVisibility(View.INVISIBLE);
		graf2.setVisibility(View.INVISIBLE);
		graf3.setVisibility(View.VISIBLE);
		graf4.setVisibility(View.INVISIBLE);
		
		pika1.setImageResource(R.drawable.prazna);
		pika2.setImageResource(R.drawable.prazna);
		pika3.setImageResource(R.drawable.polna);
		pika4.setImageResource(R.drawable.prazna);
		
		kateriGraf = 2;
	}

	/**
	 * Same for panel 4, with kateriGraf 3.
	 */
	public void pokaziGraf4(View v){

		RelativeLayout graf1 = (RelativeLayout) findViewById(R.id.graf1);
		RelativeLayout graf2 = (RelativeLayout) findViewById(R.id.graf2);
		RelativeLayout graf3 = (RelativeLayout) findViewById(R.id.graf3);
		RelativeLayout graf4 = (RelativeLayout) findViewById(R.id.graf4);
		ImageView pika1 = (ImageView) findViewById(R.id.pika1);
		ImageView pika2 = (ImageView) findViewById(R.id.pika2);
		ImageView pika3 = (ImageView) findViewById(R.id.pika3);
		ImageView pika4 = (ImageView) findViewById(R.id.pika4);
		graf1.setVisibility(View.INVISIBLE);
		graf2.setVisibility(View.INVISIBLE);
		graf3.setVisibility(View.INVISIBLE);
		graf4.setVisibility(View.VISIBLE);
		
		pika1.setImageResource(R.drawable.prazna);
		pika2.setImageResource(R.drawable.prazna);
		pika3.setImageResource(R.drawable.prazna);
		pika4.setImageResource(R.drawable.polna);
		kateriGraf = 3;
	}

    public static void logOut(Context mContext){
    	
    	SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
   	
    	// Clears the stored login through DropboxClient, using this preferences file.
    	DropboxClient.logOut(settings);
	    
		// Clears the static login state shared by the whole process, not just this activity,
		// including the last sign-in that the Dropbox SDK keeps.
		ACCESS_TOKEN = null;
		AuthActivity.result = null;
		poskusPovezave = false;
		MainActivity.setLoggedIn(false);
    }
    /**
     * The only writer of mLoggedIn in this class.
     */
    public static void setLoggedIn(boolean loggedIn) {
        mLoggedIn = loggedIn;
    }

    /**
     * Log icon: the local log icon for destination 0 or the lit Dropbox icon when linked, while
     * logging is on. Any other case with logging on shows the unlinked Dropbox icon, and logging
     * off shows the off icon. Live icon: lit when cloudLive is set and linked, unlit when set but
     * unlinked, off otherwise.
     */
    void logLivePrikazIkon(){
        ImageView imageView7 = (ImageView) findViewById(R.id.imageView7);	  
        ImageView imageView8 = (ImageView) findViewById(R.id.imageView8);	  
        
        if(LogON){
        	if(0==LogDest){
        		imageView7.setImageResource(R.drawable.log_icon1);        		
        	}
        	else if(1==LogDest && DropboxClient.isLinked()){
        		imageView7.setImageResource(R.drawable.dropbox1);  
        	}
        	else imageView7.setImageResource(R.drawable.dropbox0);
        }
       else{ 
    	   imageView7.setImageResource(R.drawable.log_icon0);
       }
        
       if(cloudLive && DropboxClient.isLinked())imageView8.setImageResource(R.drawable.live_icon1);
       else if(cloudLive && !DropboxClient.isLinked())imageView8.setImageResource(R.drawable.live_icon0);
       else imageView8.setImageResource(R.drawable.live_icon_off);
    }

	/**
	 * Checks for a newer version. It downloads a text file in the background and compares its
	 * version code and name with fixed values in onPostExecute.
	 */
	private class SendfeedbackJob extends AsyncTask<String, Void, String>{
		   
	    @Override
	    protected String doInBackground(String... param) {
	    	 
	    	    // Cleared first so that a failed download leaves it empty. onPostExecute tells
	    	    // failure from success only by the markers in this field, because both paths return
	    	    // "ok".
	    	    versionDataFromServer = "";
	    	    BufferedReader in = null;

	        try {

	            //Connect
	            URL url = new URL("http://www.weather-vendor.example/apps/windyVersion.txt");

	            
	            in = new BufferedReader(new InputStreamReader(url.openStream()));

	            String inputLine;

	            // Lines are joined without separators.
	            while((inputLine=in.readLine())!=null){
	            	versionDataFromServer+=inputLine; 	
	            }

	            in.close();
	            return "ok";

	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	            versionDataFromServer = "";
	        } finally {
	            // Closes the reader on every path; a second close after the one above has no
	            // effect.
	            IOUtils.closeQuietly(in);
	        }

	        return "ok";
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	
	    		// Expects versionCode, digits, ;versionName, a name, then ;What and more text.
	    		// Anything else, including the empty text left by a failed download, shows the
	    		// no-data dialog.
	    		if(versionDataFromServer.matches("(?s).*versionCode\\d+;versionName.*;What.*")){
	    			// 11 is the length of both versionCode and versionName, so each substring
	    			// starts right after its key.
	    			int novaInstacnica = Integer.parseInt(versionDataFromServer.substring(versionDataFromServer.indexOf("versionCode")+11,versionDataFromServer.indexOf(";versionName"))) ;
	    			String novaVerzija = versionDataFromServer.substring(versionDataFromServer.indexOf("versionName")+11,versionDataFromServer.indexOf(";What"));
	    		
		    		// An equal code and name mean up to date; any other pair, even a lower code,
		    		// shows the update dialog.
		    		if((23==novaInstacnica) && ("1.3.2".equals(novaVerzija))){
		    			appUpToDate();
		    		}
		    		else{
		    			// Shows the text from What onward, with each ::: turned into a line break.
		    			String vsebinaZaPrikaz = "Version installed: 1.3.2\r\n" + "Version available: "+novaVerzija+"\r\n\r\n" + versionDataFromServer.substring(versionDataFromServer.indexOf("What")).replace(":::","\r\n");
		    			updateAvailable(vsebinaZaPrikaz);
		    		}
	    		}
	    		else{
	    			NoDataFromServer();
	    		}
	    }
	}
}
