/*
 * Static helpers that build and immediately show common Android UI: a text-input dialog, confirm
 * and single-button alerts, alerts that close themselves after a delay, spinner or horizontal
 * progress dialogs, and plain or custom-layout toasts. Each call creates a new dialog or toast and
 * keeps no reference to it. The exceptions are the progress helpers, which return their dialog so
 * the caller can update and dismiss it. showOpenFileDialog is the one instance method and needs a
 * ViewHelper object.
 */
package cn.taldeno.core.helper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldeno.core.R;
import cn.taldeno.core.util.AbstractCallBack;
import cn.taldeno.core.util.IntentUtil;
import cn.taldeno.core.view.ProgressBarDialog;

import java.io.File;

public class ViewHelper {
	/**
	 * 打印输入框
	 * 
	 * @param context
	 * @param TitleId
	 * @param Message
	 * @param inputString
	 * @param EditText_MAXLength
	 * @param InputType
	 * @param EditText_Lines
	 * @param positiveClick
	 */
	public static void inputTextBox(final Context context,
			final int TitleId, String Message, String inputString,int EditText_MAXLength,
			int InputType, int EditText_Lines,
			final InputTextBoxOnClickListener positiveClick) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		dialog.setTitle(TitleId);
		final EditText edt_Message = new EditText(context);
		// The length filter caps the text at EditText_MAXLength characters, so with a cap of 20 a
		// pasted 25-character string keeps its first 20; inputString is preset as the starting
		// text.
		edt_Message.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				EditText_MAXLength) });
		edt_Message.setInputType(InputType);
		edt_Message.setText(inputString);
		edt_Message.setLines(EditText_Lines);
		// Top gravity makes text start in the first row of a multi-line box instead of being
		// centred vertically.
		edt_Message.setGravity(Gravity.TOP);
		dialog.setView(edt_Message);

		dialog.setPositiveButton(R.string.dialog_button_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					// The listener gets the EditText itself so it can read what was typed;
					// AlertDialog closes the dialog after a button handler returns.
					positiveClick.onClick(dialog, which, edt_Message);
					}
				});
		dialog.setNegativeButton(R.string.dialog_button_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});

		dialog.show();
	}
	/**
	 * 打印输入框
	 * 
	 * @param context
	 * @param TitleId
	 * @param Message
	 * @param inputString
	 * @param EditText_MAXLength
	 * @param InputType
	 * @param positiveClick
	 */
	public static void inputTextBox(final Context context,
			final int TitleId, String Message, String inputString, int EditText_MAXLength,
			int InputType, 
			final InputTextBoxOnClickListener positiveClick) 
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		
		dialog.setTitle(TitleId);
		final EditText edt_Message = new EditText(context);
		edt_Message.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				EditText_MAXLength) });
		edt_Message.setInputType(InputType);
		edt_Message.setText(inputString);
		// This variant always uses a single-line box, unlike the overload that takes a line count.
		edt_Message.setLines(1);
	
		dialog.setView(edt_Message);
		
		dialog.setPositiveButton(R.string.dialog_button_ok,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				positiveClick.onClick(dialog, which, edt_Message);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.dialog_button_cancel,
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

	public static void setButtonPressed(Button button,
			boolean operateIsHandover) {
		if (operateIsHandover) {
			// Focusable-in-touch-mode must be set before requestFocus, because in touch mode the
			// request is refused for views that are not focusable in touch mode.
			button.setPressed(true);
			button.setFocusableInTouchMode(true);
			button.requestFocus();
		} else {
			// Releasing clears focusability and the pressed state so the button looks and behaves
			// as untouched.
			button.setFocusable(false);
			button.setPressed(false);
			button.setFocusableInTouchMode(false);
		}
	}

	public static void showAlertDialogWithCloseInTime(AlertDialog.Builder builder,
			long time) {
		final AlertDialog dialog = builder.show();
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, normally the UI thread; time is a delay in milliseconds.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (dialog != null)
					dialog.dismiss();
			}
		}, time);
	}

	public static void showAlertDialogWithCloseInTime(AlertDialog.Builder builder,
			long time, final AbstractCallBack task) {
		final AlertDialog dialog = builder.show();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (dialog != null)
					dialog.dismiss();
				// The callback runs after the delay even if the user closed the dialog earlier.
				task.doCallBack();
			}
		}, time);
	}

	public static void showConfirmDialog(Context context, CharSequence title,
			CharSequence message, int res, int cancleres, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// res and cancleres are string resource ids for the button labels; only the positive click
		// reaches the caller's listener, while the negative one just dismisses.
		builder.setPositiveButton(res, listener);
		builder.setNegativeButton(cancleres,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
		builder.show();
	}

	public static void showConfirmDialog(Context context, CharSequence title,
			CharSequence message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.dialog_button_ok, listener);
		builder.setNegativeButton(context.getResources().getString(
				R.string.dialog_button_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
		builder.show();
	}

	public static void showDialog(Context context, int title,
			int message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// A single OK button only; title and message are string resource ids in this overload and
		// plain text in the next.
		builder.setPositiveButton(R.string.dialog_button_ok, listener);
		builder.show();
	}

	public static void showDialog(Context context, CharSequence title,
			CharSequence message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.dialog_button_ok, listener);
		builder.show();
	}

	public static ProgressBarDialog showProgress(Context context,
			CharSequence title, CharSequence message, boolean isEnableBar,
			boolean isCancelable, boolean isCanceledOnTouchOutside,
			DialogInterface.OnCancelListener cancelListener) {
		// Returned after show so the caller owns it and must dismiss it; cancelListener fires if
		// the user cancels within what isCancelable and isCanceledOnTouchOutside allow.
		ProgressBarDialog progressDialog = new ProgressBarDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(isCancelable);
		progressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		progressDialog.setOnCancelListener(cancelListener);

		progressDialog.show();
		return progressDialog;
	}

	public static ProgressBarDialog showProgressHorizontal(Context context,
			CharSequence title, CharSequence message, boolean isCancelable,
			boolean isCanceledOnTouchOutside, DialogInterface.OnCancelListener cancelListener) {

		ProgressBarDialog progressDialog = new ProgressBarDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		// Uses ProgressDialog's horizontal bar style instead of the default spinner.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(isCancelable);
		progressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		progressDialog.setOnCancelListener(cancelListener);

		progressDialog.show();
		return progressDialog;
	}

	public static void showToast(Context context, int message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToastView(Context context, int textResId) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with a null parent means the layout's root gets no parent layout params; the
		// layout must contain a TextView with id R.id.message.
		View layout = inflater.inflate(R.layout.toast, null);
		TextView message = (TextView) layout.findViewById(R.id.message);
		message.setText(textResId);

		Toast toastStart = new Toast(context);
		// Centred on screen, offset by 10 on the y axis, and kept for the long duration.
		toastStart.setGravity(Gravity.CENTER, 0, 10);
		toastStart.setDuration(Toast.LENGTH_LONG);
		toastStart.setView(layout);
		toastStart.show();
	}

	public static void showToastView(Context context, String text) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.toast, null);
		TextView message = (TextView) layout.findViewById(R.id.message);
		message.setText(text);

		Toast toastStart = new Toast(context);
		toastStart.setGravity(Gravity.CENTER, 0, 10);
		toastStart.setDuration(Toast.LENGTH_LONG);
		toastStart.setView(layout);
		toastStart.show();
	}

	/**
	 * Callback for inputTextBox's OK button, passing the dialog, the button id and the input box.
	 */
	public interface InputTextBoxOnClickListener {
		public abstract void onClick(DialogInterface dialog, int which, EditText input);
	}

	public void showOpenFileDialog(final Context context,
			CharSequence title, CharSequence message, final String apkFilePath) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.dialog_button_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The File is built from apkFilePath only when OK is tapped, so the file
						// need only exist by then, not when the dialog is shown.
						IntentUtil.openFileByType(
								context, new File(apkFilePath));
					}
				});
		builder.setNegativeButton(context.getResources().getString(
				R.string.dialog_button_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

					}
				});
		builder.show();
	}

}
