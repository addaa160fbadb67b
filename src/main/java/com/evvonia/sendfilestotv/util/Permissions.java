/*
 * Static helpers for the runtime permissions the transfers need. The two storage permissions are
 * checked and requested as one set. The notification permission is requested on API 33+, and
 * before that the system's notification settings page is opened. Requests answer asynchronously in
 * the activity's onRequestPermissionsResult, so callers continue their step there.
 */
package com.evvonia.sendfilestotv.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

public class Permissions {

	/**
	 * Request code of the notification request, which tells its answer apart from storage answers
	 * in onRequestPermissionsResult.
	 */
	public static final int NOTIFICATION_REQUEST = 50;

	/**
	 * Checked and requested together: lacking either one counts as lacking storage permission.
	 */
	private static final String[] STORAGE_PERMISSIONS = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	public static boolean haveStoragePermission(Context context) {
		// The first permission that isn't granted ends the check with false.
		for (String permission : STORAGE_PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	/**
	 * The answer comes back to the activity's onRequestPermissionsResult with requestCode.
	 */
	public static void acceptPermission(Activity activity, int requestCode) {
		ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, requestCode);
	}

	public static boolean areNotificationsEnabled(Context context) {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	/**
	 * Asks for the notification permission where it exists (API 33), else opens the app's
	 * notification settings.
	 */
	public static void acceptNotificationPermission(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_REQUEST);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			activity.startActivity(new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
					.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
		}
	}
}
