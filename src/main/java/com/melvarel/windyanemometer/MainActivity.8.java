package com.melvarel.windyanemometer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;
import java.util.Calendar;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws two one-hour charts: speed (average and peak) and direction. Each has 360 samples, with x
 * 0 the oldest and 359 the newest.
 */
public class MainActivity extends Activity {

    /**
     * Built together with mRenderer1h. Series order is avg segments, peak segments, then one dummy
     * series, and the renderers must follow that order one for one.
     */
    private XYMultipleSeriesDataset mDataset1h; // hitrost
    private XYMultipleSeriesDataset mDataset1hs; // smer

    private XYMultipleSeriesRenderer mRenderer12h;
    private XYMultipleSeriesRenderer mRenderer1h; // hitrost
    private XYMultipleSeriesRenderer mRenderer1hs; // smer

    private GraphicalView mChartView1h; // hitrost
    private GraphicalView mChartView1hs; // smer

    private byte SP_unit;

    /**
     * Count how many series the dataset builders created. Reset them to 1 before each rebuild,
     * because the builders only increment them.
     */
    private int stevilo_serij_peak = 1;
    private int stevilo_serij_avg = 1;

    int offsetSmerGraf1h = -1;
    /**
     * Every element stays at the default 0, so the dummy series puts a point at each x from 0 to
     * 359. This keeps the x range at the full hour even when data at either end is missing.
     */
    float[] dummy1h = new float[360];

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
        // Replaces the dimension-based padding set a few lines above.
        mRenderer1h.setYLabelsPadding(30);
        mRenderer1h.setYAxisMin(0);

        Globalni globala = (Globalni) getApplicationContext();
        float najvisje = 0;

        // Values of 10000 and above mark missing samples, so they are skipped when finding the
        // peak for the y scale. If every sample is missing, najvisje stays 0.
        for (int i = 0; i < 360; i++)
            if (globala.getSpeed1hPeak(i) < 10000)
                if (globala.getSpeed1hPeak(i) > najvisje)
                    najvisje= globala.getSpeed1hPeak(i);

        PrikazYosi.PrikaziOs(SP_unit, najvisje, mRenderer1h);

        // 60 x units per 10-minute label, so 6 samples per minute. The x label text counts minutes
        // back from now.
        mRenderer1h.addXTextLabel(0, "60");
        mRenderer1h.addXTextLabel(60, "50");
        mRenderer1h.addXTextLabel(120, "40");
        mRenderer1h.addXTextLabel(180, "30");
        mRenderer1h.addXTextLabel(240, "20");
        mRenderer1h.addXTextLabel(300, "10");
        mRenderer1h.addXTextLabel(359, "- min");

        // Overrides the LEFT alignment set above.
        mRenderer1h.setXLabelsAlign(Paint.Align.CENTER);
        mRenderer1h.setShowCustomTextGrid(true);

        mRenderer1h.setYLabelsColor(0, Color.parseColor("#7b7b7b"));
        mRenderer1h.setAxesColor(Color.parseColor("#7b7b7b"));
    }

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
        // Direction axis is fixed at 0–360 degrees, whatever the data holds.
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

        // Bigger points on screens with density 2.5 or more.
        if (this.getResources().getDisplayMetrics().density >= 2.5)
            mRenderer1hs.setPointSize(3);
        else
            mRenderer1hs.setPointSize(2.4f);
    }

    /**
     * A value above 9999 is a gap. When a run of gaps starts, the current series is closed and a
     * new one begun, so the line breaks instead of joining across the gap. x still advances on
     * gaps, so each point keeps its position in time. A gap at index 0 adds an empty first series,
     * which is still counted.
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
                // A trailing gap would leave the last opened series empty, so it gets one point at
                // (last x, 0).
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
     * Same gap splitting as getDataset1h, on the values that smer1h prepared. Each series counted
     * adds to stevilo_serij_avg.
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
     * Must run after getDataset1h, because it reads the series counts that call produced. Each
     * series gets its own XYSeriesRenderer. The last one made in each loop is the one added on its
     * final pass.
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
        // Transparent, so the full-range dummy series sizes the axis without being drawn.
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
     * One renderer per direction series plus the dummy. It must run after getDataset1hs.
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
     * Rebuilds the speed chart from the current hour of samples. The counters are reset here
     * because getDataset1h increments them and getRenderer1h then reads them.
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
        // Removes the previous chart before a new view is built.
        chartContainer1h.removeAllViews();
        chartContainer1h.refreshDrawableState();
        mChartView1h = ChartFactory.getCubeLineChartView(this, mDataset1h, mRenderer1h, 0.5f);
        mRenderer1h.setSelectableBuffer(100);

        chartContainer1h.removeAllViews();
        chartContainer1h.addView(mChartView1h);
        mChartView1h = null;
    }

    /**
     * Groups the 360 direction samples into blocks of four. Each block is reduced to one value
     * with povpSmer, starting from its first valid sample. Samples equal to 10000 are left out.
     */
    void smer1h()
    {
        Globalni globalna = (Globalni) getApplicationContext();

        int povprecje;

        // avg
        int[] povp1hDirection = new int[360];

        // INIT
        for (int i = 0; i < 359; i++)
            povp1hDirection[i] = 10000;

        // index takes the values 0, 4, …, 356, which gives 90 blocks.
        int index = 0;
        while (index < 359) {
            int[] pomnilnik = {10000, 10000, 10000, 10000};

            // read four consecutive samples; the range is checked for the first of them only
            if ((index + 0) - offsetSmerGraf1h >= 0 && (index + 0) - offsetSmerGraf1h < 360)
                pomnilnik[0] = globalna.getDirection1hAvg((index + 0) - offsetSmerGraf1h);
            if ((index + 0) - offsetSmerGraf1h >= 0 && (index + 0) - offsetSmerGraf1h < 360)
                pomnilnik[1] = globalna.getDirection1hAvg((index + 1) - offsetSmerGraf1h);
            if ((index + 0) - offsetSmerGraf1h >= 0 && (index + 0) - offsetSmerGraf1h < 360)
                pomnilnik[2] = globalna.getDirection1hAvg((index + 2) - offsetSmerGraf1h);
            if ((index + 0) - offsetSmerGraf1h >= 0 && (index + 0) - offsetSmerGraf1h < 360)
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
                    povprecje = povpSmer(povprecje, pomnilnik[kazalec]);
                }
            }

            index += 4;

            // The block result is stored at index+4-offsetSmerGraf1h, on the slot after the block.
            // For example, with offset -1, the block at index 0 reads samples 1–4 and writes slot
            // 5. All other slots stay 10000, so each point becomes its own series. That is
            // acceptable because the view is a scatter chart.
            if (index - offsetSmerGraf1h >= 0 && index - offsetSmerGraf1h < 360) {
                // Values above 359 are clamped to 359 and values below 0 to 0. 10000 leaves the
                // slot marked missing.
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

        // Scatter, not line, so the many one-point series show as dots.
        mChartView1hs = ChartFactory.getScatterChartView(this, mDataset1hs, mRenderer1hs);
        mRenderer1hs.setSelectableBuffer(100);

        chartContainer1h.removeAllViews();
        chartContainer1h.addView(mChartView1hs);
        mChartView1hs = null;
    }

    /**
     * Labels mRenderer12h with the last 12 hours. Each hour is 30 x units, so one unit is 2
     * minutes.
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
        // Shifts labels left by the minutes already past the hour. For example, at 14:40, minute
        // becomes 20 and "14h" sits at x = 11*30+30-20 = 340.
        minute /= 2;

        if (ura < 10)
            trenutna_ura = "0" + trenutna_ura;

        ure_arrTxt[0] = trenutna_ura + "h";

        // 11 preostalih ur
        for (int kazalec = 1; kazalec < 12; kazalec++)
        {
            // Steps back one hour at a time and wraps from 0 to 23. Starting at 01h gives 00h,
            // then 23h, and so on.
            ura--;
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
}
