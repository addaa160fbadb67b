/*
 * Application class: on start it registers the notification channel the app posts to. It also
 * holds a static field naming the screen in front, and a helper that lays window content inside
 * the system bars.
 */
package com.evvonia.sendfilestotv;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.view.Window;

import androidx.core.view.WindowCompat;

public class myApplication extends Application {

	/**
	 * Short name of the screen in front, e.g. "main"; "" when none is.
	 */
	public static String currentActivityName = "";

	@Override
	public void onCreate() {
		super.onCreate();

		// The channel that MainActivity posts its background notification to.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels exist only from API 26. The id "notification" must match the one
			// notifications name, and IMPORTANCE_LOW posts them without sound. Registering on
			// every start only updates the existing channel.
			NotificationChannel channel = new NotificationChannel("notification", getString(R.string.service_transfer_title), NotificationManager.IMPORTANCE_LOW);
			getSystemService(NotificationManager.class).createNotificationChannel(channel);
		}
	}

	/**
	 * Keeps the content inside the system bars.
	 */
	public static void setWindowFit(Window window) {
		WindowCompat.setDecorFitsSystemWindows(window, true);
	}
}
