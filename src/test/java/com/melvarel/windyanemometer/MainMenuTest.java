/*
 * Checks the main screen's menu actions, exit dialog and background service under Robolectric.
 * Each test starts from a freshly set up MainActivity whose startup intents have been drained, so
 * every later started() call returns only what the test's own action caused. Menu items are fired
 * through the window's options panel, and dialogs are found through ShadowAlertDialog after idling
 * the main looper. The update check reaches a local UpdateServer through the JVM-wide HTTP proxy
 * properties, which the teardown stops and clears so they do not carry into other tests.
 */
package com.melvarel.windyanemometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.UpdateServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's options menu, about screen, update check, exit dialog and background service. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Set up fresh before each test; its destroy() is what ends the background service in the last
     * test.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Holds the most recent server made by serve(); teardown stops that one, and tests that never
     * serve leave it null.
     */
    private UpdateServer server;

    @Before
    public void start() {
        // Runs before the activity is built, so the activity is created against what it prepares.
        AppHost.prepare();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Drains every intent the startup queued, such as permission requests, so the first
        // started() in a test sees only the intent from the test's own action; the loop ends once
        // the queue returns null.
        while (started() != null) { } // what the start asked for (permissions)
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
        // The proxy properties are global to the JVM, so clearing them keeps later tests from
        // sending HTTP to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void menu(int id) {
        // Fires the item as if it were chosen from the options panel, so the activity's own menu
        // handling runs.
        main.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
    }

    private Intent started() {
        // Pops the oldest unread intent the activity started, or null when none are left; each
        // call consumes one.
        return shadowOf(main).getNextStartedActivity();
    }

    private void serve(String versionFile) throws Exception {
        server = new UpdateServer(versionFile);
        // Routing plain HTTP through the local server as a proxy makes the update check's request,
        // whatever host it names, land on this server's version file.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** Waits (at most 10 s) for the update check's background part and the dialog it shows. */
    private AlertDialog nextDialog(AlertDialog before) throws InterruptedException {
        // Polls every 20 ms, and idling the main looper runs the results posted by the background
        // request. A dialog counts only if it differs from the one passed in and is showing, so a
        // dialog left from an earlier step is not returned.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d != before && d.isShowing()) return d;
        }
        throw new AssertionError("no dialog");
    }

    private static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Idles so the work the click posted, such as a started activity or a new check, has run
        // before the test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AlertDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void optionsMenuOpensPagesAndScreens() {
        // Each menu action leaves one intent, read back in the same order.
        menu(R.id.help);
        Intent help = started();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://www.vendor.example/windy_help.php", help.getDataString());
        menu(R.id.buy);
        Intent buy = started();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals("http://www.vendor.example", buy.getDataString());
        menu(R.id.settings);
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
        menu(R.id.about);
        assertEquals(AboutActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aboutShowsAppNameAndInstalledVersion() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Windy Anemometer", ((TextView) layout.getChildAt(0)).getText().toString());
        assertEquals("Version 1.3.2", AppHost.text(about, R.id.about_version));
    }

    @Test
    public void updateCheckAgainstTheUpdateServer() throws Exception {
        // The version code is above the installed one, so the update dialog appears, and each
        // ':::' in the notes becomes a line break in the message.
        serve("versionCode24;\r\nversionName1.4.0;\r\nWhat's new:::- faster graphs:::- fixes\r\n");
        menu(R.id.check4updates);
        AlertDialog update = nextDialog(null);
        assertEquals("Updates", text(update, R.id.title));
        assertEquals("Version installed: 1.3.2\r\nVersion available: 1.4.0\r\n\r\n"
                + "What's new\r\n- faster graphs\r\n- fixes", text(update, R.id.message));
        // The negative button opens the store page for this package.
        click(update, DialogInterface.BUTTON_NEGATIVE);
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.melvarel.windyanemometer", store.getDataString());

        // With the server stopped, the proxy port refuses connections, and the check reports no
        // connection.
        server.stop();
        menu(R.id.check4updates);
        AlertDialog noData = nextDialog(update);
        assertEquals("No connection", text(noData, R.id.title));

        // The same code and name as installed, here without line breaks between the fields, lead
        // to the up-to-date message.
        serve("versionCode23;versionName1.3.2;What's new:::nothing");
        // On the no-connection dialog the negative button runs the check again, which now reaches
        // the new server.
        click(noData, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog upToDate = nextDialog(noData);
        assertEquals("You are using the latest version.", text(upToDate, R.id.message));

        // a page without the version file's markers, such as a portal's or an error page
        serve("<html><body>Service unavailable</body></html>");
        menu(R.id.check4updates);
        assertEquals("No connection", text(nextDialog(upToDate), R.id.title));
    }

    private void back() {
        // Sends a full press, down then up, and idles so the resulting dialog is showing before it
        // is read.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backAsksBeforeExit() {
        back();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit Windy Anemometer?", shadowOf(ask).getMessage().toString());
        // Negative keeps the activity; positive finishes it.
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        back();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backgroundServiceShowsOngoingNotificationWhileMainScreenLives() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The activity started the service during setup. Robolectric does not run a started
        // service by itself, so the service is built here from that queued intent.
        Intent startedService = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BgService.class.getName(), startedService.getComponent().getClassName());
        // create() followed by startCommand() runs the service's start path, which puts it in the
        // foreground with the notification checked below.
        ServiceController<BgService> service = Robolectric.buildService(BgService.class, startedService).create().startCommand(0, 1);
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Windy Anemometer", shadowOf(n).getContentTitle().toString());
        assertEquals("Windy Anemometer is running", shadowOf(n).getContentText().toString());
        assertEquals(R.drawable.notification, n.getSmallIcon().getResId());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted.
        assertEquals(1, shadowOf(nm).size());

        // Sending the notification's content intent opens the main screen.
        n.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Destroying the main screen stops the service. The test then destroys the service itself,
        // which must also remove the foreground notification.
        controller.destroy();
        assertEquals(BgService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertEquals(0, shadowOf(nm).size());
    }
}
