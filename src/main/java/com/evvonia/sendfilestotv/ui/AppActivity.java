/*
 * Base activity that derives a short lowercase name for the running subclass and logs it on
 * creation, and records and logs the resource entry name of each layout passed to setContentView.
 * LogEvent turns "key=value" strings into a parameter map.
 */
package com.evvonia.sendfilestotv.ui;

import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evvonia.sendfilestotv.Utils;

import java.util.HashMap;
import java.util.Map;

public class AppActivity extends AppCompatActivity {

	private String activityName;
	private String layoutName;
	private final String SIGNATURE_DEBUG = "KuWSf3CkbqzB49mBsf4HWP7m7cY=";
	private final String SIGNATURE_RELEASE = "+SpdA7AxqZzRtIBemFaojskRfXE=";


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For MainActivity this gives "mainactivity" and then "main"; replace removes every
		// occurrence of "activity".
		this.activityName = getClass().getSimpleName().toLowerCase().replace("activity", "");

		Utils.Log("APP ACTIVITY CREATED " + this.activityName);

		String signature = Utils.PackageDetails.hash(this).trim();
	}

	@Override
	public void onStart() {
		super.onStart();
		LogEvent("activity_" + getClass().getSimpleName());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		super.setContentView(layoutResID);
		this.layoutName = getResources().getResourceEntryName(layoutResID);
		Utils.Log("APP ACTIVITY LAYOUT " + this.layoutName);
	}

	private void LogEvent(String event) {
	}

	public void LogEvent(String paramName, String... paramValues) {
		int nbParams = paramValues.length;

		if (nbParams > 0) {
			Map<String, Object> params = new HashMap<>();

			for (int i = 0; i < nbParams; i++) {
				// Split on "=" drops trailing empty parts: "k=v" maps k to v, "k=v=w" still maps k
				// to v, and "k=" or "k" is skipped. A repeated key keeps its last value.
				String[] fields = paramValues[i].split("=");
				if (fields.length > 1)
					params.put(fields[0], fields[1]);
			}

		}

	}
}
