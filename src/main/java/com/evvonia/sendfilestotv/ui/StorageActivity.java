/*
 * Lets the user type the transfer directory. The field starts with the saved or default path, and
 * Save stores the text and returns RESULT_OK without checking the path.
 */
package com.evvonia.sendfilestotv.ui;

import android.os.Bundle;
import android.widget.EditText;

import com.evvonia.sendfilestotv.R;
import com.evvonia.sendfilestotv.myApplication;
import com.evvonia.sendfilestotv.util.Settings;

/**
 * The user enters the transfer directory; Save keeps it and returns.
 */
public class StorageActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplication.setWindowFit(getWindow());
		setContentView(R.layout.activity_storage);

		final Settings settings = new Settings(this);
		EditText directory = findViewById(R.id.directory);
		directory.setText(settings.getString(Settings.Key.TRANSFER_DIRECTORY));

		findViewById(R.id.buttonSave).setOnClickListener(v -> {
			// Surrounding spaces are trimmed. An emptied field saves "", which getString then
			// returns instead of the default.
			settings.putString(Settings.Key.TRANSFER_DIRECTORY, directory.getText().toString().trim());
			setResult(RESULT_OK);
			finish();
		});
	}
}
