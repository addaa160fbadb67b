/*
 * Decides whether the app may manage all files and, when it may not, shows a dialog whose Allow
 * button opens the system page where the user grants it. The constructor fixes three
 * instruction-video links, and the two colour setters return this so they chain before
 * checkAccess. checkAccess is the only entry point: it tests access for the running API level and
 * calls showPrompt on refusal, and showPrompt's Allow button calls openSettings. Nothing re-checks
 * access when the user comes back from settings, so the caller must call checkAccess again.
 */
package com.evvonia.manageaccessallfiles;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Manage access to all files: tells whether the app may manage all files and, when it may not,
 * prompts the user to allow it on the system's page, with instruction videos.
 */
public class Maaf {

	private final Activity activity;
	/**
	 * Pairs of link text and URL, in display order: index 0 is shown and index 1 is opened.
	 */
	private final String[][] videos;
	/**
	 * These are colour resource ids, not colours. They are resolved only when the prompt is built,
	 * so a setter called after showPrompt leaves a dialog already on screen unchanged.
	 */
	private int accentColor = android.R.color.holo_orange_light;
	private int textColor = android.R.color.white;

	public Maaf(Activity activity, String urlInstructionReceive1, String urlInstructionReceive3, String urlInstructionSend1) {
		this.activity = activity;
		this.videos = new String[][]{
				{"Video: how to receive files", urlInstructionReceive1},
				{"Video: how to receive files, step 3", urlInstructionReceive3},
				{"Video: how to send files", urlInstructionSend1}};
	}

	/**
	 * Accent colour resource of the prompt's title, links and buttons.
	 */
	public Maaf setAccentColor(int colorRes) {
		this.accentColor = colorRes;
		return this;
	}

	/**
	 * Text colour resource of the prompt's message.
	 */
	public Maaf setTextColor(int colorRes) {
		this.textColor = colorRes;
		return this;
	}

	/**
	 * true when the app may manage all files; otherwise shows the prompt and returns false.
	 */
	public boolean checkAccess() {
		// From API 30 (R), access means being external storage manager of the primary storage.
		// Below that, the legacy WRITE_EXTERNAL_STORAGE grant counts as access.
		boolean allowed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
				? Environment.isExternalStorageManager(Environment.getExternalStorageDirectory())
				: ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

		if (!allowed)
			showPrompt();

		return allowed;
	}

	/**
	 * Builds the dialog in code: a bold accent title, then a vertical body with the message and
	 * one tappable link per video.
	 */
	private void showPrompt() {
		int accent = activity.getResources().getColor(accentColor);

		TextView title = new TextView(activity);
		title.setText("Access to all files");
		title.setTextColor(accent);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setPadding(40, 30, 40, 10);

		LinearLayout body = new LinearLayout(activity);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setPadding(40, 10, 40, 10);

		TextView message = new TextView(activity);
		message.setText("To send and receive files, allow this app to manage all files on the next page.");
		message.setTextColor(activity.getResources().getColor(textColor));
		body.addView(message);

		for (String[] video : videos) {
			TextView link = new TextView(activity);
			link.setText(video[0]);
			link.setTextColor(accent);
			link.setPadding(0, 20, 0, 0);
			// Each link opens its URL with ACTION_VIEW, so the system picks the app. The loop
			// variable is captured per iteration, so each listener keeps its own URL.
			link.setOnClickListener(v -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(video[1]))));
			body.addView(link);
		}

		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setCustomTitle(title)
				.setView(body)
				.setPositiveButton("Allow", (d, which) -> openSettings())
				.setNegativeButton("Cancel", null)
				.create();
		// Buttons exist only once the dialog is shown, so their colour can only be set after
		// show(); before it getButton can return null.
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(accent);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(accent);
	}

	private void openSettings() {
		Uri uri = Uri.parse("package:" + activity.getPackageName());
		// The package: URI points either settings page at this app. Below API 30 the app details
		// page opens instead, where the storage permission can be switched on.
		String action = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
				? Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
				: Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
		activity.startActivity(new Intent(action, uri));
	}
}
