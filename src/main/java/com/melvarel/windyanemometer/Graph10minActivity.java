/*
 * Displays a live ten-minute wind view: a speed chart of peaks with a flat line at their mean, a
 * direction scatter chart, and text fields for the current reading and the ten-minute peak and
 * mean, all read from the Globalni application object. Two Handler runnables drive it: one
 * refreshes the text every second, and the other rebuilds both charts from scratch every 500 ms.
 * onResume starts both runnables, and onPause and onDestroy remove them. Each chart rebuild first
 * fills a dataset, which counts its series in shared fields, and only then builds a renderer with
 * one series renderer per counted series. Throughout, a slot value of 10000 marks missing data.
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

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the last 10 minutes of speed, as the 300 two-second peaks with a flat line at their
 * average, and direction, held in Globalni, together with the current reading and a 10-minute
 * summary. Charts are rebuilt every 500 ms and text every second.
 */
public class Graph10minActivity extends Activity {

    /**
     * Name of the SharedPreferences file that both onCreate and onResume read settings from.
     */
    public static final String PREFS_NAME = "UporabniskeNastavitve";
    /**
     * Speed unit code from preferences: 0 is m/s, 1 km/h, 2 kt and 3 mph, matching the factors
     * 3.60, 1.94 and 2.24 used below. It is read only in onCreate, so a change takes effect only
     * when the activity is created again.
     */
    private byte SP_unit;
    /**
     * In prikazCurr a zero WS_add blanks the speed text and a zero WD_add blanks the direction
     * text; nothing else here reads them.
     */
    private short WS_add, WD_add;
    /**
     * Selects which of the two display branches prikazCurr uses.
     */
    private boolean vrsta_senzorja;


    /**
     * Fields without the trailing s belong to the speed chart and those with it to the direction
     * chart; all of them are replaced on every rebuild.
     */
    private XYMultipleSeriesDataset mDataset10min, mDataset10mins;
    private GraphicalView mChartView10min, mChartView10mins;
    private XYMultipleSeriesRenderer mRenderer10min, mRenderer10mins;
    /**
     * Series counts written by getDataset10min and getDataset10mins and read by the renderer
     * builders, which must add one series renderer per dataset series in the same order. Both
     * charts share these counters, so hitrost10min and smer10min reset them to 1 before each
     * build.
     */
    private int stevilo_serij_peak = 1;
    private int stevilo_serij_avg = 1;

    /**
     * Created in onCreate on the main thread, so both runnables run there and may touch views.
     */
    Handler mHandler;

    /**
     * 300 zeros for the transparent series that fixes the chart range.
     */
    float[] dummy10min = new float[300];


    /* CALIGRAPHY START */
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font to views as they
        // are inflated.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /* CALIGRAPHY END */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* CALIGRAPHY START */
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/regular.ttf") // Assigning default font
                .setFontAttrId(R.attr.fontPath).build());
        // The default font is configured before setContentView so that the views inflated here
        // already get it.
        setContentView(R.layout.activity_graph10min); // Layout assignment
        /* CALIGRAPHY END */

        LinearLayout swipeLayout = (LinearLayout) findViewById(R.id.baseLayout);
        // Swipe right opens the 24 h graph and swipe left the 1 h graph.
        swipeLayout.setOnTouchListener(new OnSwipeTouchListener(Graph10minActivity.this) {
            public void onSwipeRight() {
                // Each swipe starts a new activity without finishing this one, so this one stays
                // in the back stack.
                Intent intent = new Intent(Graph10minActivity.this, Graph24hActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animr_in, R.anim.animr_out);
            }

            public void onSwipeLeft() {
                Intent intent = new Intent(Graph10minActivity.this, Graph1hActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animl_in, R.anim.animl_out);
            }
        });


        // preberem uporabniske nastavitve iz SharedPreferences
        SharedPreferences uporabnikoveNastavitve = getSharedPreferences(PREFS_NAME, 0);
        // Settings are read once here. The defaults 0, 0, 0 and false give m/s, with speed shown
        // as -/- and direction left blank.
        SP_unit = (byte) uporabnikoveNastavitve.getInt("SP_unit", 0);
        WS_add = (short) uporabnikoveNastavitve.getInt("WS_add", 0);
        WD_add = (short) uporabnikoveNastavitve.getInt("WD_add", 0);
        vrsta_senzorja = uporabnikoveNastavitve.getBoolean("vrsta_senzorja", false);


        mHandler = new Handler();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes both chart containers and the three text views visible each time the screen comes
        // back to the foreground.
        LinearLayout zaslon_graf = (LinearLayout) findViewById(R.id.graph10min);
        LinearLayout zaslon_smer = (LinearLayout) findViewById(R.id.smer10min);
        TextView tv10min1 = (TextView) findViewById(R.id.textView3aa);
        TextView tv10min2 = (TextView) findViewById(R.id.textView4aa);
        TextView tv10min3 = (TextView) findViewById(R.id.textView28);

        zaslon_graf.setVisibility(View.VISIBLE);
        zaslon_smer.setVisibility(View.VISIBLE);
        tv10min1.setVisibility(View.VISIBLE);
        tv10min2.setVisibility(View.VISIBLE);
        tv10min3.setVisibility(View.VISIBLE);


        SharedPreferences uporabnikoveNastavitve = getSharedPreferences(PREFS_NAME, 0);
        // DispAutoOff is read on every resume and defaults to true. True adds FLAG_KEEP_SCREEN_ON
        // and false clears it, so the screen is kept on only while the setting is true.
        boolean autoOff = uporabnikoveNastavitve.getBoolean("DispAutoOff", true);
        if (autoOff == false) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Each start runs its task at once and then reposts it, so each start must be matched by
        // the removal in onPause; otherwise a second self-reposting chain would double the refresh
        // rate.
        startRepeatingTask();
        izrisujgrafe();

    }

    @Override
    protected void onPause() {
        // Both self-reposting tasks are removed before pausing, so no refresh runs while the
        // activity is in the background.
        stopRepeatingTask();
        nehajrisati();
        Globalni zacasni = ((Globalni) getApplicationContext());
        zacasni.setKateriFullScreen((byte) 0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes both tasks again. removeCallbacks does nothing when no callback is queued, so
        // repeating it after onPause has no effect.
        super.onDestroy();
        stopRepeatingTask();
        nehajrisati();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished; Back starts MainActivity on top
        // of it instead.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Text refresh: shows the current reading, then the ten-minute summary, then reposts itself
     * 1000 ms later.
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
     * Chart refresh: rebuilds the speed chart, then the direction chart, then reposts itself 500
     * ms later until nehajrisati removes it.
     */
    Runnable izris10min = new Runnable() {
        @Override
        public void run() {
            hitrost10min();
            smer10min();
            mHandler.postDelayed(izris10min, 500);
        }
    };

    void startRepeatingTask() {
        // Calling run directly, rather than posting, fills the text at once on the calling thread,
        // and the 1000 ms repetition starts from this call.
        izpisMeritev.run();
    }

    void stopRepeatingTask() {
        // Removes only the text task; nehajrisati removes the chart task.
        mHandler.removeCallbacks(izpisMeritev);
    }

    /**
     * Summary over the stored 10 minutes: the highest and the mean of the valid two-second peaks
     * (below 10000), the same mean the chart draws as its flat line. With no valid slot both
     * fields show "-/- ".
     */
    void prikazPeakAver() {

        // peak starts at 0, so it stays 0 when every slot is 10000; that case shows -/- because
        // considerElements is also 0.
        float peak = 0;
        float average = 0;
        float considerElements = 0;

        Globalni zacasni = ((Globalni) getApplicationContext());

        TextView prikaz_enote_peak = (TextView) findViewById(R.id.peakEnota);
        TextView prikaz_enote_aver = (TextView) findViewById(R.id.averEnota);
        TextView prikaz_peak = (TextView) findViewById(R.id.peakHitr);
        TextView prikaz_average = (TextView) findViewById(R.id.averHitr);

        // Slots run from 0 to 299. A value of 10000 or more adds to neither the sum nor the count.
        for (int i = 0; i < 300; i++) {

            if (zacasni.getSpeed10minPeak(i) < 10000) {
                average = average + zacasni.getSpeed10minPeak(i);
                considerElements++;

                if (zacasni.getSpeed10minPeak(i) > peak)
                    peak = zacasni.getSpeed10minPeak(i);
            }
        }


        // Peaks are scaled directly, without the division by 10 that prikazCurr applies to the
        // current reading. The sum is scaled before the division, which gives the same mean. An
        // SP_unit outside 0 to 3 keeps the m/s label and the raw values.
        String enota = "m/s";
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

        // Example: valid peaks of 4 and 6 with SP_unit 1 give a sum of 36 km/h, a mean of 18 shown
        // as 18.0, and a peak of 21.6.
        if (considerElements > 0) {
            average /= considerElements;

            // Values of 100 or more are rounded to whole numbers, and smaller values keep one
            // decimal. Replacing ',' with '.' undoes locales whose default format uses a decimal
            // comma. Example: 123.4 shows as 123 and 12.34 as 12.3.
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
     * Shows the current speed and direction from Globalni. A reading of 10000 means no value and
     * shows "-/- " or an empty direction. The unit label changes only when a speed is shown.
     */
    void prikazCurr() {

        float vrni_curr_hitrost;
        int vrni_curr_smer;
        Globalni zacasni = ((Globalni) getApplicationContext());
        // Both readings are fetched once, so the branches below work on one pair of values.
        vrni_curr_hitrost = zacasni.getCurrHitrost();
        vrni_curr_smer = zacasni.getCurrSmer();
        String smer;

        TextView prikaz_hitrosti = (TextView) findViewById(R.id.currHitr);
        TextView prikaz_enote = (TextView) findViewById(R.id.currEnota);
        TextView prikaz_smeri = (TextView) findViewById(R.id.currSmer);

        // With vrsta_senzorja false, a WS_add or WD_add of 0 hides speed or direction
        // independently.
        if (!vrsta_senzorja) {
            // prikaz hitrosti
            if (WS_add != 0) {
                // 10000 is the no-reading value; in that case the unit label keeps whatever it
                // showed last.
                if (vrni_curr_hitrost != 10000) {

                    // prikaže hitrost glede na nastavljene nastavitve
                    String enota = "m/s";

                    switch (SP_unit) {
                        case 0:
                        default:
                            enota = "m/s";
                            // The current speed is held in tenths of m/s: 123 gives 12.3 m/s, 44.3
                            // km/h, 23.9 kt or 27.6 mph. Any SP_unit outside 1 to 3 is shown as
                            // m/s.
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

                    // Same format rule as in prikazPeakAver: 100 or more as a rounded integer,
                    // below that one decimal with a '.' separator.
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
                if (vrni_curr_smer != 10000) {
                    // The raw degrees are passed to SmeriNeba.getSmer, and the text it returns is
                    // shown as it is.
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
                // Speed is handled here exactly as in the branch above.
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

            // With vrsta_senzorja set, direction is shown without checking WD_add, and both fields
            // are blanked when WS_add is 0.
            if (vrni_curr_smer != 10000) {
                smer = SmeriNeba.getSmer(vrni_curr_smer);
                prikaz_smeri.setText(smer);
            } else {
                prikaz_smeri.setText("");
            }

            // This runs after the direction text was set, so it overrides both texts.
            if (WS_add == 0) {
                prikaz_hitrosti.setText("");
                prikaz_smeri.setText("");
            }
        }
    }

    /**
     * Averages two headings in degrees, going across north when they are more than 180 apart.
     * Examples: 90 and 180 give 135; 350 and 10 give (360 + 360) / 2 = 360, so a result can exceed
     * 359.
     */
    int povpSmer(int smer1, int smer2) {
        int smer = 0;

        if (Math.abs(smer1 - smer2) > 180) {
            // Adding 360 before halving moves the mean to the other side of the circle. Both sums
            // are int, so the division truncates before Math.round sees the value: 91 and 180 give
            // 135.
            smer = Math.round(((smer1 + smer2) + 360) / 2);
        } else {
            smer = Math.round((smer1 + smer2) / 2);
        }

        return smer;
    }

    private void setRendererStyling10min() {

        // Styling runs after getRenderer10min on the same renderer, so these margins replace the
        // xx_graph margins set there. The background colour has alpha 0, so it is fully
        // transparent.
        mRenderer10min.setBackgroundColor(Color.argb(0x00, 0xFF, 0x00, 0x00));
        mRenderer10min.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
        mRenderer10min.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
        mRenderer10min.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
        mRenderer10min.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
        int[] margins = {getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_top), getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_left), getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_bottom), getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_right)};

        mRenderer10min.setMargins(margins);

        mRenderer10min.setShowGridX(true);
        mRenderer10min.setGridColor(Color.argb(0x3C, 0x7b, 0x7b, 0x7b));

        mRenderer10min.setZoomButtonsVisible(false);
        mRenderer10min.setPanEnabled(false, false);
        mRenderer10min.setZoomEnabled(false, false);

        mRenderer10min.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
        mRenderer10min.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));

        // setXLabels(0) and setYLabels(0) turn off the generated numeric labels, so the axes show
        // only explicitly added text labels.
        mRenderer10min.setXLabels(0);
        mRenderer10min.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
        mRenderer10min.setXLabelsColor(Color.parseColor("#7b7b7b"));
        mRenderer10min.setYLabels(0);
        mRenderer10min.setYLabelsAlign(Paint.Align.RIGHT);
        mRenderer10min.setYLabelsPadding(30.0f);

        /* MAKS X in Y */

        float max_y = 0;

        // The lower bound is fixed at 0, which matches the all-zero dummy series.
        mRenderer10min.setYAxisMin(0);

        Globalni zacasni = ((Globalni) getApplicationContext());

        // Finds the largest valid peak in stored units, before any unit factor, and passes it with
        // the unit code to PrikazYosi.PrikaziOs.
        for (int i = 0; i < 300; i++) {

            if ((zacasni.getSpeed10minPeak(i) < 10000) && (zacasni.getSpeed10minPeak(i) > max_y))
                max_y = zacasni.getSpeed10minPeak(i);

        }

        PrikazYosi.PrikaziOs(SP_unit, max_y, mRenderer10min);

        // 300 slots of two seconds: a label every 2 minutes, counted back from now.
        mRenderer10min.addXTextLabel(0, "10");
        mRenderer10min.addXTextLabel(60, "8");
        mRenderer10min.addXTextLabel(120, "6");
        mRenderer10min.addXTextLabel(180, "4");
        mRenderer10min.addXTextLabel(240, "2");
        mRenderer10min.addXTextLabel(299, "- min");

        mRenderer10min.setXLabelsAlign(Paint.Align.CENTER);


        // Draws grid lines at the positions of the text labels.
        mRenderer10min.setShowCustomTextGrid(true);
        mRenderer10min.setYLabelsColor(0, Color.parseColor("#7b7b7b"));
        mRenderer10min.setAxesColor(Color.parseColor("#7b7b7b"));
        // The same asset font as the Calligraphy default; it is loaded again on every rebuild.
        mRenderer10min.setTextTypeface(Typeface.createFromAsset(getAssets(), "fonts/regular.ttf"));

    }

    private void setRendererStyling10mins() {

        // Styles the direction chart's renderer after getRenderer10mins has built it; as on the
        // speed chart, these margins replace the ones set there.
        mRenderer10mins.setBackgroundColor(Color.argb(0x00, 0xFF, 0x00, 0x00));
        mRenderer10mins.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
        mRenderer10mins.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
        mRenderer10mins.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
        mRenderer10mins.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
        int[] margins = {getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_top), getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_left), getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_bottom), getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_right)};

        mRenderer10mins.setMargins(margins);

        mRenderer10mins.setZoomButtonsVisible(false);
        mRenderer10mins.setPanEnabled(false, false);
        mRenderer10mins.setZoomEnabled(false, false);

        mRenderer10mins.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
        mRenderer10mins.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));

        mRenderer10mins.setYLabels(0);
        mRenderer10mins.setXLabels(0);
        mRenderer10mins.setGridColor(Color.argb(0x3C, 0x7B, 0x7B, 0x7B));

        mRenderer10mins.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));

        mRenderer10mins.setYLabelsColor(0, Color.parseColor("#7f7f7f"));
        mRenderer10mins.setXLabelsColor(Color.parseColor("#7f7f7f"));

        mRenderer10mins.setYAxisMin(0);

        mRenderer10mins.setYLabelsAlign(Paint.Align.LEFT);
        mRenderer10mins.setYLabelsPadding(30.0f);

        mRenderer10mins.addXTextLabel(0, "10");
        mRenderer10mins.addXTextLabel(60, "8");
        mRenderer10mins.addXTextLabel(120, "6");
        mRenderer10mins.addXTextLabel(180, "4");
        mRenderer10mins.addXTextLabel(240, "2");
        mRenderer10mins.addXTextLabel(299, "- min");


        // Labels run from 0 to 360 every 45 degrees, and leading spaces pad each one to five
        // characters.
        mRenderer10mins.addYTextLabel(0, "    0");
        mRenderer10mins.addYTextLabel(45, "   45");
        mRenderer10mins.addYTextLabel(90, "   90");
        mRenderer10mins.addYTextLabel(135, "  135");
        mRenderer10mins.addYTextLabel(180, "  180");
        mRenderer10mins.addYTextLabel(225, "  225");
        mRenderer10mins.addYTextLabel(270, "  270");
        mRenderer10mins.addYTextLabel(315, "  315");
        mRenderer10mins.addYTextLabel(360, "  360");
        // Set after the labels, this green replaces the grey set earlier for the y labels of scale
        // 0.
        mRenderer10mins.setYLabelsColor(0, Color.parseColor("#029452"));
        // With the minimum at 0, this fixes the range to a full circle of headings, whatever the
        // data.
        mRenderer10mins.setYAxisMax(360);


        mRenderer10mins.setShowCustomTextGrid(true);

        mRenderer10mins.setAxesColor(Color.parseColor("#7b7b7b"));

        float density = getResources().getDisplayMetrics().density;
        if(density >= 2.5)
            mRenderer10mins.setPointSize(3);
        else
            mRenderer10mins.setPointSize((float) 2.4);
        mRenderer10mins.setTextTypeface(Typeface.createFromAsset(getAssets(), "fonts/regular.ttf"));

    }


    /**
     * Builds the speed chart data: the flat average line first, then the peaks, then the dummy.
     * Each run of missing slots (values above 9999) closes the current series and starts a new
     * one; stevilo_serij_avg and stevilo_serij_peak count the series for getRenderer10min.
     */
    private XYMultipleSeriesDataset getDataset10min(double[] indeks_peak, double[] indeks_avg) {
        // Example: peaks 5, 10000, 10000, 7 give a first series holding (0, 5), which is closed at
        // slot 1, then a second series holding (3, 7), and stevilo_serij_peak ends at 2. Because
        // stevec advances on every slot, x always equals the slot index.
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        XYSeries seriesAvg = new XYSeries("avg");
        int zadnja_nula = 0;
        int stevec = 0;

        for (int k = 0; k < indeks_avg.length; k++) {

            if (indeks_avg[k] > 9999) {

                // Only the first slot of a missing run closes the series, so a run of any length
                // costs one new series. If slot 0 is missing, the still-empty first series is
                // added and counted.
                if (zadnja_nula == 0) {
                    dataset.addSeries(seriesAvg);
                    seriesAvg = new XYSeries("avg");
                    stevilo_serij_avg++;

                }

                // When the last slot is missing, a point at zero is put at the final x, so the
                // series added after the loop is not empty.
                if (k + 1 == indeks_avg.length)
                    seriesAvg.add(stevec, 0);

                zadnja_nula = 1;
                stevec++;

            } else {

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

        // Average series go in first, then the peak series, then the dummy; getRenderer10min adds
        // renderers in that same order.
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

        // The 300 zeros cover x from 0 to 299, so the chart spans every slot even when slots at
        // the edges are missing; its renderer is transparent.
        for (int k = 0; k < dummy10min.length; k++) {

            series.add(k, dummy10min[k]);

        }
        dataset.addSeries(series);

        return dataset;
    }

	/* smer */

    private XYMultipleSeriesDataset getDataset10mins(int[] indeks_smer) {
        // Splits missing runs in the same way as getDataset10min, but without unit scaling.
        // Because smer10min fills only every fourth slot, almost every heading ends up in a series
        // of its own, and stevilo_serij_avg grows by about one per plotted point.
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

        for (int k = 0; k < dummy10min.length; k++) {

            series.add(k, dummy10min[k]);

        }
        dataset.addSeries(series);

        return dataset;
    }

    private XYMultipleSeriesRenderer getRenderer10min() {

        XYMultipleSeriesRenderer renderer10min = new XYMultipleSeriesRenderer();
        int[] margins = {getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)};

        renderer10min.setMargins(margins);


        XYSeriesRenderer r = new XYSeriesRenderer();
        // Adds one blue renderer per average series, then one red renderer per peak series, using
        // the counts getDataset10min left, and finally one transparent renderer for the dummy;
        // both the count and the order must match the dataset.
        for (int j = 0; j < stevilo_serij_avg; j++) {

            r.setColor(Color.parseColor("#0070c0"));
            r.setShowLegendItem(false);
            r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
            renderer10min.addSeriesRenderer(r);

            // A fresh renderer is created between series, so each series gets its own object.
            if (stevilo_serij_avg - 1 != j)
                r = new XYSeriesRenderer();

        }

        r = new XYSeriesRenderer();
        for (int j = 0; j < stevilo_serij_peak; j++) {

            r.setColor(Color.parseColor("#c00000"));
            r.setShowLegendItem(false);
            r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
            renderer10min.addSeriesRenderer(r);

            if (stevilo_serij_peak - 1 != j)
                r = new XYSeriesRenderer();

        }

        r = new XYSeriesRenderer();
        r.setColor(Color.TRANSPARENT);
        r.setShowLegendItem(false);
        r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
        renderer10min.addSeriesRenderer(r);

        renderer10min.setAxesColor(Color.argb(35, 255, 255, 255));
        renderer10min.setLabelsColor(Color.parseColor("#7f7f7f"));

        renderer10min.setMarginsColor(Color.argb(0x00, 0xFF, 0x00, 0x00));

        // The y axis of scale 0 sits on the left here; the direction chart puts its axis on the
        // right.
        renderer10min.setYAxisAlign(Paint.Align.LEFT, 0);


        return renderer10min;
    }

    private XYMultipleSeriesRenderer getRenderer10mins() {

        XYMultipleSeriesRenderer renderer10mins = new XYMultipleSeriesRenderer();

        int[] margins = {getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)};
        renderer10mins.setMargins(margins);

        // Adds one green filled-circle renderer per direction series, then a transparent one for
        // the dummy.
        XYSeriesRenderer r = new XYSeriesRenderer();
        for (int j = 0; j < stevilo_serij_avg; j++) {

            r.setColor(Color.parseColor("#029452"));
            r.setShowLegendItem(false);
            r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
            r.setPointStyle(PointStyle.CIRCLE);
            r.setFillPoints(true);
            renderer10mins.addSeriesRenderer(r);

            if (stevilo_serij_avg - 1 != j)
                r = new XYSeriesRenderer();

        }

        r = new XYSeriesRenderer();
        r.setColor(Color.TRANSPARENT);
        r.setShowLegendItem(false);
        r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
        renderer10mins.addSeriesRenderer(r);

        renderer10mins.setAxesColor(Color.argb(35, 255, 255, 255));
        renderer10mins.setLabelsColor(Color.parseColor("#7f7f7f"));

        renderer10mins.setMarginsColor(Color.argb(0x00, 0xFF, 0x00, 0x00));

        renderer10mins.setYAxisAlign(Paint.Align.RIGHT, 0);


        return renderer10mins;
    }

    /**
     * Speed chart: the two-second peaks and, as on the main screen, a flat line at their mean over
     * the valid slots. With no valid slot the line is left out (all 10000).
     */
    void hitrost10min() {

        double[] peak = new double[300];
        double[] average = new double[300];
        float vsota = 0;
        int veljavnih = 0;
        Globalni zacasni = ((Globalni) getApplicationContext());

        for (int i = 0; i < 300; i++) {
            // Peaks are kept in stored units here; getDataset10min applies the unit factor.
            peak[i] = zacasni.getSpeed10minPeak(i);
            if (peak[i] < 10000) {
                vsota += peak[i];
                veljavnih++;
            }
        }

        // The same mean goes into all 300 slots, which draws a flat line. With no valid slot,
        // every slot is 10000, so the average part becomes one empty series plus one holding only
        // (299, 0).
        for (int i = 0; i < 300; i++) {
            if (veljavnih > 0)
                average[i] = vsota / veljavnih;
            else
                average[i] = 10000;
        }

        // The counters are reset just before the dataset is built, because getRenderer10min reads
        // what the build leaves and smer10min changes them too.
        stevilo_serij_peak = 1;
        stevilo_serij_avg = 1;
        mDataset10min = getDataset10min(peak, average);
        mRenderer10min = getRenderer10min();
        setRendererStyling10min();
        LinearLayout layout10min = (LinearLayout) findViewById(R.id.graph10min);
        // The old chart view is removed, so each rebuild leaves exactly one chart in the layout.
        layout10min.removeAllViews();
        layout10min.refreshDrawableState();
        // A cubic line chart with smoothness 0.5 draws each series as a smoothed curve.
        mChartView10min = ChartFactory.getCubeLineChartView(this, mDataset10min, mRenderer10min, 0.5F);
        mRenderer10min.setSelectableBuffer(100);

        layout10min.removeAllViews();
        layout10min.addView(mChartView10min);
        // The layout holds the view from here on, and the field is cleared so it keeps no extra
        // reference.
        mChartView10min = null;

    }

    /**
     * Direction chart. Slots are taken in groups of four, each group is averaged into one heading,
     * and that heading is written at slot i + 4 shifted by the offset from Globalni. All other
     * slots stay 10000, so the scatter chart shows one point per group.
     */
    void smer10min() {

        int[] povprecne_smeri = new int[300];
        Globalni zacasni = ((Globalni) getApplicationContext());
        // The offset from Globalni shifts both the slots read and the slot written. Any index
        // outside 0 to 299 reads as 10000 and writes nothing.
        int offset = zacasni.getOffset10min();

        for (int i = 0; i < 300; i++)
            povprecne_smeri[i] = 10000;

        // povprecje smeri po skupinah stirih meritev
        for (int i = 0; i < (300 - 1); i += 4) {

            // i takes the values 0, 4, ..., 296, so 75 groups cover slots 0 to 299 before the
            // offset is applied.
            int[] smeri = {10000, 10000, 10000, 10000};

            if ((i + 0 - offset) >= 0 && (i + 0 - offset) < 300)
                smeri[0] = zacasni.getDirection10minAvg(i + 0 - offset);
            if ((i + 1 - offset) >= 0 && (i + 1 - offset) < 300)
                smeri[1] = zacasni.getDirection10minAvg(i + 1 - offset);
            if ((i + 2 - offset) >= 0 && (i + 2 - offset) < 300)
                smeri[2] = zacasni.getDirection10minAvg(i + 2 - offset);
            if ((i + 3 - offset) >= 0 && (i + 3 - offset) < 300)
                smeri[3] = zacasni.getDirection10minAvg(i + 3 - offset);


            // prva neničelna vrednost
            int prva_neniclna_vrednost = 10000;

            // The first valid heading seeds the mean. If all four headings are 10000, the seed
            // stays 10000 and nothing is written.
            if (smeri[0] != 10000)
                prva_neniclna_vrednost = smeri[0];
            else if (smeri[1] != 10000)
                prva_neniclna_vrednost = smeri[1];
            else if (smeri[2] != 10000)
                prva_neniclna_vrednost = smeri[2];
            else if (smeri[3] != 10000)
                prva_neniclna_vrednost = smeri[3];

            int povprecna_smer = prva_neniclna_vrednost;

            // Each valid heading, the seed included, is averaged in pairwise, so later headings
            // weigh more. Example: 10, 20, missing, 30 gives povpSmer(10, 10) = 10, then 15, then
            // (15 + 30) / 2 = 22.
            for (int j = 0; j < 4; j++) {


                if (smeri[j] != 10000)
                    povprecna_smer = povpSmer(povprecna_smer, smeri[j]);

            }

            // The mean is written four slots after the group start, just past the group's last
            // slot. With offset 0, the last group (i = 296) would land at 300 and is dropped.
            int trenutna_smer = i + 4;
            if ((trenutna_smer - offset) >= 0 && (trenutna_smer - offset) < 300) {
                // povpSmer can return 360 or more across north, so such values are wrapped with %
                // 360; a negative result is written as 0.
                if (povprecna_smer >= 0 && povprecna_smer < 360)
                    povprecne_smeri[trenutna_smer - offset] = povprecna_smer;

                else if (povprecna_smer > 359 && povprecna_smer != 10000)
                    povprecne_smeri[trenutna_smer - offset] = povprecna_smer % 360;
                else if (povprecna_smer != 10000)
                    povprecne_smeri[trenutna_smer - offset] = 0;

            }

        }

        // getDataset10mins counts its series into stevilo_serij_avg, which getRenderer10mins then
        // reads.
        stevilo_serij_peak = 1;
        stevilo_serij_avg = 1;
        mDataset10mins = getDataset10mins(povprecne_smeri);
        mRenderer10mins = getRenderer10mins();
        setRendererStyling10mins();
        LinearLayout layout10mins = (LinearLayout) findViewById(R.id.smer10min);
        layout10mins.removeAllViews();
        layout10mins.refreshDrawableState();
        // A scatter chart draws only points, so the split series show as dots with no connecting
        // lines.
        mChartView10mins = ChartFactory.getScatterChartView(this, mDataset10mins, mRenderer10mins);
        mRenderer10mins.setSelectableBuffer(100);

        layout10mins.removeAllViews();
        layout10mins.addView(mChartView10mins);
        mChartView10mins = null;

    }

    void izrisujgrafe() {

        izris10min.run();

    }

    void nehajrisati() {

        mHandler.removeCallbacks(izris10min);

    }

    /**
     * The View parameter gives the signature that an android:onClick layout attribute requires.
     * The dialog shows the ten-minute info text with one OK button that dismisses it.
     */
    public void prikaziInfo(View view) {
        final AlertDialog info_alert = new AlertDialog.Builder(this).create();
        info_alert.setTitle(getResources().getString(R.string.graphInfoSpeed));
        info_alert.setMessage(getResources().getString(R.string.graphInfo10min));
        info_alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        info_alert.show();
    }


}
