package com.evvonia.sendfilestotv.ui;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.evvonia.sendfilestotv.R;
import com.evvonia.sendfilestotv.myApplication;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * MainActivity as a device's launcher starts it.
	 */
	static ActivityController<MainActivity> launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	@Test
	public void launcherStartsTheHomeScreen() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		MainActivity activity = launch().get();

		assertTrue(activity.findViewById(R.id.buttonSend).isSelected());
		assertEquals("main", myApplication.currentActivityName);
	}
}
