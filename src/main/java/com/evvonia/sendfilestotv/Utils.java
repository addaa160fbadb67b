/*
 * Static helpers with no state of their own: debug logging under one tag, long toasts, a check
 * that a directory exists or can be created and is writable, a TV or mobile test, and a digest of
 * the app's signing certificate.
 */
package com.evvonia.sendfilestotv;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.util.Base64;

import java.io.File;
import java.security.MessageDigest;

public class Utils {

	private static final String TAG = "sendfilestotv";

	public static void Log(String message) {
		// String.valueOf turns a null message into "null".
		android.util.Log.d(TAG, String.valueOf(message));
	}

	public static void Toast(Context context, String message) {
		android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_LONG).show();
	}

	/**
	 * A missing directory counts as writable once it could be created.
	 */
	public static boolean isWritable(String path) {
		if (path == null || path.isEmpty())
			return false;

		File directory = new File(path);
		// mkdirs also creates missing parents, so the check can leave new folders behind. A path
		// that can't be created, such as one under /proc, returns false.
		if (!directory.exists() && !directory.mkdirs())
			return false;

		// A plain file at that path is rejected by isDirectory.
		return directory.isDirectory() && directory.canWrite();
	}

	/**
	 * "TV" on a television, "MOBILE" on any other device.
	 */
	public static String getDeviceType(Context context) {
		UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
			return "TV";

		return "MOBILE";
	}

	public static class PackageDetails {

		/**
		 * The SHA-1 digest of the app's signing certificate in Base64, or "" when it can't be read.
		 */
		@SuppressWarnings("deprecation")
		public static String hash(Context context) {
			try {
				// Only the first signature is hashed. A null or empty array yields "".
				Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
				if (signatures == null || signatures.length == 0)
					return "";

				MessageDigest digest = MessageDigest.getInstance("SHA-1");
				digest.update(signatures[0].toByteArray());
				// SHA-1 gives 20 bytes, which Base64 turns into 28 characters ending in one "=".
				// NO_WRAP keeps them on one line.
				return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
			} catch (Exception ev) {
				// Any failure, e.g. a package that isn't found or a missing digest algorithm, is
				// logged and reported as "".
				Log(ev.getMessage());
				return "";
			}
		}
	}
}
