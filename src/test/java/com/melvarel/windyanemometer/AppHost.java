package com.melvarel.windyanemometer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

import standin.WindSensor;

import static org.robolectric.Shadows.shadowOf;

/** The host's part of a run under Robolectric: Bluetooth, the BLE feature, location, media info, settings. */
public class AppHost {

    public static void prepare() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Writes "key=value" settings into the app's preferences, as the settings screen would: true/false as booleans, whole numbers as ints, the rest as strings. */
    public static void settings(String... pairs) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences(MainActivity.PREFS_NAME, 0).edit();
        for (String pair : pairs) {
            String key = pair.substring(0, pair.indexOf('=')).trim();
            String value = pair.substring(pair.indexOf('=') + 1).trim();
            if (value.equals("true") || value.equals("false")) {
                editor.putBoolean(key, Boolean.parseBoolean(value));
            } else if (value.matches("-?\\d+")) {
                editor.putInt(key, Integer.parseInt(value));
            } else {
                editor.putString(key, value);
            }
        }
        editor.commit();
    }

    /** Each sensor advertises once, then the simulated clock runs one second; repeated for the given seconds. */
    public static void blow(List<WindSensor> sensors, int seconds) {
        for (int s = 0; s < seconds; s++) {
            for (WindSensor sensor : sensors) {
                sensor.advertise();
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The resource name of the drawable an ImageView shows, e.g. "signal1". */
    public static String icon(Activity activity, int id) {
        ImageView view = (ImageView) activity.findViewById(id);
        if (view.getDrawable() == null) return "-";
        int res = shadowOf(view.getDrawable()).getCreatedFromResId();
        return res <= 0 ? "?" : activity.getResources().getResourceEntryName(res);
    }

    /** What the main screen shows, one line. */
    public static String mainScreen(Activity a) {
        return "speed " + text(a, R.id.textView1) + text(a, R.id.textView2) + " " + text(a, R.id.textView3)
                + " | Beaufort " + text(a, R.id.textView11)
                + " | max " + text(a, R.id.textView9)
                + " | avg " + text(a, R.id.textView5)
                + " | dir " + text(a, R.id.textView8)
                + " | temp " + text(a, R.id.textView4) + text(a, R.id.textView15) + " " + text(a, R.id.textView6)
                + " | battery " + icon(a, R.id.imageView5) + " signal " + icon(a, R.id.signal1)
                + " alarm " + icon(a, R.id.imageView2) + " log " + icon(a, R.id.imageView7)
                + " live " + icon(a, R.id.imageView8);
    }
}
