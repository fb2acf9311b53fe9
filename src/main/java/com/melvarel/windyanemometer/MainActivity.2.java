package com.melvarel.windyanemometer;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends Activity{

    int stevecSpeed2s=0;
    int stevecSpeed10s=0;
    int stevecDirection2s=0, stevecDirection10s=0; //uporabljamo za povprečje smeri v grafu po 2s
    float  speed2sPeak;
    float speed10sPeak;
    int stevec10minBufferSpeed=0;
    int offsetSmerGraf1h=-1, offsetSmerGraf12h=-1;
    double vsotaTemp2s;
    int stevecTemp2s=0;
    int stevecTemp5min=0;


    /**
     * One slot in these shared log buffers holds the value 10000 when it is empty. They are
     * static, so every instance of the activity reads and writes the same arrays.
     */
    public static double[] averSpeedLogBuff=new double[300], peakSpeedLogBuff=new double[300], tempLogBuff=new double[300];
    static int[] dirLogBuff=new int[300];
    int vsotaDirection2sAvg=0, vsotaDirection10sAvg=0;
    float vsotaSpeed2sAvg, vsotaSpeed10sAvg, temp24hMin, temp24hMax, vsotaTemp5minAvg;
    int stevecDirBuffer2s=0, stevecDirBuffer10s=0;

    float[] speed10minBufferPeaks = new float[300];
    float[] speed10minBufferAvgs = new float[300];
    int[] direction10minBufferAvgs = new int[300];
    int[] dirBuffer2s = new int[10];
    int[] dirBuffer10s = new int[100];

    private boolean LogON; //sprememnljivka pove ali je logiranje vklopljeno ali izklopljeno
    private byte LogDest; //sprememnljivka pove, če imamo shranjevanje v internalno ali externalno

    boolean speedNiDosega = true, dirNiDosega=true; // na redno je true
    int stevec10minBufferDirection=0;
    float[] speedAver1minBuffer = new float[6];
    float[] speedPeak1minBuffer = new float[6];

    float[] meritve_za_avg = new float[600];

    //bt
    boolean zavrnemBT = false;
    private Handler mHandler;
    private int scanCount;
    private String podatki; //hranimo prebrane podatke z brta

    /**
     * This fills every log slot with the 10000 empty marker and clears the 2 s temperature sum and
     * its count. It does not touch the graph buffers.
     */
    public void resetirajVseZaLog(){
        for (int i=0;i<300;i++){ //resetiraj vse buffere
            averSpeedLogBuff[i]=10000;
            peakSpeedLogBuff[i]=10000;
            tempLogBuff[i]=10000;
            dirLogBuff[i]=10000;
        }
        vsotaTemp2s=0;
        stevecTemp2s=0;
    }


    /**
     * Peaks start at -1, so any reading of 0 or more replaces them. The temperature minimum starts
     * at 100 and the maximum at -100, so the first reading sets both.
     */
    public void resetirajVseZaGrafeHitrost(){
        speed2sPeak=-1;
        vsotaSpeed2sAvg=0;
        stevecSpeed2s=0;
        speed10sPeak=-1;
        vsotaSpeed10sAvg=0;
        stevecSpeed10s=0;
        for(int i=0;i<6;i++){
            speedAver1minBuffer[i]=10000;
            speedPeak1minBuffer[i]=10000;
        }
        for(int i=0;i<300;i++){ //resetiraj vse buffere
            speed10minBufferPeaks[i]=10000;
            speed10minBufferAvgs[i]=10000;
        }
        stevec10minBufferSpeed=0;
        vsotaTemp5minAvg=0;
        stevecTemp5min=0;
        temp24hMin=100;
        temp24hMax=-100;
    }
    /**
     * All direction sums and counters go to 0, and every direction slot goes to the 10000 empty
     * marker.
     */
    public void resetirajVseZaGrafeSmer(){
        vsotaDirection2sAvg=0;
        stevecDirection2s=0;
        vsotaDirection10sAvg=0;
        stevecDirection10s=0;
        stevecDirBuffer2s=0;
        stevecDirBuffer10s=0;

        for(int i=0;i<10;i++){
            dirBuffer2s[i]=10000;
        }
        for(int i=0;i<100;i++){
            dirBuffer10s[i]=10000;
        }
        for(int i=0;i<300;i++){ //resetiraj vse buffere
            direction10minBufferAvgs[i]=10000;
        }
        stevec10minBufferDirection=0;
    }


    /**
     * This is a sliding window of 600 readings. The oldest is dropped, the rest move down one
     * slot, and the new value goes in slot 599, so each call copies 599 values.
     */
    public void dodajAVG_mer (float value) {
        for (int i=0;i<599;i++) { //odstranimo prvo, vse ostale za eno nazaj
            meritve_za_avg[i]=meritve_za_avg[i+1];
        }
        meritve_za_avg[599]=value; //dodamo novo za zadnjim
    }

    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        // Low power with a one-hour interval is enough to satisfy the settings check without
        // asking for frequent fixes.
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        locationRequest.setInterval(60 * 60 * 1000);
        locationRequest.setFastestInterval(30 * 60 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final com.google.android.gms.common.api.Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            Toast.makeText(MainActivity.this, R.string.textLocAccess, Toast.LENGTH_LONG).show();
                            // The user's answer comes back to this activity with request code 199.
                            status.startResolutionForResult(MainActivity.this, 199);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        break;
                }
            }
        });
    }

    /**
     * Runtime permission requests are needed only from API 23. Storage permission is asked for
     * only when logging is on and LogDest is 0. Both requests use request code 1.
     */
    public void androidMdovoljenja() {

        if(Build.VERSION.SDK_INT<23){
            //imamo API 22 in starejši, tam dovoljenj ni treba zahtevati ročno
        } else //imamo najnovejši android, tako da moramo vsa dovoljenja zahtevati ročno
        {
            if ((checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
                int locationRequestCode = 1;
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
            }
            //zahtevamo samo pri vklopljenem logiranju
            if (LogON) {
                if (LogDest == 0) {
                    //uporabili bomo zunanji spomin, kjer potrebujemo ta dovoljenja
                    if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {
                        int readRequestCode = 1;
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, readRequestCode);
                    }
                }
            }
        }

        // The location settings check runs only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            displayLocationSettingsRequest(MainActivity.this);
        } else {
            //imamo API 20 in starejše, nič ne naredimo
        }
    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                    // The callback is moved onto the UI thread, so scanCount and podatki are only
                    // changed there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            scanCount++;
                            String s = getCtx()
                                    + "\nLeScanCallback.onLeScan stopLeScan run "
                                    + scanCount + "\nDevice:" + device
                                    + "\nRssi:" + rssi
                                    + "\nScanRecord:" + HexBin.encode(scanRecord);
                            // podatki is set before NewDataReceived is called, so it already holds
                            // this scan record when that runs.
                            podatki=HexBin.encode(scanRecord);
                            NewDataReceived(s); //obvestimo, da so na voljo novi podatki
                        }
                    });

                }
            };

    //za vsakih 10 sekund
    Runnable vsakih10sekund = new Runnable() {
        @Override
        public void run() {

            Globalni globalni = (Globalni) getApplicationContext();

            //1h peak za graf

            if(speed10sPeak>-1 && !speedNiDosega){
                addSpeedPeak1minBuffer(speed10sPeak);
            } else if (speed10sPeak<0  && !speedNiDosega) {
                //če nam ni uspelo nabrati podatkov je smiselno vzeti zadnji veljaven podatek iz petega peak buffra
                addSpeedPeak1minBuffer(getSpeedPeak1minBuffer(5));
            } else {addSpeedPeak1minBuffer(10000);}

            // Slots holding 10000 are skipped. If every slot is empty, maxi stays at -1 and the
            // hour buffer's own value at index 359 is repeated.
            float maxi=-1;
            for (int i=0;i<speedPeak1minBuffer.length;i++){
                if((speedPeak1minBuffer[i] != 10000) && (speedPeak1minBuffer[i] > maxi)) { maxi=speedPeak1minBuffer[i];}
            }

            if(maxi>-1 && !speedNiDosega){
                globalni.addSpeed1hPeak(maxi);
            } else if (maxi<0  && !speedNiDosega) {
                //če nam ni uspelo nabrati podatkov je smiselno vzeti zadnji veljaven podatek iz velikega peak buffra oz. 359. polja buffra
                globalni.addSpeed1hPeak(globalni.getSpeed1hPeak(359));
            } else {globalni.addSpeed1hPeak(10000);}


            //1h avg za graf

            if (stevecSpeed10s>0 && !speedNiDosega){ //preverimo, če smo med merivtami v tem intervalu kaj naštevali, če da, dodamo na ustrezno polje v buffru
                //algoritem, ki izračuna in shrani povprečno vrednost
                addSpeedAver1minBuffer((vsotaSpeed10sAvg/stevecSpeed10s));
            }
            else if (stevecSpeed10s==0 && !speedNiDosega){ //če nismo merili dano polje v buffru ostane enako
                addSpeedAver1minBuffer(getSpeedAver1minBuffer(5));
            } else {addSpeedAver1minBuffer(10000);}

            float vsotaAverPov=0;
            int stevecAverPov=0;

            for (int i=0;i<speedAver1minBuffer.length;i++){
                if(speedAver1minBuffer[i] != 10000) { vsotaAverPov=vsotaAverPov+speedAver1minBuffer[i]; stevecAverPov++;}
            }

            if(stevecAverPov>0 && !speedNiDosega){
                globalni.addSpeed1hAvg(vsotaAverPov/stevecAverPov);
            } else if (stevecAverPov==0 && !speedNiDosega) {
                //če nam ni uspelo nabrati podatkov je smiselno vzeti zadnji veljaven podatek iz velikega avg buffra oz.359. polja buffra
                globalni.addSpeed1hAvg(globalni.getSpeed1hAvg(359));
            } else {globalni.addSpeed1hAvg(10000);}

            //1h avg direction buffer



            if (stevecDirBuffer10s>0 && !dirNiDosega){ //preverimo, če smo med merivtami v tem intervalu kaj naštevali, če da, dodamo na ustrezno polje v buffru
                //algoritem, ki izračuna in shrani povprečno vrednost smeri iz 10 sekundnega buffra
                int povSmer = dirBuffer10s[0];
                for (int i=0;i<stevecDirBuffer10s-1;i++){
                    povSmer=povpSmer (povSmer,dirBuffer10s[i+1]);
                }

                globalni.addDirection1hAvg(povSmer);
            }
            else if (stevecDirBuffer10s==0 && !dirNiDosega){ //če nismo merili dano polje v buffru ostane enako
                globalni.addDirection1hAvg(globalni.getDirection1hAvg(359));
            } else {globalni.addDirection1hAvg(10000);}




            //ne pozabimo ponastaviti vsega na 0

            speed10sPeak=-1;
            vsotaSpeed10sAvg=0;
            stevecSpeed10s=0;
            vsotaDirection10sAvg=0;
            stevecDirection10s=0;

            // Only the count is reset here. Old entries in dirBuffer10s beyond the count are not
            // read.
            stevecDirBuffer10s=0;

            //premikanje grafov za merivte

            if (offsetSmerGraf1h<3) {offsetSmerGraf1h=offsetSmerGraf1h+1;} else {offsetSmerGraf1h=0;}
            globalni.setOffset1h(offsetSmerGraf1h);

            // The runnable posts itself again, so the 10 s are counted from the end of each run.
            mHandler.postDelayed(vsakih10sekund, 10000);
        }
    };

    //za vsake 2 minuti
    Runnable vsaki2minuti = new Runnable() {
        @Override
        public void run() {

            Globalni globalni2 = (Globalni) getApplicationContext();

            //12h peak
            float maxi=0;
            int st=0;
            for (int i=240;i<speed10minBufferPeaks.length;i++){
                if((speed10minBufferPeaks[i] != 10000) && (speed10minBufferPeaks[i]) >= maxi){maxi=speed10minBufferPeaks[i]; st++;}
            }

            //12h avg
            float vsotaAverPov=0;
            int stevecAverPov=0;
            for (int i=0;i<speed10minBufferAvgs.length;i++){
                if(speed10minBufferAvgs[i]!=10000) { vsotaAverPov=vsotaAverPov+speed10minBufferAvgs[i]; stevecAverPov++;}
            }

            //12h smer
            //algoritem izračuna povprečje za smer direction 10minBufferAveraged
            int povSmer = direction10minBufferAvgs[direction10minBufferAvgs.length-1];
            int st1 = 0; //šteje vse ki niso prazna vrednost, ki je za smer 10000
            for (int i=0;i<direction10minBufferAvgs.length-1;i++){
                if(direction10minBufferAvgs[i]!=10000){st1++;povSmer=povpSmer(povSmer,direction10minBufferAvgs[i+1]);}
            }

            if(st>0) {
                globalni2.addSpeed12hPeak(maxi);} else {globalni2.addSpeed12hPeak(10000);}

            if(stevecAverPov>0) {
                globalni2.addSpeed12hAvg(vsotaAverPov/stevecAverPov);} else {globalni2.addSpeed12hAvg(10000);}

            if(st1>0) {
                globalni2.addDirection12hAvg(Math.round(povSmer));} else {globalni2.addDirection12hAvg(10000);}

            //premikanje grafov za merivte

            if (offsetSmerGraf12h<3) {offsetSmerGraf12h=offsetSmerGraf12h+1;} else {offsetSmerGraf12h=0;}
            globalni2.setOffset12h(offsetSmerGraf12h);

            mHandler.postDelayed(vsaki2minuti, 120000);
        }
    };

    //za vsakih 5 minut
    Runnable vsakih5minut = new Runnable() {
        @Override
        public void run() {

            Globalni globalni3 = (Globalni) getApplicationContext();

            //temp stvari

            if (stevecTemp5min>0){
                globalni3.addTemperature24hAvg(vsotaTemp5minAvg/stevecTemp5min);
                globalni3.addTemperature24hMin(temp24hMin);
                globalni3.addTemperature24hMax(temp24hMax);
            }else {
                globalni3.addTemperature24hAvg(10000);
                globalni3.addTemperature24hMin(10000);
                globalni3.addTemperature24hMax(10000);
            }
            temp24hMin=100;
            temp24hMax=-100;
            vsotaTemp5minAvg=0;
            stevecTemp5min=0;

            //akcija, ki se ponovi iz 5 minut v 5 minut

            if ( MainActivity.isBluetoothAvailable(MainActivity.this) ) {
                MainActivity.this.checkBLE();
                MainActivity.this.init();
                if (MainActivity.this.enableBLE()) {
                    MainActivity.this.startScan(false);
                }
            }

            //zavrnemBT
            if (!zavrnemBT && !MainActivity.isBluetoothAvailable(MainActivity.this)) {

                MainActivity.this.checkBLE();
                MainActivity.this.init();
                if (MainActivity.this.enableBLE()) {
                    MainActivity.this.startScan(false);

                    zavrnemBT = false;
                }

                zavrnemBT = true;
            }


            mHandler.postDelayed(vsakih5minut, 300000);
        }
    };

    //zahtevamo prikazovanje spremembe vsake 0.5 sekunde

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
    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped so that Calligraphy fonts apply to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
