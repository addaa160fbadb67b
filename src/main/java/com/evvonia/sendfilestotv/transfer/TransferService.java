/*
 * A started, unbound service: startStopService starts or stops it by explicit intent, and being
 * alive is all it does.
 */
package com.evvonia.sendfilestotv.transfer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app's transfers alive while its screens come and go.
 */
public class TransferService extends Service {

	public static void startStopService(Context context, boolean start) {
		Intent intent = new Intent(context, TransferService.class);
		if (start)
			context.startService(intent);
		else
			context.stopService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, passing a null
		// intent.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
