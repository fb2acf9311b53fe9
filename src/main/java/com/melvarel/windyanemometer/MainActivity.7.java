package com.melvarel.windyanemometer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class MainActivity extends Activity {

	private GraphicalView mChartView1;
	private GraphicalView mChartView2;

	private XYMultipleSeriesDataset mDataset1;
	private XYMultipleSeriesDataset mDataset2;

	private XYMultipleSeriesRenderer mRenderer1;
	private XYMultipleSeriesRenderer mRenderer2;

	private byte SP_unit;

	int offsetSmerGraf10min = -1;
	
	float[] dummy10min = new float[300];

	private int stevilo_serij_peak = 1;
	private int stevilo_serij_avg = 1;

	// Cubic line graf:
	private void setRendererStyling1() {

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
		// Zero automatic labels, so only the text labels added below appear.
		mRenderer1.setXLabels(0);

		mRenderer1.setYLabelsVerticalPadding(getResources().getDimension(
				R.dimen.graph_y__labels_vertical_padding));
		mRenderer1.setXLabelsColor(Color.parseColor("#7b7b7b"));

		mRenderer1.setYLabelsAlign(Paint.Align.RIGHT);
		mRenderer1.setYLabelsPadding(30);
		mRenderer1.setYLabels(0);

		float maxspeed = 0;
		Globalni globalna = (Globalni) this.getApplicationContext();
		// The scale maximum uses only valid samples, in stored units, before any unit conversion.
		for (int i = 0; i < 300; i++) {
			if (globalna.getSpeed10minPeak(i) < 10000
					&& globalna.getSpeed10minPeak(i) > maxspeed)
				maxspeed = globalna.getSpeed10minPeak(i);
		}
		PrikazYosi.PrikaziOs(SP_unit, maxspeed, mRenderer1);

		// 300 samples cover 10 minutes, so 60 samples are 2 minutes. Index 0 is 10 minutes ago and
		// 299 is now.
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

		mRenderer2.setYAxisMin(0);
		mRenderer2.setYLabelsAlign(Paint.Align.LEFT);
		mRenderer2.setYLabelsPadding(30);
		// The spaces pad the left-aligned labels to one width.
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

	private XYMultipleSeriesDataset getDataset1(double[] peak, double[] avg) {

		int stevec = 0;

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		XYSeries soFar_avg = new XYSeries("avg");

		boolean gap = false;

		for (int i = 0; i < avg.length; i++) {

			// Values above 9999 mark missing samples. The first missing sample of a run closes the
			// current series, so the line breaks instead of bridging the gap. If index 0 is
			// missing, an empty series is added, and the counter still counts it.
			if (avg[i] > 9999) {
				if (gap == false) {
					dataset.addSeries(soFar_avg);
					soFar_avg = new XYSeries("avg");
					stevilo_serij_avg++;
				}
				// When the data ends inside a gap, the fresh series gets a single point at y = 0
				// on the last x. That series is added after the loop.
				if ((i + 1) == avg.length) {
					soFar_avg.add(stevec, 0);

				}
				// The x position advances over missing samples too, so x always equals the sample
				// index, 0 to 299.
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

		// Series order is all avg pieces, then all peak pieces, then the dummy. getRenderer1 adds
		// renderers in this same order.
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
		for (int i = 0; i < dummy10min.length; i++) {
			soFar_dummy.add(i, dummy10min[i]);
		}
		dataset.addSeries(soFar_dummy);
		
		return dataset;
	}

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

		// Each series gets its own renderer object. A new one is created only while more
		// iterations remain, so none is left over.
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
		// Renderer for the dummy series. It is transparent, so only its effect on the axis range
		// shows.
		renderer.addSeriesRenderer(r2);
		

		renderer.setAxesColor(Color.argb(35, 255, 255, 255));
		renderer.setLabelsColor(Color.parseColor("#7f7f7f"));
		renderer.setMarginsColor(Color.argb(0, 255, 0, 0));
		renderer.setYAxisAlign(Paint.Align.LEFT, 0);

		

		return renderer;
	}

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
		// The direction axis sits on the right, the speed axis of the other chart on the left.
		renderer2.setYAxisAlign(Paint.Align.RIGHT, 0);
		

		return renderer2;

	}

	void hitrost10min() {

		Globalni globalna = (Globalni) this.getApplicationContext();

		double x[] = new double[300];
		double x2[] = new double[300];
		float avgg = 0;
		int max10min = 0;
		
		float povprecna_hitrost = 0;

		// Only samples below 9999 count toward the mean. x2 is then a flat line at the mean of the
		// valid peak samples and is drawn as the avg series.
		for (int i = 0; i < 300; i++) {
			x[i] = globalna.getSpeed10minPeak(i);
			if (x[i] < 9999) {
				avgg += x[i];
				max10min += 1;
			}
		}
		povprecna_hitrost = (float) avgg;

		for (int i = 0; i < 300; i++)
			x2[i] = povprecna_hitrost / max10min;

		stevilo_serij_peak = 1;
		stevilo_serij_avg = 1;
		
		// Counters go back to 1 before the datasets are built, because getDataset1 raises them
		// once per gap and getRenderer1 then adds exactly one renderer per series. Building the
		// renderer first would leave the dataset and renderer counts mismatched.
		mDataset1 = getDataset1(x, x2);
		mRenderer1 = getRenderer1();
		setRendererStyling1();
		LinearLayout layout = (LinearLayout) findViewById(R.id.graph10min);

		layout.removeAllViews();
		layout.refreshDrawableState();

		mChartView1 = ChartFactory.getCubeLineChartView(this, mDataset1,
		 mRenderer1, 0.5f);
		
		// Set after the chart view exists; it controls the touch area for selecting points.
		mRenderer1.setSelectableBuffer(100);

		layout.removeAllViews();
		layout.addView(mChartView1);

		// The layout keeps the view, so dropping this reference does not remove the chart.
		mChartView1 = null;

	}

	void smer10min() {

		int smerBin[] = new int[300];

		int alfa = 0;
		int beta = 10000;
		int gama = 10000;
		int delta = 10000;

		int doloc = 10000;

		for (int i = 0; i < 299; i++)
			smerBin[i] = 10000;

		Globalni globalna = (Globalni) getApplicationContext();

		// Samples are taken in blocks of four. The loop adds 4 itself, and the 4 added and removed
		// inside only shift the write index.
		for (int i = 0; i < 299; i += 4) {

			alfa = 10000;
			beta = 10000;
			gama = 10000;
			delta = 10000;

			doloc = 10000;

			// all four reads are guarded by the bounds of the first index
			if (((i + 0) - offsetSmerGraf10min) >= 0
					&& ((i + 0) - offsetSmerGraf10min) < 300)
				alfa = globalna
						.getDirection10minAvg((i + 0) - offsetSmerGraf10min);

			if (((i + 0) - offsetSmerGraf10min) >= 0
					&& ((i + 0) - offsetSmerGraf10min) < 300)
				beta = globalna
						.getDirection10minAvg((i + 1) - offsetSmerGraf10min);

			if (((i + 0) - offsetSmerGraf10min) >= 0
					&& ((i + 0) - offsetSmerGraf10min) < 300)
				gama = globalna
						.getDirection10minAvg((i + 2) - offsetSmerGraf10min);

			if (((i + 0) - offsetSmerGraf10min) >= 0
					&& ((i + 0) - offsetSmerGraf10min) < 300)
				delta = globalna
						.getDirection10minAvg((i + 3) - offsetSmerGraf10min);

			// The first valid value of the block seeds doloc. Every valid value, the seed
			// included, is then folded in through povpSmer.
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

			// The block's result goes to index i + 4 - offset, one block after where it was read.
			// With offset -1, samples 1 to 4 land at index 5. The other entries stay 10000.
			if (i - offsetSmerGraf10min >= 0 && i - offsetSmerGraf10min < 300) {

				// Results are clamped to 0..359 to fit the 0 to 360 axis. 10000 means no valid
				// sample in the block and leaves the entry as a gap.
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
		
		// Same order as in hitrost10min: reset the counters, build the dataset, then build the
		// renderer from the counts the dataset left behind.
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
}
