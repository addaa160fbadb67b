/*
 * Drives MainActivity under Robolectric as a user would and checks where each path leads: launch,
 * the KILL extra, first run, the welcome message, send and receive with their permission checks,
 * the other buttons, back handling, the directory check, the TV notification and the donation
 * invitation. Most tests start from launchAgain, which presets stored flags so no intro or welcome
 * dialog gets in the way. Dialogs are found by their text, and the screens MainActivity opens are
 * then built from the recorded intents to check what they show.
 */
package com.evvonia.sendfilestotv.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evvonia.sendfilestotv.R;
import com.evvonia.sendfilestotv.myApplication;
import com.evvonia.sendfilestotv.transfer.TransferService;
import com.evvonia.sendfilestotv.ui.explorer.ExplorerActivity;
import com.evvonia.sendfilestotv.ui.settings.SettingsActivity;
import com.evvonia.sendfilestotv.ui.transfer.TransferActivity;
import com.evvonia.sendfilestotv.util.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import billing.BillingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Robolectric creates this application anew for each test. Its shadow records started and
	 * stopped services and activities.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The owned flag lives in BillingService across tests, so a test that marks SKUADS owned would
	 * otherwise hide the invitation in later ones.
	 */
	@After
	public void unpaid() {
		BillingService.setOwnedForTest(MainActivity.SKUADS, false);
	}

	/**
	 * MainActivity as a device's launcher starts it.
	 */
	static ActivityController<MainActivity> launch() {
		// setup runs create, start, postCreate, resume and visible in order.
		return launcherIntent().setup();
	}

	static ActivityController<MainActivity> launcherIntent() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launch intent is resolved from the manifest, so this fails if MainActivity stops
		// being the launcher activity. The controller comes back unstarted for tests that step
		// through the lifecycle themselves.
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, intent);
	}

	/**
	 * A later run: the intro was shown, and the welcome message was read.
	 */
	private MainActivity launchAgain() {
		Settings settings = new Settings(app);
		// With the intro marked shown and "message0" marked read, startup goes straight to the
		// home screen.
		settings.putBoolean(Settings.Key.INTRO_SHOWN_NEW, true);
		settings.putBoolean("message0", true);
		MainActivity activity = launch().get();
		// Services started during launch are cleared so that later getNextStartedService calls see
		// only what the test's clicks started.
		shadowOf(app).clearStartedServices();
		return activity;
	}

	private void allowAllFiles(boolean allowed) {
		// MODE_ALLOWED grants and MODE_IGNORED denies the all-files app-op for this app's uid and
		// package.
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
				app.getApplicationInfo().uid, app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
	}

	private static AlertDialog shownDialog(String text) {
		// Idles first so dialogs posted during startup or after a click are on screen.
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			ArrayList<View> found = new ArrayList<>();
			dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			// getShownDialogs also lists dismissed dialogs, hence the isShowing check. The first
			// showing match wins, and null means none.
			if (dialog.isShowing() && !found.isEmpty())
				return (AlertDialog) dialog;
		}
		return null;
	}

	@Test
	public void launcherStartsTheHomeScreen() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		ActivityController<MainActivity> controller = launcherIntent().create();
		MainActivity activity = controller.get();
		// In touch mode with a touchscreen, the file-explorer label must already carry an
		// animation after create alone.
		assertNotNull(activity.findViewById(R.id.txFileExplorer).getAnimation());

		// The rest of the lifecycle runs afterwards. Once the screen is visible, the send button
		// is selected and the front screen is named "main".
		controller.start().postCreate(null).resume().visible();
		assertTrue(activity.findViewById(R.id.buttonSend).isSelected());
		assertEquals("main", myApplication.currentActivityName);
	}

	@Test
	public void killExtraFinishesWithoutLayout() {
		Intent intent = new Intent(app, MainActivity.class).putExtra("KILL", true);
		// Only create runs. With KILL the activity finishes there without setting its layout, so
		// its views are absent.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).create().get();

		assertTrue(activity.isFinishing());
		assertNull(activity.findViewById(R.id.buttonSend));
	}

	@Test
	public void firstRunOpensTheIntroAndThenChecksAllFilesAccess() {
		// All-files access is denied up front so the prompt appears after the intro.
		allowAllFiles(false);
		MainActivity activity = launch().get();
		// On first run the intro is started for a result, and the welcome dialog does not show
		// yet.
		ShadowActivity.IntentForResult intro = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(IntroActivity.class.getName(), intro.intent.getComponent().getClassName());
		assertNull(shownDialog("Hi everyone !"));

		// The intro's own button returns RESULT_OK.
		ActivityController<IntroActivity> introScreen = Robolectric.buildActivity(IntroActivity.class, intro.intent).setup();
		introScreen.get().findViewById(R.id.buttonStart).performClick();
		assertTrue(introScreen.get().isFinishing());
		// The intro's own result code is passed back to the home screen by hand.
		shadowOf(activity).receiveResult(intro.intent, shadowOf(introScreen.get()).getResultCode(), null);

		// Accepting the intro sets INTRO_SHOWN_NEW and leads to the all-files prompt. Its Allow
		// button opens the API 30+ settings page for this package and leaves the home screen open.
		assertTrue(new Settings(app).getBoolean(Settings.Key.INTRO_SHOWN_NEW));
		shownDialog("Access to all files").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent access = shadowOf(activity).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, access.getAction());
		assertEquals("package:" + app.getPackageName(), access.getDataString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void result666ClosesTheHomeScreen() {
		MainActivity activity = launch().get();
		Intent intro = shadowOf(activity).getNextStartedActivity();
		// A result of 666 from the intro finishes the home screen and leaves INTRO_SHOWN_NEW
		// false.
		shadowOf(activity).receiveResult(intro, 666, null);

		assertTrue(activity.isFinishing());
		assertFalse(new Settings(app).getBoolean(Settings.Key.INTRO_SHOWN_NEW));
	}

	@Test
	public void welcomeMessageShowsOnEachStartUntilItsOkIsPressed() {
		new Settings(app).putBoolean(Settings.Key.INTRO_SHOWN_NEW, true);
		// Each launch here is a new MainActivity reading the same stored settings.
		launch();
		// Dismissing the welcome dialog without its OK doesn't mark it read, so the next launch
		// shows it again.
		shownDialog("Hi everyone !").dismiss();
		launch();
		AlertDialog welcome = shownDialog(app.getString(R.string.welcome_message));
		assertNotNull(welcome);

		// Only OK marks it read, and after that a launch shows no welcome.
		welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		launch();
		assertNull(shownDialog("Hi everyone !"));
	}

	/**
	 * Shared by the send and receive tests. It runs one button through three cases in a row, each
	 * starting from the state the previous one left: no storage permission, then notifications
	 * off, then all-files access missing.
	 */
	private void checkTransferSteps(int buttonId, int requestCode, String mode, int modeText) {
		MainActivity activity = launchAgain();

		// Without the storage permission it is asked, and its answer continues the step.
		activity.findViewById(buttonId).performClick();
		assertEquals(requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
		allowAllFiles(true);
		// The answer comes with empty arrays, yet with all-files access now allowed the step
		// continues. It starts TransferService and then TransferActivity with the mode extra set.
		activity.onRequestPermissionsResult(requestCode, new String[0], new int[0]);
		assertEquals(TransferService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent transfer = shadowOf(activity).getNextStartedActivity();
		assertEquals(TransferActivity.class.getName(), transfer.getComponent().getClassName());
		assertTrue(transfer.getBooleanExtra(mode, false));
		TransferActivity screen = Robolectric.buildActivity(TransferActivity.class, transfer).setup().get();
		// The transfer screen built from that intent must show the matching mode text.
		assertEquals(app.getString(modeText), ((TextView) screen.findViewById(R.id.mode)).getText().toString());

		// With notifications off, their permission is asked.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
		activity.findViewById(buttonId).performClick();
		// With storage granted but notifications off, the click asks for POST_NOTIFICATIONS, the
		// API 33+ path.
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		// Without all-files access, Maaf's prompt shows instead of the transfer screen.
		shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
		allowAllFiles(false);
		// Earlier activity starts are cleared so the null check below refers to this click only.
		shadowOf(app).clearNextStartedActivities();
		activity.findViewById(buttonId).performClick();
		assertNotNull(shownDialog("Access to all files"));
		// The prompt appears and no transfer screen opens, while a recorded service start remains.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNotNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void sendOpensTheTransferScreenInSendMode() {
		checkTransferSteps(R.id.buttonSend, MainActivity.SEND_REQUEST, "send", R.string.transfer_send);
	}

	@Test
	public void receiveOpensTheTransferScreenInReceiveMode() {
		checkTransferSteps(R.id.buttonReceive, MainActivity.RECEIVE_REQUEST, "receive", R.string.transfer_receive);
	}

	@Test
	public void explorerSettingsAndDonateButtonsOpenTheirScreens() throws Exception {
		// Two files are created out of alphabetical order to show the explorer sorts them.
		java.io.File directory = java.nio.file.Files.createTempDirectory("transfer").toFile();
		new java.io.File(directory, "b.txt").createNewFile();
		new java.io.File(directory, "a.jpg").createNewFile();
		// The explorer and settings screens read this directory through Settings.
		new Settings(app).putString(Settings.Key.TRANSFER_DIRECTORY, directory.getPath());
		MainActivity activity = launchAgain();

		activity.findViewById(R.id.buttonExplorer).performClick();
		Intent explorer = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExplorerActivity.class.getName(), explorer.getComponent().getClassName());
		// The explorer intent carries file_explorer=true. The screen built from it lists both
		// entries with "a.jpg" first.
		assertTrue(explorer.getBooleanExtra("file_explorer", false));
		ListView files = (ListView) Robolectric.buildActivity(ExplorerActivity.class, explorer).setup().get().findViewById(R.id.files);
		assertEquals(2, files.getAdapter().getCount());
		assertEquals("a.jpg", files.getAdapter().getItem(0));

		activity.findViewById(R.id.buttonSettings).performClick();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		TextView shown = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get().findViewById(R.id.transferDirectory);
		// The settings screen shows the exact stored path.
		assertEquals(directory.getPath(), shown.getText().toString());
		activity.findViewById(R.id.buttonDonate).performClick();
		assertEquals(BilladsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backButtonStopsTheServiceAndCloses() {
		MainActivity activity = launchAgain();
		// One click on the on-screen back button stops TransferService and finishes.
		activity.findViewById(R.id.buttonBack).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(TransferService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void backPressedTwiceWithinThreeSecondsCloses() {
		MainActivity activity = launchAgain();

		// A single press only toasts the exit hint.
		activity.onBackPressed();
		assertEquals(app.getString(R.string.back_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// 3 s after a press, exit is disarmed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		// A second press inside the window finishes and stops the service.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertNotNull(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void directoryStepKeepsAWritableFolderAndResetsAnotherOne() throws Exception {
		MainActivity activity = launchAgain();
		// Called directly with DIRECTORY_REQUEST and result code 0, onActivityResult opens
		// StorageActivity for a result.
		activity.onActivityResult(MainActivity.DIRECTORY_REQUEST, 0, null);
		Intent storage = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(StorageActivity.class.getName(), storage.getComponent().getClassName());

		// The user enters a folder that can't be written, and saves.
		StorageActivity screen = Robolectric.buildActivity(StorageActivity.class, storage).setup().get();
		((EditText) screen.findViewById(R.id.directory)).setText("/proc/transfer");
		// /proc/transfer can't be created, so it isn't writable. After Save, the screen's result
		// goes back to the home screen.
		screen.findViewById(R.id.buttonSave).performClick();
		assertTrue(screen.isFinishing());
		shadowOf(activity).receiveResult(storage, shadowOf(screen).getResultCode(), null);

		Settings settings = new Settings(app);
		String defaultDirectory = settings.getDefault(Settings.Key.TRANSFER_DIRECTORY).toString();
		// The unusable path is replaced by the default Download/SendFiles path, and the
		// transfer_dir_default toast tells the user.
		assertEquals(defaultDirectory, settings.getString(Settings.Key.TRANSFER_DIRECTORY));
		assertEquals(app.getString(R.string.transfer_dir_default), ShadowToast.getTextOfLatestToast());

		String writable = java.nio.file.Files.createTempDirectory("transfer").toString();
		settings.putString(Settings.Key.TRANSFER_DIRECTORY, writable);
		// A writable directory passes the DIRECTORY_END_REQUEST check unchanged.
		activity.onActivityResult(MainActivity.DIRECTORY_END_REQUEST, 0, null);
		assertEquals(writable, settings.getString(Settings.Key.TRANSFER_DIRECTORY));
	}

	@Test
	public void pauseOnATvPostsTheBackgroundNotification() {
		ActivityController<MainActivity> phone = launch();
		phone.pause();
		// Pausing on a phone posts nothing under id 1.
		assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));

		// Here the leanback feature is what marks the device as a TV.
		shadowOf(app.getPackageManager()).setSystemFeature("android.software.leanback", true);
		launch().pause();

		// On a TV, pause posts notification 1 on the "notification" channel that myApplication
		// creates, with the transfer title, the foreground text and the transfer icon. It also
		// toasts the same text and clears currentActivityName.
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
		assertEquals("notification", notification.getChannelId());
		assertEquals(app.getString(R.string.service_transfer_title), notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.service_foreground), notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.ic_stat_transfer, notification.getSmallIcon().getResId());
		assertEquals(app.getString(R.string.service_foreground), ShadowToast.getTextOfLatestToast());
		assertEquals("", myApplication.currentActivityName);
	}

	@Test
	public void resumeInvitesToDonateWhileTheAdsAreNotBought() {
		launchAgain();
		// launchAgain resumes MainActivity, which shows the invitation while SKUADS is unowned.
		// Its button opens BilladsActivity, and the start is recorded on the application.
		AlertDialog invitation = shownDialog(app.getString(R.string.donate_message));
		invitation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent donate = shadowOf(app).getNextStartedActivity();
		assertEquals(BilladsActivity.class.getName(), donate.getComponent().getClassName());

		// The donate screen's buy button goes through the billing stand-in, which is unpaid.
		BilladsActivity screen = Robolectric.buildActivity(BilladsActivity.class, donate).setup().get();
		// Purchases come back unpaid while the owned flag is false, so the donate_unpaid toast
		// follows.
		screen.findViewById(R.id.buttonBuy).performClick();
		assertEquals(app.getString(R.string.donate_unpaid), ShadowToast.getTextOfLatestToast());

		// The first invitation is dismissed so shownDialog can't find it again. With SKUADS owned,
		// the next launch shows none.
		invitation.dismiss();
		BillingService.setOwnedForTest(MainActivity.SKUADS, true);
		launchAgain();
		assertNull(shownDialog(app.getString(R.string.donate_message)));
	}
}
