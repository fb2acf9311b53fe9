/*
 * Settings screen that loads saved preferences into its widgets in onCreate, attaches listeners in
 * onStart, and writes many edits to SharedPreferences as they happen and then all of them together
 * in onPause. A Runnable on mHandler repaints the Dropbox link and live-sync labels every 100 ms.
 * onResume rechecks permissions, location settings and the stored Dropbox token, and starts a
 * Bluetooth LE scan when Bluetooth is on. Each advertisement containing one of six patterns adds a
 * decoded sensor address to a per-type list. FindNearbySensors empties those lists, waits ten
 * seconds and calls pokaziNajdeneSenzorje, whose dialog writes the chosen address into the address
 * fields.
 */
package com.melvarel.windyanemometer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.users.FullAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Most fields mirror preference keys of the same name under PREFS_NAME. The byte and short fields
 * are narrowed from the stored ints, so a value keeps its meaning only while it fits the field
 * type.
 */
public class SettingsActivity extends Activity {
	/**
	 * These are spinner positions, not unit values. Each is passed straight to setSelection and
	 * read back with getSelectedItemPosition, so reordering a spinner's entries changes what a
	 * saved number means.
	 */
	private byte SP_unit, BSPD_unit, T_unit, LogDest, LogInt, CloudSyncInt, Avg_int;
    /**
     * Sensor addresses, set from the two address fields. Four digits typed into the speed field
     * set both at once, through the watcher in onStart and again in onPause.
     */
    private short WS_add, WD_add;
    /**
     * AlarmON and LogON follow the two switches, DispAutoOff the keep-screen-on checkbox and
     * cloudLive the live checkbox. Each listener commits its flag at once, and onPause writes them
     * all again.
     */
    private boolean AlarmON, LogON, DispAutoOff, cloudLive;
    private byte Lang;
    /**
     * Value from the alarm field. It becomes 0 whenever the field text is not an integer, for
     * example when the field is empty.
     */
    private short AlarmV;
    /**
     * wsFac and tempFac are positions in the offset lists built by speedSpinnerNapolni and
     * tempSpinnerNapolni. Their defaults, 30 and 6, are the positions of the zero entry in those
     * lists.
     */
    private byte dir_range, wsFac, tempFac;
    /**
     * Direction offset in degrees. The calibrate dialog sets it, and onPause parses it from the
     * read-only offset field; both paths clamp it to -180..180.
     */
    private short  wdFac;
    /**
     * True while the combined-sensor checkbox is checked. The direction address field is then
     * disabled and its label grayed.
     */
    private boolean  vrsta_senzorja;
    /**
     * WS_add as loaded in onCreate. onPause compares the final address with it and calls
     * reset_hitrost on the application object only when they differ.
     */
    short stara_adresa;
    /**
     * Public name of the preference file; every read and write in this class goes through it.
     */
    public static final String PREFS_NAME = "UporabniskeNastavitve";
    
    /**
     * RSSI of the last scan result with its sign flipped, so -70 is stored as 70. mLeScanCallback
     * writes it on the main thread.
     */
    private int moj_rssi;
    /**
     * Last scan record as hex text. NewDataReceived searches it for the sensor patterns and reads
     * the address from characters 50 to 57.
     */
    private String moje_hex;
    /**
     * Text of the sign, hundreds, tens and units pickers in the calibrate dialog. The Set button
     * joins these strings and parses the result.
     */
    String np1s = "", np2s = "", np3s = "", np4s = "";
    /**
     * Displayed values of the tens and units pickers. Picker index i shows (10 - i) % 10, so index
     * 0 shows 0, index 1 shows 9 and index 8 shows 2. Any code that maps a digit to an index must
     * search this array rather than parse the digit.
     */
    String [] cifre = {"0", "9", "8", "7", "6", "5", "4", "3", "2", "1"};
    /**
     * Main-thread handler created in onCreate; it carries the refreshLinkStatus loop.
     */
    private Handler mHandler;
    AlertDialog alertDialog;
    
    /**
     * Set when onResume found Bluetooth off and showed the enable prompt. The resume that follows
     * the prompt then does not show it again, and onStop clears the flag.
     */
    boolean zavrnemBT = false;
    boolean poslusalciBesedila = false; // set once onStart has added the text watchers
    boolean zavrnemLokacijo = false; // the location dialog was declined in this visit; onStop clears it
    private static final int REQUEST_ENABLE_BT = 123456; //request code for the Bluetooth enable prompt
    private GoogleApiClient googleApiClient; // the location check's client; onPause disconnects it
	/**
	 * Raw addresses collected by NewDataReceived, one list per advertisement pattern. A sensor
	 * heard many times appears many times. pokaziNajdeneSenzorje removes the duplicates, and
	 * FindNearbySensors empties all six lists before each search.
	 */
	List<Integer> seznamAdresWS = new ArrayList<Integer>();
	List<Integer> seznamAdresWSlogger = new ArrayList<Integer>();
	List<Integer> seznamAdresWD = new ArrayList<Integer>();
	List<Integer> seznamAdresWSD = new ArrayList<Integer>();
	List<Integer> seznamAdresWSDlogger = new ArrayList<Integer>();
	List<Integer> seznamAdresWSDmarine = new ArrayList<Integer>();
	/**
	 * Label of the entry chosen in the nearby-sensors dialog, kept in the field of its sensor
	 * type. After a tap at most one is non-empty, and Apply empties all of them when it finishes.
	 */
	String izbrana_adresaWS = "", izbrana_adresaWSlogger = "", izbrana_adresaWD = "", izbrana_adresaWSD = "", izbrana_adresaWSDlogger  = "" , izbrana_adresaWSDmarine = "";
	/**
	 * While true, the log switch and log destination callbacks do not start the Dropbox login.
	 * onStart sets it just before calling setSelection on the destination spinner, so the callback
	 * that follows does not prompt, and that first callback clears it.
	 */
	boolean prvic = true; 
	@Override
	protected void attachBaseContext(Context newBase) {
	    // Wrapping the base context lets Calligraphy apply the configured font to the views this
	    // activity inflates. It has to happen here, before onCreate inflates the layout.
	    super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The default font is configured before setContentView, so the views inflated by that call
        // already use it.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
		);
        
        setContentView(R.layout.activity_settings);

        mHandler = new Handler();
        
        // Runs the status check once right away; the Runnable then reposts itself every 100 ms
        // until onDestroy removes it. It looks up views in the layout, so it must stay after
        // setContentView.
        refreshLinkStatus.run();
    	EditText anemometer_id = (EditText) findViewById(R.id.editText2);  
    	EditText angular_anemometer_id = (EditText) findViewById(R.id.editText3); 
    	EditText alarm_wind_speed = (EditText) findViewById(R.id.editText1);
    	Switch alarm_switch = (Switch) findViewById(R.id.switch1);
    	Switch log_switch = (Switch) findViewById(R.id.switch12);
    	Spinner SP_spinner = (Spinner) findViewById(R.id.spinner1);
    	Spinner BSPD_spinner = (Spinner) findViewById(R.id.spinner1a);
    	Spinner T_spinner = (Spinner) findViewById(R.id.spinner2);  
    	NDSpinner Log_spinner = (NDSpinner) findViewById(R.id.spinner5a);
    	Spinner LogInt_spinner = (Spinner) findViewById(R.id.spinner5);
    	Spinner CloudSyncInt_spinner = (Spinner) findViewById(R.id.spinner5b);
    	Spinner AvgInt_spinner = (Spinner) findViewById(R.id.spinner3);   	
    	CheckBox disp_auto_off = (CheckBox) findViewById(R.id.checkBox1); 
    	CheckBox cb_cloudLive = (CheckBox) findViewById(R.id.cloudLive_check);
    	
    	Spinner wsfac = (Spinner) findViewById(R.id.spinner7);
    	Spinner tempfac = (Spinner) findViewById(R.id.spinner6);
    	EditText adted_angle = (EditText) findViewById(R.id.editText_trim3);
    	// Removing the key listener makes the offset field read-only. Its text changes only
    	// through the calibrate dialog or RestoreDefaults, and onPause parses it back into wdFac.
    	adted_angle.setKeyListener(null);
    	
    	
        // Mode 0 is MODE_PRIVATE. Each default below is what a first run shows, and the narrowing
        // casts keep the byte and short field types.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        WS_add = (short) settings.getInt("WS_add", 0);
        WD_add = (short) settings.getInt("WD_add", 0);
        SP_unit = (byte) settings.getInt("SP_unit", 0);
        BSPD_unit = (byte) settings.getInt("BSPD_unit", 0);
        T_unit = (byte) settings.getInt("T_unit", 0);
		LogDest = (byte) settings.getInt("LogDest", 0);
		LogInt = (byte) settings.getInt("LogInt", 0);
		CloudSyncInt = (byte) settings.getInt("CloudSyncInt", 0);
		Avg_int = (byte) settings.getInt("Avg_int", 0);
		AlarmON = settings.getBoolean("AlarmON", false);
		LogON = settings.getBoolean("LogON", false);
		AlarmV = (short) settings.getInt("AlarmV", 0);
		Lang = (byte) settings.getInt("Lang", 0);
		DispAutoOff = settings.getBoolean("DispAutoOff", true);
		cloudLive = settings.getBoolean("cloudLive", false);
		vrsta_senzorja = settings.getBoolean("vrsta_senzorja", false);
		dir_range = (byte) settings.getInt("dir_range", 0);
		// Default 30 is the "0,0" entry of the speed offset list, because positions 0 to 29 hold
		// +15.0 down to +0.5.
		wsFac = (byte) settings.getInt("wsFac", 30);
		wdFac = (short) settings.getInt("wdFac", 0);
		// Default 6 is the "0,0" entry of the temperature offset list, which follows the six
		// positive steps +3.0 to +0.5.
		tempFac = (byte) settings.getInt("tempFac", 6);

		stara_adresa = WS_add;
		// Each address is shown in its own field: joined, WS_add 5 and WD_add 34 would read back as 534.
		anemometer_id.setText(String.valueOf(WS_add));
		angular_anemometer_id.setText(String.valueOf(WD_add));
		
		alarm_wind_speed.setText(String.valueOf(AlarmV)); 
		// Saved positions are applied to the unit and interval spinners before onStart attaches
		// its selection listeners, so these calls do not rebuild the offset lists themselves.
		SP_spinner.setSelection(SP_unit);
		BSPD_spinner.setSelection(BSPD_unit);
		T_spinner.setSelection(T_unit); 		
		LogInt_spinner.setSelection(LogInt);
		CloudSyncInt_spinner.setSelection(CloudSyncInt);
		AvgInt_spinner.setSelection(Avg_int);
		
		wsfac.setSelection(wsFac);
		// Positive offsets get an explicit plus sign: 15 shows as +15, -20 as -20 and 0 as 0.
		// onPause can parse the plus form because Integer.parseInt accepts a leading '+'.
		if(wdFac > 0)
		adted_angle.setText("+"+String.valueOf(wdFac));
		else
		adted_angle.setText(String.valueOf(wdFac));
		tempfac.setSelection(tempFac);
		
		// These setChecked calls run before onStart attaches the switch listeners, so loading the
		// saved state commits nothing.
		if(AlarmON) alarm_switch.setChecked(true); else alarm_switch.setChecked(false);
		if(LogON) log_switch.setChecked(true); else log_switch.setChecked(false);
		// When DispAutoOff is set, FLAG_KEEP_SCREEN_ON is added to this window; when it is clear,
		// the flag is removed. DisplayAutoONOFF applies the same rule when the checkbox is tapped.
		if(DispAutoOff) {disp_auto_off.setChecked(true); getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);} 		
		else {disp_auto_off.setChecked(false);  getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}	
		if(cloudLive) cb_cloudLive.setChecked(true); else cb_cloudLive.setChecked(false);

	
	Button br = (Button) findViewById(R.id.button); 
    // The button opens the four-picker dialog that sets wdFac.
    br.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				showCalibrateAngleDialog();
			}
		});
						
	    
    }
    
    /**
     * Builds a dialog with four pickers for the direction offset: sign, hundreds, tens and units.
     * The pickers are preset from wdFac, their listeners keep np1s to np4s current, and Set joins
     * those strings into the new wdFac.
     */
    @SuppressLint("NewApi")
	private void showCalibrateAngleDialog()
    {
    	// The view is inflated without a parent because the AlertDialog takes it as its content.
    	LayoutInflater factory = LayoutInflater.from(this);
        final View customView = factory.inflate(R.layout.calibrate_dialog, null);
        
        TextView tv = (TextView) customView.findViewById(R.id.title);
        String tekst = "";
        if(wdFac > 0)
        	tekst = "+"+String.valueOf(wdFac);
        else
        	tekst = String.valueOf(wdFac);
        
        // The title shows the current offset with the same sign rule as the offset field, for
        // example +15°.
        tv.setText(getResources().getString(R.string.current_offset)+tekst+"°");


        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setView(customView);
        
        // Cancel leaves wdFac untouched. Set updates only wdFac and the read-only offset field;
        // preferences are written later, when onPause parses that field.
        adb
        .setCancelable(true)
               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();	
				}
			})
               .setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// A minus sign stays in the parsed text, while a plus sign is dropped. For
					// example, "-", "1", "2", "5" parses "-125" to -125, and "+", "0", "4", "0"
					// parses "040" to 40.
					if(np1s.equals("-"))
					wdFac = (short) Integer.parseInt(np1s+np2s+np3s+np4s);
					else if(np1s.equals("+"))
						wdFac = (short) Integer.parseInt(np2s+np3s+np4s);
					// The hundreds picker allows 1 and the other digit pickers allow 9, so values
					// up to 199 can be picked. Clamping keeps the result in -180..180; for
					// example, +199 becomes 180.
					if(wdFac > 180) wdFac = 180;
					if(wdFac < -180) wdFac = -180;
					EditText adted_angle = (EditText) findViewById(R.id.editText_trim3);

			    	if(wdFac > 0)
			    	adted_angle.setText("+"+String.valueOf(wdFac));
			    	else
			    	adted_angle.setText(String.valueOf(wdFac));

					
				}
			}); 		
        
        
        NumberPicker np1 = (NumberPicker) customView.findViewById(R.id.numberPicker1);
        NumberPicker np2 = (NumberPicker) customView.findViewById(R.id.numberPicker2);
        NumberPicker np3 = (NumberPicker) customView.findViewById(R.id.numberPicker3);
        NumberPicker np4 = (NumberPicker) customView.findViewById(R.id.numberPicker4);
        // Sign picker: index 0 shows "+" and index 1 shows "-". Without wrapping, the wheel stops
        // at either end.
        np1.setMinValue(0);
        np1.setMaxValue(1);
        String[] nums = new String[]{"+", "-"};
        np1.setDisplayedValues(nums);
        np1.setWrapSelectorWheel(false);
        
        // Hundreds picker: four positions showing 0, 1, 0, 1, so the wrapping wheel alternates
        // between the two digits. Its listener maps even indexes to "0" and odd indexes to "1".
        np2.setMinValue(0);
        np2.setMaxValue(3);
        String[] nums2 = new String[]{"0", "1", "0","1"};
        np2.setDisplayedValues(nums2);
        np2.setWrapSelectorWheel(true);
        
        // The tens and units pickers show their digits through cifre, so each value must be set by
        // its position in that array.
        np3.setMinValue(0);
        np3.setMaxValue(9);
        np3.setDisplayedValues(cifre);
        np3.setWrapSelectorWheel(true);
        
        np4.setMinValue(0);
        np4.setMaxValue(9);
        np4.setDisplayedValues(cifre);
        np4.setWrapSelectorWheel(true);
        
        // Zero counts as positive and gets the "+" position.
        if(wdFac < 0)
        {
        	np1.setValue(1);
        	np1s = "-";
        }
        else
        {
        	np1.setValue(0);
        	np1s = "+";
        }
        
        // The hundreds digit is 1 exactly when |wdFac| is 100 or more: 100 - 99 = 1 is above 0,
        // while 99 - 99 = 0 is not.
        if(Math.abs(wdFac)-99>0)
        {
        	np2.setValue(1);
        	np2s = "1";
        }
        else
        {
        	np2.setValue(0);
        	np2s = "0";
        }
        String a = "";
        int iz = 0;
        // The tens digit is the second-to-last character of the decimal text. For -125 that is
        // "2", found at index 8 of cifre. For 7 the text has one character, so a stays empty,
        // nothing matches and index 0 ("0") is used. For -5 the character is "-", which also falls
        // back to "0".
        if(String.valueOf(wdFac).length() > 1)
        a = String.valueOf(wdFac).substring(String.valueOf(wdFac).length()-2, String.valueOf(wdFac).length()-1); 
        for (int i = 0; i < cifre.length; i++) {
        	if(cifre[i].equals(a))
        	{
        		iz = i;
        		break;
        	}
		}
        np3.setValue(iz);
    	np3s = cifre[iz];
        
        // The units digit is the last character; for -125 it is "5", at index 5 of cifre.
        if(String.valueOf(wdFac).length() > 0)
        a = String.valueOf(wdFac).substring(String.valueOf(wdFac).length()-1, String.valueOf(wdFac).length());
        else
        a = String.valueOf(wdFac).substring(String.valueOf(wdFac).length());
        
        // iz is reset so that a failed search lands on index 0 ("0") instead of keeping the tens
        // index.
        iz = 0;
        for (int i = 0; i < cifre.length; i++) {
        	if(cifre[i].equals(a))
        	{
        		iz = i;
        		break;
        	}
		}
        np4.setValue(iz);
        np4s = cifre[iz];
        
        
        
        // These listeners keep np1s to np4s in step with the wheels. Set reads only these strings,
        // never the pickers.
        np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            	if(newVal == 0)
            	 np1s = "+";
            	else
            	 np1s = "-";
            }
        });
        
        np2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            	// Positions 0 and 2 display "0", and positions 1 and 3 display "1".
            	if(newVal == 0 || newVal == 2)
            	 np2s = "0";
            	else
            	 np2s = "1";
            }
        });
        
        np3.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            	// newVal is a picker index, so it is mapped through cifre; for example, index 3
            	// gives "7".
            	np3s = cifre[newVal] ;

            }
        });
        np4.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            	np4s = cifre[newVal] ;
            }
        });
          
        
        // The presets and listeners are in place before show, so the dialog opens on wdFac's
        // digits with the strings already matching them.
        AlertDialog adlg = adb.create();
        adlg.show();	     
        
    }   
 
   
	/**
	 * Starts the Dropbox OAuth2 login with the app key from resources, then stores any token that
	 * is already available. The login runs in another activity, so a token obtained there is
	 * picked up when onResume calls getAccessToken again.
	 */
	private void poveziDropbox() {

		String APP_KEY = getString(R.string.APP_KEY);
        Auth.startOAuth2Authentication(getApplicationContext(), APP_KEY); 
        getAccessToken();
	}
	
	
	/**
	 * Copies the token held by the Dropbox Auth library into preferences under "access-token". A
	 * null token writes nothing, so a previously stored token stays in place.
	 */
	public void getAccessToken() {
        String accessToken = Auth.getOAuth2Token(); //retrieve Access Token
        if (accessToken != null) {
            //Store accessToken in SharedPreferences
            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            prefs.edit().putString("access-token", accessToken).apply();
        }

    }
	
	/**
	 * Asks Google Play services whether the device's location settings satisfy a low-power
	 * request. Only RESOLUTION_REQUIRED is acted on: a toast explains the request and the system
	 * dialog opens, and its outcome returns to onActivityResult under
	 * MainActivity.REQUEST_CHECK_SETTINGS. Any other status code ends without action.
	 */
	private void displayLocationSettingsRequest(Context context) {
	    googleApiClient = new GoogleApiClient.Builder(context)
	            .addApi(LocationServices.API).build();
	    googleApiClient.connect();

	    LocationRequest locationRequest = LocationRequest.create();
	    locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
	    // 60000 ms × 60 is one hour, and the fastest interval of 60000 × 30 is 30 minutes.
	    locationRequest.setInterval(60000 * 60);
	    locationRequest.setFastestInterval(60000 * 30);

	    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
	    // setAlwaysShow(true) requests the resolution dialog without an option to suppress it for
	    // future checks.
	    builder.setAlwaysShow(true);

	    PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
	    result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
	        @Override
	        public void onResult(LocationSettingsResult result) {
	            final Status status = result.getStatus();
	            switch (status.getStatusCode()) {
	                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
	                    // If the dialog cannot be launched, the exception is ignored and
	                    // zavrnemLokacijo stays false, so the next resume tries again.
	                    try {
	                        // Show the dialog by calling startResolutionForResult()
	                        Toast.makeText(SettingsActivity.this, R.string.textLocAccess, Toast.LENGTH_LONG).show();
	                        status.startResolutionForResult(SettingsActivity.this, MainActivity.REQUEST_CHECK_SETTINGS);
	                    } catch (IntentSender.SendIntentException e) {
	                        // Ignore the error.
	                    }
	                    break;
	            }
	        }
	    });
	}
    
    /**
     * On Android 6 and later, coarse location is requested because BLE scan results need it.
     * External storage is requested only when logging to internal memory. The location settings
     * check runs from API 21, unless its dialog was declined in this visit.
     */
    public void androidMdovoljenja()
    {
 	   if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
 		    if (
 		    		(this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
              != PackageManager.PERMISSION_GRANTED)) {
 		        this.requestPermissions(
 		                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
 		                MainActivity.PERMISSION_REQUEST_COARSE_LOCATION);
 		        }
 		    
 		    // This reads LogON and LogDest as last set. After the switch turns logging on, the
 		    // storage request therefore waits for the next resume, because the listener does not
 		    // call this method.
 		    if (LogON  && LogDest == 0 && (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
 		              != PackageManager.PERMISSION_GRANTED)) {
 			        this.requestPermissions(
 			                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
 			                1);
 			        }
 		   }
 	   
 		if (Build.VERSION.SDK_INT >= 21 && !zavrnemLokacijo){
 			displayLocationSettingsRequest(this);
 		}
 		
    }
	
   /**
    * Attaches listeners to the widgets onCreate filled, restores the sensor-type field state,
    * builds the offset lists and selects the saved log destination. It runs on every return to the
    * screen, so it reloads AlarmON, LogON and LogDest from preferences and adds the text watchers
    * only once.
    */
   @Override
	protected void onStart() {
	   TextView tv = (TextView) findViewById(R.id.textView5);
	   final EditText alarm_wind_speed = (EditText) findViewById(R.id.editText1);
	   final EditText WS_adresa_in = (EditText) findViewById(R.id.editText2);
	   final EditText WD_adresa_in = (EditText) findViewById(R.id.editText3);
       SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
       // Reloaded because listeners and onPause may have committed newer values since onCreate.
       AlarmON = settings.getBoolean("AlarmON", false);
       LogON = settings.getBoolean("LogON", false);
	   
       // attach a listener to check for changes in state zmembe v menijih
       Switch alarm_switch = (Switch) findViewById(R.id.switch1);
       // Each toggle commits AlarmON at once. commit writes synchronously, so other screens read
       // the new value without waiting for onPause.
       alarm_switch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

           @Override
           public void onCheckedChanged(CompoundButton buttonView,
                   boolean isChecked) {
        	TextView tv = (TextView) findViewById(R.id.textView5);
        	EditText alarm_wind_speed = (EditText) findViewById(R.id.editText1);
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);


            if(isChecked)
           	{
            		AlarmON = true;
	                  } else
	                  {
		            	  AlarmON = false;
	                  }
            
            Editor ed = settings.edit();
            ed.putBoolean("AlarmON", AlarmON);
            ed.commit();
           }
       });
       
       Switch log_switch = (Switch) findViewById(R.id.switch12);
       // Logging toggle. Turning it on with destination position 1 starts the Dropbox login when
       // no link exists, unless prvic marks this as the first callback. Turning it off hides the
       // link status. With destination 1 and live sync off, it also logs out through MainActivity,
       // empties Logging.dropboxZapisi, sets Logging.novaDatoteka and shows the not-connected
       // state.
       log_switch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

           @Override
           public void onCheckedChanged(CompoundButton buttonView,
                   boolean isChecked) {
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
            TextView tv = (TextView) findViewById(R.id.link_status);

                  if(isChecked)
                  {
                	  LogON = true;
                	  if(LogDest == 1 && !prvic && !DropboxClient.isLinked())
                		  poveziDropbox();
                  } else
                  {
                	  LogON = false;
                	  tv.setVisibility(View.INVISIBLE);
                	  if(LogDest == 1 && !cloudLive)
                	  {
								MainActivity.logOut(SettingsActivity.this);
		                        Logging.dropboxZapisi  = "";
		                        Logging.novaDatoteka = true;
                		  DropboxLinked(false);
                	  }
                  }
                  // Any callback clears prvic, so only the first event after onStart is exempt
                  // from the login prompt.
                  prvic = false;
            
            Editor ed = settings.edit();
            ed.putBoolean("LogON", LogON);
            ed.commit();
           }
       });
       
       
       NDSpinner spin = (NDSpinner) findViewById(R.id.spinner5a);
       // Log destination: position 0 is internal memory and position 1 is Dropbox. LogDest changes
       // in memory only; onPause saves it from the spinner.
       spin.setOnItemSelectedListener(new OnItemSelectedListener() {
         public void onItemSelected(AdapterView<?> parent, View view,
                 int pos, long id) {
		       TextView log_path = (TextView) findViewById(R.id.log_path);
		       TextView CloudSync1 = (TextView) findViewById(R.id.cloudN1);
		       TextView CloudSync2 = (TextView) findViewById(R.id.cloudN2);
		       Spinner spn2 = (Spinner) findViewById(R.id.spinner5b);
		       CheckBox cb_cloudLive = (CheckBox) findViewById(R.id.cloudLive_check);
		       
		       if(pos == 0)
                {
		    	   log_path.setText(R.string.log_path_int_mem);
		    	   LogDest = 0;
		    	   // Moving to internal memory logs out unless live sync still needs the link.
		    	   if(!cloudLive)
                	  	MainActivity.logOut(SettingsActivity.this);
                }
		       else if (pos == 1)
                {
		    	   log_path.setText(R.string.log_path_dropbox);
		    	   LogDest = 1;
		    	   // On the first callback after onStart, the one caused by setSelection there,
		    	   // prvic is true and no login starts.
		    	   if(!prvic && !DropboxClient.isLinked())
		    	   poveziDropbox();
                 	  
                }
		       prvic = false;
		       
         }
         public void onNothingSelected(AdapterView<?> parent) {
         }
       });
       
       
       ((CheckBox) findViewById(R.id.cloudLive_check)).setOnClickListener(
    		   new View.OnClickListener() {
    		  // Checking live sync marks the label inactive and starts the login when no Dropbox
    		  // link exists, or marks it active when one does. Unchecking clears the label and
    		  // logs out only when the destination is internal memory, so Dropbox logging keeps
    		  // its link. The new value is committed at once.
    		  public void onClick(View v) {
		           SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
    	        	CheckBox cb_cloudLive = (CheckBox) findViewById(R.id.cloudLive_check);
		           if (((CheckBox) v).isChecked()) {
		        	   cloudLive = true;
		        	   if(!DropboxClient.isLinked())
		        	   {
				     		 dropboxLiveActive(false);
		        		   poveziDropbox();
			    		   }
		    		 else
		    		 {
		        		 dropboxLiveActive(true);
		    		 }
		           }
		           else
		           {
		        	   cloudLive = false;
		        	   cb_cloudLive.setText("");
		        	   if(LogDest == 0)
		        	   MainActivity.logOut(SettingsActivity.this);
		           }
		           
	                Editor ed = settings.edit();
	                ed.putBoolean("cloudLive", cloudLive);
	                ed.commit();

    		     
    		   }
    		  });
       
       
       // Combined-sensor checkbox. An OnClickListener runs only on user clicks, so the setChecked
       // calls below and in the dialogs do not reach it; those callers set the label color and the
       // field's enabled state themselves.
       CheckBox cb = (CheckBox) findViewById(R.id.checkBoxCombined);
       cb.setOnClickListener(
   		   new View.OnClickListener() {
                 public void onClick(View v) {
	                  TextView adresaSenzorja = (TextView) findViewById(R.id.textView9);
			   		  TextView adresaSenzorja_bd = (TextView) findViewById(R.id.textView10);
			           EditText adresaWD = (EditText) findViewById(R.id.editText3);
	                  if (((CheckBox) v).isChecked()) {
	     		    	 adresaSenzorja_bd.setTextColor(Color.parseColor("#8f8f8f"));
	     		    	 adresaWD.setEnabled(false);
	     		    	 vrsta_senzorja = true;
	                   } else {
	     		    	 adresaSenzorja_bd.setTextColor(Color.parseColor("#000000"));
	     		    	 adresaWD.setEnabled(true);
	     		    	 vrsta_senzorja = false;
	                   }
	    		    	 

   		     
   		   }
   		  });
       
       
       TextView adresaSenzorja = (TextView) findViewById(R.id.textView9);
       EditText adresaAnemometer = (EditText) findViewById(R.id.editText2);
       TextView adresaSenzorja_bd = (TextView) findViewById(R.id.textView10);
       EditText adresaWD = (EditText) findViewById(R.id.editText3);
       
       // Restores the field state from vrsta_senzorja on every start. Both branches refill the two
       // address fields and differ only in label color, enabled state and checkbox.
       if(!vrsta_senzorja)
       {
	    	   adresaAnemometer.setText(String.valueOf(WS_add));
	       adresaSenzorja_bd.setTextColor(Color.parseColor("#000000"));
	       adresaWD.setText(String.valueOf(WD_add));
	       adresaWD.setEnabled(true);
	       cb.setChecked(false);
       }
       else
       {
	    	   adresaAnemometer.setText(String.valueOf(WS_add));
	       adresaSenzorja_bd.setTextColor(Color.parseColor("#8f8f8f"));
	       adresaWD.setText(String.valueOf(WD_add));
	       adresaWD.setEnabled(false);
	       cb.setChecked(true);

       }
       
       final EditText wdFac_in = (EditText) findViewById(R.id.editText_trim3);
  	   final EditText alarm_in = (EditText) findViewById(R.id.editText1);
  	 // An edit that parses as an integer is committed at once. Text such as an empty field sets
  	 // AlarmV to 0 in memory only, and the stored value stays until onPause writes it.
  	 if(!poslusalciBesedila) alarm_in.addTextChangedListener(new TextWatcher() {

 	    public void afterTextChanged(Editable s) {
 	    	  if(isInteger(alarm_in.getText().toString())){
 	    		  AlarmV = (short) Integer.parseInt(alarm_in.getText().toString());

 			      SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
 			      Editor ed = settings.edit();
 			      ed.putInt("AlarmV", AlarmV);
 			      ed.commit();
 	    	  }
 	    	  else
 	    	  {
 	    		  AlarmV = 0;
 	    	  }
 	    }

 	    public void beforeTextChanged(CharSequence s, int start, 
 	      int count, int after) {
 	    }

 	    public void onTextChanged(CharSequence s, int start, 
 	      int before, int count) {

 	    }
 	   });
  	  // when the field loses focus with a zero value, show "0"
  	  wdFac_in.setOnFocusChangeListener(new View.OnFocusChangeListener() {
  	        @Override
  	        public void onFocusChange(View v, boolean hasFocus) {
  	            if (!hasFocus) {

	             if(wdFac == 0) {
	            	 wdFac_in.setText("0");
  	            } 
  	            }
  	        }	
  	    });
  	  // Leaving the alarm field empty puts "0" in it, and that setText runs the watcher above,
  	  // which parses "0" and commits it. Focus listeners are set on every start, and each replaces
  	  // the previous one instead of stacking.
  	  alarm_in.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	            if (!hasFocus) {

        if(AlarmV == 0) {
        	alarm_in.setText("0");
        }
          }
	        }
	        }); 	  
  	
  	 // attach a listener to check for changes in stanju adresa
  	
  	
       if(!poslusalciBesedila) WS_adresa_in.addTextChangedListener(new TextWatcher() {

  	    public void afterTextChanged(Editable s) {
  	      // A non-integer, such as an empty field, zeroes WS_add in memory but saves nothing.
  	      // Every valid edit commits both addresses, so WD_add is rewritten with its current value
  	      // even when only the speed address changed.
  	      if(isInteger(WS_adresa_in.getText().toString())){
			        String ne_prazno = WS_adresa_in.getText().toString();
			        // Exactly four digits mean two 2-digit addresses: "1234" gives WS_add 12 and
			        // WD_add 34. Any other length is the speed address alone and keeps WD_add, so
			        // "012" gives 12.
			        if(ne_prazno.length() == 4)
			        {
			        	WS_add = (short)Integer.parseInt(ne_prazno.substring(0,2));	
			        	WD_add = (short)Integer.parseInt(ne_prazno.substring(2,4));
			        }
			        else
			        {
			        	WS_add = (short)Integer.parseInt(ne_prazno);
			        }
			        
				      SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				      Editor ed = settings.edit();
				      ed.putInt("WS_add", WS_add);
				      ed.putInt("WD_add", WD_add);
				      ed.commit();
  	      }
  	      else
  	      {
  	    	WS_add = 0;
  	      }
  	    }

  	    public void beforeTextChanged(CharSequence s, int start, 
  	      int count, int after) {
  	    }

  	    public void onTextChanged(CharSequence s, int start, 
  	      int before, int count) {

  	    }
  	   });
       
       // Saves only WD_add, and a non-integer zeroes it in memory. Text that the nearby-sensors
       // dialog sets on this field also passes through here and is saved.
       if(!poslusalciBesedila) WD_adresa_in.addTextChangedListener(new TextWatcher() {

    	    public void afterTextChanged(Editable s) {
    	    	  if(isInteger(WD_adresa_in.getText().toString())){
    	    		  WD_add = (short)Integer.parseInt(WD_adresa_in.getText().toString());
  				      SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
  				      Editor ed = settings.edit();
  				      ed.putInt("WD_add", WD_add);
  				      ed.commit();
    	    	  }
    	    	  else
    	    	  {
    	    		  WD_add = 0;
    	    	  }
    	    }

    	    public void beforeTextChanged(CharSequence s, int start, 
    	      int count, int after) {
    	    }

    	    public void onTextChanged(CharSequence s, int start, 
    	      int before, int count) {

    	    }
    	   });
       // onStart runs again after each return to the screen; the watchers above stay on the fields.
       poslusalciBesedila = true;
       // An empty speed address field gets "0" when focus leaves, and the watcher then commits 0.
       WS_adresa_in.setOnFocusChangeListener(new View.OnFocusChangeListener() {
   	        @Override
   	        public void onFocusChange(View v, boolean hasFocus) {
   	            if (!hasFocus) {

       if(WS_add == 0) {
       	WS_adresa_in.setText("0");
       }
         }
            }		
       }); 
      // Same rule for the direction address field: leaving it empty fills in "0", which its
      // watcher commits.
      WD_adresa_in.setOnFocusChangeListener(new View.OnFocusChangeListener() {
  	        @Override
  	        public void onFocusChange(View v, boolean hasFocus) {
  	            if (!hasFocus) {

      if(WD_add == 0) {
      	WD_adresa_in.setText("0");
      }
        }
           }		
      });
       
    	Spinner SP_spinner = (Spinner) findViewById(R.id.spinner1);
    	Spinner BSPD_spinner = (Spinner) findViewById(R.id.spinner1a);
    	Spinner T_spinner = (Spinner) findViewById(R.id.spinner2);   
    	
    	// Selection callbacks also arrive for the initial selection after layout, so both offset
    	// lists are rebuilt once more at start. Because the index is kept, the chosen offset stays
    	// unchanged.
    	SP_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
 	         public void onItemSelected(AdapterView<?> parent, View view,
 	                 int pos, long id) {
 		    	 // The offset list is the same for every speed unit, so a unit change just
 		    	 // rebuilds it and reapplies the selected offset.
 		    	 speedSpinnerNapolni();         
 	         }
 	         public void onNothingSelected(AdapterView<?> parent) {
 	         }
 	       });
    	BSPD_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
 	         public void onItemSelected(AdapterView<?> parent, View view,
 	                 int pos, long id) {
 		    	 speedSpinnerNapolni();
 	         }
 	         public void onNothingSelected(AdapterView<?> parent) {
 	         }
 	       });
    	// Position 0 labels the temperature offset in °C and position 1 in °F. Any other position
    	// keeps the old label but still rebuilds the list with Fahrenheit values, because
    	// tempSpinnerNapolni treats every non-zero unit as Fahrenheit.
    	T_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
 	         public void onItemSelected(AdapterView<?> parent, View view,
 	                 int pos, long id) {
	           
	           TextView temp_trim_label = (TextView) findViewById(R.id.textView_trim4);
		       
	    	   if(pos == 0)
	              { 
	    		    temp_trim_label.setText(getResources().getString(R.string.temp_trim)+" [°C]");
	               }
	    	   else if(pos == 1)
	              { 
	    		   temp_trim_label.setText(getResources().getString(R.string.temp_trim)+" [°F]");

	              }
	    	   
	    	// The temperature list is rebuilt in the chosen unit. The selected index is kept, so
	    	// the same step is shown converted.
	    	tempSpinnerNapolni((byte)pos);        
	         }
	         public void onNothingSelected(AdapterView<?> parent) {
	         }
	       });
    	
    	// Filled once here with the saved unit, so the offset spinners have entries before any
    	// unit callback arrives.
    	tempSpinnerNapolni(T_unit);
    	speedSpinnerNapolni();
       
  	  
	   prvic = true;
    	NDSpinner spinner = (NDSpinner) findViewById(R.id.spinner5a);

	   // Reread because the destination spinner callbacks change LogDest only in memory, and only
	   // onPause stores it.
	   LogDest = (byte) settings.getInt("LogDest", 0);
	   spinner.setSelection(LogDest);
	   super.onStart();
}
	
	
	/**
	 * Builds the 13-entry temperature offset list while keeping the spinner's current position.
	 * Unit 0 gives +3.0 to +0.5 °C in 0.5 steps, "0,0" at position 6, then -0.5 to -3.0. Any other
	 * unit multiplies each step by 1.8, so position 2 reads +2.0 in Celsius and +3.6 in
	 * Fahrenheit. The position is read before setAdapter replaces the entries, which keeps the
	 * same step selected after a unit change.
	 */
	void tempSpinnerNapolni(byte pos)
	{
		List<String> list = new ArrayList<String>();
		if(pos == 0){
	        for(int i = 0; i < 30; i+=5)
	        {
	        	// (30 - i) / 10 for i = 0, 5, …, 25 gives 3.0, 2.5, …, 0.5.
	        	list.add("+"+String.format("%.1f",(float)(30-i)/10));
	        }
	        list.add("0,0");
	        // Counting i down from 25 mirrors the positive half, so 0.5 comes first and 3.0 last.
	        for(int i = 25; i >= 0; i-=5)
	        {
	        	list.add("-"+String.format("%.1f",(float)(30-i)/10));
	        }
		}
		else
		{
		        for(int i = 0; i < 30; i+=5)
		        {
		        	list.add("+"+String.format("%.1f",(float)(30-i)/10*1.8));
		        }
		        list.add("0,0");
		        for(int i = 25; i >= 0; i-=5)
		        {
		        	list.add("-"+String.format("%.1f",(float)(30-i)/10*1.8));
		        }
		}
        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
                dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                Spinner tempfac = (Spinner) findViewById(R.id.spinner6);
                tempFac = (byte) tempfac.getSelectedItemPosition(); // keep the offset chosen on this screen
                tempfac.setAdapter(dataAdapter2);
                tempfac.setSelection(tempFac);
	}
	
	
	/**
	 * Builds the 61-entry speed offset list: +15.0 down to +0.5 at positions 0 to 29, "0,0" at 30,
	 * then -0.5 down to -15.0 at positions 31 to 60. A position k below 30 means +(150 - 5k) / 10,
	 * so position 10 gives +10.0, while position 40 gives -5.0. The current position is read
	 * before the adapter is replaced and selected again afterwards.
	 */
	void speedSpinnerNapolni()
	{
		 List<String> list = new ArrayList<String>();
	        for(int i = 0; i < 150; i+=5)
	        {
	        	list.add("+"+String.format("%.1f",(float)(150-i)/10));
	        }
	        list.add("0,0");
	        for(int i = 145; i >= 0; i-=5)
	        {
	        	list.add("-"+String.format("%.1f",(float)(150-i)/10));
	        }
	        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this,
	                android.R.layout.simple_spinner_item, list);
	                dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	                Spinner wsfac = (Spinner) findViewById(R.id.spinner7);
	                wsFac = (byte) wsfac.getSelectedItemPosition(); // keep the offset chosen on this screen
	                wsfac.setAdapter(dataAdapter2);
	                wsfac.setSelection(wsFac);
	}

	/**
	 * Reads the address, alarm and offset fields and every spinner back into the fields, then
	 * commits all settings in one editor so the stored values match the screen even where a
	 * listener skipped one. Finally it disconnects the location client.
	 */
	@Override
    protected void onPause() {
    	EditText anemometer_id = (EditText) findViewById(R.id.editText2);
    	EditText angular_anemometer_id = (EditText) findViewById(R.id.editText3); 
    	EditText alarm_wind_speed = (EditText) findViewById(R.id.editText1);
    	Spinner SP_spinner = (Spinner) findViewById(R.id.spinner1);
    	Spinner BSPD_spinner = (Spinner) findViewById(R.id.spinner1a);
    	Spinner T_spinner = (Spinner) findViewById(R.id.spinner2);
    	NDSpinner Log_spinner = (NDSpinner) findViewById(R.id.spinner5a);
    	Spinner LogInt_spinner = (Spinner) findViewById(R.id.spinner5);
    	Spinner CloudSyncInt_spinner = (Spinner) findViewById(R.id.spinner5b);
    	Spinner AvgInt_spinner = (Spinner) findViewById(R.id.spinner3);
    	Spinner wsfac = (Spinner) findViewById(R.id.spinner7);
    	Spinner tempfac = (Spinner) findViewById(R.id.spinner6);
    	EditText adted_angle = (EditText) findViewById(R.id.editText_trim3);
		
		// Same split rule as the speed address watcher: "1234" gives WS_add 12 and WD_add 34, any
		// other integer sets WS_add alone, and a non-integer sets it to 0.
		if(isInteger(anemometer_id.getText().toString())){
			String ne_prazno = anemometer_id.getText().toString();
	        if(ne_prazno.length() == 4)
	        {
	        	WS_add = (short)Integer.parseInt(ne_prazno.substring(0,2));	
	        	WD_add = (short)Integer.parseInt(ne_prazno.substring(2,4));
	        	}
	        	else
	        	{
	        	WS_add = (short)Integer.parseInt(anemometer_id.getText().toString());	
	        	}
			}
		else
		{
			WS_add = 0;
		}
		
		
		// An empty alarm field is saved as 0.
		if(isInteger(alarm_wind_speed.getText().toString())){
		AlarmV = (short)Integer.parseInt(alarm_wind_speed.getText().toString());
		}
		else
		{
			AlarmV = 0;	
		}
		
		
		// The read-only offset field holds text such as "+15" or "-20". isInteger and parseInt
		// both accept the plus sign, so "+15" becomes 15.
		if(isInteger(adted_angle.getText().toString())){
		wdFac = (short)Integer.parseInt(adted_angle.getText().toString());
		}
		else
		wdFac = 0;	
		
		// Spinner positions are saved directly. The offset positions read here are the ones the
		// list builders restored after rebuilding.
		SP_unit = (byte) SP_spinner.getSelectedItemPosition();
		BSPD_unit = (byte) BSPD_spinner.getSelectedItemPosition();
		T_unit = (byte) T_spinner.getSelectedItemPosition();
		LogDest = (byte) Log_spinner.getSelectedItemPosition();
		LogInt = (byte) LogInt_spinner.getSelectedItemPosition();
		CloudSyncInt = (byte) CloudSyncInt_spinner.getSelectedItemPosition();
		Avg_int = (byte) AvgInt_spinner.getSelectedItemPosition();
		wsFac = (byte) wsfac.getSelectedItemPosition();
		tempFac = (byte) tempfac.getSelectedItemPosition();
		
		// Only a changed speed address triggers the reset, compared against the value loaded in
		// onCreate.
		if(stara_adresa != WS_add)
			((Globalni) getApplicationContext()).reset_hitrost();
		
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        Editor ed = settings.edit();
        ed.putInt("WS_add", WS_add);
        ed.putInt("WD_add", WD_add);
        ed.putInt("SP_unit", SP_unit);
        ed.putInt("BSPD_unit", BSPD_unit);
        ed.putInt("T_unit", T_unit);
        ed.putInt("LogDest", LogDest);
        ed.putInt("LogInt", LogInt);
        ed.putInt("CloudSyncInt", CloudSyncInt);
        ed.putInt("Avg_int", Avg_int);
        ed.putBoolean("AlarmON", AlarmON);
        ed.putBoolean("LogON", LogON);
        ed.putInt("AlarmV", AlarmV);
        ed.putInt("Lang", Lang);
        ed.putBoolean("DispAutoOff", DispAutoOff);
        ed.putBoolean("cloudLive", cloudLive);
        ed.putInt("dir_range", dir_range);
        ed.putInt("wsFac", wsFac);
        ed.putInt("tempFac", tempFac);
        // Clamped again here because the value comes from parsing the field, not from the dialog.
        if(wdFac<-180)
    	ed.putInt("wdFac", -180);
        else if(wdFac > 180)
        ed.putInt("wdFac", 180);
        else
        ed.putInt("wdFac", wdFac);
        // commit writes synchronously, so the values are stored before onPause returns.
        ed.commit();
        
        // The location check in onResume builds and connects a new client.
        if(googleApiClient != null)
        	googleApiClient.disconnect();
        super.onPause();
    }
		
	/**
	 * Publishes the stored token to MainActivity.ACCESS_TOKEN, including null, and returns when
	 * there is none. With a token it starts UserAccountTask on a client from
	 * DropboxClient.getClient; both callbacks given here are empty.
	 */
	protected void getUserAccount() {
        String MY_ACCESS_TOKEN = retrieveAccessToken();
        MainActivity.ACCESS_TOKEN = MY_ACCESS_TOKEN;
        if (MY_ACCESS_TOKEN == null) return;
        UserAccountTask tas = new UserAccountTask(DropboxClient.getClient(MainActivity.ACCESS_TOKEN), new UserAccountTask.TaskDelegate() {
            @Override
            public void onAccountReceived(FullAccount account) {
            }

            @Override
            public void onError(Exception error) {}
        });
        tas.execute();

    }
	
    /**
     * Returns the token saved by getAccessToken, or null when none has been stored.
     */
    private String retrieveAccessToken() {
        //check if ACCESS_TOKEN is stored on previous app launches
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String accessToken = prefs.getString("access-token", null);
        if (accessToken == null) {
            return null;
        } else {
            return accessToken;
        }
    }
	
	
    @Override
    protected void onResume() {
        super.onResume();
		// Permissions and location settings are checked on every resume (the location settings
		// not again after their dialog was declined in this visit). Reading the token here
		// picks up a Dropbox login that finished while this screen was paused.
		androidMdovoljenja();
		getAccessToken();
        // getUserAccount then publishes the token just read to MainActivity.ACCESS_TOKEN.
        getUserAccount();
		
		// Uses getPackageManager to check if BLE is supported on the device.
		if (isBluetoothAvailable(this)) {
			
			// Bluetooth is already on. checkBLE finishes the activity on devices without LE
			// support, init fetches the adapter, and the scan starts because enableBLE returns
			// true for an enabled adapter.
			checkBLE();
			init(); 
			// Asks the user to turn on BT
			if(enableBLE())
			{
				startScan(false);
			}
		}
		
		// Bluetooth is off or absent. enableBLE shows the system enable prompt and returns false,
		// so zavrnemBT ends up true. Closing the prompt resumes this screen: if Bluetooth was
		// turned on, the block above starts the scan, and otherwise the flag stops this block from
		// prompting again until onStop.
		if(!zavrnemBT && !isBluetoothAvailable(this))
		{
			checkBLE();
			init(); 
			// Asks the user to turn on BT
			if(enableBLE())
			{
				startScan(false);
				zavrnemBT = false;
			}
			zavrnemBT = true;
		}
		
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flags lets the enable prompt and the location dialog appear again the next
        // time the screen is shown.
        zavrnemBT = false;
        zavrnemLokacijo = false;
        // Scanning stops whenever the screen is no longer visible, and onResume starts it again.
        stopScan();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Declining the location dialog resumes this screen; without the flag it would ask again at once.
        if (requestCode == MainActivity.REQUEST_CHECK_SETTINGS && resultCode != RESULT_OK)
        	zavrnemLokacijo = true;
    }
    
    /**
     * Stops the 100 ms status loop, which would otherwise keep reposting itself after the activity
     * is gone, and stops the LE scan if an adapter was obtained.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(refreshLinkStatus); 
        if (mBluetoothAdapter != null)
        {
        	mScanning = false;
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        super.onDestroy();
    }
    
    

  /**
   * Accepts exactly what Integer.parseInt accepts: an optional sign and decimal digits within int
   * range. "+15" and "007" pass, while "", " 5", "1.5" and "3000000000" fail. Callers cast the
   * result to short, so passing here does not mean the value fits; for example, 40000 cast to
   * short gives -25536.
   */
  public boolean isInteger( String input ) {
     try {
        Integer.parseInt( input );
        return true;
     } catch (NumberFormatException e ) {
        return false;
     }
  }
    
    /**
     * Checked keeps the screen on while this window is shown; unchecked lets it turn off.
     */
    public void DisplayAutoONOFF(View view) {
		   
		   if (((CheckBox) view).isChecked()) {
			   DispAutoOff = true;
     		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
           } else {
        	 DispAutoOff = false;
     		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
           }
           // Committed at once, and onPause writes it again.
           SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
           Editor ed = settings.edit();
           ed.putBoolean("DispAutoOff", DispAutoOff);
           ed.commit();
		   
	   }
	
    
    /**
     * Records and commits the live-sync checkbox state only. Unlike the click listener attached in
     * onStart, it neither starts a Dropbox login nor changes the label.
     */
    public void cloudLiveONOFF(View view) {
		   
		   if (((CheckBox) view).isChecked()) {
			   cloudLive = true;
          } else {
       	 cloudLive = false;
          }
          SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
          Editor ed = settings.edit();
          ed.putBoolean("cloudLive", cloudLive);
          ed.commit();
		   
	   }
    
	   /**
	    * Asks for confirmation. On yes, it writes default values for units, intervals,
	    * destination, switches, alarm value, Lang, the screen flag, live sync and dir_range,
	    * reloads them into the widgets, and calls reset_hitrost and reset_smer on the application
	    * object. WS_add, WD_add, wsFac, wdFac and tempFac are not written, so the reads below
	    * return their stored values and the address fields show the addresses already in memory.
	    */
	   public void RestoreDefaults(View view)
	   {
		   DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			            //Yes button clicked
				        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				        // Save changes made
				        Editor ed = settings.edit();
				        ed.putInt("SP_unit", 0);
				        ed.putInt("BSPD_unit", 0);
				        ed.putInt("T_unit", 0);
				        ed.putInt("LogDest", 0);
				        ed.putInt("LogInt", 0);
				        ed.putInt("CloudSyncInt", 0);
				        ed.putInt("Avg_int", 0);
				        ed.putBoolean("AlarmON", false);
				        ed.putBoolean("LogON", false);
				        ed.putInt("AlarmV", 0);
				        ed.putInt("Lang", 0);
				        ed.putBoolean("DispAutoOff", true);
				        ed.putBoolean("cloudLive", false);
				        ed.putInt("dir_range", 0);
				        // Combined mode is turned off in memory and on screen, and the direction
				        // address field is enabled again.
				        vrsta_senzorja = false;
				    	 CheckBox cb = (CheckBox) findViewById(R.id.checkBoxCombined); 

				    	 TextView adresaSenzorja = (TextView) findViewById(R.id.textView9);
				    	 TextView adresaAnemometer = (TextView) findViewById(R.id.editText2);
				    	 TextView adted_angle_tekst = (TextView) findViewById(R.id.textView12);
				    	 TextView adresaSenzorja_bd = (TextView) findViewById(R.id.textView10);
				    	 EditText adresaWD = (EditText) findViewById(R.id.editText3);
				    	 TextView adresaWD_tekst = (TextView) findViewById(R.id.textView6);
					       cb.setChecked(false);
					       adresaAnemometer.setText(String.valueOf(WS_add));
					       adresaSenzorja_bd.setEnabled(true);
					    	 adresaWD.setText(String.valueOf(WD_add));
					    	 adresaWD.setEnabled(true);
				        ed.commit();
				    	EditText anemometer_id = (EditText) findViewById(R.id.editText2);
					    EditText angular_anemometer_id = (EditText) findViewById(R.id.editText3); 
					    EditText alarm_wind_speed = (EditText) findViewById(R.id.editText1);
					    Switch alarm_switch = (Switch) findViewById(R.id.switch1);
					    Switch log_switch = (Switch) findViewById(R.id.switch12);
					    Spinner SP_spinner = (Spinner) findViewById(R.id.spinner1);
					    Spinner BSPD_spinner = (Spinner) findViewById(R.id.spinner1a);
					    Spinner T_spinner = (Spinner) findViewById(R.id.spinner2);
				    	NDSpinner Log_spinner = (NDSpinner) findViewById(R.id.spinner5a);
				    	Spinner LogInt_spinner = (Spinner) findViewById(R.id.spinner5);
				    	Spinner CloudSyncInt_spinner = (Spinner) findViewById(R.id.spinner5b);
				    	Spinner AvgInt_spinner = (Spinner) findViewById(R.id.spinner3);    	
				    	CheckBox disp_auto_off = (CheckBox) findViewById(R.id.checkBox1);
				    	CheckBox cb_cloudLive = (CheckBox) findViewById(R.id.cloudLive_check);
			    	    Spinner wsfac = (Spinner) findViewById(R.id.spinner7);
			    	    Spinner tempfac = (Spinner) findViewById(R.id.spinner6);
			    	    EditText adted_angle = (EditText) findViewById(R.id.editText_trim3);
			    	    
				        // Reading back returns the defaults just committed, plus the stored values
				        // of the keys this dialog did not write.
				        SharedPreferences settings1 = getSharedPreferences(PREFS_NAME, 0);
				        SP_unit = (byte) settings1.getInt("SP_unit", 0);
				        BSPD_unit = (byte) settings1.getInt("BSPD_unit", 0);
				        T_unit = (byte) settings1.getInt("T_unit", 0);
						LogDest = (byte) settings1.getInt("LogDest", 0);
						LogInt = (byte) settings1.getInt("LogInt", 0);
						CloudSyncInt = (byte) settings1.getInt("CloudSyncInt", 0);
						Avg_int = (byte) settings1.getInt("Avg_int", 0);
						AlarmON = settings1.getBoolean("AlarmON", false);
						LogON = settings1.getBoolean("LogON", false);
						AlarmV = (short) settings1.getInt("AlarmV", 0);
						Lang = (byte) settings1.getInt("Lang", 0);
						DispAutoOff = settings1.getBoolean("DispAutoOff", true);
						cloudLive = settings1.getBoolean("cloudLive", false);
						dir_range = (byte) settings1.getInt("dir_range", 0);
						wsFac = (byte) settings1.getInt("wsFac", 30);
						wdFac = (short) settings1.getInt("wdFac", 0);
						tempFac = (byte) settings1.getInt("tempFac", 6);
						anemometer_id .setText(String.valueOf(WS_add));
						angular_anemometer_id .setText(String.valueOf(WD_add));
						alarm_wind_speed.setText(String.valueOf(AlarmV)); 
						// A setSelection that changes the position runs the spinner callbacks from
						// onStart, so offset lists are rebuilt and the log path label switches
						// just as they would after a manual change.
						SP_spinner.setSelection(SP_unit);
						BSPD_spinner.setSelection(BSPD_unit);
						T_spinner.setSelection(T_unit); 		
						Log_spinner.setSelection(LogDest);
						LogInt_spinner.setSelection(LogInt);
						CloudSyncInt_spinner.setSelection(CloudSyncInt);
						AvgInt_spinner.setSelection(Avg_int);
						wsfac.setSelection(wsFac);
						tempfac.setSelection(tempFac);
						// Written without the plus sign used elsewhere; onPause parses either
						// form.
						adted_angle.setText(String.valueOf(wdFac));
			    	    
						// setChecked runs the switch listeners from onStart whenever the state
						// changes, so AlarmON and LogON are committed again there. LogDest is
						// already 0 at this point, so turning the log switch off skips its Dropbox
						// logout branch.
						if(AlarmON) alarm_switch.setChecked(true); else alarm_switch.setChecked(false);
						if(LogON) log_switch.setChecked(true); else log_switch.setChecked(false);
						if(DispAutoOff) disp_auto_off.setChecked(true); 		
						else disp_auto_off.setChecked(false);	
						if(cloudLive) cb_cloudLive.setChecked(true); else cb_cloudLive.setChecked(false);
			    	       
						Globalni glob = ((Globalni) getApplicationContext());
				    	glob.reset_hitrost();
				    	glob.reset_smer();
			            break;

			        case DialogInterface.BUTTON_NEGATIVE:
			            //No button clicked
			            break;
			        }
			    }
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.are_you_sure_restore).setPositiveButton(R.string.yes, dialogClickListener)
			    .setNegativeButton(R.string.no, dialogClickListener).show();

	   }
	   
	    /**
	     * True only when the device has a default adapter and that adapter is switched on.
	     */
	    public static boolean isBluetoothAvailable(Context context) {
		 	 BluetoothAdapter localBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		     return (localBluetoothAdapter != null) && (localBluetoothAdapter.isEnabled());
		  }
		
		  /**
		   * Takes the adapter from the system BluetoothManager; startScan also calls this when the
		   * field is still null.
		   */
		  private void init() {
	        BluetoothManager mBluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
	        mBluetoothAdapter = mBluetoothManager.getAdapter();
		    }
		
		private boolean mScanning;

		/**
		 * With cistka true, scanning starts at once. With false, enableBLE is checked first, and
		 * it shows the enable prompt instead of scanning when Bluetooth is off.
		 */
		private void startScan(boolean cistka) {
			
			  if(mBluetoothAdapter == null)
				  init(); 

			if (cistka) {
				mScanning = true;
				scanLeDevice(mScanning);
			} else {
				if (enableBLE()) {
					mScanning = true;
					scanLeDevice(mScanning);
				}
			}
		}
		
		private void stopScan() {
			mScanning = false;
			scanLeDevice(mScanning);
		}

	    private BluetoothAdapter mBluetoothAdapter;
		/**
		 * Stopping first ends any scan already running with this callback before a new one starts.
		 */
		private void scanLeDevice(boolean enable) {
	          if (enable) {
	        	  mScanning = false;
	              mBluetoothAdapter.stopLeScan(mLeScanCallback);
		          mBluetoothAdapter.startLeScan(mLeScanCallback);
	          } else {
	              mBluetoothAdapter.stopLeScan(mLeScanCallback);
	          }
	  	}
	        
		private static String getTimeAndThread(){
			Date now = new Date();
			return now +  " thread:"+Thread.currentThread().getName();
		}
		  /**
		   * finish only schedules the activity to close, so the caller's following steps still
		   * run.
		   */
		  private void checkBLE() {
				// Use this check to determine whether BLE is supported on the device.
				if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
					Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
					finish();
				}
		  }
	      /**
	       * Returns true only when the adapter exists and is on. Otherwise it launches the system
	       * enable prompt with REQUEST_ENABLE_BT and returns false at once, without waiting for
	       * the user's answer.
	       */
	      private boolean enableBLE()
		   {

			//Asks to enable Bluetooth if disabled
			boolean enabled = false;
			if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) 
			{
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			} else {
				enabled = true;
			}

			return enabled;
		}

		/**
		 * Parses the hex text as an int and returns its binary digits without leading zeros, which
		 * is why callers pad the result to 32. Eight hex digits above 7FFFFFFF exceed int, and
		 * Integer.parseInt then throws NumberFormatException.
		 */
		String hex2bin (String hex){
			return Integer.toBinaryString(Integer.parseInt(hex, 16));
		}

		/**
		 * Click handler taking a View, the form Android uses for onClick attributes. It starts the
		 * same login that the switches and checkboxes start.
		 */
		public void textviewConnectDropbox(View v)
		{
			poveziDropbox();
		}
		
	    /**
	     * Repaints the two status labels from LogDest, cloudLive and DropboxClient.isLinked every
	     * 100 ms. A login finished in another activity, or a change of destination, therefore
	     * shows up without any listener.
	     */
	    Runnable refreshLinkStatus = new Runnable () {					
		    public void run () {
		        TextView tv = (TextView) findViewById(R.id.link_status);
				   // The link status label is visible only for destination 1, reading connected
				   // when linked and not connected otherwise. Any other destination hides it.
				   if(LogDest == 1 && DropboxClient.isLinked())
				   {

					   DropboxLinked(true);
		           }
				   else if(LogDest == 1 && !DropboxClient.isLinked())
				   {
					   DropboxLinked(false);
				   }
				   else
					   tv.setVisibility(View.INVISIBLE);
				   
			    	CheckBox cb_cloudLive = (CheckBox) findViewById(R.id.cloudLive_check);
			    	 // The live checkbox text reflects the link only while cloudLive is on;
			    	 // otherwise it is blanked.
			    	 if(cloudLive && DropboxClient.isLinked())
					   {
						   dropboxLiveActive(true);	
				       }
			    	 else if(cloudLive && !DropboxClient.isLinked())
					   {
					   			dropboxLiveActive(false);
					   }
					   else
					   cb_cloudLive.setText("");

			    // Reposting from inside run keeps the loop going, and onDestroy's removeCallbacks
			    // ends it.
			    mHandler.postDelayed(refreshLinkStatus, 100);
		    }
		};
		/**
		 * true shows the connected text in green and false the not-connected text in red; both
		 * make the label visible.
		 */
		private void DropboxLinked(boolean linked)
		{
			TextView tv = (TextView) findViewById(R.id.link_status);
			if(linked)
			{
			   tv.setVisibility(View.VISIBLE);
			 tv.setText(R.string.connected);
			 tv.setTextColor(Color.parseColor("#05c031"));
			}
			else
			{
			   tv.setVisibility(View.VISIBLE);
			 tv.setText(R.string.not_connected);
			 tv.setTextColor(Color.parseColor("#df0404"));	
			}
				
		}
		
		/**
		 * Sets the live checkbox's own text rather than a separate label: active in green when
		 * linked, inactive in red otherwise.
		 */
		private void dropboxLiveActive(boolean linked)
		{
			CheckBox cb = (CheckBox) findViewById(R.id.cloudLive_check);
			if(linked)
			{
				cb.setText(R.string.live_active);
				cb.setTextColor(Color.parseColor("#05c031"));
			}
			else
			{
				cb.setText(R.string.live_inactive);
				cb.setTextColor(Color.parseColor("#df0404"));
			}
		}

		  
		    // Device scan callback.
		    private BluetoothAdapter.LeScanCallback mLeScanCallback =
		            new BluetoothAdapter.LeScanCallback() {

				@Override
		        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
		        	// LE scan callbacks may arrive off the main thread, so the work is posted to
		        	// it. The address lists, moje_hex and moj_rssi are then only touched on the
		        	// main thread, as they are in FindNearbySensors and pokaziNajdeneSenzorje.
		        	runOnUiThread(new Runnable() {

		                @Override
		                public void run() {
		                	// Counts every advertisement received, matched or not.
		                	scanCount++;
		                	moje_hex = HexBin.encode(scanRecord);
			                moj_rssi = -rssi;
				          	  NewDataReceived();
		                }
		            });
		        }
		    };
		    private int scanCount;
		    // reads the sensor address (bits 1-9 of the 32-bit word at hex offset 50) and files it by sensor type
		    private void NewDataReceived() {

		          // lastIndexOf(...) > -1 is a contains test. The chain checks the patterns in a
		          // fixed order and files the record under the first one found, so a record lands
		          // in at most one list, and a record with none of them is ignored.
		          if(moje_hex.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE02")
		       	   		> -1 ) {
		          	// Worked example: characters 50 to 57 reading "12345678" pad to the 32 bits
		          	// 00010010001101000101011001111000. Characters 1 to 9 of that, "001001000",
		          	// give address 72. A record shorter than 58 characters makes substring throw.
		          	String surov = hex2bin(moje_hex.substring(50,58));
		          		// toBinaryString drops leading zeros, so zeros are prepended until the
		          		// string has 32 characters and the bit positions line up with the word.
		          		for(int i = surov.length(); i < 32; i++)
		          			surov = "0"+surov;
		          		int nastavljena_adresa = Integer.parseInt(surov.substring(1,10),2);
		     	 		 seznamAdresWSD.add(nastavljena_adresa);
		          		}
		          
		          else if(moje_hex.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE07")
		            	   		> -1 ) {
			          	String surov = hex2bin(moje_hex.substring(50,58));
			          		for(int i = surov.length(); i < 32; i++)
			          			surov = "0"+surov;
			          		int nastavljena_adresa = Integer.parseInt(surov.substring(1,10),2);
			     	 		 seznamAdresWSDlogger.add(nastavljena_adresa);
			          		}
		          else if(moje_hex.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE08")
			            	   		> -1 ) {
				          	String surov = hex2bin(moje_hex.substring(50,58));
				          		for(int i = surov.length(); i < 32; i++)
				          			surov = "0"+surov;
				          		int nastavljena_adresa = Integer.parseInt(surov.substring(1,10),2);
				     	 		 seznamAdresWSDmarine.add(nastavljena_adresa);
				          		}
		          else if(moje_hex.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE00")
				            	   		> -1 ) {
					          	String surov = hex2bin(moje_hex.substring(50,58));
					          		for(int i = surov.length(); i < 32; i++)
					          			surov = "0"+surov;
					          	int nastavljena_adresa = Integer.parseInt(surov.substring(1,10),2);
					     	 	seznamAdresWS.add(nastavljena_adresa);
				          		}
		          else if(moje_hex.lastIndexOf("1D136AFBCD7A4A4EBAE0D0BFC7FBCE06")
		            	   		> -1 ) {
			          	String surov = hex2bin(moje_hex.substring(50,58));
			          		for(int i = surov.length(); i < 32; i++)
			          			surov = "0"+surov;
			          	int nastavljena_adresa = Integer.parseInt(surov.substring(1,10),2);
			     	 	seznamAdresWSlogger.add(nastavljena_adresa);
			         		}
		          else if(moje_hex.lastIndexOf("CC801A35876C4B4F835FEF5C557ADA6D")
		            	   		> -1 ) {
		          	String surov = hex2bin(moje_hex.substring(50,58));
		          		for(int i = surov.length(); i < 32; i++)
		          			surov = "0"+surov;
		          		int nastavljena_adresa = Integer.parseInt(surov.substring(1,10),2); 
		     	 		seznamAdresWD.add(nastavljena_adresa);     					
		          		} 

		    }
		    
		    /**
		     * Empties the six address lists and shows a progress dialog for 10000 ms while the
		     * scan started in onResume refills them, then dismisses the dialog and shows the
		     * result. Only advertisements received during those ten seconds are offered.
		     */
		    @SuppressLint("HandlerLeak")
			public void FindNearbySensors(View v)
		
		    {
				seznamAdresWS.clear();
				seznamAdresWD.clear();
				seznamAdresWSD.clear();
				seznamAdresWSlogger.clear();
				seznamAdresWSDlogger.clear();
				seznamAdresWSDmarine.clear();

				
				final ProgressDialog dialog = ProgressDialog.show(this, getResources().getString(R.string.scanning), getResources().getString(R.string.please_wait), true);
				// The Handler is created on the main thread, so the delayed Runnable runs there
				// too and can touch the dialog and views.
				new Handler().postDelayed(new Runnable() {			
					   @Override
					   public void run()
					   {
					      dialog.dismiss();
							pokaziNajdeneSenzorje();
					   }
					}, 10000);					
				
		    }
		    
			/**
			 * Turns the six raw lists into one labelled choice list. Each list is deduplicated
			 * through a HashSet and sorted ascending, so [12, 5, 12] becomes [5, 12], and the
			 * labels are appended to celotenSeznam4 grouped by type in the order of the loops
			 * below. The dialog preselects the first entry, and Apply copies the chosen address
			 * into the speed or direction field and sets the combined-sensor state to match.
			 */
			public void pokaziNajdeneSenzorje() 
			{
			   
			   HashSet<Integer> uniqueWS = new HashSet<Integer>(seznamAdresWS);
			   List<Integer> celotenSeznam1 = new ArrayList<Integer>(uniqueWS);
			   List<String> celotenSeznam1_string = new ArrayList<String>();
			   
			   HashSet<Integer> uniqueWSlogger = new HashSet<Integer>(seznamAdresWSlogger);
			   List<Integer> celotenSeznam1logger = new ArrayList<Integer>(uniqueWSlogger);
			   List<String> celotenSeznam1logger_string = new ArrayList<String>();
			   
			   HashSet<Integer> uniqueWD = new HashSet<Integer>(seznamAdresWD);
			   List<Integer> celotenSeznam2 = new ArrayList<Integer>(uniqueWD);
			   List<String> celotenSeznam2_string = new ArrayList<String>();
			   
			   HashSet<Integer> uniqueWSD = new HashSet<Integer>(seznamAdresWSD);
			   List<Integer> celotenSeznam3 = new ArrayList<Integer>(uniqueWSD);
			   List<String> celotenSeznam3_string = new ArrayList<String>();
			   
			   HashSet<Integer> uniqueWSDlogger = new HashSet<Integer>(seznamAdresWSDlogger);
			   List<Integer> celotenSeznam3logger = new ArrayList<Integer>(uniqueWSDlogger);
			   List<String> celotenSeznam3logger_string = new ArrayList<String>();
			   
			   HashSet<Integer> uniqueWSDmarine = new HashSet<Integer>(seznamAdresWSDmarine);
			   List<Integer> celotenSeznam3marine = new ArrayList<Integer>(uniqueWSDmarine);
			   List<String> celotenSeznam3marine_string = new ArrayList<String>();
			   
			   List<String> celotenSeznam4 = new ArrayList<String>();
			   
			   	Collections.sort(celotenSeznam1);
				Collections.sort(celotenSeznam2);				
				Collections.sort(celotenSeznam3);
			   	Collections.sort(celotenSeznam1logger);
			   	Collections.sort(celotenSeznam3logger);				
				Collections.sort(celotenSeznam3marine);

			for (int adresa1 : celotenSeznam3)
				{
				  celotenSeznam3_string.add(getResources().getString(R.string.combi_sensor_address)+String.valueOf(adresa1));
				  celotenSeznam4.add(getResources().getString(R.string.combi_sensor_address)+String.valueOf(adresa1));
				}	
			for (int adresa1logger : celotenSeznam3logger)
			{
			  celotenSeznam3logger_string.add(getResources().getString(R.string.combi_log_sensor_address)+String.valueOf(adresa1logger));
			  celotenSeznam4.add(getResources().getString(R.string.combi_log_sensor_address)+String.valueOf(adresa1logger));
			}				
			for (int adresa1 : celotenSeznam1)
				{
				  celotenSeznam1_string.add(getResources().getString(R.string.ws_sensor_address)+String.valueOf(adresa1));
				  celotenSeznam4.add(getResources().getString(R.string.ws_sensor_address)+String.valueOf(adresa1));
				}
			for (int adresa1logger : celotenSeznam1logger)
			{
			  celotenSeznam1logger_string.add(getResources().getString(R.string.ws_log_sensor_address)+String.valueOf(adresa1logger));
			  celotenSeznam4.add(getResources().getString(R.string.ws_log_sensor_address)+String.valueOf(adresa1logger));
			}			
			for (int adresa2 : celotenSeznam2)
				{
				  celotenSeznam2_string.add(getResources().getString(R.string.wd_sensor_address)+String.valueOf(adresa2));
				  celotenSeznam4.add(getResources().getString(R.string.wd_sensor_address)+String.valueOf(adresa2));
				}
			
			for (int adresa1 : celotenSeznam3marine)
			{
				celotenSeznam3marine_string.add(getResources().getString(R.string.combi_marine_sensor_address)+String.valueOf(adresa1));
			  	celotenSeznam4.add(getResources().getString(R.string.combi_marine_sensor_address)+String.valueOf(adresa1));
			}	
			
	        // The array is final so that the Apply listener can read the first entry from it.
	        final String [] seznam_vseh_senzorjev = celotenSeznam4.toArray(new String [celotenSeznam4.size()]);
				
	        // setup the alert builder
	        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.nast_nearby_sensors);
	        builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {

				@Override
	            public void onClick(DialogInterface dialog, int which) {
				       EditText adresaAnemometer = (EditText) findViewById(R.id.editText2);
				       EditText adresaVetlece = (EditText) findViewById(R.id.editText3);
				       
				       // nothing picked in the list: use the first (preselected) entry
				       if(izbrana_adresaWSD.isEmpty() && izbrana_adresaWSDlogger.isEmpty() && izbrana_adresaWSDmarine.isEmpty() && izbrana_adresaWS.isEmpty() && izbrana_adresaWSlogger.isEmpty() && izbrana_adresaWD.isEmpty())
					    {
					       // With no sensors found, the array is empty and [0] throws. The catch
					       // leaves every selection empty, so Apply changes nothing.
					       try{
					       String prvi_senzor = seznam_vseh_senzorjev[0];	    	   
					      
				    	   // The sensor type is read from the label text by contains tests in this
				    	   // order, and the first test that matches decides which selection field
				    	   // receives the entry.
				    	   if(prvi_senzor.contains("Windy B/SD"))
				    		   izbrana_adresaWSD = prvi_senzor;
				    	   else if(prvi_senzor.contains("Windy B/S"))
				    		   izbrana_adresaWS = prvi_senzor;
				    	   else if(prvi_senzor.contains("Windy B/D"))
				    		   izbrana_adresaWD = prvi_senzor;
				    	   else if(prvi_senzor.contains("Windy B/S Log."))
				    		   izbrana_adresaWSlogger = prvi_senzor;	
				    	   else if(prvi_senzor.contains("Windy B/SD Log."))
				    		   izbrana_adresaWSDlogger = prvi_senzor;	
				    	   else if(prvi_senzor.contains("Windy Marine"))
				    		   izbrana_adresaWSDmarine = prvi_senzor;

				       }catch (Exception e) {
							
						}
				    }
				
				     TextView adresaSenzorja = (TextView) findViewById(R.id.textView9);
			         TextView adresaSenzorja_bd = (TextView) findViewById(R.id.textView10);
			         EditText adresaWD = (EditText) findViewById(R.id.editText3);
			         CheckBox cb = (CheckBox) findViewById(R.id.checkBoxCombined);

				     
				       // Each non-empty selection writes the text after ": " into a field, so a
				       // label ending in ": 12" gives "12". Combined types fill the speed field,
				       // gray the direction label, disable the direction field and check the
				       // combined box. Speed types do the reverse, and a direction type fills the
				       // direction field.
				       if(!izbrana_adresaWSD.isEmpty())
				       {
				    	   // setText runs the field's TextWatcher from onStart, which parses and
				    	   // commits the new address at once.
				    	   adresaAnemometer.setText(izbrana_adresaWSD.substring(izbrana_adresaWSD.indexOf(": ")+2));
				    	   adresaSenzorja_bd.setTextColor(Color.parseColor("#8f8f8f"));
				    	   adresaWD.setEnabled(false);
				    	   cb.setChecked(true);
				    	   vrsta_senzorja = true;
				       }
				       if(!izbrana_adresaWSDlogger.isEmpty())
				       {
				    	   adresaAnemometer.setText(izbrana_adresaWSDlogger.substring(izbrana_adresaWSDlogger.indexOf(": ")+2));
				    	   adresaSenzorja_bd.setTextColor(Color.parseColor("#8f8f8f"));
				    	   adresaWD.setEnabled(false);
				    	   cb.setChecked(true);
				    	   vrsta_senzorja = true;
				       }
				       if(!izbrana_adresaWSDmarine.isEmpty())
				       {
				    	   adresaAnemometer.setText(izbrana_adresaWSDmarine.substring(izbrana_adresaWSDmarine.indexOf(": ")+2));
				    	   adresaSenzorja_bd.setTextColor(Color.parseColor("#8f8f8f"));
				    	   adresaWD.setEnabled(false);
				    	   cb.setChecked(true);
				    	   vrsta_senzorja = true;
				       }
				       if(!izbrana_adresaWS.isEmpty())
				       {
				    	   adresaAnemometer.setText(izbrana_adresaWS.substring(izbrana_adresaWS.indexOf(": ")+2));
				    	   adresaSenzorja_bd.setTextColor(Color.parseColor("#000000"));
				    	   adresaWD.setEnabled(true);
				    	   cb.setChecked(false);
				    	   vrsta_senzorja = false;
				       }
				       if(!izbrana_adresaWSlogger.isEmpty())
				       {
				    	   adresaAnemometer.setText(izbrana_adresaWSlogger.substring(izbrana_adresaWSlogger.indexOf(": ")+2));
				    	   adresaSenzorja_bd.setTextColor(Color.parseColor("#000000"));
				    	   adresaWD.setEnabled(true);
				    	   cb.setChecked(false);
				    	   vrsta_senzorja = false;
				       }
				       if(!izbrana_adresaWD.isEmpty())
				       {
				    	   adresaWD.setText(izbrana_adresaWD.substring(izbrana_adresaWD.indexOf(": ")+2));
				    	   adresaSenzorja_bd.setTextColor(Color.parseColor("#000000"));
				    	   adresaWD.setEnabled(true);
				    	   cb.setChecked(false);
				    	   vrsta_senzorja = false;
				       }
	    	   
	            	   // Cleared so the next dialog starts with no selection and the first-entry
	            	   // fallback applies again.
	            	   izbrana_adresaWSD = "";
	            	   izbrana_adresaWSDlogger = "";
	            	   izbrana_adresaWSDmarine = "";
	            	   izbrana_adresaWS = "";
	            	   izbrana_adresaWSlogger = "";
	            	   izbrana_adresaWD = "";
				     
	            }
		    	
		    });
	        // Position 0 is preselected on screen, but this listener runs only on a tap, which is
	        // why Apply falls back to the first entry.
	        builder.setSingleChoiceItems(seznam_vseh_senzorjev, 0, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	// Only the last tapped entry counts: Apply would let an earlier pick override it.
	            	izbrana_adresaWSD = izbrana_adresaWSDlogger = izbrana_adresaWSDmarine = izbrana_adresaWS = izbrana_adresaWSlogger = izbrana_adresaWD = "";
	            	if ((celotenSeznam4.get(which)).lastIndexOf("Windy B/SD")
	       	   		 		> -1 ) {
	            		izbrana_adresaWSD = celotenSeznam4.get(which);
	            	}
	            	else if ((celotenSeznam4.get(which)).lastIndexOf("Windy B/SD Log.")
		       	   		 		> -1 ) {
	            		izbrana_adresaWSDlogger = celotenSeznam4.get(which);
	            	}
	            	else if ((celotenSeznam4.get(which)).lastIndexOf("Windy Marine")
	       	   		 		> -1 ) {
	            		izbrana_adresaWSDmarine = celotenSeznam4.get(which);
	            	}
	            	else if ((celotenSeznam4.get(which)).lastIndexOf("Windy B/S")
	       	   		 		> -1 ) {
	            		izbrana_adresaWS = celotenSeznam4.get(which);
	            	}
	            	else if ((celotenSeznam4.get(which)).lastIndexOf("Windy B/S Log.")
		       	   		 		> -1 ) {
	            		izbrana_adresaWSlogger = celotenSeznam4.get(which);
	            	}
	            	else if ((celotenSeznam4.get(which)).lastIndexOf("Windy B/D")
	       	   		 		> -1 ) {
	            		izbrana_adresaWD = celotenSeznam4.get(which);
	            	}
	            }
	        });
	        
	        AlertDialog alert = builder.create();
	        // With all six lists empty, the dialog shows the no-sensor message above an empty
	        // choice list, and Apply then changes nothing.
	        if(celotenSeznam1.size() < 1 && celotenSeznam2.size() < 1 && celotenSeznam3.size() < 1 && celotenSeznam3logger.size() < 1 && celotenSeznam3marine.size() < 1 && celotenSeznam1logger.size() < 1)
				alert.setMessage(getResources().getString(R.string.no_sensor_found));
	        alert.show();
	    }
}
