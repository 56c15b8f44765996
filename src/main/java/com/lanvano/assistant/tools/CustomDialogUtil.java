/*
 * Shows confirm dialogs and reports the user's choice to a listener. The int overload hands
 * resource ids to ActivityUtil.showConfrimDialog, passing negative before positive. The String
 * overload builds an AlertDialog directly. The wheel variant wraps the adapter in a WheelView and
 * reports the selected index through its own listener interface.
 */
package com.lanvano.assistant.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.taldeno.core.inter.ConfirmDialogListener;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.view.wheel.widget.WheelView;
import cn.taldeno.core.view.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * The app's confirm dialogs: a title, a message and one or two buttons; a wheel to pick one item.
 */
public class CustomDialogUtil {

	public static void showCustomerDialog(Context context, int title, int msg, int positive, int negative,
			ConfirmDialogListener listener) {
		ActivityUtil.showConfrimDialog(context, negative, positive, title, msg, listener);
	}

	/**
	 * An empty negative text shows the positive button alone.
	 */
	public static void showCustomerDialog(Context context, String title, String msg, String positive, String negative,
			final ConfirmDialogListener listener) {
		// Not cancelable, so back and outside taps cannot close it. Every close goes through a
		// button and so through the listener.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false).setTitle(title)
				.setMessage(msg).setPositiveButton(positive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Positive calls the listener before dismissing, while negative dismisses
						// first. Code in onPositive therefore runs while the dialog is still
						// showing.
						listener.onPositive(dialog);
						dialog.dismiss();
					}
				});
		if (!TextUtils.isEmpty(negative)) {
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					listener.onNegative(dialog);
				}
			});
		}
		builder.show();
	}

	/**
	 * The positive button hands over the index of the item on the wheel.
	 */
	public static void showCustomerWhellDialog(Context context, ArrayWheelAdapter<String> adapter, String title,
			String positive, String negative, final ConfirmWheelDialogListener listener) {
		final WheelView wheel = new WheelView(context);
		wheel.setViewAdapter(adapter);
		// This dialog keeps the default cancelability, so back can close it without calling either
		// listener method. The positive button does not call dismiss and relies on AlertDialog
		// closing itself after a button click.
		new AlertDialog.Builder(context).setTitle(title).setView(wheel)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onPositive(dialog, wheel.getCurrentItem());
					}
				}).setNegativeButton(negative, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						listener.onNegative(dialog);
					}
				}).show();
	}

	/**
	 * Kept apart from ConfirmDialogListener because its positive callback also carries the wheel
	 * index.
	 */
	public static interface ConfirmWheelDialogListener {
		public void onPositive(DialogInterface dialog, int index);

		public void onNegative(DialogInterface dialog);
	}
}
