/*
 * Shows a 24-hour temperature screen. onResume starts two runnables on one Handler, and each
 * reposts itself. One refreshes the current, minimum, maximum and average text every second. The
 * other reads the 288 averages from Globalni every 500 ms and rebuilds the whole AChartEngine
 * chart into the graph24h layout. onPause and onDestroy remove both callbacks, and onPause also
 * stores 3 through setKateriFullScreen. Each rebuild keeps a fixed order: reset the series count,
 * build the dataset, which counts gap-split series, build one renderer per series, then apply
 * styling and hour labels.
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
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the last 24 hours of temperature from 288 five-minute averages held in Globalni, together
 * with the current temperature and the 24-hour minimum, maximum and average. The chart is rebuilt
 * every 500 ms and text every second.
 */
public class Graph24hActivity extends Activity {

    public static final String PREFS_NAME = "UporabniskeNastavitve";
    /**
     * 0 selects Celsius and 1 Fahrenheit in the conversions here; it is read only in onCreate, so
     * it stays fixed for the life of this activity instance.
     */
    private byte T_unit;


    private XYMultipleSeriesDataset mDataset24h;
    private GraphicalView mChartView24h;
    private XYMultipleSeriesRenderer mRenderer24h;
    /**
     * Number of temperature series in the latest dataset. getDataset24h adds one per gap and
     * getRenderer24h needs the same count, so temp24h resets it to 1 before each rebuild.
     */
    private int stevilo_serij_temp = 1;

    /**
     * Created in onCreate on the main thread, so both runnables run there and may touch views
     * directly.
     */
    Handler mHandler;

    /**
     * 288 zeros for the transparent series that fixes the chart range.
     */
    float[] dummy24h = new float[288];


    /* CALIGRAPHY START */
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font to views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /* CALIGRAPHY END */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* CALIGRAPHY START */
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/regular.ttf") // Assigning default font
                .setFontAttrId(R.attr.fontPath).build());
        // The Calligraphy default above has to be set before this inflation for the layout's text
        // to pick it up.
        setContentView(R.layout.activity_graph24h); // Layout assignment
        /* CALIGRAPHY END */

        LinearLayout swipeLayout = (LinearLayout) findViewById(R.id.baseLayout);
        // Swipe right opens the 12 h graph and swipe left the 10 min graph.
        swipeLayout.setOnTouchListener(new OnSwipeTouchListener(Graph24hActivity.this) {
            public void onSwipeRight() {
                Intent intent = new Intent(Graph24hActivity.this, Graph12hActivity.class);
                startActivity(intent);
                // Called right after startActivity so these slide animations replace the default
                // transition; the mirrored pair is used for the left swipe.
                overridePendingTransition(R.anim.animr_in, R.anim.animr_out);
            }

            public void onSwipeLeft() {
                Intent intent = new Intent(Graph24hActivity.this, Graph10minActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.animl_in, R.anim.animl_out);
            }
        });


        // preberem uporabniske nastavitve iz SharedPreferences
        SharedPreferences uporabnikoveNastavitve = getSharedPreferences(PREFS_NAME, 0);
        // Stored as an int and narrowed to byte; a missing key gives 0, Celsius.
        T_unit = (byte) uporabnikoveNastavitve.getInt("T_unit", 0);


        mHandler = new Handler();

    }

    @Override
    protected void onResume() {
        super.onResume();
        LinearLayout zaslon_graf = (LinearLayout) findViewById(R.id.graph24h);
        TextView tv24h1 = (TextView) findViewById(R.id.textView3aa);
        TextView tv24h2 = (TextView) findViewById(R.id.textView4aa);

        zaslon_graf.setVisibility(View.VISIBLE);
        tv24h1.setVisibility(View.VISIBLE);
        tv24h2.setVisibility(View.VISIBLE);


        SharedPreferences uporabnikoveNastavitve = getSharedPreferences(PREFS_NAME, 0);
        boolean autoOff = uporabnikoveNastavitve.getBoolean("DispAutoOff", true);
        // DispAutoOff true, which is also the default, keeps the screen on while this activity is
        // in front; false clears the flag.
        if (autoOff == false) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Both start calls run their runnable once at once, and it then reposts itself, so each
        // resume starts one loop of each as long as onPause removed the previous ones.
        startRepeatingTask();
        izrisujgrafe();

    }

    @Override
    protected void onPause() {
        // Both loops stop before the activity leaves the foreground, so no rebuild or text update
        // runs while it is paused.
        stopRepeatingTask();
        nehajrisati();
        Globalni zacasni = ((Globalni) getApplicationContext());
        zacasni.setKateriFullScreen((byte) 3);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeCallbacks does nothing when no post is pending, so repeating onPause's removal
        // here is harmless.
        stopRepeatingTask();
        nehajrisati();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish this activity; it starts MainActivity
        // instead.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    Runnable izpisMeritev = new Runnable() {
        @Override
        public void run() {
            // Current value first, then the 24-hour summary; the post below schedules the next run
            // 1000 ms later until stopRepeatingTask removes it.
            prikazCurr();
            prikazMinMaxAver();
            mHandler.postDelayed(izpisMeritev, 1000);
        }
    };

    Runnable izris24h = new Runnable() {
        @Override
        public void run() {
            // Rebuilds the chart from scratch every 500 ms; the loop ends only through
            // nehajrisati.
            temp24h();
            mHandler.postDelayed(izris24h, 500);
        }
    };

    void startRepeatingTask() {
        izpisMeritev.run();
    }

    void stopRepeatingTask() {
        // Removes only pending izpisMeritev posts; the chart loop is stopped separately by
        // nehajrisati.
        mHandler.removeCallbacks(izpisMeritev);
    }

    /**
     * Summary over the stored 24 hours from the five-minute minimums, maximums and averages, held
     * in degrees C and converted to T_unit for display. Slots of 10000 (no reading) are skipped;
     * a field with no valid slot shows "-/- ".
     */
    void prikazMinMaxAver() {

        // min and max start at 0 but are replaced by the first valid slot, tracked by najdenMin
        // and najdenMax, so a day entirely below zero still reports its true maximum.
        float min = 0;
        float max = 0;
        float average = 0;
        boolean najdenMin = false;
        boolean najdenMax = false;
        // Count of valid average slots, the divisor for the mean.
        float considerElements = 0;

        Globalni zacasni = ((Globalni) getApplicationContext());

        TextView prikaz_enote_min = (TextView) findViewById(R.id.minEnota);
        TextView prikaz_enote_max = (TextView) findViewById(R.id.peakEnota);
        TextView prikaz_enote_aver = (TextView) findViewById(R.id.averEnota);
        TextView prikaz_min = (TextView) findViewById(R.id.minTemp);
        TextView prikaz_max = (TextView) findViewById(R.id.peakHitr);
        TextView prikaz_average = (TextView) findViewById(R.id.averHitr);

        for (int i = 0; i < 288; i++) {

            // Example: if only two slots hold 20.0 and 22.0 and all others 10000, average becomes
            // 42 / 2 = 21.0 °C, shown as 69.8 in Fahrenheit.
            if (zacasni.getTemperature24hAvg(i) < 10000) {
                average = average + zacasni.getTemperature24hAvg(i);
                considerElements++;
            }

            if ((zacasni.getTemperature24hMin(i) < 10000) && (!najdenMin || zacasni.getTemperature24hMin(i) < min)) {
                min = zacasni.getTemperature24hMin(i);
                najdenMin = true;
            }

            if ((zacasni.getTemperature24hMax(i) < 10000) && (!najdenMax || zacasni.getTemperature24hMax(i) > max)) {
                max = zacasni.getTemperature24hMax(i);
                najdenMax = true;
            }
        }

        if (considerElements > 0)
            average /= considerElements;

        String enota = "\u00b0C";
        // Conversion runs after the search, so all comparisons above are in Celsius; it also
        // converts values that were never found, but those are replaced by "-/- " below.
        if (T_unit == 1) {
            enota = "\u00b0F";
            average = 32 + 1.8f * average;
            min = 32 + 1.8f * min;
            max = 32 + 1.8f * max;
        }

        // String.format uses the default locale, so the replace turns a decimal comma into a dot;
        // 21.04 shows as 21.0 everywhere.
        if (considerElements > 0)
            prikaz_average.setText(String.format("%.1f", average).replace(',', '.'));
        else
            prikaz_average.setText("-/- ");

        if (najdenMin)
            prikaz_min.setText(String.format("%.1f", min).replace(',', '.'));
        else
            prikaz_min.setText("-/- ");

        if (najdenMax)
            prikaz_max.setText(String.format("%.1f", max).replace(',', '.'));
        else
            prikaz_max.setText("-/- ");

        prikaz_enote_min.setText(enota);
        prikaz_enote_max.setText(enota);
        prikaz_enote_aver.setText(enota);

    }

    /**
     * Shows the current temperature from Globalni, already formatted in T_unit by the main screen;
     * an empty string means no reading and shows "-/- ".
     */
    void prikazCurr() {

        Globalni zacasni = ((Globalni) getApplicationContext());
        String temperatura = zacasni.getCurrTemp();

        TextView prikaz_temp = (TextView) findViewById(R.id.currHitr);
        TextView prikaz_enote = (TextView) findViewById(R.id.currEnota);

        // The string is shown as given, with no unit conversion here.
        if (temperatura.length() > 0)
            prikaz_temp.setText(temperatura);
        else
            prikaz_temp.setText("-/- ");

        if (T_unit == 1)
            prikaz_enote.setText("\u00b0F");
        else
            prikaz_enote.setText("\u00b0C");
    }

    /**
     * Places 12 labels two hours apart on the 288-slot axis, where one slot is five minutes, each
     * on its own full hour, as the main screen's 24 h chart does.
     */
    void labele24h() {

        Calendar cal = Calendar.getInstance();
        int ura = cal.get(Calendar.HOUR_OF_DAY);
        int minuta = Calendar.getInstance().get(Calendar.MINUTE);

        String[] mHourLabels = new String[12];
        int minuty_sub = 0;

        String zacasna_ura;

        // Minutes past the hour expressed in five-minute slots, rounded: minute 37 gives 7.4, so
        // 7; minute 59 gives 11.8, so 12.
        minuty_sub = (int) Math.round(minuta * 0.2);

		/* formatiram trenutni cas */
        if (ura < 10) {
            zacasna_ura = "0" + String.valueOf(ura);
        } else
            zacasna_ura = String.valueOf(ura);

        // Label 0 is the current hour; each later label steps back two hours.
        mHourLabels[0] = zacasna_ura + ":00";

        for (int u = 1; u < mHourLabels.length; u++) {

            // Hours count backwards two at a time from the current hour and wrap from 0 to 23.
            ura -= 2;

            // Subtracting 2 from 1 or 0 gives -1 or -2; these map to 23 and 22, so starting from
            // 01 the labels run 01, 23, 21 and so on.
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
            // Labels are placed in reverse so the current hour is rightmost, at 24(h+1) -
            // minuty_sub. At minute 37 they sit at 17, 41, ..., 281, and 281 is 288 minus 7 slots,
            // the full hour before now. Neighbouring labels are 24 slots, two hours, apart.
            mRenderer24h.addXTextLabel(24 + (h * 24) - minuty_sub, mHourLabels[11 - h]);
        }
    }

    /**
     * Applied after getRenderer24h on each rebuild, so its margins and axis colour replace the
     * ones set there. It also derives the Y maximum from the current data and adds the hour
     * labels.
     */
    private void setRendererStyling24h() {

        mRenderer24h.setBackgroundColor(Color.argb(0x00, 0xFF, 0x00, 0x00));
        mRenderer24h.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
        mRenderer24h.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
        mRenderer24h.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
        mRenderer24h.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
        int[] margins = {getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_top), getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_left), getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_bottom), getResources().getDimensionPixelOffset(R.dimen.full_graph_margin_right)};

        mRenderer24h.setMargins(margins);

        mRenderer24h.setShowGridX(true);
        mRenderer24h.setGridColor(Color.argb(100, 123, 123, 123));

        mRenderer24h.setZoomButtonsVisible(false);
        mRenderer24h.setPanEnabled(false, false);
        mRenderer24h.setZoomEnabled(false, false);

        mRenderer24h.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));

        // No automatic numeric X labels; only the text labels from labele24h appear, with grid
        // lines through them once setShowCustomTextGrid is on.
        mRenderer24h.setXLabels(0);
        mRenderer24h.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
        mRenderer24h.setXLabelsColor(Color.parseColor("#7b7b7b"));

        mRenderer24h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
        mRenderer24h.setXLabelsAngle(-45.0f);

        /* MAKS Y */

        float max_y = 0;

        Globalni zacasni = ((Globalni) getApplicationContext());

        // Highest valid average in Celsius scales the Y axis; since max_y starts at 0, negative or
        // missing slots never raise it.
        for (int i = 0; i < 288; i++) {

            if ((zacasni.getTemperature24hAvg(i) < 10000) && (zacasni.getTemperature24hAvg(i) > max_y))
                max_y = zacasni.getTemperature24hAvg(i);

        }

        // Below 1 degree, or with no data, the axis falls back to 10 so it still has a range.
        if (max_y < 1)
            max_y = 10;

        // Adds 10% headroom and converts for Fahrenheit: a top value of 20 °C gives 22 in Celsius
        // or 32 + 20 × 1.1 × 1.8 = 71.6 in Fahrenheit.
        if (T_unit == 0)
            mRenderer24h.setYAxisMax(max_y * 1.1);
        else if (T_unit == 1)
            mRenderer24h.setYAxisMax(32 + (max_y * 1.1 * 1.8));

        // Recomputed from the current time on every rebuild, and written into the fresh renderer.
        labele24h();

        mRenderer24h.setXLabelsAlign(Paint.Align.CENTER);


        mRenderer24h.setShowCustomTextGrid(true);
        mRenderer24h.setYLabelsColor(0, Color.parseColor("#7b7b7b"));
        mRenderer24h.setAxesColor(Color.parseColor("#7b7b7b"));
        mRenderer24h.setYLabels(10);
        mRenderer24h.setTextTypeface(Typeface.createFromAsset(getAssets(), "fonts/regular.ttf"));

    }


    /**
     * Builds the temperature chart data in T_unit. Each run of missing slots (values above 9999)
     * closes the current series and starts a new one, so the line breaks over gaps;
     * stevilo_serij_temp counts the series for getRenderer24h. The transparent dummy comes last.
     */
    private XYMultipleSeriesDataset getDataset24h(float[] temperatura) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        XYSeries series = new XYSeries("temperature");
        // 1 while the previous slot was missing, so only the first slot of a gap closes a series.
        int zadnja_nula = 0;

        for (int k = 0; k < temperatura.length; k++) {

            if (temperatura[k] > 9999) {

                // Example: values 5, 6, 10000, 10000, 7 close series {0:5, 1:6} at k = 2, do
                // nothing at k = 3 and put 7 into a second series at k = 4, so stevilo_serij_temp
                // ends at 2. A gap at k = 0 closes an empty first series, which still counts.
                if (zadnja_nula == 0) {
                    dataset.addSeries(series);
                    series = new XYSeries("temperature");
                    stevilo_serij_temp++;
                }

                // A missing final slot puts a 0 point at the last index into the new series, so
                // the series added after the loop is not empty.
                if (k + 1 == temperatura.length)
                    series.add(k, 0);

                zadnja_nula = 1;

            } else {

                if (T_unit == 0)
                    series.add(k, temperatura[k]);
                else if (T_unit == 1)
                    series.add(k, 32 + 1.8 * temperatura[k]);

                zadnja_nula = 0;
            }
        }

        // Adds the last open series; with no gaps this is the only temperature series.
        dataset.addSeries(series);

        series = new XYSeries("dummy");

        // The dummy covers all 288 slots at 0 and is added last, matching the transparent renderer
        // that getRenderer24h adds last.
        for (int k = 0; k < dummy24h.length; k++) {

            series.add(k, dummy24h[k]);

        }
        dataset.addSeries(series);

        return dataset;
    }

    /**
     * One light-blue renderer per temperature series, then a transparent one for the dummy.
     */
    private XYMultipleSeriesRenderer getRenderer24h() {

        XYMultipleSeriesRenderer renderer24h = new XYMultipleSeriesRenderer();
        int[] margins = {getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom), getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)};

        renderer24h.setMargins(margins);


        XYSeriesRenderer r = new XYSeriesRenderer();
        // Renderers pair with series by index, so exactly stevilo_serij_temp of them must come
        // before the transparent one; each iteration adds a separate renderer object.
        for (int j = 0; j < stevilo_serij_temp; j++) {

            r.setColor(Color.parseColor("#00b0f0"));
            r.setShowLegendItem(false);
            r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
            renderer24h.addSeriesRenderer(r);

            if (stevilo_serij_temp - 1 != j)
                r = new XYSeriesRenderer();

        }

        r = new XYSeriesRenderer();
        r.setColor(Color.TRANSPARENT);
        r.setShowLegendItem(false);
        r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
        renderer24h.addSeriesRenderer(r);

        renderer24h.setAxesColor(Color.argb(35, 255, 255, 255));
        renderer24h.setLabelsColor(Color.parseColor("#7f7f7f"));

        renderer24h.setMarginsColor(Color.argb(0x00, 0xFF, 0x00, 0x00));

        renderer24h.setYAxisAlign(Paint.Align.LEFT, 0);


        return renderer24h;
    }

    void temp24h() {

        float[] temperatura = new float[288];
        Globalni zacasni = ((Globalni) getApplicationContext());

        for (int i = 0; i < 288; i++) {
            temperatura[i] = zacasni.getTemperature24hAvg(i);
        }

        // Must be reset before getDataset24h counts series, and getRenderer24h must run after it;
        // otherwise renderers and series would not line up.
        stevilo_serij_temp = 1;
        mDataset24h = getDataset24h(temperatura);
        mRenderer24h = getRenderer24h();
        // Runs after getRenderer24h so its settings win and labele24h writes into this renderer.
        setRendererStyling24h();
        LinearLayout layout24h = (LinearLayout) findViewById(R.id.graph24h);
        layout24h.removeAllViews();
        layout24h.refreshDrawableState();
        // Smoothed line chart over the new dataset and renderer, with smoothness 0.5.
        mChartView24h = ChartFactory.getCubeLineChartView(this, mDataset24h, mRenderer24h, 0.5F);
        mRenderer24h.setSelectableBuffer(100);

        layout24h.removeAllViews();
        layout24h.addView(mChartView24h);
        // Once added, the view is held by the layout; the field keeps no reference between
        // rebuilds.
        mChartView24h = null;

    }

    void izrisujgrafe() {

        // Runs one chart rebuild at once; izris24h then reposts itself every 500 ms.
        izris24h.run();

    }

    void nehajrisati() {

        // Removes pending izris24h posts, ending the chart loop.
        mHandler.removeCallbacks(izris24h);

    }

    public void prikaziInfo(View view) {
        final AlertDialog info_alert = new AlertDialog.Builder(this).create();
        info_alert.setTitle(getResources().getString(R.string.temperature));
        info_alert.setMessage(getResources().getString(R.string.graphInfo24h));
        // The single neutral OK button only dismisses the dialog.
        info_alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        info_alert.show();
    }


}
