/*
 * Runs the app under Robolectric the way a launcher would and prints what appears: the launch
 * activity's visible view tree, every dialog shown, and the next activity it started. It has no
 * assertions, so it passes unless startup throws, and its output is for reading.
 */
package com.evvonia.sendfilestotv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app in its host, Robolectric, as a device's launcher does (the activity
 * of the manifest's MAIN/LAUNCHER intent), and prints what the screen shows. See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class is looked up by name from the launch intent, so whichever activity the
		// manifest marks as launcher is built. setup runs create, start, resume and visible.
		Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
		// Dialogs shown during startup are printed after the screen, each as its own tree.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView(), "");
		}
		// Only the first started activity is peeked, e.g. an intro opened on first run.
		Intent next = shadowOf(activity).peekNextStartedActivity();
		if (next != null)
			System.out.println("== opens " + next.getComponent().getClassName());
	}

	private static void print(View view, String indent) {
		// A hidden view is skipped along with all its children.
		if (!view.isShown())
			return;
		String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// Views with neither an id nor text are not printed but are still walked, so their
		// children appear. Each level adds two spaces, so a view two levels down is printed after
		// four.
		if (!id.isEmpty() || !text.isEmpty())
			System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
