/*
 * Donation screen and helpers around the ads product MainActivity.SKUADS, all going through
 * BillingService. The buy button starts a purchase and toasts the outcome, and checkPurchase asks
 * whether the product is owned. inciteDonate uses that answer to show a dialog only while the
 * product is unowned, and the dialog's button opens this screen.
 */
package com.evvonia.sendfilestotv.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evvonia.sendfilestotv.R;
import com.evvonia.sendfilestotv.Utils;
import com.evvonia.sendfilestotv.myApplication;

import billing.BillingService;

/**
 * Donate screen: buying MainActivity.SKUADS removes the ads.
 */
public class BilladsActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplication.setWindowFit(getWindow());
		setContentView(R.layout.activity_billads);

		// The listener's owned flag picks the thanks text when true and the unpaid text otherwise.
		findViewById(R.id.buttonBuy).setOnClickListener(v ->
				BillingService.purchase(this, MainActivity.SKUADS, owned ->
						Utils.Toast(this, getString(owned ? R.string.donate_thanks : R.string.donate_unpaid))));
	}

	/**
	 * Tells the listener whether SKUADS is owned.
	 */
	public static void checkPurchase(Context context, BillingService.Listener listener) {
		BillingService.queryPurchase(context, MainActivity.SKUADS, listener);
	}

	/**
	 * While SKUADS is not owned, a dialog invites to donate and opens this screen.
	 */
	public static void inciteDonate(Activity activity) {
		// The dialog is built inside the callback, so it appears only once the query answers. When
		// owned, the callback returns without any UI.
		checkPurchase(activity, owned -> {
			if (owned)
				return;

			CustomDialog d = new CustomDialog(activity, activity.getString(R.string.donate_title), true);
			// -1 as the icon leaves the button without one.
			d.setMessage(activity.getString(R.string.donate_message), activity.getString(R.string.donate), -1, (dialog, which) ->
					activity.startActivity(new Intent(activity, BilladsActivity.class)));
			d.show();
		});
	}
}
