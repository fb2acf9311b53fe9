package com.melvarel.windyanemometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/*
 * Main screen. Holds the periodic Runnable tasks that poll the wind sensor status,
 * roll up minute, three-minute and two-second readings into buffers and graph data,
 * and update the live display.
 */
public class MainActivity extends Activity {

	short staraWSadresa;
	short staraWDadresa;
	private static final int REQUEST_ENABLE_BT = 123456;
    private BluetoothAdapter mBluetoothAdapter;
    public static String ACCESS_TOKEN;
    public static boolean mLoggedIn;
    public static boolean poskusPovezave;
    private Handler mHandler;
    byte kajPrikazem;
    boolean stara_vrsta_senzorja;
    final static public String PREFS_NAME = "UporabniskeNastavitve";
    public final static int REQUEST_CHECK_SETTINGS = 199;
    //global varibles
    private boolean ActIsRunning;
    private int WSadresa;
    private int WDadresa;
    private short WS_add;
    private short WD_add;
    private byte wsFac;
    private short wdFac;
    private byte tempFac;
    private byte LogDest;
    private byte dir_range;
    private byte SP_unit;
    private byte T_unit;
    private byte Avg_int;
    private boolean AlarmON;
    private short AlarmV;
    private boolean DispAutoOff;
    private boolean LogON;
    private boolean cloudLive;
    AlertDialog alertDialog;
    private boolean vrsta_senzorja;
    private byte kateriGraf;
    private float zadnja_meritev;
    private float live_meritev;
    public static Logging logging;
    private boolean mScanning; //ali je BLE skeniraja

    private int scanCount = 0;
    final public static int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    private String podatki;
    private static MediaPlayer alarm_sound;
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;

    private GraphicalView mChartView1;
    private GraphicalView mChartView12h;
    private GraphicalView mChartView12hs;
    private GraphicalView mChartView1h;
    private GraphicalView mChartView1hs;
    private GraphicalView mChartView2;
    private GraphicalView mChartView24h;
    private XYMultipleSeriesDataset mDataset1;
    private XYMultipleSeriesDataset mDataset12h;
    private XYMultipleSeriesDataset mDataset12hs;
    private XYMultipleSeriesDataset mDataset1h;
    private XYMultipleSeriesDataset mDataset1hs;
    private XYMultipleSeriesDataset mDataset2;
    private XYMultipleSeriesDataset mDataset24h;
    private XYMultipleSeriesRenderer mRenderer1;
    private XYMultipleSeriesRenderer mRenderer12h;
    private XYMultipleSeriesRenderer mRenderer12hs;
    private XYMultipleSeriesRenderer mRenderer1h;
    private XYMultipleSeriesRenderer mRenderer1hs;
    private XYMultipleSeriesRenderer mRenderer2;
    private XYMultipleSeriesRenderer mRenderer24h;

    /**
     * 300 entries at one per two-second tick span ten minutes.
     */
    public static double[] averSpeedLogBuff = new double[300];
    public static double[] peakSpeedLogBuff = new double[300];
    public static double[] tempLogBuff = new double[300];
    static int[] dirLogBuff = new int[300];
    public static boolean WS_lowbatt = false;
    public static boolean WD_lowbatt = false;
    public static int alarm = 200;

    /**
     * Starts at -1 so the first increment gives 0.
     */
    int offsetSmerGraf10min = -1; //smer pri grafu 10min
    int offsetSmerGraf1h = -1; //smer pri grafu 60min
    int offsetSmerGraf12h = -1; //smer pri grafu 12h

    /**
     * The same ten-minute span: 300 two-second entries.
     */
    float[] speed10minBufferPeaks = new float[300];
    float[] speed10minBufferAvgs = new float[300];
    int[] direction10minBufferAvgs = new int[300];
    int[] dirBuffer2s = new int[10];
    int[] dirBuffer10s = new int[100];
    float[] speedAver1minBuffer = new float[6];
    float[] speedPeak1minBuffer = new float[6];
    /**
     * These start true, so the two-second task writes the no-data value until they are cleared.
     */
    boolean speedNiDosega = true;
    boolean dirNiDosega = true;

    float speed10sPeak;
    float temp24hMax;
    float temp24hMin;
    Float temp_C;
    Float temp_F;
    float hitrost_popravek = 0.0F;
    float temp_popravek = 0.0F;
    int smer_popravek = 0;
    String temp_global_string = "";
    int signal_counter = 0;
    int signal_vsota = 0;
    float smer_od = 0.0F;
    float smer_do = 0.0F;
    boolean al = false;
    float max = 0.0F;
    float avg = 0.0F;
    boolean temp = false;
    int stevec_hitrost = 0;
    int stevec_smer = 0;
    int stevec_prejetih_za_graf = 0;
    int stevec_prejetih_za_graf_combi = 0;
    float vsota_hitrosti_za_graf = 0.0F;
    float max_za_graf = 0.0F;
    int stevec_prejetih_za_graf_3min = 0;
    float vsota_hitrosti_za_graf_3min = 0.0F;
    float max_za_graf_3min = 0.0F;
    float vsota_temperatur = 0.0F;
    int stevec_3_temperatur = 0;
    float vsota_3_temperatur = 0.0F;
    float vsota_temperatur_combi = 0.0F;
    String temp_String_C = "";
    String temp_String_F = "";
    int stevilo_meritev_za_avg = 0;
    float[] meritve_za_avg = new float[600];
    float[] live_data = new float[300];
    float[] average = new float[300];
    float[] izris_povp = new float[300];
    float[] dummy = new float[300];
    float max_za_live = 0.0F;
    float[] dummy10min = new float[300];
    float[] dummy1h = new float[360];
    float[] dummy12h = new float[360];
    float[] dummy24h = new float[288];
    /**
     * Period of mStatusChecker in ms (20 s); a sensor must deliver at least one reading per period
     * to count as present.
     */
    private int mInterval = 20000;
    private int minuta = 60000;
    private int tri_minute = 180000;
    private int stevilo_serij_peak = 1;
    private int stevilo_serij_avg = 1;
    private int stevilo_serij_temp = 1;
    String versionDataFromServer = "";



    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {


                // The application object must be a Globalni, otherwise this cast throws
                // ClassCastException.
                Globalni globalVar = (Globalni) getApplicationContext();

                TextView speedText = (TextView) findViewById(R.id.textView1);
                TextView dirText = (TextView) findViewById(R.id.textView2);
                TextView orientir = (TextView) findViewById(R.id.orientir);
                TextView speedDataPeak = (TextView) findViewById(R.id.textView11);
                TextView speedDataAver = (TextView) findViewById(R.id.textView4);
                TextView speedDataNo = (TextView) findViewById(R.id.textView15);
                TextView tempDataAver = (TextView) findViewById(R.id.textView5);
                TextView tempDataMax = (TextView) findViewById(R.id.textView8);


                //ali je zadnja hitrost stara?
                if (stevec_hitrost < 1) {
                    speedNiDosega = true;
                    // 10000 is the no-data value used in all these series and buffers.
                    globalVar.setCurrHitrost(10000f);
                    globalVar.setCurrTemp("");
                    live_meritev = 10000f;

                    dirText.setText("");
                    speedDataPeak.setText("-/-");
                    tempDataAver.setText("-/-");
                    speedDataAver.setText("-/-");
                    speedDataNo.setText("");
                    speedText.setText("-/-");
                    orientir.setText("");
                    temp_String_C = "";
                    temp_String_F = "";
                    stevilo_meritev_za_avg = 0;
                    zadnja_meritev = 0f;
                    live_meritev = 10000f;

                    ImageView signalCon = (ImageView) findViewById(R.id.signal1);
                    // The signal icon is blanked only when the direction sensor is absent too.
                    if (!smer_prisotna){
                        signalCon.setImageResource(R.drawable.signal0);
                    }

                    hitrost_prisotna = false;
                    WS_lowbatt = false;
                    speedText.clearAnimation();
                    dirText.clearAnimation();
                    speedText.setTextColor(Color.parseColor("#148fc5"));
                    dirText.setTextColor(Color.parseColor("#148fc5"));
                    alarm_aktiviran = false;
                    // alarm_sound is static and may not have been created yet.
                    if (alarm_sound !=null){alarm_sound.pause();}

                }
                else {stevec_hitrost = 0; hitrost_prisotna = true;}


                if (stevec_smer < 1) {
                    dirNiDosega = true;
                    tempDataMax.setText("-/-");
                    globalVar.setCurrSmer(10000);

                    ImageView signalCon = (ImageView) findViewById(R.id.imageView4);
                    // Rotating from 180 to 180 with zero duration and fillAfter parks the arrow at
                    // 180 degrees and keeps it there.
                    RotateAnimation rotateAnimation = new RotateAnimation(180, 180,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(0);
                    rotateAnimation.setFillAfter(true);
                    signalCon.startAnimation(rotateAnimation);
                    smer_prisotna = false;
                    WD_lowbatt = false;

                }
                else {stevec_smer = 0; smer_prisotna = true;}

                // Absence clears the low-battery flags above, so the icon resets once neither
                // sensor reports low battery.
                if (!WS_lowbatt && !WD_lowbatt) {
                    ImageView signalBatt = (ImageView) findViewById(R.id.imageView5);
                    signalBatt.setImageResource(R.drawable.lowbat0);
                }

                // The task reposts itself every mInterval; only removing its callbacks from
                // mHandler stops it. The other Runnables follow the same pattern.
                mHandler.postDelayed(mStatusChecker, mInterval);


        }
    };

    Runnable vsakoMinuto = new Runnable() {
        @Override
        public void run() {

            float hitrost_zaokrozena = 0;
            Globalni globalVar = (Globalni) getApplicationContext();


            // This is computed before the count check; with zero readings the float division gives
            // NaN, Math.round turns it into 0, and the value goes unused. Example: a sum of 52.3
            // over 10 readings gives 5.23, rounded to 5.2.
            hitrost_zaokrozena = (float) (Math.round((vsota_hitrosti_za_graf / stevec_prejetih_za_graf) * 10) / 10f);

            if (stevec_prejetih_za_graf < 1) {
                globalVar.dodajAVG(10000f);
                globalVar.dodajMAX(10000f);

            } else {
                globalVar.dodajAVG(hitrost_zaokrozena);
                globalVar.dodajMAX(max_za_graf);

                if (!vrsta_senzorja){
                    vsota_3_temperatur = vsota_3_temperatur + (vsota_temperatur / stevec_prejetih_za_graf);
                    stevec_3_temperatur++;
                    // prvaT adds the first one-minute temperature at once, so the temperature
                    // series gets a point before the first three-minute tick; it is cleared after
                    // that single use.
                    if (prvaT){globalVar.dodajTEMP3(vsota_temperatur/stevec_prejetih_za_graf); prvaT = false;}
                    vsota_temperatur = 0;}
            }

            stevec_prejetih_za_graf = 0;
            vsota_hitrosti_za_graf = 0;
            max_za_graf = 0;


            mHandler.postDelayed(vsakoMinuto, minuta);


        }
    };


    Runnable vsakoSekundo = new Runnable() {
        @Override
        public void run() {


            // Adds one point per second; while speed is absent live_meritev is 10000, so the live
            // series gets the no-data value.
            live_dodaj(live_meritev);
            average_dodaj(live_meritev);
            logLivePrikazIkon();
            // logging is static; it is called only when LogON or cloudLive is set.
            if (LogON || cloudLive) {
                logging.vsakoSekundo(MainActivity.this);



            }

            mHandler.postDelayed(vsakoSekundo, 1000);


        }
    };


    Runnable vsake3Minute = new Runnable() {
        @Override
        public void run() {

            float averTemp;
            Globalni globalVar = (Globalni) getApplicationContext();


            // The mean is taken before stevec_3_temperatur is checked; when no minutes were
            // counted it is discarded.
            if (!vrsta_senzorja){averTemp = vsota_3_temperatur / stevec_3_temperatur;
            averTemp = (float) (Math.round(averTemp * 10) / 10f);

            if (stevec_3_temperatur < 1) {
                globalVar.dodajTEMP3(10000);

                }
            else {globalVar.dodajTEMP3(averTemp);

                }
            }else{vsota_3_temperatur = vsota_3_temperatur + (vsota_temperatur_combi / stevec_prejetih_za_graf_combi);
                if (prvaT){globalVar.dodajTEMP3(vsota_temperatur_combi/stevec_prejetih_za_graf_combi); prvaT = false;}
                if (stevec_prejetih_za_graf_combi < 1) {globalVar.dodajTEMP3(10000f);
                }
                else {globalVar.dodajTEMP3((float) (Math.round((vsota_temperatur_combi / stevec_prejetih_za_graf_combi) * 10) / 10f));
                }vsota_temperatur_combi = 0; stevec_prejetih_za_graf_combi = 0;
            }

            // Reset for both sensor types, after the branch above has used the sums.
            stevec_3_temperatur = 0;
            vsota_3_temperatur = 0;


            //Average Hitrosti na 3 minute

            averTemp = vsota_hitrosti_za_graf_3min / stevec_prejetih_za_graf_3min;
            // averTemp is reused for the three-minute speed mean, rounded to one decimal: 123.4
            // over 40 readings gives 3.085, stored as 3.1.
            averTemp = (float) (Math.round(averTemp * 10) / 10f);

            if (stevec_prejetih_za_graf_3min < 1) {
                globalVar.dodajAVG12(10000f);
                globalVar.dodajMAX12(10000f);
            } else {
                globalVar.dodajAVG12(averTemp);
                globalVar.dodajMAX12(max_za_graf_3min);
            }

            stevec_prejetih_za_graf_3min = 0;
            vsota_hitrosti_za_graf_3min = 0;
            max_za_graf_3min = 0;

            mHandler.postDelayed(vsake3Minute, tri_minute);

        }
    };



    //peakSpeed za logging
    float speed2sPeak;
    float vsotaSpeed2sAvg;
    int stevecSpeed2s;
    int stevecDirBuffer10s = 0;
    int stevecDirBuffer2s;
    int vsotaDirection2sAvg;
    int stevecDirection2s;
    double vsotaTemp2s;
    int stevecTemp2s;
    float vsotaSpeed10sAvg;
    int stevecSpeed10s;
    int vsotaDirection10sAvg;
    int stevecDirection10s;
    float vsotaTemp5minAvg;
    int stevecTemp5min;

    boolean hitrost_prisotna = false;
    boolean smer_prisotna = false;
    boolean alarm_aktiviran = false;
    boolean prvaT = true;

    boolean zavrnemBT = false;


    Runnable vsaki2sekundi = new Runnable() {
        @Override
        public void run() {


            Globalni globalVar = (Globalni) getApplicationContext();


            //peakSpeed za logging
            if (speed2sPeak > -1 && !speedNiDosega){
                // Each buffer gets one of three cases: a fresh value; the sensor present but
                // silent for two seconds, so the entry at index 299 is added again to hold the
                // level; or the sensor absent, so 10000 marks a gap.
                globalVar.addSpeed10minPeak(speed2sPeak); addBufferPeak(speed2sPeak); addPeakSpeedLogBuffer((double) speed2sPeak);}

            else if (speed2sPeak < 0 && !speedNiDosega){globalVar.addSpeed10minPeak(globalVar.getSpeed10minPeak(299)); addBufferPeak(getBufferPeak(299)); addPeakSpeedLogBuffer(getPeakSpeedLogBuffer(299));}
            else {globalVar.addSpeed10minPeak(10000f); addBufferPeak(10000f); addPeakSpeedLogBuffer(10000);
            }

            // Temperature follows the speed sensor's presence flag, not a flag of its own.
            if (stevecTemp2s > 0 && !speedNiDosega) {
                addTempLogBuffer(vsotaTemp2s/stevecTemp2s);
            }

            else if (stevecTemp2s < 1 && !speedNiDosega) {addTempLogBuffer(getTempLogBuffer(299));}

            else {addTempLogBuffer(10000);}

            if (stevecDirBuffer2s > 0 && !dirNiDosega) {
                int smer_za_10s = dirBuffer2s[0];
                // Folds the readings pairwise through povpSmer, using only the first
                // stevecDirBuffer2s entries; dirBuffer2s holds at most 10 readings per two-second
                // window.
                for (int i = 0; i < stevecDirBuffer2s -1; i++) {smer_za_10s = povpSmer(smer_za_10s,dirBuffer2s[i+1]);}
                globalVar.addDirection10minAvg(smer_za_10s);
            }

            else if (stevecDirBuffer2s == 0 && !dirNiDosega) {globalVar.addDirection10minAvg(globalVar.getDirection10minAvg(299));}

            else {globalVar.addDirection10minAvg(10000);}


            //avg Hitrost za 2s BLE prenos
            if (stevecSpeed2s > 0 && !speedNiDosega) {addBufferAvg(vsotaSpeed2sAvg / stevecSpeed2s);addAverSpeedLogBuffer(vsotaSpeed2sAvg / stevecSpeed2s);}

            else if (stevecSpeed2s == 0 && !speedNiDosega) {addBufferAvg(getBufferAvg(299)); addAverSpeedLogBuffer(getAverSpeedLogBuffer(299));}

            else {addBufferAvg(10000); addAverSpeedLogBuffer(10000);}

            if (stevecDirBuffer2s > 0 && !dirNiDosega) {
                int smer_za_10s = dirBuffer2s[0];
                for (int i = 0; i < stevecDirBuffer2s -1; i++) {smer_za_10s = povpSmer(smer_za_10s,dirBuffer2s[i+1]);}
                addBufferDir(smer_za_10s);
                // Each tick writes one slot here and advances the index, so stevecDirBuffer10s
                // must stay below 100, the length of dirBuffer10s.
                dirBuffer10s[stevecDirBuffer10s] = smer_za_10s;
                addDirLogBuffer(smer_za_10s);

            }

            else if (stevecDirBuffer2s == 0 && !dirNiDosega) {addBufferDir(getBufferDir(299)); dirBuffer10s[stevecDirBuffer10s] = getBufferDir(299); addDirLogBuffer(getDirLogBuffer(299));
            }
            else {addBufferDir(10000);
            dirBuffer10s[stevecDirBuffer10s] = 10000; addDirLogBuffer(10000);
            }

            stevecDirBuffer10s++;

            // These resets must come after every use above; -1 marks that no peak was seen, which
            // the next run tests with > -1 and < 0.
            speed2sPeak = -1;
            vsotaSpeed2sAvg = 0;
            stevecSpeed2s = 0;
            stevecDirBuffer2s = 0;
            vsotaTemp2s = 0;
            stevecTemp2s = 0;


            // The offset runs -1, 0, 1, 2, 3, 0, … so it repeats every four ticks, eight seconds.
            if (offsetSmerGraf10min < 3) {offsetSmerGraf10min++;}
            else {offsetSmerGraf10min=0;}

            globalVar.setOffset10min(offsetSmerGraf10min);

            mHandler.postDelayed(vsaki2sekundi, 2000);


        }
    };
}
