/*
 * First-run explanation screen, started for a result. Its start button is the only way here to
 * send RESULT_OK back.
 */
package com.evvonia.sendfilestotv.ui;

import android.os.Bundle;

import com.evvonia.sendfilestotv.R;
import com.evvonia.sendfilestotv.myApplication;

/**
 * Explains the app on first run; its button returns RESULT_OK.
 */
public class IntroActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplication.setWindowFit(getWindow());
		setContentView(R.layout.activity_intro);

		findViewById(R.id.buttonStart).setOnClickListener(v -> {
			// The result must be set before finish so the caller receives RESULT_OK. Leaving with
			// back instead returns RESULT_CANCELED.
			setResult(RESULT_OK);
			finish();
		});
	}
}
