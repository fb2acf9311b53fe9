package com.melvarel.windyanemometer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.widget.LinearLayout;
import java.util.Calendar;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class MainActivity extends Activity
{


	private byte SP_unit;
	private XYMultipleSeriesDataset mDataset12h;
	private GraphicalView mChartView12h; 
	private XYMultipleSeriesRenderer mRenderer12h;	
	/**
	 * Slot offset applied when smer12h reads and writes direction slots.
	 */
	int offsetSmerGraf12h =-1;
	private XYMultipleSeriesDataset mDataset12hs;
	private GraphicalView mChartView12hs; 
	private XYMultipleSeriesRenderer mRenderer12hs;
	/**
	 * One entry per 2-minute slot. It feeds the invisible series that fixes the x range.
	 */
	float []dummy12h = new float[360];
	/**
	 * Number of series each gap split produced. Renderers are created to match these counts.
	 */
	private int stevilo_serij_peak = 1, stevilo_serij_avg = 1;
	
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
           // Zero automatic labels, so only the text labels added later are drawn.
           mRenderer12h.setYLabels(0);  //stevilo label
           mRenderer12h.setYAxisMin(0);
           mRenderer12h.setYLabelsAlign(Align.RIGHT);
           mRenderer12h.setYLabelsPadding(30);          
              
           // Maximum of the 360 peak readings, passed on for the Y axis setup.
           Globalni pCon = (Globalni) getApplicationContext();
           float maxA = 0;                 
           for(int i=0;i<360;i++){
           	// Readings of 10000 or more are gap markers and must not set the axis maximum.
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
           // X labels come only from the text labels added by labele12h.
           mRenderer12h.setXLabels(0); 
           mRenderer12h.setYLabelsVerticalPadding(getResources().getDimension(R.dimen.graph_y__labels_vertical_padding));
           mRenderer12h.setXLabelsColor(Color.parseColor("#7b7b7b"));
           mRenderer12h.setYAxisMin(0);
           mRenderer12h.setXLabelsAlign(Align.LEFT);
           mRenderer12h.setXLabelsPadding(getResources().getDimension(R.dimen.graph_x_labels_padding));
           mRenderer12h.setXLabelsAngle(-45); 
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
	        // Automatic Y labels are off. The fixed compass labels below replace them.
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
	        // Direction axis in degrees, labelled every 45 up to a fixed maximum of 360.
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
			// Larger points on screens of density 2.5 or more.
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
		   // Values above 9999 mark slots with no reading. Each run of them closes the current
		   // series and opens a new one, so the line breaks at the gap instead of joining across
		   // it. For example, avg {5, 10000, 10000, 7} gives two series, {(0,5)} and {(3,7)}, and
		   // stevilo_serij_avg ends at 2. A gap at index 0 adds an empty series.
		   int zamikWpomanjsati = 0;boolean prejNula=false;
		   for(int i = 0; i < note12hAvg.length; i++){
			   if(note12hAvg[i] >9999){
				   if(prejNula == false){										
						dataset.addSeries(series);
						series = new XYSeries("avg");
						// getRenderer12h reads this count to add exactly one renderer per added
						// series, so the dataset must be built before the renderer, and the
						// counters must be reset to 1 first.
						stevilo_serij_avg++;
					}
				   // A gap in the last slot still places a zero at the final x position in the
				   // open series.
				   if((i+1)==note12hAvg.length){
					   series.add(zamikWpomanjsati, 0.0);
				   }
				   
				   zamikWpomanjsati++;prejNula=true;
			   }else{
				   // The factors match m/s to km/h (3.6), knots (1.94) and mph (2.24). Any other
				   // SP_unit adds no point for that slot, but x still advances.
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
			   // Same gap rule as the speed series: a value above 9999 splits the scatter into
			   // separate series.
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
	
		   XYSeriesRenderer renderer = new XYSeriesRenderer();
		   // Renderers must follow the dataset's series order: every avg segment, then every peak
		   // segment, then the dummy. The same object is reused until the last pass, which leaves
		   // exactly stevilo_serij_avg distinct renderers.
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
		   // Transparent renderer for the dummy series, which is always added last.
		   XYSeriesRenderer renderer3 = new XYSeriesRenderer();
		   renderer3.setColor(Color.TRANSPARENT); 
		   renderer3.setShowLegendItem(false);
		   renderer3.setLineWidth(getResources().getDimension(R.dimen.graph_debelina_crte));
		   multipleSeriesRenderer.addSeriesRenderer(renderer3);
		   multipleSeriesRenderer.setAxesColor(Color.argb(35, 255, 255, 255));			   
		   multipleSeriesRenderer.setLabelsColor(Color.parseColor("#7f7f7f"));
		   multipleSeriesRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));			   
		   // Speed axis is on the left. The direction chart puts its axis on the right.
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
				
			// Series counts are rebuilt from scratch on every redraw. Without this reset they
			// would keep growing across calls and stop matching the dataset.
			stevilo_serij_peak=1;stevilo_serij_avg=1;
			mDataset12h = getDataset12h(note12hPeak, note12hAvg);         
			mRenderer12h= getRenderer12h();                  
			// Styling writes into mRenderer12h, so it must run after getRenderer12h has replaced
			// the renderer.
			setRendererStyling12h();				
			LinearLayout layout = (LinearLayout) findViewById(R.id.graph12h);
			layout.removeAllViews();
			layout.refreshDrawableState();
			// Cubic line chart with 0.5 smoothness.
			mChartView12h = ChartFactory.getCubeLineChartView(this, mDataset12h, mRenderer12h,0.5f);	
			mRenderer12h.setSelectableBuffer(100);
			layout.removeAllViews();
			layout.addView(mChartView12h);		
			// The layout keeps the view alive. Only the field reference is released.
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
			
			// 10000 marks "no value", and getDataset12hs turns it into a gap. Slot 359 is not
			// filled here.
			for (int i = 0; i < 359; i++) {//items v array na 10000
				note12hAvg1[i] = 10000;
			}
					
			// The body ends with i=i+3, so each pass handles a block of four consecutive slots and
			// yields one direction point. The point is stored at slot i+4-offsetSmerGraf12h. With
			// offset -1, i=0 reads slots 1..4 and writes slot 5. Writes past 359 are dropped.
			for(int i=0;i<359;i++){
				vec=10000; vec2=10000;vec3=10000;vec4=10000; int crta=0;
				st1=i+0; st2 = i+1; st3 = i+2; st4 = i+3;
			
				if(((st1-offsetSmerGraf12h)>=0)&&((st1-offsetSmerGraf12h)<360)){vec =pCon.getDirection12hAvg(	st1-offsetSmerGraf12h );}
				if(((st1-offsetSmerGraf12h)>=0)&&((st1-offsetSmerGraf12h)<360)){vec2=pCon.getDirection12hAvg(	st2-offsetSmerGraf12h );}
				if(((st1-offsetSmerGraf12h)>=0)&&((st1-offsetSmerGraf12h)<360)){vec3=pCon.getDirection12hAvg(	st3-offsetSmerGraf12h );}
				if(((st1-offsetSmerGraf12h)>=0)&&((st1-offsetSmerGraf12h)<360)){vec4=pCon.getDirection12hAvg(	st4-offsetSmerGraf12h );}
										
				// Seeds crta with the first present value of the block, so the povpSmer calls
				// below start from a real direction. If all four are missing, crta stays 10000 and
				// nothing is written.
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
						// Clamps the combined value to 0..359 and leaves the 10000 marker
						// untouched.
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
			// getDataset12hs counts its segments in stevilo_serij_avg, which getRenderer12hs then
			// uses.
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
		 			
		 		
		 	// 360 slots over 12 hours is 30 x units per hour, so each unit is 2 minutes. Labels
		 	// shift left by the minutes already elapsed in the current hour.
		 	minutes = minutes/2;
		    	
		    timeL = hours;	
		    if(timeL < 10){
		    	timeC = "0"+String.valueOf(timeL);
		    }else
		    	timeC = String.valueOf(timeL);	
		 	timeC += "h";
		 	timeLS[0] = timeC;
		 		
		 	for(int st=1; st<12;st++){
		 		--timeL;		    	
		    	// Wraps from 00h back to 23h.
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
		 		mRenderer12hs.addXTextLabel(30+(i*30)-minutes, timeLS[j]);
		 	}  
	    }
}
