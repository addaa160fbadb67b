/*
 * Tests CustomDialog through the AlertDialog it shows: message dialogs with one or two buttons and
 * their icons, plain and single-choice lists, changes made while shown, locking, reuse on a second
 * show, and larger text on a TV. Each test builds a dialog, shows it with the shown helper, then
 * inspects that AlertDialog's views. The host activity only supplies a context.
 */
package com.evvonia.sendfilestotv.ui;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evvonia.sendfilestotv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

	/**
	 * JUnit makes a new instance per test, so each test gets a freshly set-up activity.
	 */
	private final BillingHistoryActivity activity = Robolectric.setupActivity(BillingHistoryActivity.class);

	private static AlertDialog shown(CustomDialog dialog) {
		dialog.show();
		// Idling the main looper runs work posted by show, so the dialog's views exist before they
		// are inspected.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static TextView text(AlertDialog dialog, String text) {
		ArrayList<View> found = new ArrayList<>();
		dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Returns the first view whose text contains the given text. With no match, get(0) throws
		// and the test fails.
		return (TextView) found.get(0);
	}

	private static boolean hasIcon(Button button) {
		// Index 0 is the left drawable, where a button's icon goes.
		return button.getCompoundDrawables()[0] != null;
	}

	@Test
	public void messageWithOneButtonAndItsIcon() {
		boolean[] clicked = {false};
		CustomDialog d = new CustomDialog(activity, "Title", true);
		// The one-element array lets the lambda record the click.
		d.setMessage("Hello", "OK", R.drawable.ic_back, (dialog, which) -> clicked[0] = true);
		AlertDialog dialog = shown(d);

		assertTrue(d.dialogShowing());
		assertNotNull(text(dialog, "Hello"));
		assertTrue(hasIcon(dialog.getButton(AlertDialog.BUTTON_POSITIVE)));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(clicked[0]);
	}

	@Test
	public void messageWithTwoButtonsHasBothIconsOrNeither() {
		CustomDialog both = new CustomDialog(activity, "Title", true);
		both.setMessage("Hello", "Yes", R.drawable.ic_back, null, "No", R.drawable.ic_donate, null);
		AlertDialog dialog = shown(both);
		assertTrue(hasIcon(dialog.getButton(AlertDialog.BUTTON_POSITIVE)));
		assertTrue(hasIcon(dialog.getButton(AlertDialog.BUTTON_NEGATIVE)));

		CustomDialog neither = new CustomDialog(activity, "Title", true);
		// When one icon is -1, both are dropped, so the two buttons stay alike.
		neither.setMessage("Hello", "Yes", R.drawable.ic_back, null, "No", -1, null);
		dialog = shown(neither);
		assertFalse(hasIcon(dialog.getButton(AlertDialog.BUTTON_POSITIVE)));
		assertFalse(hasIcon(dialog.getButton(AlertDialog.BUTTON_NEGATIVE)));
	}

	@Test
	public void listIsRefilledByUpdate() {
		CustomDialog d = new CustomDialog(activity, "Title", true);
		d.setItems(new String[]{"a", "b"}, null);
		ListView list = shown(d).getListView();
		assertEquals(2, list.getAdapter().getCount());

		// Update refills the same ListView's adapter: 2 items become 1.
		d.Update(new String[]{"c"});
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("c", list.getAdapter().getItem(0));
	}

	@Test
	public void singleChoiceChecksTheGivenItem() {
		CustomDialog d = new CustomDialog(activity, "Title", true);
		// The checked index 1 is the second item.
		d.setSingleChoiceItems(new String[]{"a", "b", "c"}, 1, null);

		assertEquals(1, shown(d).getListView().getCheckedItemPosition());
	}

	@Test
	public void shownDialogIsUpdatedLockedAndShownAgain() {
		CustomDialog d = new CustomDialog(activity, "Title", true);
		d.setMessage("Hello", "OK", -1, null);
		AlertDialog dialog = shown(d);
		assertFalse(hasIcon(dialog.getButton(AlertDialog.BUTTON_POSITIVE)));

		// Both changes reach the dialog already on screen without showing it again.
		d.updateMessage("Changed");
		d.updateTitle("Other");
		assertNotNull(text(dialog, "Changed"));
		assertNotNull(text(dialog, "Other"));

		// unescapable(true) disables the positive button and stops back presses or outside taps
		// from cancelling.
		d.unescapable(true);
		assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		assertFalse(shadowOf(dialog).isCancelable());

		// A second show returns the same AlertDialog, so a CustomDialog keeps one instance.
		assertEquals(dialog, shown(d));
		assertTrue(d.dialogShowing());
		d.dismiss();
		assertFalse(d.dialogShowing());
	}

	@Test
	public void tvGetsLargerText() {
		float phone = text(shown(titled()), "Title").getTextSize();
		// Switching the UI mode to television after the first dialog makes the next dialog's title
		// larger, and its size must equal R.dimen.text_14.
		shadowOf(activity.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
		TextView title = text(shown(titled()), "Title");

		assertEquals(activity.getResources().getDimension(R.dimen.text_14), title.getTextSize(), 0.01);
		assertTrue(title.getTextSize() > phone);
	}

	/**
	 * A dialog titled "Title" with one button and no icon, built twice for the size comparison.
	 */
	private CustomDialog titled() {
		CustomDialog d = new CustomDialog(activity, "Title", true);
		d.setMessage("Hello", "OK", -1, null);
		return d;
	}
}
