package com.melvarel.windyanemometer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows live wind speed, direction and temperature decoded from sensor packets, and drives the
 * speed alarm.
 */
public class MainActivity extends Activity {
	
	private String podatki;
	private int WSadresa;
	private int WDadresa;

	/**
	 * Static, so the last reported battery state outlives a single activity instance.
	 */
	public static boolean WS_lowbatt = false;
	public static boolean WD_lowbatt = false;
	
	private short WS_add;
	private short WD_add;
	private byte T_unit;
	private byte SP_unit;
	private boolean AlarmON;
	private boolean LogON;
	private boolean cloudLive;
	private short AlarmV;
	
	private float live_meritev;
	private float zadnja_meritev;
	private boolean vrsta_senzorja; // (normal = false, combi = true)
	
	/**
	 * Recent direction samples used by the statistics. Each counter gives the next slot in its
	 * buffer.
	 */
	int[] dirBuffer2s = new int[10];
	int[] dirBuffer10s = new int[100];
	int stevecDirBuffer2s;
	int stevecDirBuffer10s;
	int stevecSpeed2s;
	int stevecSpeed10s;
	int stevecTemp2s;
	int stevecTemp5min;
	double vsotaTemp2s;
	float vsotaTemp5minAvg;
	float vsotaSpeed2sAvg;
	float vsotaSpeed10sAvg;
	float speed2sPeak;
	float speed10sPeak;
	float temp24hMin;
	float temp24hMax;	
	boolean speedNiDosega = true;
	boolean dirNiDosega = true;
	private static MediaPlayer alarm_sound;
	private boolean ActIsRunning;	
	/**
	 * hitrost_popravek multiplies the raw speed. temp_popravek is added to the raw temperature in
	 * tenths, and smer_popravek is added to the direction in degrees.
	 */
	float hitrost_popravek = 0;
	float temp_popravek = 0;
	int smer_popravek = 0;
	/**
	 * Start and end angles of the direction arrow animation.
	 */
	float smer_od = 0;
	float smer_do = 0;
	Float temp_C, temp_F;
	float max = 0;
	float avg = 0;
	int stevec_hitrost = 0;
	int stevec_smer = 0;
	int stevec_prejetih_za_graf = 0;
	int stevec_prejetih_za_graf_combi = 0;
	float vsota_hitrosti_za_graf = 0;
	float max_za_graf = 0;
	int stevec_prejetih_za_graf_3min = 0;
	float vsota_hitrosti_za_graf_3min = 0;
	float max_za_graf_3min = 0;
	float vsota_temperatur = 0;
	float vsota_temperatur_combi = 0;
	String temp_String_C = "";
	String temp_String_F = "";
	int stevilo_meritev_za_avg = 0;
	boolean hitrost_prisotna = false;
	boolean smer_prisotna = false;
	boolean alarm_aktiviran = false;
	

	// obdela prejeti paket, shranjen v polju podatki
	private void NewDataReceived(String sporocilo) {		
		

		Globalni gv = (Globalni)getApplicationContext();
		ImageView batt_im = (ImageView) findViewById(R.id.imageView5);
		// Settings are read again for every packet, so a change of unit, address or alarm takes
		// effect on the next reading.
		SharedPreferences settings = getSharedPreferences("UporabniskeNastavitve", 0);
		WS_add = (short) settings.getInt("WS_add", 0);
		WD_add = (short) settings.getInt("WD_add", 0);
		T_unit = (byte) settings.getInt("T_unit", 0);
		SP_unit = (byte) settings.getInt("SP_unit", 0);
		AlarmON = settings.getBoolean("AlarmON", false);
		LogON = settings.getBoolean("LogON", false);
		cloudLive = settings.getBoolean("cloudLive", false);
		AlarmV = (short) settings.getInt("AlarmV", 0);
		// 9999 marks "not present in this packet". The statistics block at the end skips any value
		// still at 9999.
		int smerPodatka = 9999;
		float hitrostPodatka = 9999;
		float temperaturaPodatka = 9999;
		
		// Any of these three markers in the packet means a combi sensor, which sends speed
		// together with either temperature or direction.
		if(podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE02") > -1 || podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE07") > -1	|| podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE08") > -1) {
			vrsta_senzorja = true;				
			// Characters 50 to 57 are eight hex digits, which give the 32-bit sensor word. Bit 0
			// is not read, bits 1-9 hold the sensor address, bit 10 the battery flag, and bits
			// 11-20 the raw speed in tenths of m/s.
			String pos10 = (hex2bin(podatki.substring(50, 58)));		
			// Left-pads the bit string to exactly 32 characters so the fixed substring positions
			// below line up. For example, a word whose top bits are zero still keeps its address
			// at bits 1-9.
			for(int i = pos10.length(); i < 32; i++) pos10 = "0" + pos10;
			float hitrost_vol = (Integer.parseInt(pos10.substring(11, 21), 2));
			hitrost_vol *= hitrost_popravek;
			if(hitrost_vol < 0) hitrost_vol = 0;
			WSadresa = Integer.parseInt(pos10.substring(1, 10), 2);
			
			// Packets from any address other than the configured speed sensor address are
			// otherwise ignored.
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
				// A combi sensor also carries direction, so both "not reached" flags are cleared.
				speedNiDosega = false;
				dirNiDosega = false;
				float prikazana_vrednost = 0;
				boolean treba_zaokrozit = false;
				// prikazana_vrednost is used only to decide whether the decimal digit is dropped.
				// For m/s it stays 0, so that unit always shows a decimal. For example, raw 300
				// (30.0 m/s) is 108 km/h, which is at least 100, so it is rounded.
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
					// The value is still in tenths here, so rounding it removes any fraction left
					// by hitrost_popravek. The decimal digit itself is hidden further down when
					// treba_zaokrozit is set.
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
				
				// The signal indicator lights for 250 ms per accepted packet. The delayed task
				// turns it off again.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				       public void run() {
				          // po 250 ms ugasni indikator signala
				    	   ImageView signal1 = (ImageView) findViewById(R.id.signal1);
				    	   signal1.setImageResource(R.drawable.signal0);
				       }
				    }, 250);
				
				signal1.setImageResource(R.drawable.signal1);
				
				// The bands follow the Beaufort scale in m/s and set the step number shown in
				// korak.
				if(hitrost_vol/10 < 0.3) {
					korak.setText("0");
				} else if(hitrost_vol/10 >= 0.3 && hitrost_vol/10 <= 1.5) {
					korak.setText("1");
				} else if(hitrost_vol/10 >= 1.6 && hitrost_vol/10 <= 3.4) {
					korak.setText("2");
				} else if(hitrost_vol/10 >= 3.5 && hitrost_vol/10 <= 5.4) {
					korak.setText("3");
				} else if(hitrost_vol/10 >= 5.5 && hitrost_vol/10 <= 7.9) {
					korak.setText("4");
				} else if(hitrost_vol/10 >= 8.0 && hitrost_vol/10 <= 10.7) {
					korak.setText("5");
				} else if(hitrost_vol/10 >= 10.8 && hitrost_vol/10 <= 13.8) {
					korak.setText("6");
				} else if(hitrost_vol/10 >= 13.9 && hitrost_vol/10 <= 17.1) {
					korak.setText("7");
				} else if(hitrost_vol/10 >= 17.2 && hitrost_vol/10 <= 20.7) {
					korak.setText("8");
				} else if(hitrost_vol/10 >= 20.8 && hitrost_vol/10 <= 24.4) {
					korak.setText("9");
				} else if(hitrost_vol/10 >= 24.5 && hitrost_vol/10 <= 28.4) {
					korak.setText("10");
				} else if(hitrost_vol/10 >= 28.5 && hitrost_vol/10 <= 32.6) {
					korak.setText("11");
				} else if(hitrost_vol/10 >= 32.7) {
					korak.setText("12");
				}	
				
				// Readings above 70 m/s still set the Beaufort step and the shared current speed.
				// They are left out of max, the average, the graph sums, the large display and the
				// alarm.
				if(hitrost_vol/10 >= 0 && hitrost_vol/10 <= 70) {
					if(hitrost_vol/10 >= max) {
						max = (hitrost_vol/10);
					}
					
					stevilo_meritev_za_avg++;
					dodajAVG_mer(hitrost_vol/10);					
								
					zadnja_meritev = hitrost_vol/10;
					live_meritev = hitrost_vol/10;
					izracunAVG();						
					
					stevec_prejetih_za_graf++;
					stevec_prejetih_za_graf_3min++;
					vsota_hitrosti_za_graf += (float)(hitrost_vol/10);
					vsota_hitrosti_za_graf_3min += (float)(hitrost_vol/10);
					// max_za_graf is stored in m/s rounded to one decimal. For example, a tenths
					// value of 123.4 becomes 123, then 12.3.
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
					
					// From here on, hitrost_vol is in tenths of the chosen display unit, not m/s.
					// The digit split and the alarm test below both use this converted value, so
					// AlarmV is compared in the user's unit.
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
					
					// Splits the tenths value into a whole part and one decimal digit. For
					// example, 1234 gives "123" and ".4", and 5 gives "0" and ".5". The cast drops
					// any fraction left by the correction factor.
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
					
					// utripalni izpis alarma
					Animation anim = new AlphaAnimation(0.0f, 1.0f);
				    anim.setDuration(400);
				    anim.setStartOffset(150);
				    anim.setRepeatMode(Animation.REVERSE);
				    anim.setRepeatCount(Animation.INFINITE);
				   
					// alarm_aktiviran ensures the blink and the sound start only once per crossing
					// of the threshold, not on every packet. This happens only while the activity
					// is running.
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
					
					// Resets the colour, the animation and the sound when the speed drops below
					// the threshold or the alarm is switched off. If the alarm is on and the
					// activity is not running while the speed is above the threshold, neither
					// branch runs and the state is left as it was.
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
						float temperatura_vol = Integer.parseInt(podatek_vol, 2) + temp_popravek;
						stevec_prejetih_za_graf_combi++;
						// The raw combi temperature is in tenths of a degree with an offset of
						// 300. For example, raw 550 gives (550 - 300) / 10 = 25.0 °C, and raw 0
						// gives -30.0. Readings outside -30..70 are not shown or summed.
						float temperatura = (temperatura_vol - 300) / 10;
						if(temperatura >= -30 && temperatura <= 70) {
							switch(T_unit) {
								// °C
								case 0: {
									// Formatting and parsing back makes the summed value match the
									// displayed tenths. Replacing the comma keeps parseFloat
									// working in locales that use a decimal comma.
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
									// Even in °F mode the sum collects Celsius, so
									// vsota_temperatur_combi stays in one unit whichever unit is
									// displayed. temp_F holds the Fahrenheit value.
									float temperatura_zaokrozena = Float.parseFloat(String.format("%.1f", temperatura).replace(',', '.'));
									vsota_temperatur_combi += temperatura_zaokrozena;
									temp_F = Float.parseFloat(temperatura_string);
									temp_String_F = temperatura_string;
									PrikaziTemp(temperatura_string);
									textView_za_enote_temp.setText("°F");
									break;
								}
							}
							temperaturaPodatka = temperatura;
						}
					} else {
						TextView direction = (TextView) findViewById(R.id.textView8);
						ImageView smer = (ImageView) findViewById(R.id.imageView4);
						stevec_smer++;
						float smer_vol = Integer.parseInt(pos10.substring(22, 32), 2) + smer_popravek;
						// Wraps the corrected direction into 0..359. For example, raw 350 with a
						// correction of +20 gives 10.
						if(smer_vol > 359) smer_vol -= 360;
						if(smer_vol < 0) smer_vol += 360;
						gv.setCurrSmer(Math.round(smer_vol));
						smerPodatka = Math.round(smer_vol);
						smer_do = Math.round(smer_vol);
						
						if(smer_do >= 0 || smer_do <= 359) {
							direction.setText(String.valueOf(Math.round(smer_do)) + "°");		  
							
							// Picks the shorter way round for the arrow. From 10° to 350°, smer_do
							// becomes -10, so the arrow turns 20° back instead of 340° forward.
							// From 350° to 10°, smer_od becomes -10, so the arrow turns 20°
							// forward.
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
						    
						    // smer_od keeps the angle the arrow ended on, so the next packet's
						    // animation starts where this one stopped.
						    if(smer_od < 180 && smer_do > 180 && smer_od - smer_do < -180) { 
								smer_od = smer_do+360;
							} else if(smer_od > 180 && smer_do < 180 && smer_do - smer_od < -180) {
								smer_od = smer_do;
							} else {
								smer_od = smer_do;
							}
						}
					}
				}							
						
			}
	
		} else if(podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE00") > -1 || podatki.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE06") > -1) {
			// Separate speed sensor: it marks only the speed as reached. Direction arrives in its
			// own packets.
			vrsta_senzorja = false;
			String pos10 = (hex2bin(podatki.substring(50, 58)));		
			for(int i = pos10.length(); i < 32; i++) pos10 = "0" + pos10;
			float hitrost_vol = (Integer.parseInt(pos10.substring(11, 21), 2));
			hitrost_vol *= hitrost_popravek;
			if(hitrost_vol < 0) hitrost_vol = 0;
			WSadresa = Integer.parseInt(pos10.substring(1, 10), 2);
			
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
				TextView textView_smer = (TextView) findViewById(R.id.textView4);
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
				
				if(hitrost_vol/10 < 0.3) {
					korak.setText("0");
				} else if(hitrost_vol/10 >= 0.3 && hitrost_vol/10 <= 1.5) {
					korak.setText("1");
				} else if(hitrost_vol/10 >= 1.6 && hitrost_vol/10 <= 3.4) {
					korak.setText("2");
				} else if(hitrost_vol/10 >= 3.5 && hitrost_vol/10 <= 5.4) {
					korak.setText("3");
				} else if(hitrost_vol/10 >= 5.5 && hitrost_vol/10 <= 7.9) {
					korak.setText("4");
				} else if(hitrost_vol/10 >= 8.0 && hitrost_vol/10 <= 10.7) {
					korak.setText("5");
				} else if(hitrost_vol/10 >= 10.8 && hitrost_vol/10 <= 13.8) {
					korak.setText("6");
				} else if(hitrost_vol/10 >= 13.9 && hitrost_vol/10 <= 17.1) {
					korak.setText("7");
				} else if(hitrost_vol/10 >= 17.2 && hitrost_vol/10 <= 20.7) {
					korak.setText("8");
				} else if(hitrost_vol/10 >= 20.8 && hitrost_vol/10 <= 24.4) {
					korak.setText("9");
				} else if(hitrost_vol/10 >= 24.5 && hitrost_vol/10 <= 28.4) {
					korak.setText("10");
				} else if(hitrost_vol/10 >= 28.5 && hitrost_vol/10 <= 32.6) {
					korak.setText("11");
				} else if(hitrost_vol/10 >= 32.7) {
					korak.setText("12");
				}	
				
				if(hitrost_vol/10 >= 0 && hitrost_vol/10 <= 70) {
					if(hitrost_vol/10 >= max) {
						max = (hitrost_vol/10);
					}
					
					stevilo_meritev_za_avg++;
					dodajAVG_mer(hitrost_vol/10);					
								
					zadnja_meritev = hitrost_vol/10;
					live_meritev = hitrost_vol/10;
					izracunAVG();						
					
					stevec_prejetih_za_graf++;
					stevec_prejetih_za_graf_3min++;
					vsota_hitrosti_za_graf += (float)(hitrost_vol/10);
					vsota_hitrosti_za_graf_3min += (float)(hitrost_vol/10);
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
					
					// The separate sensor packs temperature into 11 bits (21-31) with an offset of
					// 400. For example, raw 650 gives 25.0 °C. Only -40..80 is accepted.
					float temperatura_vol = (Integer.parseInt(pos10.substring(21, 32), 2));
					temperatura_vol += temp_popravek;
					float temperatura = ((float) (temperatura_vol - 400) / 10);
					if(temperatura >= -40 && temperatura <= 80) {
						switch(T_unit) {
							// °C
							case 0: {
								String temperatura_string = String.format("%.1f", temperatura).replace(',', '.');
								float temperatura_zaokrozena = Float.parseFloat(temperatura_string);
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
			
			vrsta_senzorja = false;
			String pos1 = (hex2bin(podatki.substring(50, 58)));
			for(int i = pos1.length(); i < 32; i++) pos1 = "0" + pos1;
			float smer_vol = (Integer.parseInt(pos1.substring(11, 21), 2));
			smer_vol += smer_popravek;			
			if(smer_vol > 360) smer_vol -= 360;
			if(smer_vol < 0) smer_vol += 360;
			gv.setCurrSmer(Math.round(smer_vol));
						
			WDadresa = Integer.parseInt(pos1.substring(1, 10), 2);
			
			if(WDadresa == WD_add) {
				// test na stanje baterije senzorja
				int bat_type = Integer.parseInt(pos1.substring(10, 11), 2);
				if(bat_type == 1) {
					WD_lowbatt = true;
				} else	 {
					WD_lowbatt = false;
				}
				
				smer_prisotna = true;
				stevec_smer++;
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
						smer_od = smer_do;
					}
			    }
			}		
			
		}
	
		// The icon shows low battery if either sensor reports it. Both flags are static, so they
		// persist across activity instances.
		if(WS_lowbatt == true || WD_lowbatt == true) {
			batt_im.setImageResource(R.drawable.lowbat1);
		} else if(WS_lowbatt == false && WD_lowbatt == false) {
			batt_im.setImageResource(R.drawable.lowbat0);
		}
		
		// statistika
		if(hitrostPodatka != 9999) {			
			vsotaSpeed2sAvg += hitrostPodatka;
			vsotaSpeed10sAvg += hitrostPodatka;
			stevecSpeed2s += 1;
			stevecSpeed10s += 1;
			if(hitrostPodatka > speed2sPeak) speed2sPeak = hitrostPodatka;
			if(hitrostPodatka > speed10sPeak) speed10sPeak = hitrostPodatka;
		}
		
		if(smerPodatka != 9999) {
			// Direction ring buffers of 10 and 100 samples. Each counter restarts at 0 once it
			// passes the buffer length.
			if(stevecDirBuffer2s < 10) {
				dirBuffer2s[stevecDirBuffer2s] = smerPodatka;
			} else {
				stevecDirBuffer2s = 0;
			}
			
			if(stevecDirBuffer10s < 100) {
				dirBuffer10s[stevecDirBuffer10s] = smerPodatka;
			} else {
				stevecDirBuffer10s = 0;
			}
			
			stevecDirBuffer2s+=1;
			stevecDirBuffer10s+=1;
		}
			
		if(temperaturaPodatka != 9999) {
			vsotaTemp2s += (double)temperaturaPodatka;			
			stevecTemp2s += 1;
			vsotaTemp5minAvg += temperaturaPodatka;
			stevecTemp5min += 1;
			if(temperaturaPodatka > temp24hMax) temp24hMax = temperaturaPodatka;
			if(temperaturaPodatka < temp24hMin) temp24hMin = temperaturaPodatka;
		}
		
	}

	
}
