/*
 * Runs a repeating wall-clock alarm that pre-caches video campaigns while the SDK is initialized.
 * startTimer schedules a broadcast back to this receiver, first at once and then hourly. Each
 * matching receipt either pre-caches or, after enough receipts, cancels the alarm. The static
 * counter and running flag last only as long as the process and are shared by every receiver
 * instance.
 */
package ly.persona.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import unnamed.CampaignAd;
import unnamed.CollectionUtils;
import unnamed.ContextProvider;
import unnamed.Logger;
import unnamed.PlacementConfig;
import unnamed.SdkCore;
import unnamed.SdkState;

public final class CampaignAlarmReceiver extends BroadcastReceiver
{
	private static int requestCount;
	/**
	 * Keeps startTimer from scheduling a second alarm while one is already set in this process.
	 */
	private static boolean timerRunning;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if (action != null && action.equalsIgnoreCase("CAMPAIGN_ALARM_ACTION")) {
			Logger.info("CampaignAlarmReceiver", "onReceive()");

			// The count is checked before it is incremented. Receipts seen at counts 0 through 5
			// pre-cache, which makes six runs, and the seventh receipt cancels the alarm.
			if (requestCount > 5) {
				stopTimer();
			} else {
				preCacheCampaigns();
			}

			requestCount++;
			Logger.info("CampaignAlarmReceiver", "countOfRequests: " + requestCount);
		}
	}

	private static void scheduleRepeating(Context context, long triggerAtMillis, long intervalMillis)
	{
		timerRunning = true;
		AlarmManager manager = getAlarmManager(context);
		// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
		manager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis, buildAlarmIntent(context));
	}

	private static AlarmManager getAlarmManager(Context context)
	{
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static void cancelAlarm(Context context)
	{
		timerRunning = false;
		AlarmManager manager = getAlarmManager(context);
		manager.cancel(buildAlarmIntent(context));
	}

	private static PendingIntent buildAlarmIntent(Context context)
	{
		Intent intent = new Intent(context, CampaignAlarmReceiver.class);
		intent.setAction("CAMPAIGN_ALARM_ACTION");
		// The fixed request code, component and action make every call build an equal
		// PendingIntent, which is what lets cancelAlarm match the alarm set by scheduleRepeating.
		return PendingIntent.getBroadcast(context, 9, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
	
	private void preCacheCampaigns() {
		if (SdkState.isInitialized()) {
			try {
				List<PlacementConfig.Placement> placements = SdkCore.getInstance().getPlacements();
				
				if (CollectionUtils.isNotEmpty(placements)) {
					for (PlacementConfig.Placement placement : placements) {
						// Only rewarded-video and video-interstitial placements are handled. The
						// log line runs for them even when pre-caching is turned off in the ad's
						// settings.
						switch (placement.type) {
						case "rewarded_video":
						case "video_interstitial":
							CampaignAd ad = CampaignAd.getInstance(placement.id);
							
							if (ad.settings.isPreCacheEnabled()) {
								
								ad.preCache();
							}
							
							Logger.info("CampaignAlarmReceiver", "preCache() placement.id: " + placement.id);
						}
					}
				}
			} catch (Throwable e) {
				// Any failure is reported rather than thrown, so an error ends this run for the
				// remaining placements without escaping the broadcast.
				SdkCore.getInstance().errorReporter.report(e, "Can't run a pre-cache campaign with a timer");
			}
		}
	}
	
	/**
	 * Synchronized so the running check and the scheduling happen together. Nothing is scheduled
	 * when autoCache is false, the SDK is not initialized, or the timer already runs.
	 */
	public static synchronized void startTimer(boolean autoCache) {
		Logger.info("CampaignAlarmReceiver", "start(): " + autoCache);

		if (autoCache) {
			try {
				if (SdkState.isInitialized() && !timerRunning) {
					scheduleRepeating(getAppContext(), System
							.currentTimeMillis(), AlarmManager.INTERVAL_HOUR);
					Logger.info("CampaignAlarmReceiver", "timerStarted");
				}
			} catch (Throwable e) {
				SdkCore.getInstance().errorReporter.report(e, "Can't start CampaignAlarmReceiver");
			}
		}
	}
	
	static void stopTimer() {
		try {
			cancelAlarm(getAppContext());
		} catch (Throwable e) {
			SdkCore.getInstance().errorReporter.report(e, "Can't cancel CampaignAlarmReceiver");
		}
	}
	
	private static Context getAppContext() {
		// The application context keeps the alarm and its intent independent of any activity.
		return ContextProvider.getContext().getApplicationContext();
	}

}
