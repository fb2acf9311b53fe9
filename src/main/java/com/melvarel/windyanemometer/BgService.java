/*
 * Keeps the app alive as a foreground service with an ongoing notification that opens MainActivity
 * when tapped. onCreate schedules a repeating task on a static Timer, and the task posts an empty
 * message to toastHandler, whose handleMessage body is empty. Each start request calls play, which
 * the isPlaying flag lets enter foreground only once until stop clears it. onDestroy cancels the
 * task and then leaves the foreground state through stop.
 */
package com.melvarel.windyanemometer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class BgService extends Service {

	private boolean isPlaying = false;

    NotificationManager manager;	
	Notification myNotication;

    private final Handler toastHandler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

    private class mainTask extends TimerTask {
        public void run() {
            toastHandler.sendEmptyMessage(0);
        }
    }

	/**
	 * Static, so every instance of this service shares one Timer and its single background thread.
	 */
	private static Timer timer = new Timer();
	private TimerTask task;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// play does not read its arguments; start requests after the first one do nothing while
		// isPlaying is true.
		play("playlist", true);
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}


	@Override
	public void onCreate() {
		super.onCreate();
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);	

        startService();

	}
    private void startService() {
        // Posts an empty message to toastHandler at once and then every 5000 ms, at a fixed rate.
        // Each onCreate adds one task to the shared timer, and onDestroy cancels it; the timer
        // itself stays, as a cancelled Timer takes no new tasks.
        task = new mainTask();
        timer.scheduleAtFixedRate(task, 0, 5000);
    }

	@Override
	public void onDestroy() {
		task.cancel();
		stop();
	}
	
	private void play(String playlist, boolean b) {

		if (!isPlaying) {
			isPlaying = true;

			Intent notificationIntent = new Intent(this, MainActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(
					this, 0, notificationIntent,
					0);
			Notification.Builder builder = new Notification.Builder(this);
			builder.setContentTitle(getResources().getString(R.string.windy_anemometer));
			builder.setContentText(getResources().getString(R.string.application_is_active));
			builder.setSmallIcon(R.drawable.notification);
			builder.setContentIntent(pendingIntent);
			builder.setOngoing(true);
			builder.build();
			myNotication = builder.getNotification();

			// The id passed to startForeground must be nonzero.
			startForeground(1337, myNotication);
		}
		
	}
	private void stop() {
		if (isPlaying) {
			isPlaying = false;
			stopForeground(true);

		}
		}
	
	
}
