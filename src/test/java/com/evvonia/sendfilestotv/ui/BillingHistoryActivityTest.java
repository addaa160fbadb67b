/*
 * Checks that BillingHistoryActivity is declared for its explicit intent, and that right after
 * setup its history text reads "loading...".
 */
package com.evvonia.sendfilestotv.ui;

import android.content.Intent;
import android.widget.TextView;

import com.evvonia.sendfilestotv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BillingHistoryActivityTest {

	@Test
	public void opensByItsIntentAndShowsLoading() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillingHistoryActivity.class);
		// Resolving through the package manager fails unless the manifest declares the activity.
		assertEquals(BillingHistoryActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name);
		BillingHistoryActivity activity = Robolectric.buildActivity(BillingHistoryActivity.class, intent).setup().get();

		assertEquals("loading...", ((TextView) activity.findViewById(R.id.history)).getText().toString());
	}
}
