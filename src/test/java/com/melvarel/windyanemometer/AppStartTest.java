/*
 * Robolectric test that lets AppHost.prepare enable simulated Bluetooth, BLE, location and media,
 * then starts MainActivity. It checks the application context type, the inflated vetrna_roza view
 * and the first started service.
 */
package com.melvarel.windyanemometer;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void mainScreenStartsUnderGlobalniWithItsLayoutAndService() {
        AppHost.prepare();
        // setup drives create, start and resume, so everything MainActivity does in those steps
        // has run before the asserts.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getApplicationContext() instanceof Globalni);
        assertNotNull(activity.findViewById(R.id.vetrna_roza));
        // Takes the earliest service start recorded by the shadow application.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BgService.class.getName(), service.getComponent().getClassName());
    }
}
