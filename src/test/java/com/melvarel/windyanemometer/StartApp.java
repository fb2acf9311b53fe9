package com.melvarel.windyanemometer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.WindSensor;

/**
 * The start command (see README): launches MainActivity as Android does under Robolectric and lets
 * the sensor stand-in advertise the sensors given in -Dsensors, printing the main screen.
 * -Dsettings="WS_add=12,SP_unit=1"  -Dsensors="speed:12:8.4:21,direction:34:270"  -Dseconds=20
 * Sensor forms: TYPE:ADDRESS:SPEED:TEMP for speed and speed_logger, TYPE:ADDRESS:SPEED:TEMP:DIR for
 * combi, combi_logger and combi_marine, direction:ADDRESS:DIR; ":lowbat" at the end sets low battery.
 * At the end it prints the summaries of the four full-screen graph screens and the log files on the
 * device; -Drealtime=true paces each simulated second to a wall-clock second (the log rows follow the
 * wall clock); -Dshots=DIR saves the main screen with each graph panel and each graph screen as PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        AppHost.prepare();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String settings = System.getProperty("settings", "");
        if (!settings.isEmpty()) AppHost.settings(settings.split(","));
        List<WindSensor> sensors = new ArrayList<>();
        for (String spec : System.getProperty("sensors", "speed:12:8.4:21").split(",")) {
            String[] p = spec.trim().split(":");
            WindSensor sensor = new WindSensor(WindSensor.Type.valueOf(p[0].toUpperCase()), Integer.parseInt(p[1]));
            if (sensor.type == WindSensor.Type.DIRECTION) {
                sensor.direction = Integer.parseInt(p[2]);
            } else {
                sensor.speed = Double.parseDouble(p[2]);
                sensor.temperature = Double.parseDouble(p[3]);
                if (p.length > 4 && !p[4].equals("lowbat")) sensor.direction = Integer.parseInt(p[4]);
            }
            sensor.lowBattery = spec.endsWith(":lowbat");
            sensors.add(sensor);
        }
        int seconds = Integer.parseInt(System.getProperty("seconds", "12"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        boolean realTime = Boolean.getBoolean("realtime");
        for (int s = 1; s <= seconds; s++) {
            if (realTime) Thread.sleep(1000 - System.currentTimeMillis() % 1000);
            AppHost.blow(sensors, 1);
            if (s % 3 == 0 || s == seconds) System.out.println("[" + s + " s] " + AppHost.mainScreen(activity));
        }
        String shots = System.getProperty("shots");
        if (shots != null) {
            new File(shots).mkdirs();
            activity.pokaziGraf1(null);
            shot(activity, new File(shots, "main_10min.png"));
            activity.pokaziGraf2(null);
            shot(activity, new File(shots, "main_1h.png"));
            activity.pokaziGraf3(null);
            shot(activity, new File(shots, "main_12h.png"));
            activity.pokaziGraf4(null);
            shot(activity, new File(shots, "main_24h.png"));
        }
        for (Class<? extends Activity> screen : new Class[] {Graph10minActivity.class, Graph1hActivity.class, Graph12hActivity.class, Graph24hActivity.class}) {
            Activity graph = Robolectric.buildActivity(screen).setup().get();
            System.out.println(screen.getSimpleName() + ": now " + shown(graph, R.id.currHitr, R.id.currEnota) + shown(graph, R.id.currSmer)
                    + " | peak " + shown(graph, R.id.peakHitr, R.id.peakEnota) + " | avg " + shown(graph, R.id.averHitr, R.id.averEnota)
                    + (graph.findViewById(R.id.minTemp) == null ? "" : " | min " + shown(graph, R.id.minTemp, R.id.minEnota)));
            if (shots != null) shot(graph, new File(shots, screen.getSimpleName() + ".png"));
        }
        File[] logs = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "Windy Anemometer").listFiles();
        for (File log : logs == null ? new File[0] : logs) {
            System.out.println("--- " + log.getName() + "\n" + new String(Files.readAllBytes(log.toPath()), "UTF-8"));
        }
    }

    private static String shown(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            if (a.findViewById(id) != null) b.append(AppHost.text(a, id)).append(' ');
        }
        return b.toString();
    }

    private static void shot(Activity a, File png) throws IOException {
        View v = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
