/*
 * Wraps an AlertDialog with a bold accent-colored custom title and a message TextView whose text
 * size and padding depend on whether Utils reports the device type "TV". The constructor only
 * prepares a shared builder. One of setItems, setMessage or setSingleChoiceItems must be called
 * next, because each builds the dialog from that builder and strips its window title and
 * background. Show, dismiss, dialogShowing and unescapable all act on that built dialog. Builder
 * settings accumulate, so a later set call keeps what earlier calls put on the builder.
 */
package com.evvonia.sendfilestotv.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evvonia.sendfilestotv.R;
import com.evvonia.sendfilestotv.Utils;

public class CustomDialog {

	public static final int TYPE_ALERT = 0;
	public static final int TYPE_LIST = 1;

	public static final int TYPE_CHOICE = 2;
	public static final int SIZE_DEFAULT = 0;
	public static final int SIZE_FULL = 1;

	/**
	 * Null until one of the set methods runs create(); dismiss and dialogShowing dereference it
	 * directly.
	 */
	private AlertDialog dialog;
	/**
	 * Kept for the object's lifetime so the title, theme and cancelable setting carry into every
	 * dialog built from it.
	 */
	private AlertDialog.Builder alertDialogBuilder;
	/**
	 * Replaced by setItems and setSingleChoiceItems, so Update only changes whichever adapter was
	 * created last.
	 */
	public ArrayAdapter<String> adapterItems;
	private Context context;
	private TextView titleView;
	private TextView messageView;


	public CustomDialog(Context context, final String title, boolean cancelable) {
		this.context = context;

		titleView = new TextView(context);
		titleView.setTextColor(context.getResources().getColor(R.color.colorAccent));
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setPadding(30, 30, 30, 30);

		Utils.Log("DEVICE TYPE " + Utils.getDeviceType(context));

		// A TV gets text_14 with equal 30px padding; any other device gets text_8 and 50px left
		// padding.
		if (Utils.getDeviceType(context).equals("TV")) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_14));
			titleView.setPadding(30, 30, 30, 30);
		} else {
			titleView.setPadding(50, 30, 30, 30);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_8));
		}

		titleView.setText(title);

		messageView = new TextView(context);
		messageView.setTextColor(context.getResources().getColor(R.color.text1));
		messageView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		messageView.setTypeface(Typeface.DEFAULT);
		messageView.setPadding(30, 0, 30, 0);

		if (Utils.getDeviceType(context).equals("TV")) {
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_10));
		} else {
			messageView.setPadding(50, 0, 50, 0);
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_7));
		}

		// The themed wrapper makes the dialog use DialogDarkBlue; the cancelable flag set here can
		// later be overridden through unescapable.
		alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogDarkBlue)).setCancelable(cancelable).setCustomTitle(titleView);

		this.adapterItems = new ArrayAdapter<String>(context, android.R.layout.select_dialog_item);
	}

	/**
	 * Must run right after create() and before show(), since a window feature can only be
	 * requested before content is added; the transparent background leaves only the themed content
	 * visible.
	 */
	private void dialogCustom() {
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Refills the current adapter in place, so an open list dialog redraws with the new items
	 * without being rebuilt.
	 */
	public void Update(String[] choicesList) {
		this.adapterItems.clear();
		this.adapterItems.addAll(choicesList);

		Utils.Log("ADAPTER " + this.adapterItems.getCount());
		this.adapterItems.notifyDataSetChanged();
	}

	public boolean dialogShowing() {
		return dialog.isShowing();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * A fresh adapter is created on each call, so references to the previous one no longer reach
	 * the dialog.
	 */
	public void setItems(String[] choicesList, DialogInterface.OnClickListener onclickListener) {
		this.adapterItems = new ArrayAdapter<String>(this.context, android.R.layout.select_dialog_item);
		this.adapterItems.clear();
		this.adapterItems.addAll(choicesList);

		alertDialogBuilder.setAdapter(this.adapterItems, onclickListener);

		this.dialog = alertDialogBuilder.create();

		dialogCustom();
	}

	/**
	 * A resImg of -1 or less means no icon. Otherwise the drawable is put left of the positive
	 * button once the dialog is shown, because the button only exists then.
	 */
	public void setMessage(String message, String positive, final int resImg, DialogInterface.OnClickListener onclickListener) {
		messageView.setText(message);

		alertDialogBuilder.setView(messageView);
		alertDialogBuilder.setPositiveButton(positive, onclickListener);

		this.dialog = alertDialogBuilder.create();

		dialogCustom();

		if (resImg > -1)
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
					Drawable d = context.getResources().getDrawable(resImg);
					b.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
				}
			});
	}

	/**
	 * checkedItem is the index of the pre-checked item; -1 checks none.
	 */
	public void setSingleChoiceItems(String[] choicesList, int checkedItem, DialogInterface.OnClickListener onclickListener) {
		// This row layout shows a radio button for each item, unlike the plain rows of setItems.
		this.adapterItems = new ArrayAdapter<String>(this.context, android.R.layout.simple_list_item_single_choice);
		this.adapterItems.clear();
		this.adapterItems.addAll(choicesList);

		alertDialogBuilder.setSingleChoiceItems(this.adapterItems, checkedItem, onclickListener);

		this.dialog = alertDialogBuilder.create();

		dialogCustom();
	}

	/**
	 * An open dialog is dismissed and shown again. Buttons are tinted after show, when they exist.
	 * A dialog without a negative button still holds a hidden one, which is tinted too; any
	 * exception is caught here.
	 */
	public void show() {
		Utils.Log("CUSTOM DIALOG SHOW");

		try {
			if (dialog.isShowing())
				dialog.dismiss();

			dialog.show();

			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.colorAccent));
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.colorAccent));
		} catch (Exception ev) {
			ev.printStackTrace();
		}
	}

	/**
	 * Passing true blocks back and outside cancel and disables every button. A null button from
	 * getButton throws, which ends the block early, and the exception is ignored.
	 */
	public void unescapable(boolean locked) {
		try {
			dialog.setCancelable(!locked);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!locked);
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(!locked);
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(!locked);
		} catch (Exception ev) {
		}
	}

	/**
	 * Changes the text of the shared message view, so a dialog that is already shown updates in
	 * place.
	 */
	public void updateMessage(String message) {
		this.messageView.setText(message);
	}

	public void updateTitle(String title) {
		this.titleView.setText(title);
	}


	/**
	 * Icons are applied only when both ids are above -1. Passing an icon for the positive button
	 * and -1 for the negative leaves both buttons without icons.
	 */
	public void setMessage(String message, String positive, final int resImgPositive, DialogInterface.OnClickListener onclickListenerPositive, String negative, final int resImgNegative, DialogInterface.OnClickListener onclickListenerNegative) {
		messageView.setText(message);

		alertDialogBuilder.setView(messageView);
		alertDialogBuilder.setPositiveButton(positive, onclickListenerPositive);
		alertDialogBuilder.setNegativeButton(negative, onclickListenerNegative);

		this.dialog = alertDialogBuilder.create();

		dialogCustom();

		if ((resImgNegative > -1) && (resImgPositive > -1))
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					Button bt1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
					Drawable d1 = context.getResources().getDrawable(resImgPositive);
					bt1.setCompoundDrawablesWithIntrinsicBounds(d1, null, null, null);

					Button bt2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
					Drawable d2 = context.getResources().getDrawable(resImgNegative);
					bt2.setCompoundDrawablesWithIntrinsicBounds(d2, null, null, null);
				}
			});
	}


}
