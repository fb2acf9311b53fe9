package com.melvarel.windyanemometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MainActivity extends Activity {

	private short WS_add; // wind speed address from settings
	private short WD_add; // wind direction address from settings
	private byte SP_unit; // unit for speed from settings
	private byte T_unit; // unit for temp from settings
	private byte Avg_int; // average interval (time duration) from settings
	private boolean AlarmON; // alarm ON/OFF from settings
	private boolean LogON; // logging ON/OFF from settings
	private byte LogDest; // logging destination from settings
	public static Logging logging; // object for logging
	private short AlarmV; // alarm value from settings
	private boolean DispAutoOff; // display setting: true keeps the screen on
	private boolean vrsta_senzorja; // type of sensor
	private byte dir_range; // type of direction (value range) wind rose
	private byte wsFac;  // wind speed correction factor
	private short wdFac; // wind direction correction factor
	private byte tempFac; // temperature correction factor

	float hitrost_popravek = 0;
	float temp_popravek = 0; 
	int smer_popravek = 0;

	private byte kateriGraf; // graph shown full screen
	PowerManager.WakeLock wakeLock;

	float max = 0; // maximum speed during avg interval
	float avg = 0; // average speed, average speed displayed
	int stevec_prejetih_za_graf = 0; // counts received values to calculate average for graph
	int stevec_prejetih_za_graf_combi = 0;
	float vsota_hitrosti_za_graf = 0; // used to calculate average for graph
	int stevec_prejetih_za_graf_3min = 0; // counts received values to calculate average for graph
	float vsota_temperatur = 0; // sum of all received temperatures
	float vsota_temperatur_combi = 0; // used to calculate average for graph
	String temp_String_C = "", temp_String_F = ""; // used to display the temp value

	private float zadnja_meritev;
	private float live_meritev; // for displaying live data on LiveGraph view
	private boolean mScanning;
	int stevilo_meritev_za_avg = 0; // counts how many received values are for avg
	float[] meritve_za_avg = new float[600]; // saves received values for AVG interval until they are
												// used to calculate the average
	float[] live_data = new float[300]; // live data for graph
	float[] average = new float[300]; // average - data for graph
	float[] izris_povp = new float[300];
	float max_za_live = 0;
	boolean alarm_aktiviran = false; // used for alarm animation and sound

	private boolean ActIsRunning; // used to stop the playing of the alarm (false -> @onDestroy, stop an alarm)
	boolean prvaT = true;
	boolean zavrnemBT = false;
	short staraWSadresa, staraWDadresa; // used to clear the graph if address changes
	boolean stara_vrsta_senzorja; // used to clear the graph and avg if sensor type changes
	public static String ACCESS_TOKEN;
	Float temp_C, temp_F; // temporary variables
	private static MediaPlayer alarm_sound; // media player to store sound for Alarm
	private boolean cloudLive; // cloud live setting
	private BluetoothAdapter mBluetoothAdapter;

	@Override
	protected void onResume() {

		super.onResume();

		SharedPreferences sharedPref = this.getSharedPreferences(
				"UporabniskeNastavitve", Context.MODE_PRIVATE);
		WS_add = (short) sharedPref.getInt("WS_add", 0);
		WD_add = (short) sharedPref.getInt("WD_add", 0);
		SP_unit = (byte) sharedPref.getInt("SP_unit", 0);
		T_unit = (byte) sharedPref.getInt("T_unit", 0);
		Avg_int = (byte) sharedPref.getInt("Avg_int", 0);
		AlarmON = sharedPref.getBoolean("AlarmON", false);
		LogON = sharedPref.getBoolean("LogON", false);
		cloudLive = sharedPref.getBoolean("cloudLive", false);
		LogDest = (byte) sharedPref.getInt("LogDest", 0);
		AlarmV = (short) sharedPref.getInt("AlarmV", 0);
		DispAutoOff = sharedPref.getBoolean("DispAutoOff", true);
		vrsta_senzorja = sharedPref.getBoolean("vrsta_senzorja", true);
		dir_range = (byte) sharedPref.getInt("dir_range", 0);
		// The default of 30 is the neutral setting: popravekHitrosti(30) = 15 - 0.5*30 = 0, which
		// gives a speed multiplier of 1.0.
		wsFac = (byte) sharedPref.getInt("wsFac", 30); // wind speed default correction factor = 0%
		wdFac = (short) sharedPref.getInt("wdFac", 0); // wind direction default correction factor = +0 deg
		// The default of 6 is the neutral setting: popravekTemperature(6) = 3 - 0.5*6 = 0.
		tempFac = (byte) sharedPref.getInt("tempFac", 6); // temperature default correction factor = 0 deg
		androidMdovoljenja();

		ACCESS_TOKEN = retrieveAccessToken();
		getUserAccount();

		// Set before the alarm checks below, which require it to be true.
		ActIsRunning = true; // @OnDestroy we set false to stop the playing of the alarm

		// Check if device supports Bluetooth Low Energy
		if (MainActivity.isBluetoothAvailable(this)) {
			checkBLE();
			init();
			if (enableBLE()) {
				startScan(false);
			}
		}

		// Auto enable BT if not available -> Need to chenge zavrnemBT at next onStop()
		if (!zavrnemBT && !isBluetoothAvailable(this)) {
			checkBLE();
			init();
			if (enableBLE()) {
				startScan(false);
				zavrnemBT = false;
			}
			// This is set after every attempt, so later resumes do not force Bluetooth on again
			// until onStop clears the flag.
			zavrnemBT = true;
		}

		ImageView imageLeft = (ImageView) findViewById(R.id.imageView2); // alarm icon
		TextView textLeft2 = (TextView) findViewById(R.id.textView3); // unit (km/h)
		TextView rightavg = (TextView) findViewById(R.id.textView9); // right display value
																// (MAX)
		TextView rightmax = (TextView) findViewById(R.id.textView5); // left display value (AVG)
		TextView leftmax = (TextView) findViewById(R.id.textView1); // left display value
		TextView leftavg = (TextView) findViewById(R.id.textView2); // left display value
		TextView centeri_text = (TextView) findViewById(R.id.textView6); // unit (deg C)
		TextView centeri_text_2 = (TextView) findViewById(R.id.textView4); // temperature
		TextView centeri_text_3 = (TextView) findViewById(R.id.textView15); // temperature decimal
																	// place
		RelativeLayout vetrna_roza = (RelativeLayout) findViewById(R.id.vetrna_roza);

		// TEMPERATURE
		byte tt = T_unit;
		// Values other than 0 and 1 leave the temperature labels as they were.
		switch (tt) {
		// Unit deg C
		case 0:
			centeri_text.setText("\u00b0C");
			// A stored string must be longer than one character to count as a reading. Otherwise
			// the last value in the other unit is converted, e.g. 68 °F -> (68-32)/1.8 = 20.0 °C.
			// The comma is replaced because some locales format the decimal separator as a comma.
			if (temp_String_C.length() > 1)
				PrikaziTemp(temp_String_C);
			else if (temp_String_F.length() > 1)
				PrikaziTemp(String.format("%.1f", ((temp_F - 32) / 1.8)).replace(',', '.'));
			else {
				centeri_text_2.setText("-/-");
				centeri_text_3.setText("");
			}
			break;

		// Unit deg F
		case 1:
			centeri_text.setText("\u00b0F");
			if (temp_String_F.length() > 1)
				PrikaziTemp(temp_String_F);
			else if (temp_String_C.length() > 1)
				PrikaziTemp(String.format("%.1f", (temp_C * 1.8 + 32)).replace(',', '.'));
			else {
				centeri_text_2.setText("-/-");
				centeri_text_3.setText("");
			}
			break;

		}

		// ALARM aktivacija
		if (AlarmON && ActIsRunning && alarm_aktiviran && (staraWSadresa == WS_add && stara_vrsta_senzorja == vrsta_senzorja)
				&& zadnja_meritev >= AlarmV) { // izgled za alarm (utripajoc text + zvocni alarm)
			// This block runs only while the alarm is already active and the wind speed address
			// and sensor type are unchanged. It restores the red blinking look after the activity
			// comes back.
			leftmax.setTextColor(Color.parseColor("#e91414"));
			leftavg.setTextColor(Color.parseColor("#e91414"));

			// Fades 0 -> 1 in 400 ms and reverses forever, so one full blink lasts 800 ms,
			// starting after 150 ms.
			Animation anim = new AlphaAnimation(0.0f, 1.0f);
			anim.setDuration(400); // You can manage the blinking time with this parameter
			anim.setStartOffset(150);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setRepeatCount(Animation.INFINITE);

			leftmax.startAnimation(anim);
			leftavg.startAnimation(anim);

			if (!alarm_aktiviran)
				playAlarm();
			alarm_aktiviran = true;
		}
		// ni alarma
		if (!AlarmON || zadnja_meritev < AlarmV || staraWSadresa != WS_add || stara_vrsta_senzorja != vrsta_senzorja) {
			// Any of these clears the alarm: alarm off, last reading below AlarmV, or a changed
			// address or sensor type. The sound is paused, not released, so the player stays
			// available.
			leftmax.setTextColor(Color.parseColor("#148fc5"));
			leftavg.setTextColor(Color.parseColor("#148fc5"));
			leftmax.clearAnimation();
			leftavg.clearAnimation();
			if (alarm_aktiviran)
				if (alarm_sound != null)
					alarm_sound.pause();
			alarm_aktiviran = false;
		}

		if (staraWSadresa != WS_add || stara_vrsta_senzorja != vrsta_senzorja) { // Reset the graphs ans avg
																// counter if sensor address
																// changes
			resetirajVseZaGrafeHitrost();
			// The comparisons above and the one at 247 must still see the old address. That is why
			// staraWSadresa is updated only inside this block.
			resetirajVseZaLog();
			staraWSadresa = WS_add;
			avg = 0;
			max = 0; // reset maximum to 0
			stevilo_meritev_za_avg = 0; // reset counter for average
			max_za_live = 0; // reset max for live data (used for sizing)
			vsota_temperatur = 0; // reset vsota temperatur
			vsota_hitrosti_za_graf = 0;
			stevec_prejetih_za_graf = 0;
			stevec_prejetih_za_graf_combi = 0;
			vsota_temperatur_combi = 0;
			stevec_prejetih_za_graf_3min = 0;
			centeri_text_2.setText("-/-"); // temperature
			centeri_text_3.setText("");
			temp_String_C = ""; // empty strings
			temp_String_F = "";
			prvaT = true;
			ni_podatka();

			((Globalni) getApplicationContext()).reset_hitrost();
			// 10000 marks an empty slot in live_data and average; izris_povp is cleared to 0. All
			// three arrays have the same length.
			for (int i = 0; i < live_data.length; i++) { // reset arrays for LiveGraph
				live_data[i] = 10000;
				izris_povp[i] = 0;
				average[i] = 10000;
			}
			for (int i = 0; i < meritve_za_avg.length; i++) { // reset array for average calculation
				meritve_za_avg[i] = 0;
			}
			live_meritev = 10000; // reset live meritev for min/max calculation
		}

		if (staraWDadresa != WD_add || stara_vrsta_senzorja != vrsta_senzorja) {
			resetirajVseZaGrafeSmer(); // reset the graphs if wd sensor address
										// changes
			resetirajVseZaLog();
			staraWDadresa = WD_add;
			((Globalni) getApplicationContext()).reset_smer();
		}
		// Updated only after both the speed and direction checks, so a sensor type change resets
		// both sets of graphs.
		stara_vrsta_senzorja = vrsta_senzorja;
		// With no direction address and this sensor type, the arrow is pinned at 180 degrees.
		// Duration 0 with fillAfter applies the rotation at once and keeps it.
		if(WD_add < 1 && !vrsta_senzorja) {
			TextView enote_tv = (TextView) findViewById(R.id.textView8);
			// rotation of the arrow
			ImageView img = (ImageView) findViewById(R.id.imageView4);
			RotateAnimation anim = new RotateAnimation(180, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			anim.setDuration(0);
			anim.setFillAfter(true);
			img.startAnimation(anim);
			enote_tv.setText("-/-");
		}
		
		LinearLayout graf1 = (LinearLayout) findViewById(R.id.graph10min);
		LinearLayout graf2 = (LinearLayout) findViewById(R.id.smer10min);
		LinearLayout graf3 = (LinearLayout) findViewById(R.id.graph1h);
		LinearLayout graf4 = (LinearLayout) findViewById(R.id.smer1h);
		LinearLayout graf5 = (LinearLayout) findViewById(R.id.graph12h);
		LinearLayout graf6 = (LinearLayout) findViewById(R.id.smer12h);

		TextView naslov1 = (TextView) findViewById(R.id.textView3aa);
		TextView notranjinaslov1 = (TextView) findViewById(R.id.textView4aa);
		TextView notranjinaslov2 = (TextView) findViewById(R.id.textView28);

		TextView naslov2 = (TextView) findViewById(R.id.textView3ab);
		TextView notranjinaslov3 = (TextView) findViewById(R.id.textView4ab);
		TextView notranjinaslov4 = (TextView) findViewById(R.id.textView28a);

		TextView naslov3 = (TextView) findViewById(R.id.textView3ac);
		TextView notranjinaslov5 = (TextView) findViewById(R.id.textView4ac);
		TextView notranjinaslov6 = (TextView) findViewById(R.id.textView28c);

		graf1.setVisibility(View.VISIBLE); // display graph 1
		graf2.setVisibility(View.VISIBLE);
		graf3.setVisibility(View.VISIBLE);
		graf4.setVisibility(View.VISIBLE);
		graf5.setVisibility(View.VISIBLE);
		graf6.setVisibility(View.VISIBLE);

		naslov1.setVisibility(View.VISIBLE); // text titles
		notranjinaslov1.setVisibility(View.VISIBLE);
		notranjinaslov2.setVisibility(View.VISIBLE);

		naslov2.setVisibility(View.VISIBLE);
		notranjinaslov3.setVisibility(View.VISIBLE);
		notranjinaslov4.setVisibility(View.VISIBLE);

		naslov3.setVisibility(View.VISIBLE);
		notranjinaslov5.setVisibility(View.VISIBLE);
		notranjinaslov6.setVisibility(View.VISIBLE);

		// Display ON/OFF
		if (!DispAutoOff) // Display auto off
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else // Display always ON
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// ALARM icon
		if (AlarmON)
			imageLeft.setImageResource(R.drawable.alarm1); // ALARM ON
		else if (!AlarmON)
			imageLeft.setImageResource(R.drawable.alarm0); // ALARM OFF

		logLivePrikazIkon();

		// Must run before the text fields below, which show the avg and max it leaves behind.
		izracunAVG(); // calculate average

		// TEXT FIELD DISPLAY
		switch (SP_unit) {
		// rightavg shows the maximum and rightmax shows the average. For 10 m/s the displayed
		// values are 10.0 m/s, 36.0 km/h, 19.4 kt and 22.4 mph.
		case 0: // m/s
			rightavg.setText(String.format("%.1f", max).replace(',', '.')); // display
																// maximum
			rightmax.setText(String.format("%.1f", avg).replace(',', '.')); // display
																// average
			textLeft2.setText("m/s");
			break;
		case 1: // km/h avg
			rightavg.setText(String.format("%.1f", (max * 3.6)).replace(',', '.')); // display
																// maximum
			rightmax.setText(String.format("%.1f", (avg * 3.6)).replace(',', '.')); // display
																// average
			textLeft2.setText("km/h");
			break;
		case 2: // knots
			rightavg.setText(String.format("%.1f", (max * 1.94)).replace(',', '.')); // display
																// maximum
			rightmax.setText(String.format("%.1f", (avg * 1.94)).replace(',', '.')); // display
																// average
			textLeft2.setText("kt     ");
			break;

		case 3: // mph
			rightavg.setText(String.format("%.1f", (max * 2.24)).replace(',', '.')); // display
																// maximum
			rightmax.setText(String.format("%.1f", (avg * 2.24)).replace(',', '.')); // display
																// average
			textLeft2.setText("mph");
			break;
		}

		// With no samples in the interval, a dash is shown instead of 0.0.
		if (stevilo_meritev_za_avg < 1)
			rightmax.setText("-/-");

		// Wind Rose layouts
		RelativeLayout stil1 = (RelativeLayout) findViewById(R.id.stil1);
		RelativeLayout stil2 = (RelativeLayout) findViewById(R.id.stil2);
		RelativeLayout stil3 = (RelativeLayout) findViewById(R.id.stil3);

		// Only 0, 1 and 2 are handled; any other value leaves the wind rose layouts as they were.
		switch(dir_range)
		{
			case 0:
				stil1.setVisibility(View.VISIBLE);
				stil2.setVisibility(View.GONE);
				stil3.setVisibility(View.GONE);
				break;
			
			case 1:
				stil1.setVisibility(View.GONE);
				stil2.setVisibility(View.VISIBLE);
				stil3.setVisibility(View.GONE);
				break;
				
			case 2:
				stil1.setVisibility(View.GONE);
				stil2.setVisibility(View.GONE);
				stil3.setVisibility(View.VISIBLE);
				break;
		}
		
		// Avg speed correction factor 
		hitrost_popravek = popravekHitrosti(wsFac) / 100.0f + 1.0f;
		
		// Wind direction correction factor
		smer_popravek = wdFac;
		
		// Temperature correction factor
		temp_popravek = popravekTemperature(tempFac) * 10.0f;
		
		// Restores the graph saved in onPause. Values outside 0..3 leave the graphs as they are.
		kateriGraf = ((Globalni) getApplicationContext()).getKateriFullScreen();
		switch(kateriGraf){
		
		case 0:
			pokaziGraf1(null);
			break;
			
		case 1:
			pokaziGraf2(null);
			break;
			
		case 2:
			pokaziGraf3(null);
			break;
			
		case 3:
			pokaziGraf4(null);	
			break;	
		}
	}

	/**
	 * Each step of the setting is 0.5 percent around 30. For example, 30 gives 0, 0 gives +15
	 * (multiplier 1.15) and 40 gives -5 (multiplier 0.95).
	 */
	float popravekHitrosti(byte correction)
	{	
		return (float) (15.0f - 0.5f*correction);
	}
	
	/**
	 * Each step is 0.5 degrees around 6. For example, 6 gives 0, 0 gives +3.0 and 10 gives -2.0;
	 * the caller multiplies the result by 10.
	 */
	float popravekTemperature(byte correction)
	{
		return (float) (3.0f - 0.5f*correction);
	}

	@Override
	protected void onStop() {
		zavrnemBT = false; // if not false at new onResume() we don't enable BT - user has turned it
							// OFF deliberately
		super.onStop();
	}

	/**
	 * Saves the full-screen graph choice so that onResume can show the same graph again.
	 */
	@Override
	protected void onPause() {
		((Globalni) getApplicationContext()).setKateriFullScreen(kateriGraf);
		super.onPause();
	}

	@Override
	protected void onDestroy() { // app closed
		// logging is static and outlives this instance, so pending text is cleared here.
		logging.dropboxZapisi = ""; // reset writings
		ActIsRunning = false; // false -> stop the alarm sound
		if (alarm_sound != null)
		{
			alarm_sound.pause(); // stop ringin the alarm
			alarm_sound.release(); // release the resources
			// alarm_sound is static. It is nulled after release so that a new instance never calls
			// into a released player.
			alarm_sound = null;
		}
		stopRepeatingTask(); // stop the repeating task
		nehajrisati(); // stop refreshing graphs

		wakeLock.release(); // turn off the WakeLock - power saving
		Intent intent = new Intent(this, BgService.class); // stops the background service
		stopService(intent);

		// Scanning is stopped only when an adapter was obtained.
		if (mBluetoothAdapter != null) {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		SharedPreferences sharedPref = getSharedPreferences("UporabniskeNastavitve",
		Context.MODE_PRIVATE);
		SharedPreferences.Editor vrstaSenzorja = sharedPref.edit(); 
		vrstaSenzorja.putBoolean("vrsta_senzorja", vrsta_senzorja);
		// commit writes synchronously, so the sensor type is stored before the activity goes away
		// and is read back in onResume.
		vrstaSenzorja.commit();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.help:
			Uri webpage2 = Uri.parse("http://www.vendor.example/windy_help.php");
			Intent webIntent2 = new Intent(Intent.ACTION_VIEW, webpage2);
			startActivity(webIntent2);
			return true;
		case R.id.settings:
			startActivity(new Intent(MainActivity.this, SettingsActivity.class));
			return true;
		case R.id.about:
			startActivity(new Intent(MainActivity.this, AboutActivity.class));
			return true;
		case R.id.buy:
			Uri webpage = Uri.parse("http://www.vendor.example");
			Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
			startActivity(webIntent);
			return true;
		case R.id.check4updates:
			check4updates();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void updateAvailable(String message) {
		LayoutInflater li = LayoutInflater.from(this);
		View updatesView = li.inflate(R.layout.upgrade_message, null);
		TextView title = (TextView) updatesView.findViewById(R.id.title);
		title.setText(R.string.updatesTitle);
		TextView text = (TextView) updatesView.findViewById(R.id.message);
		text.setText(message);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(updatesView);
		// Not cancelable, so only the two buttons close the dialog.
		builder.setCancelable(false)
				.setNegativeButton((R.string.upgrade),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								// The market scheme hands the package id to the store app.
								intent.setData(Uri
										.parse("market://details?id=com.melvarel.windyanemometer"));
								startActivity(intent);
							}
						}).setPositiveButton((R.string.close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void appUpToDate() {
		LayoutInflater li = LayoutInflater.from(this);
		View updatesView = li.inflate(R.layout.upgrade_message, null);
		TextView title = (TextView) updatesView.findViewById(R.id.title);
		title.setText(R.string.updatesTitle);
		TextView text = (TextView) updatesView.findViewById(R.id.message);
		text.setText(R.string.appUpToDateMessage);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(updatesView);
		builder.setCancelable(false)
				.setPositiveButton((R.string.OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void NoDataFromServer() {
		LayoutInflater li = LayoutInflater.from(this);
		View updatesView = li.inflate(R.layout.upgrade_message, null);
		TextView title = (TextView) updatesView.findViewById(R.id.title);
		title.setText(R.string.noDataFromServerTitle);
		TextView text = (TextView) updatesView.findViewById(R.id.message);
		text.setText(R.string.noDataFromServerMessage);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(updatesView);
		builder.setCancelable(false)
				.setNegativeButton((R.string.tryAgain),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Starts the update check again; the user can retry as often as
								// this dialog reappears.
								check4updates();
							}
						}).setPositiveButton((R.string.OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void check4updates() {
		new SendfeedbackJob().execute();
	}
}
