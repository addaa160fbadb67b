/*
 * Typed access to the app's preferences. Each Key is stored under its enum name, reads fall back
 * to getDefault, and writes go through apply. The String-keyed overloads store flags that have no
 * Key, such as "message0" in the tests.
 */
package com.evvonia.sendfilestotv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * The app's settings, kept in its default SharedPreferences.
 */
public class Settings {

	/**
	 * Constant names are the stored keys, so renaming a constant loses its saved value.
	 */
	public enum Key {
		INTRO_SHOWN_NEW,
		TRANSFER_DIRECTORY
	}

	private final SharedPreferences preferences;

	public Settings(Context context) {
		// Package name plus "_preferences" is the file PreferenceManager's default preferences
		// use, so both share the same data.
		preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * INTRO_SHOWN_NEW is false until the intro returns; the transfer directory is the
	 * "SendFiles" folder of the shared Download folder.
	 */
	public Object getDefault(Key key) {
		// TRANSFER_DIRECTORY defaults to an absolute path. Every other key, INTRO_SHOWN_NEW
		// included, defaults to Boolean false.
		switch (key) {
			case TRANSFER_DIRECTORY:
				return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "SendFiles").getAbsolutePath();
			default:
				return false;
		}
	}

	public boolean getBoolean(Key key) {
		// The default is cast to Boolean, so this suits only keys other than TRANSFER_DIRECTORY.
		return getBoolean(key.name(), (Boolean) getDefault(key));
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public void putBoolean(Key key, boolean value) {
		putBoolean(key.name(), value);
	}

	public void putBoolean(String key, boolean value) {
		// apply writes to disk in the background, while reads in this process see the new value at
		// once.
		preferences.edit().putBoolean(key, value).apply();
	}

	public String getString(Key key) {
		// The default goes through toString, so a Boolean default becomes "false".
		return preferences.getString(key.name(), getDefault(key).toString());
	}

	public void putString(Key key, String value) {
		preferences.edit().putString(key.name(), value).apply();
	}
}
