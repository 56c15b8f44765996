/*
 * Builds non-cancelable confirm dialogs from either resource ids or strings and sends button
 * clicks to a ConfirmDialogListener. The two full showConfrimDialog overloads do the work.
 * exitDialog and the short overloads fill in defaults and delegate to them. Each title, message or
 * button is added only when its id is positive or its string is non-empty.
 */
package cn.taldeno.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import cn.taldeno.core.R;
import cn.taldeno.core.action.ActionTag;
import cn.taldeno.core.inter.ConfirmDialogListener;

/**
 * 说明: 弹出框工具类<br/>
 */
public class DialogUtil {

	/**
	 * status is used as the title resource id. Exit broadcasts the logged-out action and calls
	 * onTerminate, which needs an Activity context; Cancel does nothing more than close the
	 * dialog.
	 */
	public static void exitDialog(final Context context, int status) {
		DialogUtil.showConfrimDialog(context, status, R.string.confirm_exit_info, R.string.dialog_button_exit,
				R.string.dialog_button_cancel, new ConfirmDialogListener() {
					@Override
					public void onPositive(DialogInterface dialog) {
						Intent intent = new Intent(ActionTag.INTENT_ACTION_LOGGED_OUT);
						context.sendBroadcast(intent);
						((Activity) context).getApplication().onTerminate();
					}

					@Override
					public void onNegative(DialogInterface dialog) {}
				});
	}

	/**
	 * Zero or negative ids leave that part out; for example, a title of -1 gives no title. Passing
	 * no positive button ids yields a dialog with no buttons that back cannot close either.
	 */
	public static void showConfrimDialog(Context context, int title_res, int message_res, int button_positive,
			int button_negative, final ConfirmDialogListener dialogListener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		if (title_res > 0)
			builder.setTitle(title_res);
		if (message_res > 0)
			builder.setMessage(message_res);
		if (button_positive > 0)
			builder.setPositiveButton(button_positive, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (dialogListener != null) {
						dialogListener.onPositive(dialog);
					}
					dialog.dismiss();
				}
			});
		if (button_negative > 0)
			builder.setNegativeButton(button_negative, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					if (dialogListener != null) {
						dialogListener.onNegative(dialog);
					}
				}
			});
		builder.show();
	}

	public static void showConfrimDialog(Context context, int message_res, int button_positive,
			final ConfirmDialogListener dialogListener) {
		// -1 suppresses the title, and Cancel is used as the negative button.
		showConfrimDialog(context, -1, message_res, button_positive, R.string.dialog_button_cancel, dialogListener);
	}

	public static void showConfrimDialog(Context context, String message, String button_positive,
			final ConfirmDialogListener dialogListener) {
		// The null title is skipped by the isEmpty check; the Cancel label is resolved to a string
		// first.
		showConfrimDialog(context, null, message, button_positive,
				context.getResources().getString(R.string.dialog_button_cancel), dialogListener);
	}

	public static void showConfrimDialog(Context context, String title, String message, String button_positive,
			String button_negative, final ConfirmDialogListener dialogListener) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		// TextUtils.isEmpty treats both null and "" as absent.
		if (!TextUtils.isEmpty(title))
			builder.setTitle(title);
		if (!TextUtils.isEmpty(message))
			builder.setMessage(message);
		if (!TextUtils.isEmpty(button_negative))
			builder.setNegativeButton(button_negative, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					if (dialogListener != null) {
						dialogListener.onNegative(dialog);
					}
				}
			});
		// Positive notifies before dismiss, while negative dismisses before notifying, the same
		// order as the resource-id overload.
		if (!TextUtils.isEmpty(button_positive))
			builder.setPositiveButton(button_positive, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (dialogListener != null) {
						dialogListener.onPositive(dialog);
					}
					dialog.dismiss();
				}
			});
		builder.show();
	}
}
