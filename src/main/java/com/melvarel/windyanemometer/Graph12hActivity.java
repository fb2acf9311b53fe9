/*
 * Shows the last twelve hours of wind as two charts, along with live readings taken from the
 * application object (Globalni), whose indexed getters are read for slots 0 to 359. Two Handler
 * loops run on the main thread. One refreshes the current, peak and average text every second. The
 * other rebuilds the speed line chart and the direction scatter chart from scratch every 500 ms.
 * Slot values of 10000 or more mean no reading; they split plotted lines into separate series, and
 * the series counts found while building a dataset decide how many series renderers are added, so
 * dataset and renderer must be built in that order.
 */
package com.melvarel.windyanemometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Graph12hActivity extends Activity {

    /**
     * Name of the SharedPreferences file read in onCreate and onResume; mode 0 passed with it is
     * Context.MODE_PRIVATE.
     */
    public static final String PREFS_NAME = "UporabniskeNastavitve";
    /**
     * Speed unit code: 0 m/s, 1 km/h, 2 knots, 3 mph, matching the factors 1, 3.60, 1.94 and 2.24
     * applied wherever speeds are shown or plotted.
     */
    private byte SP_unit;
    /**
     * Only compared with zero in prikazCurr: a zero WS_add blanks the current speed, and a zero
     * WD_add blanks the current direction when vrsta_senzorja is false.
     */
    private short WS_add, WD_add;
    /**
     * Chooses which branch of prikazCurr runs; when true the direction is shown without checking
     * WD_add.
     */
    private boolean vrsta_senzorja;
    private byte kajPrikazem;


    /**
     * Replaced on every chart tick by hitrost12h and smer12h; the fields ending in "s" belong to
     * the direction chart.
     */
    private XYMultipleSeriesDataset mDataset12h, mDataset12hs;
    private GraphicalView mChartView12h, mChartView12hs;
    private XYMultipleSeriesRenderer mRenderer12h, mRenderer12hs;
    /**
     * Number of separate peak and average series in the dataset being built. The getDataset
     * methods increment them at each gap and the getRenderer methods add that many renderers, so
     * both must be reset to 1 before a dataset is built and read before the next one.
     */
    private int stevilo_serij_peak = 1;
    private int stevilo_serij_avg = 1;

    /**
     * Created on the main thread in onCreate, so both runnables post back to the UI thread and may
     * touch views directly.
     */
    Handler mHandler;
    float[] average = new float[360];
    float[] izris_povp = new float[360];

    /**
     * Never written, so it holds 360 zeros; plotted as a transparent series, it makes each chart
     * contain a point at every x from 0 to 359 even when the data has gaps.
     */
    float[] dummy12h = new float[360];


    /* CALIGRAPHY START */
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the default font configured in onCreate
        // applies to inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /* CALIGRAPHY END */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* CALIGRAPHY START */
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/regular.ttf") // Assigning default font
                .setFontAttrId(R.attr.fontPath).build());
        // The layout is set after Calligraphy is configured, so its views pick up the default
        // font.
        setContentView(R.layout.activity_graph12h); // Layout assignment
        /* CALIGRAPHY END */

        LinearLayout swipeLayout = (LinearLayout) findViewById(R.id.baseLayout);
        // Swiping right opens the 1 h chart and swiping left opens the 24 h chart, each with its
        // own slide animation.
        swipeLayout.setOnTouchListener(new OnSwipeTouchListener(Graph12hActivity.this) {
            public void onSwipeRight() {
                Intent intent = new Intent(Graph12hActivity.this, Graph1hActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animr_in, R.anim.animr_out);
            }

            public void onSwipeLeft() {
                Intent intent = new Intent(Graph12hActivity.this, Graph24hActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animl_in, R.anim.animl_out);
            }
        });


        // preberem uporabniske nastavitve iz SharedPreferences
        SharedPreferences uporabnikoveNastavitve = getSharedPreferences(PREFS_NAME, 0);
        // Settings are read once here, and onResume re-reads only DispAutoOff, so changes to these
        // take effect when the activity is created again.
        SP_unit = (byte) uporabnikoveNastavitve.getInt("SP_unit", 0);
        WS_add = (short) uporabnikoveNastavitve.getInt("WS_add", 0);
        WD_add = (short) uporabnikoveNastavitve.getInt("WD_add", 0);
        vrsta_senzorja = uporabnikoveNastavitve.getBoolean("vrsta_senzorja", false);
        kajPrikazem = (byte) uporabnikoveNastavitve.getInt("kajPrikazem", 0);


        mHandler = new Handler();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The chart containers and three labels are forced visible on every resume.
        LinearLayout zaslon_graf = (LinearLayout) findViewById(R.id.graph12h);
        LinearLayout zaslon_smer = (LinearLayout) findViewById(R.id.smer12h);
        TextView tv12h1 = (TextView) findViewById(R.id.textView3aa);
        TextView tv12h2 = (TextView) findViewById(R.id.textView4aa);
        TextView tv12h3 = (TextView) findViewById(R.id.textView28);

        zaslon_graf.setVisibility(View.VISIBLE);
        zaslon_smer.setVisibility(View.VISIBLE);
        tv12h1.setVisibility(View.VISIBLE);
        tv12h2.setVisibility(View.VISIBLE);
        tv12h3.setVisibility(View.VISIBLE);


        // DispAutoOff true, which is the default, adds FLAG_KEEP_SCREEN_ON; false clears it.
        SharedPreferences uporabnikoveNastavitve = getSharedPreferences(PREFS_NAME, 0);
        boolean autoOff = uporabnikoveNastavitve.getBoolean("DispAutoOff", true);
        if (autoOff == false) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Both loops run their first pass immediately on the main thread; the text pass comes
        // first, so readings appear before the slower chart rebuild.
        startRepeatingTask();
        izrisujgrafe();

    }

    @Override
    protected void onPause() {
        stopRepeatingTask();
        nehajrisati();
        // Stores 2 through setKateriFullScreen on the application object when leaving this screen.
        Globalni zacasni = ((Globalni) getApplicationContext());
        zacasni.setKateriFullScreen((byte) 2);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRepeatingTask();
        nehajrisati();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back opens MainActivity through a new intent instead of doing
        // the default behaviour.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Refreshes the current, peak and average readings, then reposts itself after 1000 ms; the
     * loop ends only when stopRepeatingTask removes the pending post.
     */
    Runnable izpisMeritev = new Runnable() {
        @Override
        public void run() {
            prikazCurr();
            prikazPeakAver();
            mHandler.postDelayed(izpisMeritev, 1000);
        }
    };

    /**
     * Rebuilds both charts, then reposts itself after 500 ms until nehajrisati removes it.
     */
    Runnable izris12h = new Runnable() {
        @Override
        public void run() {
            hitrost12h();
            smer12h();
            mHandler.postDelayed(izris12h, 500);
        }
    };

    /**
     * Runs the first pass directly instead of posting it; each pass reposts itself, so calling
     * this twice would schedule two interleaved loops.
     */
    void startRepeatingTask() {
        izpisMeritev.run();
    }

    void stopRepeatingTask() {
        mHandler.removeCallbacks(izpisMeritev);
    }

    /**
     * Averages the per-slot speed averages over the slots that have a reading and takes the
     * largest peak among those same slots, then converts both to the chosen unit and formats them.
     */
    void prikazPeakAver() {

        float peak = 0;
        float average = 0;
        float considerElements = 0;

        Globalni zacasni = ((Globalni) getApplicationContext());

        TextView prikaz_enote_peak = (TextView) findViewById(R.id.peakEnota);
        TextView prikaz_enote_aver = (TextView) findViewById(R.id.averEnota);
        TextView prikaz_peak = (TextView) findViewById(R.id.peakHitr);
        TextView prikaz_average = (TextView) findViewById(R.id.averHitr);

        for (int i = 0; i < 360; i++) {

            // A slot counts only if its average is below 10000, and its peak is considered only
            // then and only if it is below 200; the local average here hides the array field of
            // the same name.
            if (zacasni.getSpeed12hAvg(i) < 10000) {
                average = average + zacasni.getSpeed12hAvg(i);
                considerElements++;

                if ((zacasni.getSpeed12hPeak(i) < 200) && (zacasni.getSpeed12hPeak(i) > peak))
                    peak = zacasni.getSpeed12hPeak(i);
            }
        }


        String enota = "m/s";
        // Converting the sum before dividing gives the same mean as converting each slot: slots of
        // 2.0 and 4.0 with unit 1 sum to 6.0, become 21.6, and divide by 2 to 10.8 km/h.
        switch (SP_unit) {
            case 0:
                enota = "m/s";
                break;
            case 1:
                enota = "km/h";
                average *= 3.60;
                peak *= 3.60;
                break;
            case 2:
                enota = "kt";
                average *= 1.94;
                peak *= 1.94;
                break;
            case 3:
                enota = "mph";
                average *= 2.24;
                peak *= 2.24;
                break;

        }

        // With no valid slot the division is skipped and both values show "-/- ".
        if (considerElements > 0) {
            average /= considerElements;

            // Values of 100 or more are shown rounded to whole numbers, and smaller ones with one
            // decimal; the replace turns a locale decimal comma, as in 12,5, into 12.5.
            if (average >= 100)
                prikaz_average.setText(String.format("%d", Math.round(average)));
            else
                prikaz_average.setText(String.format("%.1f", average).replace(',', '.'));

            if (peak >= 100)
                prikaz_peak.setText(String.format("%d", Math.round(peak)));
            else
                prikaz_peak.setText(String.format("%.1f", peak).replace(',', '.'));
        } else {
            prikaz_average.setText("-/- ");
            prikaz_peak.setText("-/- ");
        }
        prikaz_enote_peak.setText(enota);
        prikaz_enote_aver.setText(enota);

    }

    /**
     * Shows the live speed and direction from the application object, converting the speed and
     * choosing which parts to blank from WS_add, WD_add and vrsta_senzorja.
     */
    void prikazCurr() {

        float vrni_curr_hitrost;
        int vrni_curr_smer;
        Globalni zacasni = ((Globalni) getApplicationContext());
        vrni_curr_hitrost = zacasni.getCurrHitrost();
        vrni_curr_smer = zacasni.getCurrSmer();
        String smer;

        TextView prikaz_hitrosti = (TextView) findViewById(R.id.currHitr);
        TextView prikaz_enote = (TextView) findViewById(R.id.currEnota);
        TextView prikaz_smeri = (TextView) findViewById(R.id.currSmer);

        if (!vrsta_senzorja) {
            // prikaz hitrosti
            if (WS_add != 0) {
                // A value of 10000 means no current speed; the unit label is then left as it was.
                if (vrni_curr_hitrost != 10000) {

                    // prikaže hitrost glede na nastavljene nastavitve
                    String enota = "m/s";

                    // The raw speed is divided by 10 before conversion, so a raw 125 shows as 12.5
                    // m/s, or as 45.0 km/h with unit 1 (12.5 × 3.6); an unknown unit code falls
                    // back to m/s.
                    switch (SP_unit) {
                        case 0:
                        default:
                            enota = "m/s";
                            vrni_curr_hitrost = vrni_curr_hitrost / 10;
                            break;
                        case 1:
                            enota = "km/h";
                            vrni_curr_hitrost = (float) ((vrni_curr_hitrost / 10) * 3.6);
                            break;
                        case 2:
                            enota = "kt";
                            vrni_curr_hitrost = (float) ((vrni_curr_hitrost / 10) * 1.94);
                            break;
                        case 3:
                            enota = "mph";
                            vrni_curr_hitrost = (float) ((vrni_curr_hitrost / 10) * 2.24);
                            break;

                    }

                    if (vrni_curr_hitrost >= 100)
                        prikaz_hitrosti.setText(String.format("%d", Math.round(vrni_curr_hitrost)));
                    else
                        prikaz_hitrosti.setText(String.format("%.1f", vrni_curr_hitrost).replace(',', '.'));

                    prikaz_enote.setText(enota);
                } else {
                    prikaz_hitrosti.setText("-/- ");
                }
            } else {
                prikaz_hitrosti.setText("-/- ");
            }

            // prikaz smeri
            if (WD_add != 0) {
                // A value of 10000 means no direction and clears the text; otherwise
                // SmeriNeba.getSmer turns the heading value into the text shown.
                if (vrni_curr_smer != 10000) {
                    smer = SmeriNeba.getSmer(vrni_curr_smer);
                    prikaz_smeri.setText(smer);
                } else {
                    prikaz_smeri.setText("");
                }
            } else {
                prikaz_smeri.setText("");
            }
        } else {
            // prikaz hitrosti
            if (WS_add != 0) {
                if (vrni_curr_hitrost != 10000) {

                    // prikaže hitrost glede na nastavljene nastavitve
                    String enota = "m/s";

                    switch (SP_unit) {
                        case 0:
                        default:
                            enota = "m/s";
                            vrni_curr_hitrost = vrni_curr_hitrost / 10;
                            break;
                        case 1:
                            enota = "km/h";
                            vrni_curr_hitrost = (float) ((vrni_curr_hitrost / 10) * 3.6);
                            break;
                        case 2:
                            enota = "kt";
                            vrni_curr_hitrost = (float) ((vrni_curr_hitrost / 10) * 1.94);
                            break;
                        case 3:
                            enota = "mph";
                            vrni_curr_hitrost = (float) ((vrni_curr_hitrost / 10) * 2.24);
                            break;

                    }

                    if (vrni_curr_hitrost >= 100)
                        prikaz_hitrosti.setText(String.format("%d", Math.round(vrni_curr_hitrost)));
                    else
                        prikaz_hitrosti.setText(String.format("%.1f", vrni_curr_hitrost).replace(',', '.'));

                    prikaz_enote.setText(enota);
                } else {
                    prikaz_hitrosti.setText("-/- ");
                }
            } else {
                prikaz_hitrosti.setText("-/- ");
            }

            // In this sensor mode the direction is shown whenever a reading exists, without
            // checking WD_add.
            if (vrni_curr_smer != 10000) {
                smer = SmeriNeba.getSmer(vrni_curr_smer);
                prikaz_smeri.setText(smer);
            } else {
                prikaz_smeri.setText("");
            }

            // A zero WS_add blanks both fields, replacing the "-/- " set above.
            if (WS_add == 0) {
                prikaz_hitrosti.setText("");
                prikaz_smeri.setText("");
            }
        }
    }

    /**
     * Takes the mean of two headings the short way round the circle: if they are more than 180
     * apart, 360 is added before halving. For 350 and 10 the result is (360 + 360) / 2 = 360,
     * which the caller wraps. For 10 and 21, integer division truncates to 15 before Math.round
     * sees it.
     */
    int povpSmer(int smer1, int smer2) {
        int smer = 0;

        if (Math.abs(smer1 - smer2) > 180) {
            smer = Math.round(((smer1 + smer2) + 360) / 2);
        } else {
            smer = Math.round((smer1 + smer2) / 2);
        }

        return smer;
    }

    /**
     * Builds the twelve hour labels for the speed chart's x axis; 360 slots over 12 hours make
     * each slot two minutes, so whole hours sit 30 slots apart and are shifted left by half the
     * current minute.
     */
    void labele12h() {

        Calendar cal = Calendar.getInstance();
        int ura = cal.get(Calendar.HOUR_OF_DAY);
        int minuta = Calendar.getInstance().get(Calendar.MINUTE);


        String[] mHourLabels = new String[12];
        int minuty_sub = 0;

        String zacasna_ura;

        // At 14:40, for example, minuty_sub is 20.
        minuty_sub = minuta / 2;

		/* formatiram trenutni cas */
        if (ura < 10) {
            zacasna_ura = "0" + String.valueOf(ura);
        } else
            zacasna_ura = String.valueOf(ura);

        mHourLabels[0] = zacasna_ura + ":00";

        // Walks back one hour per label and wraps 0 to 23, so at 01:xx the labels run 01:00,
        // 00:00, 23:00, 22:00 and so on.
        for (int u = 1; u < mHourLabels.length; u++) {

            ura--;

            if (ura == -1)
                ura = 23;

            if (ura == -2)
                ura = 22;


            if (ura < 10) {
                zacasna_ura = "0" + String.valueOf(ura);
            } else
                zacasna_ura = String.valueOf(ura);

            mHourLabels[u] = zacasna_ura + ":00";
        }

        // The oldest label goes first: at 14:40, "03:00" lands at x 10 and "14:00" at x 340, which
        // is 20 slots before the right edge at 360.
        for (int h = 0; h < mHourLabels.length; h++) {
            mRenderer12h.addXTextLabel(30 + (h * 30) - minuty_sub, mHourLabels[11 - h]);
        }
    }

    /**
     * Makes the same labels as labele12h, added to the direction chart's renderer so both x axes
     * line up.
     */
    void labele12hs() {

        Calendar cal = Calendar.getInstance();
        int ura = cal.get(Calendar.HOUR_OF_DAY);
        int minuta = Calendar.getInstance().get(Calendar.MINUTE);


        String[] mHourLabels = new String[12];
        int minuty_sub = 0;

        String zacasna_ura;

        minuty_sub = minuta / 2;

		/* formatiram trenutni cas */
        if (ura < 10) {
            zacasna_ura = "0" + String.valueOf(ura);
        } else
            zacasna_ura = String.valueOf(ura);

        mHourLabels[0] = zacasna_ura + ":00";

        for (int u = 1; u < mHourLabels.length; u++) {

            ura--;

            if (ura == -1)
                ura = 23;

            if (ura == -2)
                ura = 22;

            if (ura < 10) {
                zacasna_ura = "0" + String.valueOf(ura);
            } else
                zacasna_ura = String.valueOf(ura);

            mHourLabels[u] = zacasna_ura + ":00";
        }

        for (int h = 0; h < mHourLabels.length; h++) {
            mRenderer12hs.addXTextLabel(30 + (h * 30) - minuty_sub, mHourLabels[11 - h]);
        }

    }

    /**
     * Applies sizes, margins, colours and labels to mRenderer12h; it writes to the field, so it
     * must run after getRenderer12h has replaced the renderer.
     */
    private void setRendererStyling12h() {

        mRenderer12h.setBackgroundColor(Color.argb(0x00, 0xFF, 0x00, 0x00));
        mRenderer12h.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
        mRenderer12h.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
        mRenderer12h.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
        mRenderer12h.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
        int[] margins = {getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_top), getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_left), getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_bottom), getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_right)};

        mRenderer12h.setMargins(margins);

        mRenderer12h.setShowGridX(true);
        mRenderer12h.setGridColor(Color.argb(0x3C, 0x7b, 0x7b, 0x7b));

        mRenderer12h.setZoomButtonsVisible(false);
        mRenderer12h.setPanEnabled(false, false);
        mRenderer12h.setZoomEnabled(false, false);

        mRenderer12h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
        mRenderer12h.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));

        // Zero automatic x labels leaves only the text labels added by labele12h.
        mRenderer12h.setXLabels(0);
        mRenderer12h.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
        mRenderer12h.setXLabelsColor(Color.parseColor("#7b7b7b"));
        mRenderer12h.setYLabels(0);
        mRenderer12h.setYLabelsAlign(Paint.Align.RIGHT);
        // This fixed padding of 30 overrides the dimension set a few lines above, since the later
        // call wins.
        mRenderer12h.setYLabelsPadding(30.0f);

        /* MAKS X in Y */

        float max_y = 0;

        mRenderer12h.setYAxisMin(0);

        Globalni zacasni = ((Globalni) getApplicationContext());

        // Fits the y scale to the largest peak below 10000, in stored units; PrikazYosi.PrikaziOs
        // receives that value together with the unit code and the renderer.
        for (int i = 0; i < 360; i++) {

            if ((zacasni.getSpeed12hPeak(i) < 10000) && (zacasni.getSpeed12hPeak(i) > max_y))
                max_y = zacasni.getSpeed12hPeak(i);

        }

        PrikazYosi.PrikaziOs(SP_unit, max_y, mRenderer12h);

        mRenderer12h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
        mRenderer12h.setXLabelsAngle(-45.0f);

        // The renderer is new on every tick, so labels from the previous tick are not carried
        // over.
        labele12h();

        mRenderer12h.setXLabelsAlign(Paint.Align.CENTER);


        mRenderer12h.setShowCustomTextGrid(true);
        mRenderer12h.setYLabelsColor(0, Color.parseColor("#7b7b7b"));
        mRenderer12h.setAxesColor(Color.parseColor("#7b7b7b"));
        mRenderer12h.setTextTypeface(Typeface.createFromAsset(getAssets(), "fonts/regular.ttf"));

    }

    private void setRendererStyling12hs() {

        mRenderer12hs.setBackgroundColor(Color.argb(0x00, 0xFF, 0x00, 0x00));
        mRenderer12hs.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
        mRenderer12hs.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
        mRenderer12hs.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
        mRenderer12hs.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
        int[] margins = {getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_top), getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_left), getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_bottom), getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_right)};

        mRenderer12hs.setMargins(margins);

        mRenderer12hs.setZoomButtonsVisible(false);
        mRenderer12hs.setPanEnabled(false, false);
        mRenderer12hs.setZoomEnabled(false, false);

        mRenderer12hs.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
        mRenderer12hs.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));

        mRenderer12hs.setYLabels(0);
        mRenderer12hs.setXLabels(0);
        mRenderer12hs.setGridColor(Color.argb(0x3C, 0x7B, 0x7B, 0x7B));

        mRenderer12hs.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));

        mRenderer12hs.setYLabelsColor(0, Color.parseColor("#7f7f7f"));
        mRenderer12hs.setXLabelsColor(Color.parseColor("#7f7f7f"));

        mRenderer12hs.setYAxisMin(0);

        mRenderer12hs.setYLabelsAlign(Paint.Align.LEFT);
        mRenderer12hs.setYLabelsPadding(30.0f);

        mRenderer12hs.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
        mRenderer12hs.setXLabelsAngle(-45.0f);

        labele12hs();


        // The direction axis is fixed from 0 to 360 with a label every 45; the leading spaces give
        // all the labels five characters.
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

        // Denser screens get slightly larger scatter points, 3 instead of 2.4.
        float density = getResources().getDisplayMetrics().density;
        if(density >= 2.5)
            mRenderer12hs.setPointSize(3);
        else
            mRenderer12hs.setPointSize((float) 2.4);
        mRenderer12hs.setTextTypeface(Typeface.createFromAsset(getAssets(), "fonts/regular.ttf"));

    }


    /**
     * Builds the speed dataset in this order: average series, then peak series, then the zero
     * dummy series. getRenderer12h adds renderers in the same order, since AChartEngine pairs
     * series with renderers by index. The x value is the slot index, and the y value is converted
     * to the chosen unit.
     */
    private XYMultipleSeriesDataset getDataset12h(double[] indeks_peak, double[] indeks_avg) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        XYSeries seriesAvg = new XYSeries("avg");
        int zadnja_nula = 0;
        int stevec = 0;

        for (int k = 0; k < indeks_avg.length; k++) {

            // A value above 9999 is a gap. The first missing slot after data closes the current
            // series and starts a new one, so the line breaks instead of bridging the gap; further
            // missing slots only advance x. For example, averages [1, 10000, 10000, 2] give two
            // series, one with a point at x 0 and one at x 3, and stevilo_serij_avg goes from 1 to
            // 2.
            if (indeks_avg[k] > 9999) {

                // A gap at index 0 also closes the still empty first series, which is added and
                // counted like any other.
                if (zadnja_nula == 0) {
                    dataset.addSeries(seriesAvg);
                    seriesAvg = new XYSeries("avg");
                    stevilo_serij_avg++;

                }

                // If the last slot is missing, a point at y 0 is added to the open series at that
                // x.
                if (k + 1 == indeks_avg.length)
                    seriesAvg.add(stevec, 0);

                zadnja_nula = 1;
                stevec++;

            } else {

                // Stored speeds are multiplied by 3.60, 1.94 or 2.24 for km/h, knots or mph; a
                // stored 5.0 with unit 2 plots as 9.7.
                switch (SP_unit) {
                    case 0:
                        seriesAvg.add(stevec, indeks_avg[k]);
                        break;
                    case 1:
                        seriesAvg.add(stevec, indeks_avg[k] * 3.60);
                        break;
                    case 2:
                        seriesAvg.add(stevec, indeks_avg[k] * 1.94);
                        break;
                    case 3:
                        seriesAvg.add(stevec, indeks_avg[k] * 2.24);
                        break;

                }


                zadnja_nula = 0;
                stevec++;
            }
        }

        // The last average series is added here even when it is empty, which is why the count
        // starts at 1.
        dataset.addSeries(seriesAvg);

        XYSeries series = new XYSeries("peak");

        zadnja_nula = 0;
        stevec = 0;

        for (int k = 0; k < indeks_peak.length; k++) {

            if (indeks_peak[k] > 9999) {

                if (zadnja_nula == 0) {
                    dataset.addSeries(series);
                    series = new XYSeries("peak");
                    stevilo_serij_peak++;
                }

                if (k + 1 == indeks_peak.length)
                    series.add(stevec, 0);

                zadnja_nula = 1;
                stevec++;

            } else {

                switch (SP_unit) {
                    case 0:
                        series.add(stevec, indeks_peak[k]);
                        break;
                    case 1:
                        series.add(stevec, indeks_peak[k] * 3.60);
                        break;
                    case 2:
                        series.add(stevec, indeks_peak[k] * 1.94);
                        break;
                    case 3:
                        series.add(stevec, indeks_peak[k] * 2.24);
                        break;

                }
                zadnja_nula = 0;
                stevec++;
            }
        }

        dataset.addSeries(series);
        series = new XYSeries("dummy");

        for (int k = 0; k < dummy12h.length; k++) {

            series.add(k, dummy12h[k]);

        }
        dataset.addSeries(series);

        return dataset;
    }

	/* smer */

    private XYMultipleSeriesDataset getDataset12hs(int[] indeks_smer) {
        // Builds the direction dataset the same way as getDataset12h, but as one heading series
        // without unit conversion, followed by the dummy series; its gaps are counted in
        // stevilo_serij_avg for getRenderer12hs.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        XYSeries seriesAvg = new XYSeries("avg");
        int zadnja_nula = 0;
        int stevec = 0;

        for (int k = 0; k < indeks_smer.length; k++) {

            if (indeks_smer[k] > 9999) {

                if (zadnja_nula == 0) {
                    dataset.addSeries(seriesAvg);
                    seriesAvg = new XYSeries("avg");
                    stevilo_serij_avg++;

                }

                if (k + 1 == indeks_smer.length)
                    seriesAvg.add(stevec, 0);

                zadnja_nula = 1;
                stevec++;

            } else {

                seriesAvg.add(stevec, indeks_smer[k]);
                zadnja_nula = 0;
                stevec++;
            }
        }

        dataset.addSeries(seriesAvg);

        XYSeries series = new XYSeries("dummy");

        for (int k = 0; k < dummy12h.length; k++) {

            series.add(k, dummy12h[k]);

        }
        dataset.addSeries(series);

        return dataset;
    }

    /**
     * Adds one blue renderer per average series, one red renderer per peak series, then a
     * transparent one for the dummy series, matching getDataset12h's order; the dataset must be
     * built first so the counts are current.
     */
    private XYMultipleSeriesRenderer getRenderer12h() {

        XYMultipleSeriesRenderer renderer12h = new XYMultipleSeriesRenderer();
        int[] margins = {getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)};

        renderer12h.setMargins(margins);


        // Each series gets its own XYSeriesRenderer; a new one is created only between iterations
        // and again after the loop.
        XYSeriesRenderer r = new XYSeriesRenderer();
        for (int j = 0; j < stevilo_serij_avg; j++) {

            r.setColor(Color.parseColor("#0070c0"));
            r.setShowLegendItem(false);
            r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
            renderer12h.addSeriesRenderer(r);

            if (stevilo_serij_avg - 1 != j)
                r = new XYSeriesRenderer();

        }

        r = new XYSeriesRenderer();
        for (int j = 0; j < stevilo_serij_peak; j++) {

            r.setColor(Color.parseColor("#c00000"));
            r.setShowLegendItem(false);
            r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
            renderer12h.addSeriesRenderer(r);

            if (stevilo_serij_peak - 1 != j)
                r = new XYSeriesRenderer();

        }

        r = new XYSeriesRenderer();
        r.setColor(Color.TRANSPARENT);
        r.setShowLegendItem(false);
        r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
        renderer12h.addSeriesRenderer(r);

        renderer12h.setAxesColor(Color.argb(35, 255, 255, 255));
        renderer12h.setLabelsColor(Color.parseColor("#7f7f7f"));

        renderer12h.setMarginsColor(Color.argb(0x00, 0xFF, 0x00, 0x00));

        // Puts the speed chart's y axis on the left; the direction chart puts its axis on the
        // right.
        renderer12h.setYAxisAlign(Paint.Align.LEFT, 0);


        return renderer12h;
    }

    /**
     * Counterpart for the direction chart: filled green circles for each heading series, then a
     * transparent renderer for the dummy series.
     */
    private XYMultipleSeriesRenderer getRenderer12hs() {

        XYMultipleSeriesRenderer renderer12hs = new XYMultipleSeriesRenderer();

        int[] margins = {getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)};
        renderer12hs.setMargins(margins);

        XYSeriesRenderer r = new XYSeriesRenderer();
        for (int j = 0; j < stevilo_serij_avg; j++) {

            r.setColor(Color.parseColor("#029452"));
            r.setShowLegendItem(false);
            r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
            r.setPointStyle(PointStyle.CIRCLE);
            r.setFillPoints(true);
            renderer12hs.addSeriesRenderer(r);

            if (stevilo_serij_avg - 1 != j)
                r = new XYSeriesRenderer();

        }

        r = new XYSeriesRenderer();
        r.setColor(Color.TRANSPARENT);
        r.setShowLegendItem(false);
        r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
        renderer12hs.addSeriesRenderer(r);

        renderer12hs.setAxesColor(Color.argb(35, 255, 255, 255));
        renderer12hs.setLabelsColor(Color.parseColor("#7f7f7f"));

        renderer12hs.setMarginsColor(Color.argb(0x00, 0xFF, 0x00, 0x00));

        renderer12hs.setYAxisAlign(Paint.Align.RIGHT, 0);


        return renderer12hs;
    }

    /**
     * Copies the 360 peak and average slots into double arrays, then builds the dataset, renderer,
     * styling and chart view in that order, and swaps the new view into the graph12h container.
     */
    void hitrost12h() {

        double[] peak = new double[360];
        double[] average = new double[360];
        Globalni zacasni = ((Globalni) getApplicationContext());

        for (int i = 0; i < 360; i++) {
            peak[i] = zacasni.getSpeed12hPeak(i);
            average[i] = zacasni.getSpeed12hAvg(i);
        }

        // Reset before building, because getDataset12h counts up from 1.
        stevilo_serij_peak = 1;
        stevilo_serij_avg = 1;
        mDataset12h = getDataset12h(peak, average);
        mRenderer12h = getRenderer12h();
        setRendererStyling12h();
        LinearLayout layout12h = (LinearLayout) findViewById(R.id.graph12h);
        layout12h.removeAllViews();
        layout12h.refreshDrawableState();
        // Draws a smoothed cubic line chart; 0.5 is the smoothness value passed to AChartEngine.
        mChartView12h = ChartFactory.getCubeLineChartView(this, mDataset12h, mRenderer12h, 0.5F);
        mRenderer12h.setSelectableBuffer(100);

        layout12h.removeAllViews();
        layout12h.addView(mChartView12h);
        mChartView12h = null;

    }

    /**
     * Reduces the 360 direction slots to one averaged heading per group of four slots, placed in
     * every fourth slot, then rebuilds the scatter chart the same way hitrost12h rebuilds the
     * speed chart.
     */
    void smer12h() {

        int[] povprecne_smeri = new int[360];
        Globalni zacasni = ((Globalni) getApplicationContext());
        // Output group i reads stored slots i - offset through i + 3 - offset; any read or write
        // whose index falls outside 0 to 359 is skipped.
        int offset = zacasni.getOffset12h();

        // Every slot starts at 10000, so the three slots between averages stay gaps and produce no
        // point.
        for (int i = 0; i < 360; i++)
            povprecne_smeri[i] = 10000;

        // povprecje smeri po skupinah stirih meritev
        for (int i = 0; i < (360 - 1); i += 4) {

            // Missing slots, and indices pushed out of range by the offset, stay 10000 and are
            // ignored.
            int[] smeri = {10000, 10000, 10000, 10000};

            if ((i + 0 - offset) >= 0 && (i + 0 - offset) < 360)
                smeri[0] = zacasni.getDirection12hAvg(i + 0 - offset);
            if ((i + 1 - offset) >= 0 && (i + 1 - offset) < 360)
                smeri[1] = zacasni.getDirection12hAvg(i + 1 - offset);
            if ((i + 2 - offset) >= 0 && (i + 2 - offset) < 360)
                smeri[2] = zacasni.getDirection12hAvg(i + 2 - offset);
            if ((i + 3 - offset) >= 0 && (i + 3 - offset) < 360)
                smeri[3] = zacasni.getDirection12hAvg(i + 3 - offset);


            // prva neničelna vrednost
            int prva_neniclna_vrednost = 10000;

            if (smeri[0] != 10000)
                prva_neniclna_vrednost = smeri[0];
            else if (smeri[1] != 10000)
                prva_neniclna_vrednost = smeri[1];
            else if (smeri[2] != 10000)
                prva_neniclna_vrednost = smeri[2];
            else if (smeri[3] != 10000)
                prva_neniclna_vrednost = smeri[3];

            // The first valid heading seeds the running mean and is averaged with itself, which
            // leaves it unchanged. Each later heading is folded in pairwise with povpSmer, so
            // later headings weigh more: 10, 20, 30, 40 give 10, 15, 22, then 31. If all four are
            // missing, the group stays 10000 and nothing is stored.
            int povprecna_smer = prva_neniclna_vrednost;

            for (int j = 0; j < 4; j++) {


                if (smeri[j] != 10000)
                    povprecna_smer = povpSmer(povprecna_smer, smeri[j]);

            }

            // The group starting at i is written to slot i + 4 - offset; with offset 0 the first
            // group lands in slot 4, and the last group (356 to 359) would land at 360, outside
            // the array, so it is dropped.
            int trenutna_smer = i + 4;
            if ((trenutna_smer - offset) >= 0 && (trenutna_smer - offset) < 360) {
                // Headings from 0 to 359 are stored as they are; anything above 359 is wrapped
                // past north (382 is stored as 22) and anything below 0 is stored as 0.
                if (povprecna_smer >= 0 && povprecna_smer < 360)
                    povprecne_smeri[trenutna_smer - offset] = povprecna_smer;

                else if (povprecna_smer > 359 && povprecna_smer != 10000)
                    povprecne_smeri[trenutna_smer - offset] = povprecna_smer % 360;
                else if (povprecna_smer != 10000)
                    povprecne_smeri[trenutna_smer - offset] = 0;

            }

        }

        // Both counts are reset, though the direction dataset and renderer use only
        // stevilo_serij_avg.
        stevilo_serij_peak = 1;
        stevilo_serij_avg = 1;
        mDataset12hs = getDataset12hs(povprecne_smeri);
        mRenderer12hs = getRenderer12hs();
        setRendererStyling12hs();
        LinearLayout layout12hs = (LinearLayout) findViewById(R.id.smer12h);
        layout12hs.removeAllViews();
        layout12hs.refreshDrawableState();
        // A scatter chart draws headings as separate points, so no line joins a 350 and a 10
        // across the chart.
        mChartView12hs = ChartFactory.getScatterChartView(this, mDataset12hs, mRenderer12hs);
        mRenderer12hs.setSelectableBuffer(100);

        layout12hs.removeAllViews();
        layout12hs.addView(mChartView12hs);
        mChartView12hs = null;

    }

    /**
     * Draws both charts at once; izris12h then re-posts itself every 500 ms. Both repeating loops
     * are started in onResume and removed in onPause, so they run only while the screen is shown.
     */
    void izrisujgrafe() {

        izris12h.run();

    }

    /**
     * Stops only the chart loop; the readings loop is stopped separately by stopRepeatingTask.
     */
    void nehajrisati() {

        mHandler.removeCallbacks(izris12h);

    }

    /**
     * Public with a single View argument, the signature a layout onClick attribute calls; shows
     * the 12 h chart help text in a dialog whose OK button dismisses it.
     */
    public void prikaziInfo(View view) {
        final AlertDialog info_alert = new AlertDialog.Builder(this).create();
        info_alert.setTitle(getResources().getString(R.string.graphInfoSpeed));
        info_alert.setMessage(getResources().getString(R.string.graphInfo12h));
        info_alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        info_alert.show();
    }


}
