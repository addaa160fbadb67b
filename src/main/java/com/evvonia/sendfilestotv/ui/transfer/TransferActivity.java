/*
 * Transfer screen whose only state is its mode, taken from the starting intent and shown as text.
 */
package com.evvonia.sendfilestotv.ui.transfer;

import android.os.Bundle;
import android.widget.TextView;

import com.evvonia.sendfilestotv.R;
import com.evvonia.sendfilestotv.myApplication;
import com.evvonia.sendfilestotv.ui.AppActivity;

/**
 * Transfer screen, in send mode with the "send" extra, else in receive mode.
 */
public class TransferActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplication.setWindowFit(getWindow());
		setContentView(R.layout.activity_transfer);

		// Only "send" is read. A missing or false extra means receive mode, so an intent carrying
		// a "receive" extra also opens receive mode.
		boolean send = getIntent().getBooleanExtra("send", false);
		((TextView) findViewById(R.id.mode)).setText(send ? R.string.transfer_send : R.string.transfer_receive);
	}
}
