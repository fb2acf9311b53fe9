package com.melvarel.windyanemometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Date;

public class MainActivity extends Activity {


/**
 * Static, so these log buffers are shared by every instance of the activity; slot 299 holds the
 * newest entry.
 */
public static double[] averSpeedLogBuff =new double[300];
public static double[] peakSpeedLogBuff =new double[300];
public static double[] tempLogBuff =new double[300];
static int[] dirLogBuff =new int[300];

/**
 * Slots start at 0, not 10000, so unfilled slots count as zero speed in izracunAVG.
 */
float[] speed10minBufferPeaks =new float[300];
float[] speed10minBufferAvgs =new float[300];
int[] direction10minBufferAvgs =new int[300];

float[] speedAver1minBuffer =new float[6];
float[] speedPeak1minBuffer =new float[6];

    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    private Handler mHandler;


float avg=0;

private byte Avg_int;

@Override
    public void onBackPressed() {

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE: //Yes
                    izhodIzApp();
                    break;

                case DialogInterface.BUTTON_NEGATIVE: //No
                    break;

            }
        }
    };

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getResources().getString(R.string.are_you_sure_exit)).setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
            .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();

}

public void izhodIzApp()
{
// Calls the superclass directly; calling onBackPressed here would open the dialog again instead of
// leaving.
super.onBackPressed();
}



public static boolean isBluetoothAvailable(Context context){
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    // False both when the device has no adapter and when Bluetooth is switched off.
    return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
}



// Buffers shift left and append the newest value at the end; 10000 marks a missing measurement.
void addAverSpeedLogBuffer(double zap1)
{
    // Values outside 0–65 m/s other than 10000 are dropped without shifting, so the buffer keeps
    // one slot per accepted sample.
    if(!((zap1>=0 && zap1<=65) || zap1==10000))
    {
        return;
    }

    for (int i = 0; i < 300-1; i++)
    {
       averSpeedLogBuff[i]=averSpeedLogBuff[i+1];
    }

    averSpeedLogBuff[299]=zap1;
}


void addPeakSpeedLogBuffer(double zap1)
{
    if(!((zap1>=0 && zap1<=65) || zap1==10000))
    {
        return;
    }

    for (int i = 0; i < 300-1; i++)
    {
        peakSpeedLogBuff[i]=peakSpeedLogBuff[i+1];
    }

    peakSpeedLogBuff[299]=zap1;
}


void addTempLogBuffer(double zap1)
{
    // Temperature accepts -40 to 80 plus the 10000 marker.
    if(!((zap1>=-40 && zap1<=80) || zap1==10000))
    {
        return;
    }

    for (int i = 0; i < 300-1; i++)
    {
        tempLogBuff[i]=tempLogBuff[i+1];
    }

    tempLogBuff[299]=zap1;
}



void addDirLogBuffer(int zap1)
{
    // Directions 0–359 and 10000 are accepted; 360 is rejected.
    if((zap1<0 || zap1>359) && zap1!=10000)
    {
        return;
    }

    for (int i = 0; i < 300-1; i++)
    {
        dirLogBuff[i]=dirLogBuff[i+1];
    }

    dirLogBuff[299]=zap1;
}



void addBufferPeak(float zap1)
{
    if(!((zap1>=0 && zap1<=65) || zap1==10000))
    {
        return;
    }

    for (int i = 0; i < 300-1; i++)
    {
        speed10minBufferPeaks[i]=speed10minBufferPeaks[i+1];
    }

    speed10minBufferPeaks[299]=zap1;

}


void addBufferAvg(float zap1)
{
    if(!((zap1>=0 && zap1<=65) || zap1==10000))
    {
        return;
    }

    for (int i = 0; i < 300-1; i++)
    {
        speed10minBufferAvgs[i]=speed10minBufferAvgs[i+1];
    }

    speed10minBufferAvgs[299]=zap1;
}


void addBufferDir(int zap1)
{
    if((zap1<0 || zap1>359) && zap1!=10000)
    {
        return;
    }

    for (int i = 0; i < 300-1; i++)
    {
        direction10minBufferAvgs[i]=direction10minBufferAvgs[i+1];
    }

    direction10minBufferAvgs[299]=zap1;

}



void addSpeedAver1minBuffer(float zap1)
{
    if(!((zap1>=0 && zap1<=65) || zap1==10000))
    {
        return;
    }

    // Only six slots; the newest value is at index 5.
    for (int i = 0; i < 6-1; i++)
    {
        speedAver1minBuffer[i]=speedAver1minBuffer[i+1];
    }

    speedAver1minBuffer[5]=zap1;
}




void addSpeedPeak1minBuffer(float zap1)
{
    if(!((zap1>=0 && zap1<=65) || zap1==10000))
    {
        return;
    }

    for (int i = 0; i < 6-1; i++)
    {
        speedPeak1minBuffer[i]=speedPeak1minBuffer[i+1];
    }

    speedPeak1minBuffer[5]=zap1;
}



/**
 * idx must be 0–5; anything else throws ArrayIndexOutOfBoundsException.
 */
float getSpeedAver1minBuffer(int idx)
{
    return speedAver1minBuffer[idx];
}

float getSpeedPeak1minBuffer(int idx)
{
    return speedPeak1minBuffer[idx];
}

/**
 * idx must be 0–299, with 299 the newest value.
 */
double getAverSpeedLogBuffer(int idx)
{
    return averSpeedLogBuff[idx];
}

double getPeakSpeedLogBuffer(int idx)
{
    return peakSpeedLogBuff[idx];
}

double getTempLogBuffer(int idx)
{
    return tempLogBuff[idx];
}

int getDirLogBuffer(int idx)
{
    return dirLogBuff[idx];
}


float getBufferPeak(int idx)
{
    return speed10minBufferPeaks[idx];
}

float getBufferAvg(int idx)
{
    return speed10minBufferAvgs[idx];
}

int getBufferDir(int idx)
{
    return direction10minBufferAvgs[idx];
}




    // Average of two directions in degrees, taking the wrap-around at 360 into account.
    public static int povpSmer(int dir1, int dir2)
    {
        int smer=0;

        // The larger arc means the pair straddles north, so 360 is added before halving. Example:
        // 350 and 10 give (350+10+360)/2 = 360, and % 360 gives 0.
        int m=Math.abs(dir1-dir2);

        if(m>180)
        {
            smer=Math.round((dir1+dir2+360)/2) % 360;
        }
        else
        {
            // Integer division truncates before Math.round sees the value, so 10 and 21 give 15.
            smer=Math.round((dir1+dir2)/2);
        }

return smer;
    }



    void startRepeatingTask()
    {

        // Each runnable runs once immediately on the calling thread.
        mStatusChecker.run();
        vsaki2sekundi.run();
        vsakih10sekund.run();
        vsaki2minuti.run();
        vsakih5minut.run();
        vsakoMinuto.run();
        vsake3Minute.run();
        vsakoSekundo.run();
    }

    void stopRepeatingTask() {
        // Only removes posts still pending on mHandler; a runnable already executing finishes.
        mHandler.removeCallbacks(mStatusChecker);
        mHandler.removeCallbacks(vsaki2sekundi);
        mHandler.removeCallbacks(vsakih10sekund);
        mHandler.removeCallbacks(vsaki2minuti);
        mHandler.removeCallbacks(vsakih5minut);
        mHandler.removeCallbacks(vsakoMinuto);
        mHandler.removeCallbacks(vsake3Minute);
        mHandler.removeCallbacks(vsakoSekundo);

    }

    private void ni_podatka()
    {
        TextView obstojec = (TextView) findViewById(R.id.textView1);
        TextView sirina = (TextView) findViewById(R.id.textView2);
        TextView dolzina = (TextView) findViewById(R.id.orientir);
        TextView cas = (TextView) findViewById(R.id.textView11);
        TextView sat = (TextView) findViewById(R.id.textView4);
        TextView lat = (TextView) findViewById(R.id.textView15);
        TextView smer = (TextView) findViewById(R.id.textView8);
        sirina.setText("");
        cas.setText("-/-");
        sat.setText("-/-");
        lat.setText("");
        smer.setText("-/-");


        obstojec.setText("-/-");
        dolzina.setText("");

        ((Globalni)getApplicationContext()).setCurrTemp("");
    }


    private void init() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }



    private void startScan(boolean doit) {
        if (mBluetoothAdapter == null)
            init();
        // doit skips the enabled check; onActivityResult passes true once the user has turned
        // Bluetooth on.
        if (doit) {
            mScanning = true;
            scanLeDevice(mScanning);
        } else if (enableBLE()) {
            mScanning = true;
            scanLeDevice(mScanning);
        }
    }



    private void scanLeDevice(final boolean enable) {
        if (enable) {
            mScanning = false;
            // Stops any scan using this callback first, so a repeated call restarts the scan.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }


    private static String getCtx(){
        return new Date()+" thread:"+Thread.currentThread().getName();
    }


    private void checkBLE() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            // finish() does not return early; the caller keeps running after this.
            finish();
        }
    }

    private boolean enableBLE() {
        boolean na = true;
        BluetoothAdapter mBluetoothAdapter = this.mBluetoothAdapter;

        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // This request code must match the check in onActivityResult.
            startActivityForResult(enableBtIntent, 123456);
            na = false;
        }
        return na;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123456 && resultCode == RESULT_OK) //Enable BLE done, scanning
            startScan(true);
    }


String hex2bin(String s) {
    // Throws NumberFormatException for non-hex text or values above 7FFFFFFF; leading zeros are
    // dropped, so "0F" gives "1111".
    return Integer.toBinaryString(Integer.parseInt(s, 16));
}



// Average of the stored peak values over the period chosen by Avg_int, skipping missing ones.
void izracunAVG()
    {


float avgSum=0;
int zv=0;

        // Case 0 averages the newest 30 slots, case 1 the newest 90, case 2 all 300. Any other
        // Avg_int leaves avg unchanged.
        switch(Avg_int){
        case 0 :

            for (int i = 270; i <  300; i++)
            {
                if(speed10minBufferPeaks[i]!=10000)
                {
                    avgSum+=speed10minBufferPeaks[i];
                    zv++;
                }
            }

            // If every slot holds 10000, avg keeps its previous value instead of dividing by zero.
            if(zv>0)
            {
                avg=avgSum/zv;
            }

            break;

        case 1 :


            for (int i =  210; i < 300; i++)
            {
                if(speed10minBufferPeaks[i]!=10000)
                {
                    avgSum+=speed10minBufferPeaks[i];
                    zv++;
                }
            }

            if(zv>0)
            {
                avg=avgSum/zv;
            }

            break;

        case 2 :

            for (int i = 0; i <  300; i++)
            {
                if(speed10minBufferPeaks[i]!=10000)
                {
                    avgSum+=speed10minBufferPeaks[i];
                    zv++;
                }
            }

            if(zv>0)
            {
                avg=avgSum/zv;
            }

            break;

  }

    }

    }
