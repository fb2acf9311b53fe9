package com.melvarel.windyanemometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.WindSensor;

/**
 * The start command (see README): launches MainActivity as Android does under Robolectric and lets
 * the sensor stand-in advertise the sensors given in -Dsensors, printing the main screen.
 * -Dsettings="WS_add=12,SP_unit=1"  -Dsensors="speed:12:8.4:21,direction:34:270"  -Dseconds=20
 * Sensor forms: TYPE:ADDRESS:SPEED:TEMP for speed and speed_logger, TYPE:ADDRESS:SPEED:TEMP:DIR for
 * combi, combi_logger and combi_marine, direction:ADDRESS:DIR; ":lowbat" at the end sets low battery.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() {
        AppHost.prepare();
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
        for (int s = 0; s < seconds; s += 3) {
            AppHost.blow(sensors, Math.min(3, seconds - s));
            System.out.println("[" + Math.min(s + 3, seconds) + " s] " + AppHost.mainScreen(activity));
        }
    }
}
