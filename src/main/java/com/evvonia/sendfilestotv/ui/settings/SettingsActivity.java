/*
 * Shows the current transfer directory, read-only.
 */
package com.evvonia.sendfilestotv.ui.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.evvonia.sendfilestotv.R;
import com.evvonia.sendfilestotv.myApplication;
import com.evvonia.sendfilestotv.ui.AppActivity;
import com.evvonia.sendfilestotv.util.Settings;

public class SettingsActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplication.setWindowFit(getWindow());
		setContentView(R.layout.activity_settings);

		TextView transferDirectory = findViewById(R.id.transferDirectory);
		// The path is read once in onCreate, so a change saved elsewhere shows only when this
		// screen is created again.
		transferDirectory.setText(new Settings(this).getString(Settings.Key.TRANSFER_DIRECTORY));
	}
}
