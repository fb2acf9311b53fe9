package com.melvarel.windyanemometer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.v2.users.FullAccount;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MainActivity extends Activity {

    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;

    private byte LogDest;
    private Handler mHandler;
    short staraWDadresa;
    short staraWSadresa;
    boolean stara_vrsta_senzorja;

    float max=0;
    float []live_data  = new float[300];
    float []average    = new float[300];
    float []izris_povp = new float[300];
    float []dummy      = new float[300];
    float []dummy10min = new float[300];
    float []dummy1h    = new float[360];
    float []dummy12h   = new float[360];
    float []dummy24h   = new float[288];
    private static MediaPlayer alarm_sound;
    boolean alarm_aktiviran=false;
    public static boolean poskusPovezave;


    public static String ACCESS_TOKEN;

    public static Logging logging;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default font is configured before setContentView, so the layout inflated next can
        // pick it up.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.activity_main);

        // This static flag is cleared on each onCreate, so a recreated activity starts with no
        // connection attempt recorded.
        poskusPovezave = false;

        logging = new Logging();
        logging.prvic(this);

        resetirajVseZaGrafeHitrost();
        resetirajVseZaGrafeSmer();
        resetirajVseZaLog();

        Intent service = new Intent(this, BgService.class);
        startService(service);

        SharedPreferences grafi = getSharedPreferences("UporabniskeNastavitve", Context.MODE_PRIVATE);
        // Ints are narrowed to short by the cast, so stored values outside the short range wrap.
        // Missing keys give address 0 and sensor type true.
        staraWSadresa       = (short)   grafi.getInt("WS_add", 0);
        staraWDadresa       = (short)   grafi.getInt("WD_add", 0);
        stara_vrsta_senzorja = (boolean) grafi.getBoolean("vrsta_senzorja", true);

        // Also narrowed by the cast; a missing key gives 0.
        LogDest =   (byte)  grafi.getInt("LogDest", 0);

        final TextView napisMax = (TextView)findViewById(R.id.textView9);
        final TextView enotaMax = (TextView)findViewById(R.id.textView10);
        final TextView napisL = (TextView)findViewById(R.id.textView1);
        final TextView napisR = (TextView)findViewById(R.id.textView2);
        final ImageView bat = (ImageView) findViewById(R.id.imageView5);
        bat.setImageResource(R.drawable.lowbat0);
        final ImageView pisk = (ImageView)findViewById(R.id.imageView2);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off. It has no timeout, and a
        // new lock is acquired on every onCreate.
        wakeLock     = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "MyWakelockTag");
        wakeLock.acquire();

        napisMax.setOnLongClickListener(new View.OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                max=0.0f;
                ((TextView)findViewById(R.id.textView9)).setText("0.0");
                Toast.makeText(MainActivity.this, R.string.max_reset, Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                max=0.0f;
                ((TextView)findViewById(R.id.textView9)).setText("0.0");
                Toast.makeText(MainActivity.this, R.string.max_reset, Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // Returning the detector's result keeps the first touch-down unconsumed, so the view's own
        // long-click listener still fires. A double-tap on either label resets the maximum, just
        // as a long press does.
        napisMax.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent km) {
                return gestureDetector.onTouchEvent(km);
            }
        });
        enotaMax.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent km) {
                return gestureDetector.onTouchEvent(km);
            }
        });

        enotaMax.setOnLongClickListener(new View.OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                max=0.0f;
                ((TextView)findViewById(R.id.textView9)).setText("0.0");
                Toast.makeText(MainActivity.this, R.string.max_reset, Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        napisL.setOnLongClickListener(new View.OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                // Muting only pauses playback, and only while the alarm flag is set. A long press
                // with no alarm active still returns true, consuming the event.
                if(alarm_aktiviran==true) {
                    if(alarm_sound != null) alarm_sound.pause();
                    Toast.makeText(MainActivity.this, R.string.alarm_muted, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        napisR.setOnLongClickListener(new View.OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                if(alarm_aktiviran==true)  {
                    if(alarm_sound != null)alarm_sound.pause();
                    Toast.makeText(MainActivity.this, R.string.alarm_muted, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        pisk.setOnLongClickListener(new View.OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                if(alarm_aktiviran==true) {
                    if(alarm_sound != null)alarm_sound.pause();
                    Toast.makeText(MainActivity.this, R.string.alarm_muted, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        // The placeholder "no data" state, battery icon lowbat0 and signal icon signal0 stay on
        // screen until readings arrive.
        ni_podatka();

        final ImageView signal1 = (ImageView)findViewById(R.id.signal1);
        signal1.setImageResource(R.drawable.signal0);
        ImageView neki = (ImageView) findViewById(R.id.imageView4);
        // turn the image upside down for good
        RotateAnimation ra = new RotateAnimation(180f,180f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        ra.setDuration(0);
        ra.setFillAfter(true);
        neki.startAnimation(ra);

        // This cast needs the application class to be Globalni. Any other application class throws
        // ClassCastException here.
        final Globalni globalna_stvar = (Globalni)getApplicationContext();

        globalna_stvar.reset_hitrost();
        globalna_stvar.reset_smer();

        mHandler = new Handler();
        startRepeatingTask();
        izrisujgrafe();

        // The live and average windows start filled with 10000f, while izris_povp and the dummy
        // buffers start at 0f.
        for(int i=0;i<live_data.length;i++) live_data[i] = 10000f;

        for(int i=0;i<average.length ;i++)
        {
            average[i]    = 10000f;
            izris_povp[i] = 0f;
        }

        for(int i=0;i<dummy.length;i++)    dummy[i] = 0f;

        for(int i=0;i<dummy10min.length;i++)    dummy10min[i] = 0f;

        for(int i=0;i<dummy1h.length;i++)    dummy1h[i] = 0f;

        for(int i=0;i<dummy12h.length;i++)    dummy12h[i] = 0f;

        for(int i=0;i<dummy24h.length;i++)    dummy24h[i] = 0f;

        RelativeLayout graf1  = (RelativeLayout)findViewById(R.id.graf1);
        RelativeLayout graf2  = (RelativeLayout)findViewById(R.id.graf2);
        RelativeLayout graf3  = (RelativeLayout)findViewById(R.id.graf3);
        RelativeLayout graf4  = (RelativeLayout)findViewById(R.id.graf4);

        // Swiping left walks graf1→2→3→4→1 and swiping right walks the reverse cycle. A tap on
        // each panel opens its detail activity: 10 min, 1 h, 12 h and 24 h.
        graf1.setOnTouchListener(new OnSwipeTouchListener(this)
        {
            @Override
            public void onSwipeLeft()
            {
                MainActivity.this.pokaziGraf2(null);
            }
            @Override
            public void onSwipeRight()
            {
                MainActivity.this.pokaziGraf4(null);
            }
            @Override
            public void onClick() {
                Intent i = new Intent(MainActivity.this, Graph10minActivity.class);
                MainActivity.this.startActivity(i);
            }
        });

        graf2.setOnTouchListener(new OnSwipeTouchListener(this)
        {
            @Override
            public void onSwipeLeft()
            {
                MainActivity.this.pokaziGraf3(null);
            }
            @Override
            public void onSwipeRight()
            {
                MainActivity.this.pokaziGraf1(null);
            }
            @Override
            public void onClick() {
                Intent i = new Intent(MainActivity.this, Graph1hActivity.class);
                MainActivity.this.startActivity(i);
            }
        });

        graf3.setOnTouchListener(new OnSwipeTouchListener(this)
        {
            @Override
            public void onSwipeLeft()
            {
                MainActivity.this.pokaziGraf4(null);
            }
            @Override
            public void onSwipeRight()
            {
                MainActivity.this.pokaziGraf2(null);
            }
            @Override
            public void onClick() {
                Intent i = new Intent(MainActivity.this, Graph12hActivity.class);
                MainActivity.this.startActivity(i);
            }
        });

        graf4.setOnTouchListener(new OnSwipeTouchListener(this)
        {
            @Override
            public void onSwipeLeft()
            {
                MainActivity.this.pokaziGraf1(null);
            }
            @Override
            public void onSwipeRight()
            {
                MainActivity.this.pokaziGraf3(null);
            }
            @Override
            public void onClick() {
                Intent i = new Intent(MainActivity.this, Graph24hActivity.class);
                MainActivity.this.startActivity(i);
            }
        });
    }

    /**
     * Shifts the 300-sample window one place left, so the oldest value at index 0 is dropped and
     * the newest lands at index 299. Each call copies 299 floats.
     */
    public void live_dodaj(float temperatura)
    {
        int i;
        for(i=0;i<299;i++) live_data[i] = live_data[i+1];
        live_data[299] = temperatura;
    }

    /**
     * Same left-shifting 300-slot window as live_dodaj, applied to the average series.
     */
    public void average_dodaj(float temperatura)
    {
        int i;
        for(i=0;i<299;i++) average[i] = average[i+1];
        average[299] = temperatura;
    }

    /**
     * Each call creates and starts a new looping player and stores it in the static field. The
     * mute handlers pause only the player held there at that moment.
     */
    public void playAlarm()
    {
        alarm_sound = MediaPlayer.create(getApplicationContext(), R.raw.alarm);
        alarm_sound.setLooping(true);
        alarm_sound.start();
    }

    protected void getUserAccount()
    {
        // Without a stored token no request is made. The callbacks are empty, so the account
        // result and any error are discarded.
        if (ACCESS_TOKEN == null) return;

        new UserAccountTask(DropboxClient.getClient(ACCESS_TOKEN), new UserAccountTask.TaskDelegate() {
            @Override
            public void onAccountReceived(FullAccount account) {
            }

            @Override
            public void onError(Exception error) {
            }
        }).execute();
    }


    /**
     * Returns null when no token was saved under "access-token"; otherwise returns the stored
     * string unchanged.
     */
    private String retrieveAccessToken() {
        // check if ACCESS_TOKEN is stored on previous app launches
        SharedPreferences prefs = getSharedPreferences("UporabniskeNastavitve", Context.MODE_PRIVATE);
        String accessToken = prefs.getString("access-token", null);
        if (accessToken == null) {
            return null;
        } else {
            return accessToken;
        }
    }
}
