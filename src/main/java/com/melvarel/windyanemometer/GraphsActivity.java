/*
 * Builds and refreshes three line charts from sample buffers held by the application object: wind
 * speed over the last 60 minutes (60 points), wind speed over 12 hours (240 points) and
 * temperature (480 points). The runnable izris_grafa copies the buffers, builds each dataset
 * before its renderer, applies styling and time-of-day x labels, swaps the chart views into their
 * layouts, and reposts itself every 30 seconds until onDestroy removes it. Any sample above 9999
 * is a gap. It splits a line into separate series, and the renderers are sized from the series
 * counts the dataset builders leave in the stevilo_serij_* fields. Unit choices, which speed chart
 * is shown and the screen-on setting come from SharedPreferences.
 */
package com.melvarel.windyanemometer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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

public class GraphsActivity extends Activity {

	/**
	 * Chart views are held only while being added to their layout and are set back to null
	 * afterwards; the layouts keep the live views.
	 */
	private GraphicalView mChartView1;
	private GraphicalView mChartView12;
	private GraphicalView mChartView2;

    /**
     * Rebuilt on every refresh; each renderer must hold one series renderer per series in the
     * dataset with the same suffix, in the same order.
     */
    private XYMultipleSeriesRenderer mRenderer1, mRenderer12, mRenderer2;
    private XYMultipleSeriesDataset mDataset1, mDataset12, mDataset2;
	
	/**
	 * All-zero series drawn in transparent colour so each chart's axes include y = 0 and span the
	 * buffer's x range; dummy_hitrost12 is zero by Java's array default.
	 */
	float [] dummy_hitrost = new float [60];
	float [] dummy_hitrost12 = new float [240];
	float [] dummy_temp =     new float [60];
	/**
	 * Series counts per line kind, reset to 1 at the start of each refresh and raised by the
	 * dataset builders once per gap; the getRenderer methods read them, so datasets must be built
	 * first.
	 */
	private int stevilo_serij_peak = 1;
	private int stevilo_serij_avg = 1;
	private int stevilo_serij_peak12 = 1;
	private int stevilo_serij_avg12 = 1;
	private int stevilo_serij_temp = 1;
	/**
	 * Speed unit 0..3 (m/s, km/h, kt, mph) and temperature unit 0..1 (°C, °F), read once in
	 * onCreate.
	 */
	private byte SP_unit;
	private byte T_unit;
	/**
	 * Created in onCreate before the first refresh, because izris_grafa posts its next run through
	 * it.
	 */
	private Handler mHandler;
	/**
	 * 0 shows the 60-minute speed chart, 1 the 12-hour one; saved under "kateri_graf" whenever the
	 * user toggles.
	 */
	private byte kateri_graf;
	public static final String PREFS_NAME = "UporabniskeNastavitve";
	/**
	 * Full refresh on the main thread: read buffers, build datasets then renderers, style, replace
	 * chart views, then schedule the next run 30000 ms later.
	 */
	Runnable izris_grafa = new Runnable() 
	{
		public void run()
		{
			// Sizes match the index ranges read from Globalni: 480 temperature samples, 60
			// one-hour and 240 twelve-hour speed samples.
			float [] temp_data = new float[480];
			float [] avg_data = new float[60];
			float [] peak_data = new float[60];
			float [] avg_data12 = new float[240];
			float [] peak_data12 = new float[240];
			Globalni globalne = ((Globalni)getApplicationContext());
			// Counters restart at 1 so series counted on the previous refresh do not add extra
			// renderers.
			stevilo_serij_peak = 1;				
			stevilo_serij_avg = 1;
			stevilo_serij_peak12 = 1;				
			stevilo_serij_avg12 = 1;
			stevilo_serij_temp = 1;
				
			for (int i=0; i<temp_data.length; i++)
			{
				temp_data[i] = globalne.getTEMP3min(i);			
			}
			
			for (int i=0; i<avg_data.length; i++)
			{
				avg_data[i] = globalne.getAVG(i);
				peak_data[i] = globalne.getMAX(i);			
			}
			
			for (int i=0; i<avg_data12.length; i++)
			{
				avg_data12[i] = globalne.getAVG12(i);
				peak_data12[i] = globalne.getMAX12(i);			
			}
			
			// Each getDataset call must precede its getRenderer call, since the renderer count
			// comes from the counter the dataset builder just updated.
			mDataset1 = getDataset1(avg_data, peak_data);
			mRenderer1 = getRenderer1();
			
			mDataset12 = getDataset12(avg_data12, peak_data12);
			mRenderer12 = getRenderer12();
			
			mDataset2 = getDataset2(temp_data);
			mRenderer2 = getRenderer2();

			// Styling runs after the renderers are built and overrides the margins set there with
			// the graphT_ margin values.
			setRendererStyling1();
			setRendererStyling12();
			setRendererStyling2();
			
			LinearLayout layoutHitrost = (LinearLayout) findViewById(R.id.graph_speed);
			LinearLayout layoutHitrost12 = (LinearLayout) findViewById(R.id.graph_speed12);
			// Old charts are removed before new views are added so repeated refreshes do not stack
			// views in the layout.
			layoutHitrost.removeAllViews();
			layoutHitrost.refreshDrawableState();	
			layoutHitrost12.removeAllViews();
			layoutHitrost12.refreshDrawableState();
			// A new GraphicalView is created each refresh instead of repainting the old one, so
			// the new dataset and labels take effect.
			mChartView1 = ChartFactory.getLineChartView(GraphsActivity.this, mDataset1, mRenderer1);
			mRenderer1.setSelectableBuffer(100);
			mChartView12 = ChartFactory.getLineChartView(GraphsActivity.this, mDataset12, mRenderer12);
			mRenderer12.setSelectableBuffer(100);
			layoutHitrost.removeAllViews();
			layoutHitrost.addView(mChartView1);
			mChartView1 = null;
			layoutHitrost12.removeAllViews();
			layoutHitrost12.addView(mChartView12);
			mChartView12 = null;
			
			LinearLayout layoutTemperatura = (LinearLayout) findViewById(R.id.graph_temp);
		    mChartView2 = ChartFactory.getLineChartView(GraphsActivity.this, mDataset2, mRenderer2);
		    mRenderer2.setSelectableBuffer(100);
			layoutTemperatura.removeAllViews();
		    layoutTemperatura.addView(mChartView2);
		    mChartView2 = null;
		    
		    // Reschedules itself; stopRepeatingTask in onDestroy is the only place that breaks
		    // this loop.
		    mHandler.postDelayed(izris_grafa, 30000);
		}
	};
	private boolean DispAutoOff;
	
	@Override
	protected void attachBaseContext(Context newBase) {
	    // Wraps the base context so the Calligraphy font configured in onCreate is applied to
	    // inflated views.
	    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Default font must be configured before setContentView inflates the layout.
		CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
				.setDefaultFontPath("fonts/regular.ttf")
				.setFontAttrId(R.attr.fontPath)
				.build());
		setContentView(R.layout.activity_graphs);

		//nastavim uporabniske nastavitve
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// Missing keys fall back to 0: m/s, °C and the 60-minute chart.
		SP_unit = (byte) settings.getInt("SP_unit", 0);
		T_unit = (byte) settings.getInt("T_unit", 0);
		kateri_graf = (byte) settings.getInt("kateri_graf", 0);		
		
		mHandler = new Handler();
		// Runs the first refresh synchronously; this must come after setContentView (the runnable
		// looks up views) and after mHandler is created.
		startRepeatingTask();
		
		// Java already zero-fills these arrays; the loops just make the all-zero contents
		// explicit.
		for (int i=0; i<dummy_hitrost.length; i++) dummy_hitrost[i] = 0;
		for (int i=0; i<dummy_temp.length; i++) dummy_temp[i] = 0;
		
		final LinearLayout Graph_x = (LinearLayout) findViewById(R.id.graph_speed);
		final LinearLayout Graph_x12 = (LinearLayout) findViewById(R.id.graph_speed12);
		final TextView textView5 = (TextView) findViewById(R.id.textView5);
		// Other stored values match neither case and leave both speed layouts as the layout file
		// defines them.
		switch(kateri_graf)
		{
		case 0://Graf x
			Graph_x.setVisibility(View.VISIBLE);
			Graph_x12.setVisibility(View.GONE);
			textView5.setText("60 min");
			break;
		case 1://Graf x12
			Graph_x.setVisibility(View.GONE);
			Graph_x12.setVisibility(View.VISIBLE);
			textView5.setText("12 h");
			break;
		}		
		
		// Only a visible view receives clicks, so in practice the first branch runs and switches
		// to the 12-hour chart; the choice is written with commit so it survives a restart.
		Graph_x.setOnClickListener(new View.OnClickListener() 
		{
			   @Override
			   public void onClick(View v) 
			   {
					final TextView textView5 = (TextView) findViewById(R.id.textView5);
					if (Graph_x.getVisibility()==View.VISIBLE)
					{
						Graph_x.setVisibility(View.GONE);
						Graph_x12.setVisibility(View.VISIBLE);
						textView5.setText("12 h");
						kateri_graf = 1;
					}
					else
					{
						Graph_x.setVisibility(View.VISIBLE);
						Graph_x12.setVisibility(View.GONE);
						textView5.setText("60 min");
						kateri_graf = 0;
					}
					SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, 0);
					SharedPreferences.Editor editor = settings2.edit();
					editor.putInt("kateri_graf", kateri_graf);   
					editor.commit();
			   }
		});	
		
		// Mirror of the listener above, switching from the 12-hour chart back to the 60-minute one
		// and saving the choice.
		Graph_x12.setOnClickListener(new View.OnClickListener() 
		{
			   @Override
			   public void onClick(View v) 
			   {
					final TextView textView5 = (TextView) findViewById(R.id.textView5);
					if (Graph_x12.getVisibility()==View.VISIBLE)
					{
						Graph_x12.setVisibility(View.GONE);
						Graph_x.setVisibility(View.VISIBLE);
						textView5.setText("60 min");
						kateri_graf = 0;
					}
					else
					{
						Graph_x12.setVisibility(View.VISIBLE);
						Graph_x.setVisibility(View.GONE);
						textView5.setText("12 h");
						kateri_graf = 1;
					}
					SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, 0);
					SharedPreferences.Editor editor = settings2.edit();
					editor.putInt("kateri_graf", kateri_graf);   
					editor.commit();	
			   }
		});	
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();	    	
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// Missing key defaults to true, which keeps the screen on while this activity is in front.
		DispAutoOff = settings.getBoolean("DispAutoOff", true);
		if (DispAutoOff == false)
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		}	    	
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();		
		// Removes the pending refresh; without it the runnable would keep running and touching
		// this activity's views after destruction.
		stopRepeatingTask();
	}
	
	void startRepeatingTask() 
	{
		// Calls run directly rather than posting, so the first charts appear during onCreate.
		izris_grafa.run();
	}

	void stopRepeatingTask() 
	{
		mHandler.removeCallbacks(izris_grafa);
	}
		
	
	/**
	 * Styles the 12-hour speed chart and labels the x axis with whole hours; 240 points over 12
	 * hours gives 20 points per hour, 3 minutes per point.
	 */
	private void setRendererStyling12() {		
		mRenderer12.setBackgroundColor(Color.argb(0, 255, 0, 0));
	    mRenderer12.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
	    mRenderer12.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
	    mRenderer12.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
	    mRenderer12.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
	    // These margins replace the xx_ margins set in getRenderer12.
	    mRenderer12.setMargins(new int [] {
	    		getResources().getDimensionPixelOffset(R.dimen.graphT_margin_top),
    			getResources().getDimensionPixelOffset(R.dimen.graphT_margin_left),
    			getResources().getDimensionPixelOffset(R.dimen.graphT_margin_bottom),
    			getResources().getDimensionPixelOffset(R.dimen.graphT_margin_right)});
	    
	    mRenderer12.setZoomButtonsVisible(false);
	    mRenderer12.setPanEnabled(false, false);
	    mRenderer12.setZoomEnabled(false, false);
	    mRenderer12.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
	    mRenderer12.setXLabelsAngle(-45);
	    mRenderer12.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));
	    mRenderer12.setShowGridX(true);
	    mRenderer12.setYLabels(10);
	    // Zero automatic x labels, so only the hour text labels added below are shown.
	    mRenderer12.setXLabels(0);
	    mRenderer12.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
	    mRenderer12.setYLabelsColor(0,Color.parseColor("#7f7f7f"));
	    mRenderer12.setXLabelsColor(Color.parseColor("#7f7f7f"));
	    
		// Speed is never negative, so the y axis is pinned to start at 0.
		mRenderer12.setYAxisMin(0);

		Calendar cal = Calendar.getInstance();
	    int Ura = cal.get(Calendar.HOUR_OF_DAY);
	    int Minute = cal.get(Calendar.MINUTE);
	    // uraA[11] is the current hour and each earlier slot is one hour before it, wrapping from
	    // 0 to 23; at 14:37 the slots run 03:00 to 14:00.
	    String [] uraA = new String [12]; 
		String dvig_ur = "";
		if (Ura < 10) dvig_ur = "0";
		uraA[11] = dvig_ur + String.valueOf(Ura) + ":00";
		
		for (int i=10; i>=0; i--)  
		{
			if (--Ura < 0) Ura = 23; 	// 0 to 23 hours			
			
			dvig_ur = "";
			if (Ura < 10) dvig_ur = "0";			
			uraA[i] = dvig_ur + String.valueOf(Ura) + ":00";
		}
		
	    // Label i sits at x = 20*(i+1) - Minute/3, shifting all labels left by the minutes already
	    // past the hour; at 14:37 Minute/3 = 12, so 14:00 lands at x = 228 and 03:00 at x = 8.
	    for (int i=0, x=0; i<12; i++)
	    {
	    	mRenderer12.addXTextLabel((x+=20) - Minute/3, uraA[i]);
	    }
	}
		
	/**
	 * Builds "avg" series from hitrost, then "peak" series from max, then one dummy series; each
	 * gap closes the current series and opens a new one.
	 */
	private XYMultipleSeriesDataset getDataset12(float [] hitrost, float [] max) {
		
		int dodajanje = 0;
		TextView textView1 = (TextView) findViewById(R.id.textView1);
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeries series = new XYSeries("avg");
		for (int k=0, x=0; k< hitrost.length; k++)
		{
			// A value above 9999 marks a missing sample; x still advances so later points keep
			// their time position.
			if (hitrost[k]>9999) 
			{
				// dodajanje is 1 while inside a run of gaps, so consecutive gap samples split the
				// line only once and raise the counter once.
				if (dodajanje == 0)
				{				
					dataset.addSeries(series);
					series = new XYSeries("avg");
					stevilo_serij_avg12++;					
				}	
				// If the buffer ends in a gap, the open series gets one point at y = 0 so it is
				// not left empty.
				if (k+1==hitrost.length) series.add(x, 0);
				x++;
				dodajanje = 1;							
			}
			else
			{
				// Converts m/s to the chosen unit, e.g. 10 m/s becomes 36 km/h, 19.4 kt or 22.4
				// mph; the axis caption is set only when a valid sample exists, and other unit
				// codes add no point but still advance x.
				switch (SP_unit)
				{
				case 0:	series.add(x, hitrost[k]);
						textView1.setText(getResources().getString(R.string.wind_speed)+ "[m/s]");
						break;
				case 1:	series.add(x, hitrost[k]*3.6);
						textView1.setText(getResources().getString(R.string.wind_speed)+ "[km/h]");
						break;
				case 2:	series.add(x, hitrost[k]*1.94);
						textView1.setText(getResources().getString(R.string.wind_speed)+ "[kt]");
						break;
				case 3: series.add(x, hitrost[k]*2.24);
						textView1.setText(getResources().getString(R.string.wind_speed)+ "[mph]");
						break;
				}
				x++;
				dodajanje = 0;
			}
		}
		// Adds the last open avg series; the series count is one more than the number of gap runs.
		dataset.addSeries(series);
					
		// Peak series follow all avg series in the dataset, the same order getRenderer12 uses for
		// their colours.
		series = new XYSeries("peak");
		dodajanje = 0;			
		for (int k=0, x=0;k < max.length; k++)
		{
			if (max[k]>9999) 
			{
				if (dodajanje == 0)
				{				
					dataset.addSeries(series);
					series = new XYSeries("peak");
					stevilo_serij_peak12++;					
				}
				if (k+1==max.length) series.add(x, 0);
				x++;
				dodajanje = 1;							
			}
			else
			{
				switch (SP_unit)
				{
				case 0: series.add(x, max[k]);
						break;
				case 1:	series.add(x, max[k]*3.6);
						break;
				case 2: series.add(x, max[k]*1.94);
						break;
				case 3: series.add(x, max[k]*2.24);
						break;
				}
				x++;
				dodajanje = 0;
			}
		}
		
		dataset.addSeries(series);

		// Transparent zero series over all 240 x positions keeps the x range and the y = 0
		// baseline fixed.
		series = new XYSeries("dummy");
		for (int k=0; k < dummy_hitrost12.length; k++)
		{
			series.add(k, dummy_hitrost12[k]);						
		}
		dataset.addSeries(series);
		
		return dataset;
	}
	
	/**
	 * Adds blue renderers for the avg series, red renderers for the peak series and a transparent
	 * one for the dummy, matching the dataset order index by index.
	 */
	private XYMultipleSeriesRenderer getRenderer12() {
	    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
	    renderer.setMargins(new int[] {
	    		getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top),
	    		getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
	    		getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
	    		getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)});
	    
	    XYSeriesRenderer r = new XYSeriesRenderer();
	    // Each pass adds the current renderer and creates a fresh one except after the last pass,
	    // so no renderer object is shared between series.
	    for (int i=0; i<stevilo_serij_avg12; i++)
	    {	    	
	    	r.setColor(Color.parseColor("#0070c0"));
	    	r.setShowLegendItem(false);
	    	r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
	    	renderer.addSeriesRenderer(r);
	    	if (stevilo_serij_avg12-1 != i) r = new XYSeriesRenderer();
	    }
	    	
	    r = new XYSeriesRenderer();
	    for (int i=0; i<stevilo_serij_peak12; i++)
	    {
	    	r.setColor(Color.parseColor("#c00000"));
	    	r.setShowLegendItem(false);
	    	r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
	    	renderer.addSeriesRenderer(r);
	    	if (stevilo_serij_peak12-1 != i) r = new XYSeriesRenderer();	    	
	    }
	    	
	    // Transparent renderer for the dummy series, which must stay last because the dummy series
	    // is added last.
	    r = new XYSeriesRenderer();
	    r.setColor(Color.TRANSPARENT);
	    r.setShowLegendItem(false);		  
	    r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
	    renderer.addSeriesRenderer(r);
	    renderer.setAxesColor(Color.parseColor("#c1c1c1"));
	    renderer.setLabelsColor(Color.parseColor("#7f7f7f"));
	   			        			
	    renderer.setMarginsColor(Color.argb(0, 255, 0, 0));
	    return renderer;
	}
	
	/**
	 * Styles the 60-minute speed chart; its 12 x labels are 5 minutes apart and aligned to
	 * 5-minute clock marks.
	 */
	private void setRendererStyling1() {		
		mRenderer1.setBackgroundColor(Color.argb(0, 255, 0, 0));
	    mRenderer1.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
	    mRenderer1.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
	    mRenderer1.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
	    mRenderer1.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
	    mRenderer1.setMargins(new int [] {
	    		getResources().getDimensionPixelOffset(R.dimen.graphT_margin_top),
    			getResources().getDimensionPixelOffset(R.dimen.graphT_margin_left),
    			getResources().getDimensionPixelOffset(R.dimen.graphT_margin_bottom),
    			getResources().getDimensionPixelOffset(R.dimen.graphT_margin_right)});
	    
	    mRenderer1.setZoomButtonsVisible(false);
	    mRenderer1.setPanEnabled(false, false);
	    mRenderer1.setZoomEnabled(false, false);
	    
	    mRenderer1.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
	    mRenderer1.setXLabelsAngle(-45);
	    mRenderer1.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));
	    mRenderer1.setShowGridX(true);
	    mRenderer1.setYLabels(10);
	    mRenderer1.setXLabels(0);

	    mRenderer1.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
	    mRenderer1.setYLabelsColor(0,Color.parseColor("#7f7f7f"));
	    mRenderer1.setXLabelsColor(Color.parseColor("#7f7f7f"));
	    
		mRenderer1.setYAxisMin(0);

		Calendar cal = Calendar.getInstance();
	    int Ura = cal.get(Calendar.HOUR_OF_DAY);
	    int Minute = cal.get(Calendar.MINUTE);
	    // Rounds the current minute down to a multiple of 5 and keeps the remainder to shift label
	    // positions, e.g. 14:37 gives Minute 35 and offset 2.
	    int offset = Minute%5;
	    if (offset !=0) Minute -=offset;
	    String [] uraA = new String [12]; 
	    String dvig_min = "";
		if (Minute < 10) dvig_min = "0";
		String dvig_ur = "";
		if (Ura < 10) dvig_ur = "0";
		// Latest label is the rounded current time; earlier slots step back 5 minutes, wrapping 0
		// to 55 and borrowing an hour.
		uraA[11] = dvig_ur + String.valueOf(Ura) + ":" + dvig_min + String.valueOf(Minute);
		
		// At 14:37 this fills slots 10 down to 0 with 14:30, 14:25, ... 14:00, 13:55, 13:50,
		// 13:45, 13:40.
		for (int i=10; i>=0; i--)  
		{
			
			if ((Minute-=5) < 0) {Minute = 55; if (--Ura < 0) Ura = 23; 	// 0 to 23 hours			
			}
			
			dvig_min = "";
			if (Minute < 10) dvig_min = "0";
			dvig_ur = "";
			if (Ura < 10) dvig_ur = "0";
			
			String dvig_ura_min = dvig_min + String.valueOf(Minute);
			if (Minute==60) dvig_ura_min = "00";
			uraA[i] = dvig_ur + String.valueOf(Ura) + ":" + dvig_ura_min;
		}
		
	    // Label i goes at x = 5*(i+1) - offset; at 14:37 that puts 13:40 at x = 3 and 14:35 at x =
	    // 58.
	    for (int i=0, x=0; i<12; i++)
	    {
	    	mRenderer1.addXTextLabel((x+=5) - offset, uraA[i]);
	    }
	}
	
	/**
	 * Same gap-splitting and unit conversion as getDataset12, for the 60-sample buffers, updating
	 * the one-hour counters.
	 */
	private XYMultipleSeriesDataset getDataset1(float [] hitrost, float [] max) {
		
		int dodajanje = 0;
		TextView textView1 = (TextView) findViewById(R.id.textView1);
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeries series = new XYSeries("avg");
		for (int k=0, x=0; k< hitrost.length; k++)
		{
			if (hitrost[k]>9999) 
			{
				if (dodajanje == 0)
				{				
					dataset.addSeries(series);
					series = new XYSeries("avg");
					stevilo_serij_avg++;					
				}	
				if (k+1==hitrost.length) series.add(x, 0);
				x++;
				dodajanje = 1;							
			}
			else
			{
				switch (SP_unit)
				{
				case 0:	series.add(x, hitrost[k]);
						textView1.setText(getResources().getString(R.string.wind_speed)+ "[m/s]");
						break;
				case 1:	series.add(x, hitrost[k]*3.6);
						textView1.setText(getResources().getString(R.string.wind_speed)+ "[km/h]");
						break;
				case 2:	series.add(x, hitrost[k]*1.94);
						textView1.setText(getResources().getString(R.string.wind_speed)+ "[kt]");
						break;
				case 3: series.add(x, hitrost[k]*2.24);
						textView1.setText(getResources().getString(R.string.wind_speed)+ "[mph]");
						break;
				}
				x++;
				dodajanje = 0;
			}
		}
		dataset.addSeries(series);
					
		series = new XYSeries("peak");
		dodajanje = 0;			
		for (int k=0, x=0;k < max.length; k++)
		{
			if (max[k]>9999) 
			{
				if (dodajanje == 0)
				{				
					dataset.addSeries(series);
					series = new XYSeries("peak");
					stevilo_serij_peak++;					
				}
				if (k+1==max.length) series.add(x, 0);
				x++;
				dodajanje = 1;							
			}
			else
			{
				switch (SP_unit)
				{
				case 0: series.add(x, max[k]);
						break;
				case 1:	series.add(x, max[k]*3.6);
						break;
				case 2: series.add(x, max[k]*1.94);
						break;
				case 3: series.add(x, max[k]*2.24);
						break;
				}
				x++;
				dodajanje = 0;
			}
		}
		
		dataset.addSeries(series);

		// Transparent zero series across the 60 x positions of the one-hour chart.
		series = new XYSeries("dummy");
		for (int k=0; k < dummy_hitrost.length; k++)
		{
			series.add(k, dummy_hitrost[k]);						
		}
		dataset.addSeries(series);
		
		return dataset;
	}
	
	/**
	 * Same structure as getRenderer12, sized from the one-hour avg and peak counters.
	 */
	private XYMultipleSeriesRenderer getRenderer1() {
	    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
	    renderer.setMargins(new int[] {
	    		getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top),
	    		getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
	    		getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
	    		getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)});
	    
	    // One blue renderer per avg series, in dataset order.
	    XYSeriesRenderer r = new XYSeriesRenderer();
	    for (int i=0; i<stevilo_serij_avg; i++)
	    {	    	
	    	r.setColor(Color.parseColor("#0070c0"));
	    	r.setShowLegendItem(false);
	    	r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
	    	renderer.addSeriesRenderer(r);
	    	if (stevilo_serij_avg-1 != i) r = new XYSeriesRenderer();
	    }
	    	
	    r = new XYSeriesRenderer();
	    for (int i=0; i<stevilo_serij_peak; i++)
	    {
	    	r.setColor(Color.parseColor("#c00000"));
	    	r.setShowLegendItem(false);
	    	r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
	    	renderer.addSeriesRenderer(r);
	    	if (stevilo_serij_peak-1 != i) r = new XYSeriesRenderer();	    	
	    }
	    	
	    r = new XYSeriesRenderer();
	    r.setColor(Color.TRANSPARENT);
	    r.setShowLegendItem(false);		  
	    r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
	    renderer.addSeriesRenderer(r);
	    renderer.setAxesColor(Color.parseColor("#c1c1c1"));
	    renderer.setLabelsColor(Color.parseColor("#7f7f7f"));
	   			        			
	    renderer.setMarginsColor(Color.argb(0, 255, 0, 0));
	    return renderer;
	}
	
	/**
	 * Styles the temperature chart; no y minimum is set, so negative temperatures stay visible.
	 */
	private void setRendererStyling2() {		
		mRenderer2.setBackgroundColor(Color.argb(0, 255, 0, 0));
	    mRenderer2.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
	    mRenderer2.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
	    mRenderer2.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
	    mRenderer2.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
	    // Legend is hidden on this chart only.
	    mRenderer2.setShowLegend(false);
	    mRenderer2.setMargins(new int[] {
	    		getResources().getDimensionPixelOffset(R.dimen.graphT_margin_top),
    			getResources().getDimensionPixelOffset(R.dimen.graphT_margin_left),
    			getResources().getDimensionPixelOffset(R.dimen.graphT_margin_bottom),
    			getResources().getDimensionPixelOffset(R.dimen.graphT_margin_right)});
	    
	    mRenderer2.setZoomButtonsVisible(false);
	    mRenderer2.setPanEnabled(false, false);
	    mRenderer2.setZoomEnabled(false, false);
	    mRenderer2.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
	    mRenderer2.setXLabelsAngle(-45);
	    mRenderer2.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));
	    mRenderer2.setShowGridX(true);
	    mRenderer2.setYLabels(10);
	    mRenderer2.setXLabels(0);
	    mRenderer2.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
	    mRenderer2.setYLabelsColor(0,Color.parseColor("#7f7f7f"));
	    mRenderer2.setXLabelsColor(Color.parseColor("#7f7f7f"));
	    	        
	    Calendar cal = Calendar.getInstance();
	    int Ura = cal.get(Calendar.HOUR_OF_DAY);
	    int Minute = cal.get(Calendar.MINUTE);
	    int offset = 0;
	    String [] uraA = new String [12]; 
	    // offset shifts all labels right in steps of 10 points based on hour parity and whether
	    // the half-hour has passed; at 14:37 the hour is even and past :30, so offset is 2.
	    if (Ura%2 == 0 && Minute > 30 &&  Minute < 60) offset = 2;
	    else
	    if (Ura%2 == 0 && Minute <= 30) offset = 3;
	    else
	    if (Ura%2 == 1 && Minute > 30 &&  Minute < 60) offset = 0;
	    else
	    if (Ura%2 == 1 && Minute <= 30) offset = 1;
	    
	    // Labels fall on even hours only, so an odd hour is rounded down.
	    if (Ura%2 ==1) Ura--;
		String dvig_ur = "";
		if (Ura < 10) dvig_ur = "0" + String.valueOf(Ura);
		else dvig_ur = String.valueOf(Ura);
		uraA[0] = dvig_ur + ":00";
		
		// Each further slot is 2 hours earlier, wrapping below midnight; from 14 the slots run 14,
		// 12, ..., 0, 22, 20, 18, 16.
		for (int i=1; i<12; i++)  
		{
			Ura -= 2;
			if (Ura ==-1) Ura = 23;
			if (Ura ==-2) Ura = 22;
			
			dvig_ur = "";
			if (Ura < 10) dvig_ur = "0" + String.valueOf(Ura);
			else dvig_ur = String.valueOf(Ura);
			
			uraA[i] =  dvig_ur + ":00";
		}
		
	    // uraA is newest first, so it is read in reverse to place the oldest label at the left;
	    // labels are 40 points apart, and at 14:37 16:00 lands at x = 20 and 14:00 at x = 460.
	    for (int i=0; i<12; i++)
	    {
	    	mRenderer2.addXTextLabel((offset*10)+i*40, uraA[11-i]);	    	
	    }
	}
	
	/**
	 * Builds temperature series split at gaps like the speed builders, followed by a transparent
	 * zero series.
	 */
	private XYMultipleSeriesDataset getDataset2(float [] temp) 
	{		
		int dodajanje = 0;
		TextView textView2 = (TextView) findViewById(R.id.textView2);
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeries series3 = new XYSeries("temperature");
		
		for (int k=0, x=0; k< temp.length; k++)
		{
			// Gaps close the current series and raise stevilo_serij_temp, which getRenderer2 uses
			// to size its renderer list.
			if (temp[k]>9999) 
			{
				if (dodajanje == 0)
				{				
					dataset.addSeries(series3);
					series3 = new XYSeries("temperature");
					stevilo_serij_temp++;						
				}	
				if (k+1==temp.length) series3.add(x, 0);
				x++;
				dodajanje = 1;							
			}
			else
			{
				// Other T_unit values add no points and leave the caption unchanged.
				switch (T_unit)
				{
				case 0: 
					// Uses k as x; x and k rise together on every pass, so the positions match the
					// gap branch.
					series3.add(k, temp[k]);
					textView2.setText(getResources().getString(R.string.temperature)+ "[°C]");
					break;
				// Celsius to Fahrenheit, e.g. 20 °C becomes 68 °F.
				case 1:	series3.add(k, (temp[k]*1.8+32));
						textView2.setText(getResources().getString(R.string.temperature)+ "[°F]");
						break;
				}
				x++;
				dodajanje = 0;
			}
		}
		dataset.addSeries(series3);
		
		// The dummy series has only dummy_temp's 60 zeros, so it adds a y = 0 baseline over the
		// first 60 x positions.
		series3 = new XYSeries("dummy");
		for (int k=0; k < dummy_temp.length; k++)
		{
			series3.add(k, dummy_temp[k]);						
		}
		dataset.addSeries(series3);
		return dataset;
	}
	
	/**
	 * One light-blue renderer per temperature series followed by a transparent one for the dummy,
	 * matching getDataset2's order.
	 */
	private XYMultipleSeriesRenderer getRenderer2() {
	    XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
	    renderer.setMargins(new int[] {
	    		getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top),
	    		getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),
	    		getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),
	    		getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)});
	    	    
	    XYSeriesRenderer r = new XYSeriesRenderer();
	    for (int i=0; i<stevilo_serij_temp; i++)
	    {	    	
	    	r.setColor(Color.parseColor("#00b0f0"));
	    	r.setShowLegendItem(false);
	    	r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
	    	renderer.addSeriesRenderer(r);
	    	if (stevilo_serij_temp-1 != i) r = new XYSeriesRenderer();	    			
	    }

	    // Transparent renderer for the trailing dummy series.
	    r = new XYSeriesRenderer();
	    r.setColor(Color.TRANSPARENT);
	    r.setShowLegendItem(false);
	    r.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
	    renderer.addSeriesRenderer(r);
	    renderer.setAxesColor(Color.parseColor("#c1c1c1"));
	    
	    renderer.setMarginsColor(Color.argb(0, 255, 0, 0));
	    return renderer;
	}
	
}
