package com.melvarel.windyanemometer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class MainActivity extends Activity{

	public static boolean mLoggedIn = false;
	public static String ACCESS_TOKEN;
	public static boolean poskusPovezave = false;


	private int stevilo_serij_temp = 1;

	private Handler mHandler;

	private XYMultipleSeriesDataset mDataset24h;
	private XYMultipleSeriesRenderer mRenderer24h;
	private GraphicalView mChartView24h;

	float dummy24h [] = new float[288];
	
	String versionDataFromServer = "";

	private byte kateriGraf;
	private boolean LogON;
	private boolean cloudLive;
	private byte LogDest;
	private byte T_unit;

	void labele24h(){
		Calendar c = Calendar.getInstance(); 
		int nagibanje_grafa;
		int trenutnaUra = c.get(Calendar.HOUR_OF_DAY);
		int trenutnaMinuta = Calendar.getInstance().get(Calendar.MINUTE);

		String[] lab2h_trenutni_teden = new String[12];

		// Shifts the labels left as the hour goes on. Each label is 24 x-units apart, out of 288
		// units, so 24 units cover the two hours between labels. At minute 30 the shift is
		// round(12.0) = 12. At minute 59 it is round(23.6) = 24.
		nagibanje_grafa = (int) Math.round(trenutnaMinuta*0.4);

		String url_line = String.valueOf(trenutnaUra);
		if(trenutnaUra<10){
			url_line = "0"+url_line;
		}
		lab2h_trenutni_teden[0] = url_line+"h";

		for (int l=1; l<12; l++){
			// Steps back two hours per label. From 0 the result is -2, which wraps to 22. From 1
			// it is -1, which wraps to 23.
			trenutnaUra -=2;
			if (trenutnaUra==-1){
				trenutnaUra = 23;
			}
			if (trenutnaUra==-2){
				trenutnaUra = 22;
			}
			url_line = String.valueOf(trenutnaUra);
			if(trenutnaUra<10){
				url_line = "0"+url_line;
			}
			lab2h_trenutni_teden[l] = url_line+"h";
		}


		for (int i=0; i<12; i++){
			// Label 11 is the oldest hour, so it is placed leftmost. With i=0 at minute 30 it sits
			// at x = 0*24+24-12 = 12.
			mRenderer24h.addXTextLabel(i*24+24-nagibanje_grafa, lab2h_trenutni_teden[11-i]);
		}

	}

	private void setRendererStyling24h() {
		mRenderer24h.setBackgroundColor(Color.argb(0, 255, 0, 0));
		mRenderer24h.setAxisTitleTextSize(getResources().getDimension(R.dimen.graph_axis_title_text_size));
		mRenderer24h.setChartTitleTextSize(getResources().getDimension(R.dimen.graph_chart_title_text_size));
		mRenderer24h.setLabelsTextSize(getResources().getDimension(R.dimen.graph_labels_text_size));
		mRenderer24h.setLegendTextSize(getResources().getDimension(R.dimen.graph_legend_text_size));
		mRenderer24h.setMargins(new int[] {(int)getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_top), (int)getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_left),(int)getResources().getDimensionPixelOffset(R.dimen.main_graph_margin_bottom),(int)getResources().getDimensionPixelOffset(R.dimen.mainT_graph_margin_right)});

		mRenderer24h.setShowGridX(true);
		mRenderer24h.setGridColor(Color.argb(100, 123, 123, 123));


		mRenderer24h.setZoomButtonsVisible(false);
		mRenderer24h.setPanEnabled(false,false);
		mRenderer24h.setZoomEnabled(false,false);
		mRenderer24h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));


		mRenderer24h.setYLabelsPadding(getResources().getDimension(R.dimen.graph_y_labels_padding));
		// Zero automatic X labels, so only the hour labels from labele24h appear.
		mRenderer24h.setXLabels(0);

		mRenderer24h.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
		mRenderer24h.setXLabelsColor(Color.parseColor("#7b7b7b"));
		mRenderer24h.setXLabelsAlign(Paint.Align.LEFT);
		mRenderer24h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));

		mRenderer24h.setXLabelsAngle(-45);	


		Globalni referenca = (Globalni) getApplicationContext();

		float maksimalnaT_h24=0;
		for (int i=0; i<288; i++){

			// Samples of 10000 or more are missing and are left out of the maximum.
			if (referenca.getTemperature24hAvg(i)<10000){
				if (referenca.getTemperature24hAvg(i)>maksimalnaT_h24){
					maksimalnaT_h24 = referenca.getTemperature24hAvg(i);
				}
			}

		}

		// A maximum below 1, including the case where every sample is missing, falls back to 10.
		// The axis then still has a range.
		if (maksimalnaT_h24<1){maksimalnaT_h24 = 10;}

		if(T_unit==0){mRenderer24h.setYAxisMax(maksimalnaT_h24*1.1);}
		else if(T_unit==1){mRenderer24h.setYAxisMax((32+(maksimalnaT_h24*1.1*1.8)));}

		labele24h();
		// Set after labele24h and after the earlier LEFT alignment, so CENTER is the alignment in
		// effect.
		mRenderer24h.setXLabelsAlign(Paint.Align.CENTER);

		mRenderer24h.setShowCustomTextGrid(true);
		mRenderer24h.setYLabelsColor(0,Color.parseColor("#7b7b7b"));
		mRenderer24h.setAxesColor(Color.parseColor("#7b7b7b"));

		mRenderer24h.setYLabels(10);

	}
	private XYMultipleSeriesDataset getDataset24h(float[] temperatura) {


		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeries notranja_temperatura = new XYSeries("temperature");

		// values above 9999 mark missing samples and split the line into separate series
		int stevec_neveljavnih=0;
		for (int i=0; i<temperatura.length; i++){
			// Values above 9999 mark missing samples. Only the first sample of each missing run
			// closes the current series. Each run therefore adds exactly one series and one to
			// stevilo_serij_temp, and getRenderer24h relies on that count.
			if (temperatura[i] > 9999){
				if(stevec_neveljavnih==0){
					dataset.addSeries(notranja_temperatura);
					notranja_temperatura = new XYSeries("temperature");
					stevilo_serij_temp++;
				}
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
		
		// The dummy series covers every x from 0 to 287. getRenderer24h draws it transparent, so
		// it keeps the axis span without a visible line.
		XYSeries dummySeries = new XYSeries("dummy");
		for (int i=0; i<dummy24h.length; i++){
			dummySeries.add(i,dummy24h[i]);
		}
		dataset.addSeries(dummySeries);
		
		return dataset;
	}

	private XYMultipleSeriesRenderer getRenderer24h() {
		XYMultipleSeriesRenderer multipleSeriesRenderer =  new XYMultipleSeriesRenderer();
		multipleSeriesRenderer.setMargins(new int[] {(int)getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_top), (int)getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_left),(int)getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_bottom),(int)getResources().getDimensionPixelOffset(R.dimen.xx_graph_margin_right)});
		XYSeriesRenderer r = new XYSeriesRenderer();

		// One renderer per temperature series, in dataset order. The break keeps the last one from
		// being followed by an unused extra. The transparent r2 added next must stay last to pair
		// with the dummy series.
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

	void temp24h(){

		Globalni referenca = (Globalni) getApplicationContext();

		float temperatura24h[] = new float[288]; 

		for (int i = 0; i<temperatura24h.length; i++){
			temperatura24h[i] = referenca.getTemperature24hAvg(i);
		}

		// Must be reset before getDataset24h, which only counts upward. Without the reset,
		// renderers would pile up across the half-second redraws.
		stevilo_serij_temp = 1;

		mDataset24h = getDataset24h(temperatura24h);
		mRenderer24h = getRenderer24h();
		// Needs mRenderer24h from the line above, and the current T_unit, for the Y maximum.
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
	 * Each runnable redraws once right away on the calling thread and then reposts itself every
	 * 500 ms. Calling this again without nehajrisati first would double the posting rate.
	 */
	void izrisujgrafe(){
		izris10min.run();
		izris1h.run();
		izris12h.run();
		izris24h.run();
	}




	/**
	 * Removes only pending posts. A redraw already running still finishes.
	 */
	void nehajrisati(){
		mHandler.removeCallbacks(izris10min);
		mHandler.removeCallbacks(izris1h);
		mHandler.removeCallbacks(izris12h);
		mHandler.removeCallbacks(izris24h);
	}

	void PrikaziTemp(String x){

		Globalni referenca = (Globalni) getApplicationContext();
		referenca.setCurrTemp(x);

		String temp1, temp2;
		float zaokroziT;
		// Rounds to the nearest half degree. 21.3 gives round(42.6)/2 = 21.5, and 21.2 gives 21.0.
		zaokroziT = Math.round((Float.parseFloat(x)) * 2) / 2f;   //zaokrožitev na 0.5
		temp1 = String.valueOf(zaokroziT);

		// Splits at the separator. The fraction keeps the separator, so 21.5 shows as "21" and
		// ".5".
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


	public void pokaziGraf1(View v){
		RelativeLayout graf1 = (RelativeLayout) findViewById(R.id.graf1);
		RelativeLayout graf2 = (RelativeLayout) findViewById(R.id.graf2);
		RelativeLayout graf3 = (RelativeLayout) findViewById(R.id.graf3);
		RelativeLayout graf4 = (RelativeLayout) findViewById(R.id.graf4);
		
		ImageView pika1 = (ImageView) findViewById(R.id.pika1);
		ImageView pika2 = (ImageView) findViewById(R.id.pika2);
		ImageView pika3 = (ImageView) findViewById(R.id.pika3);
		ImageView pika4 = (ImageView) findViewById(R.id.pika4);
		

		// 0 is View.VISIBLE and 4 is View.INVISIBLE. Hidden charts keep their layout space.
		graf1.setVisibility(0);
		graf2.setVisibility(4);
		graf3.setVisibility(4);
		graf4.setVisibility(4);
		
		pika1.setImageResource(R.drawable.polna);
		pika2.setImageResource(R.drawable.prazna);
		pika3.setImageResource(R.drawable.prazna);
		pika4.setImageResource(R.drawable.prazna);
		
		// Records which of the four charts, 0 to 3, is showing. The other pokaziGraf handlers set
		// 1, 2 and 3 the same way.
		kateriGraf = 0;
	}
	public void pokaziGraf2(View v){

		RelativeLayout graf1 = (RelativeLayout) findViewById(R.id.graf1);
		RelativeLayout graf2 = (RelativeLayout) findViewById(R.id.graf2);
		RelativeLayout graf3 = (RelativeLayout) findViewById(R.id.graf3);
		RelativeLayout graf4 = (RelativeLayout) findViewById(R.id.graf4);
		ImageView pika1 = (ImageView) findViewById(R.id.pika1);
		ImageView pika2 = (ImageView) findViewById(R.id.pika2);
		ImageView pika3 = (ImageView) findViewById(R.id.pika3);
		ImageView pika4 = (ImageView) findViewById(R.id.pika4);

		graf1.setVisibility(4);
		graf2.setVisibility(0);
		graf3.setVisibility(4);
		graf4.setVisibility(4);
		
		pika1.setImageResource(R.drawable.prazna);
		pika2.setImageResource(R.drawable.polna);
		pika3.setImageResource(R.drawable.prazna);
		pika4.setImageResource(R.drawable.prazna);
		
		kateriGraf = 1;
	}

	public void pokaziGraf3(View v){

		RelativeLayout graf1 = (RelativeLayout) findViewById(R.id.graf1);
		RelativeLayout graf2 = (RelativeLayout) findViewById(R.id.graf2);
		RelativeLayout graf3 = (RelativeLayout) findViewById(R.id.graf3);
		RelativeLayout graf4 = (RelativeLayout) findViewById(R.id.graf4);
		ImageView pika1 = (ImageView) findViewById(R.id.pika1);
		ImageView pika2 = (ImageView) findViewById(R.id.pika2);
		ImageView pika3 = (ImageView) findViewById(R.id.pika3);
		ImageView pika4 = (ImageView) findViewById(R.id.pika4);
		graf1.setVisibility(4);
		graf2.setVisibility(4);
		graf3.setVisibility(0);
		graf4.setVisibility(4);
		
		pika1.setImageResource(R.drawable.prazna);
		pika2.setImageResource(R.drawable.prazna);
		pika3.setImageResource(R.drawable.polna);
		pika4.setImageResource(R.drawable.prazna);
		
		kateriGraf = 2;
	}

	public void pokaziGraf4(View v){

		RelativeLayout graf1 = (RelativeLayout) findViewById(R.id.graf1);
		RelativeLayout graf2 = (RelativeLayout) findViewById(R.id.graf2);
		RelativeLayout graf3 = (RelativeLayout) findViewById(R.id.graf3);
		RelativeLayout graf4 = (RelativeLayout) findViewById(R.id.graf4);
		ImageView pika1 = (ImageView) findViewById(R.id.pika1);
		ImageView pika2 = (ImageView) findViewById(R.id.pika2);
		ImageView pika3 = (ImageView) findViewById(R.id.pika3);
		ImageView pika4 = (ImageView) findViewById(R.id.pika4);
		graf1.setVisibility(4);
		graf2.setVisibility(4);
		graf3.setVisibility(4);
		graf4.setVisibility(0);
		
		pika1.setImageResource(R.drawable.prazna);
		pika2.setImageResource(R.drawable.prazna);
		pika3.setImageResource(R.drawable.prazna);
		pika4.setImageResource(R.drawable.polna);
		kateriGraf = 3;
	}

    public static void logOut(Context mContext){
    	
    	SharedPreferences settings = mContext.getSharedPreferences("UporabniskeNastavitve", 0);
   	
    	DropboxClient.logOut(settings);
	    
		// Clears the static login state shared by the whole process, not just this activity.
		ACCESS_TOKEN = null;
		poskusPovezave = false;
		MainActivity.setLoggedIn(false);
    }
    public static void setLoggedIn(boolean loggedIn) {
        mLoggedIn = loggedIn;
    }
    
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
        
       // The live icon shows three states: on and linked, on but unlinked, and off.
       if(cloudLive && DropboxClient.isLinked())imageView8.setImageResource(R.drawable.live_icon1);
       else if(cloudLive && !DropboxClient.isLinked())imageView8.setImageResource(R.drawable.live_icon0);
       else imageView8.setImageResource(R.drawable.live_icon_off);
    }
	
	Runnable izris10min = new Runnable() {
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
        	temp24h();
            mHandler.postDelayed(izris24h, 500);
        }
    };
	
	
	private class SendfeedbackJob extends AsyncTask<String, Void, String>{
		   
	    @Override
	    protected String doInBackground(String... param) {
	    	 
	    	    // Cleared first so that a failed download leaves it empty. onPostExecute tells
	    	    // failure from success only by the length of this field, because both paths return
	    	    // "ok".
	    	    versionDataFromServer = "";

	        try {

	            //Connect
	            URL url = new URL("http://www.weather-vendor.example/apps/windyVersion.txt");

	            
	            BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

	            String inputLine;

	            while((inputLine=in.readLine())!=null){
	            	// readLine drops the line terminators, so all lines are joined into one string
	            	// with no separators.
	            	versionDataFromServer+=inputLine; 	
	            }

	            in.close();
	            return "ok";

	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }

	        return "ok";
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    	
	    		if(versionDataFromServer.length()>0){
	    			// The reply is read as "versionCode<int>;versionName<text>;What...". The +11
	    			// skips the 11 characters of "versionCode" and of "versionName", so
	    			// "versionCode23;versionName1.3.2;What..." yields 23 and "1.3.2".
	    			int novaInstacnica = Integer.parseInt(versionDataFromServer.substring(versionDataFromServer.indexOf("versionCode")+11,versionDataFromServer.indexOf(";versionName"))) ;
	    			String novaVerzija = versionDataFromServer.substring(versionDataFromServer.indexOf("versionName")+11,versionDataFromServer.indexOf(";What"));
	    		
		    		// Only an exact match of both the code and the name counts as up to date. Any
		    		// other pair, older or newer, is reported as an available update.
		    		if((23==novaInstacnica) && ("1.3.2".equals(novaVerzija))){
		    			appUpToDate();
		    		}
		    		else{
		    			// Everything from "What" onward is shown, with each ":::" turned into a
		    			// line break.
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
