/*
 * Static helpers that take a Context, cast to Activity in several places, to show AlertDialogs and
 * toasts, start the dialer, and ask the ActivityManager about the most recent task and the running
 * services. Dialog helpers attach anonymous click handlers that forward the click to the nested
 * listener interfaces or to imported ones. The callbacks run later, on the user's click, after
 * show() has returned. isAppOnForeground and isTopActivity build on getBaseActivity and
 * getTopActivity by comparing class names. No state is kept between calls.
 */
package cn.taldeno.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldeno.core.R;
import cn.taldeno.core.action.ActionTag;
import cn.taldeno.core.inter.ConfirmDialogListener;
import cn.taldeno.core.inter.DialogOnPositiveListener;

import java.util.List;

/**
 * 说明: 关于Activity上面的工具类,如启动,或者需要通过Activity,作为参数的工具,都封装在这里<br/>
 */
@SuppressWarnings("deprecation")
public class ActivityUtil {

	/**
	 * Moves the gallery left by giving it a negative left margin based on the screen width. For
	 * example, a 720 px screen and a 200 px picture give leftMargin 720-200-10 = 510 and a margin
	 * of -510. A 480 px screen and a 600 px picture give 240-300-5 = -65, so the margin becomes
	 * +65. Top, right and bottom margins stay as they were.
	 */
	public static void alignGalleryToLeft(Context context, Gallery gallery, int picWidth) {
		final DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final int screenWidth = metrics.widthPixels;
		int leftMargin;
		if (screenWidth <= picWidth) {
			leftMargin = screenWidth / 2 - picWidth / 2 - 5;
		} else {
			leftMargin = (screenWidth - picWidth - 10);
		}
		// The gallery's parent must supply MarginLayoutParams, or the cast throws; the existing
		// params object is edited in place.
		final ViewGroup.MarginLayoutParams params = (MarginLayoutParams) gallery.getLayoutParams();
		params.setMargins(-leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
	}

	/**
	 * Multi-line variant: the positive handler passes the EditText to the caller, who reads the
	 * text from it. Unlike the single-line overload, it does not call dismiss() itself.
	 */
	public static void inputTextBox(final Context context, int title, String hint, String value, int maxLength,
			int inputType, int lines, final InputTextBoxOnClickListener positiveClick) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		final EditText input = new EditText(context);
		// The length filter also applies to text set through setText, so a value longer than
		// maxLength is cut to maxLength characters.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		input.setInputType(inputType);
		input.setText(value);
		input.setHint(hint);
		input.setLines(lines);
		// Keeps the text at the top of a box that is several lines tall instead of vertically
		// centred.
		input.setGravity(Gravity.TOP);
		builder.setView(input);
		builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				positiveClick.onClick(dialog, whichButton, input);
			}
		});
		builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Single-line overload; it differs from the one above only in its fixed line count, default
	 * gravity and the explicit dismiss after the callback.
	 */
	public static void inputTextBox(final Context context, int title, String hint, String value, int maxLength,
			int inputType, final InputTextBoxOnClickListener positiveClick) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		final EditText input = new EditText(context);
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		input.setInputType(inputType);
		input.setText(value);
		input.setHint(hint);
		input.setLines(1);
		builder.setView(input);
		builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				positiveClick.onClick(dialog, whichButton, input);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 说明: 退出对话框,退出后要发送退出的广播,由注册了的activity进行销毁<br/>
	 * @param context
	 */
	public static void exitDialog(final Context context, int title) {
		// On Exit it broadcasts the logged-out action, then calls the Application's onTerminate
		// directly; the context must be an Activity for that cast.
		new Builder(context).setTitle(title).setMessage(R.string.confirm_exit_info)
				.setPositiveButton(R.string.dialog_button_exit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent intent = new Intent(ActionTag.INTENT_ACTION_LOGGED_OUT);
						context.sendBroadcast(intent);
						((Activity) context).getApplication().onTerminate();
					}
				}).setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * Only the most recent task is requested. Null is returned only when the system gives back a
	 * null or empty list.
	 */
	public static String getBaseActivity(Context context) {
		String rlt = null;
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> list = mActivityManager.getRunningTasks(1);
		if (list != null && !list.isEmpty())
			rlt = list.get(0).baseActivity.getClassName();
		return rlt;
	}

	/**
	 * Same query as getBaseActivity, but it returns the activity currently on top of the most
	 * recent task rather than the one at its root.
	 */
	public static String getTopActivity(Context context) {
		String rlt = null;
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> list = mActivityManager.getRunningTasks(1);
		if (list != null && !list.isEmpty())
			rlt = list.get(0).topActivity.getClassName();
		return rlt;
	}

	/**
	 * Compares against the task's base (root) activity, not its top one. classStrName must be a
	 * non-null, fully qualified class name to ever match.
	 */
	public static boolean isAppOnForeground(Context context, String classStrName) {
		String top = getBaseActivity(context);
		return top == null ? false : classStrName.equals(top);
	}

	/**
	 * Asks for every running service (no upper limit) and scans them in order for an exact
	 * class-name match. It returns false when the list is null or empty.
	 */
	public static boolean isServiceRunning(Context context, String service) {
		boolean isWorked = false;
		ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
		if (runningService == null || runningService.size() == 0) {
			return isWorked;
		}

		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().equals(service)) {
				isWorked = true;
				break;
			}
		}
		return isWorked;
	}

	/**
	 * True only when this activity's fully qualified runtime class is the top activity of the most
	 * recent task.
	 */
	public static boolean isTopActivity(Activity activity) {
		String top = getTopActivity(activity);
		return top == null ? false : activity.getClass().getName().equals(top);
	}

	/**
	 * Not cancelable, so only a button closes it. Negative dismisses first and then notifies;
	 * positive notifies first and then dismisses. A null listener just closes the dialog.
	 */
	@Deprecated
	public static void showConfrimDialog(Context context, int cancel, int ok, int title, int message,
			final ConfirmDialogListener onConfirmDialogListener) {
		new Builder(context).setCancelable(false).setTitle(title).setMessage(message).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				if (onConfirmDialogListener != null)
					onConfirmDialogListener.onNegative(dialog);
			}
		}).setPositiveButton(ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (onConfirmDialogListener != null) {
					onConfirmDialogListener.onPositive(dialog);
				}
				dialog.dismiss();
			}
		}).show();
	}

	@Deprecated
	public static void showConfrimDialog(Context context, int title_string,
			final DialogOnPositiveListener onPositiveListener) {
		// Message-only dialog that can be cancelled; cancelling with back closes it without a
		// callback.
		new Builder(context).setMessage(title_string)
				.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				}).setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						if (onPositiveListener != null) {
							onPositiveListener.onPositive(dialogInterface);
						}
						dialogInterface.dismiss();
					}
				}).show();
	}

	@Deprecated
	public static void showConfrimDialog(Context context, String title,
			final DialogOnPositiveListener onPositiveListener) {
		// Same as the resource-id overload, but it takes the message as text.
		new Builder(context).setMessage(title)
				.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				}).setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						if (onPositiveListener != null)
							onPositiveListener.onPositive(dialogInterface);
						dialogInterface.dismiss();
					}
				}).show();
	}

	/**
	 * Message with a single OK button that only closes the dialog.
	 */
	@Deprecated
	public static void showDialog(Context context, int message) {
		new Builder(context).setMessage(message).setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).show();
	}

	@Deprecated
	public static void showDialog(Context context, String message) {
		new Builder(context).setMessage(message).setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * show() runs before setContentView because AlertDialog installs its own layout when it is
	 * first shown. Setting the content afterwards replaces that layout with layoutId. The dialog
	 * is returned so the caller can find views in it or dismiss it.
	 */
	public static AlertDialog showDialogAlert(Context context, int layoutId) {
		AlertDialog alert = new AlertDialog.Builder(context).create();
		alert.show();
		alert.getWindow().setContentView(layoutId);
		return alert;
	}

	/**
	 * Only the first item (index 0) reaches the listener; picking any other item just closes the
	 * dialog.
	 */
	public static void showItemLongChooseDialog(Context context, CharSequence[] items,
			final ItemLonngDialogOnChooseListener onChooseListener) {
		new Builder(context).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					onChooseListener.chooseFirst(dialog, which);
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		}).show();
	}

	public static void showPhotoChooseDialog(Context context, final PhotoDialogOnChooseListener onChooseListener) {
		// Items come from the uploadway array: index 0 goes to chooseAlbum, index 1 to
		// choosePhoto, and any further index only dismisses.
		new Builder(context).setItems(R.array.uploadway, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					onChooseListener.chooseAlbum(dialog);
					break;
				case 1:
					onChooseListener.choosePhoto(dialog);
				default:
					break;
				}
				dialog.dismiss();
			}
		}).show();
	}

	public static void showSingleChooseDialog(Context context, int title, CharSequence[] items,
			ItemDialogOnChooseListener listener) {
		// Resolves the title resource to a string and delegates to the CharSequence overload.
		ActivityUtil.showSingleChooseDialog(context, context.getResources().getString(title), items, listener);
	}

	/**
	 * The listener must be non-null; it gets the tapped index before the dialog is dismissed.
	 */
	public static void showSingleChooseDialog(Context context, CharSequence title, CharSequence[] items,
			final ItemDialogOnChooseListener onChooseListener) {
		new Builder(context).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				onChooseListener.onChoose(dialog, which);
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Same as the overload above, without a title.
	 */
	public static void showSingleChooseDialog(Context context, CharSequence[] items,
			final ItemDialogOnChooseListener onChooseListener) {
		new Builder(context).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				onChooseListener.onChoose(dialog, which);
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * Short toast from a string resource id.
	 */
	public static void showToast(final Context context, int string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, CharSequence string) {
		Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 说明: 显示自定义图形toast<br/>
	 * @param context
	 * @param resView 自定义toast的view
	 */
	public static void showToastResView(final Context context, int resView) {
		// Inflated with a null parent, so the layout's root layout params are ignored. The toast
		// is centred and offset 10 px down.
		final View view = LayoutInflater.from(context).inflate(resView, null);
		final Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 10);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	public static void showToastView(final Context context, int string) {
		// R.layout.toast must contain a TextView with id message, or the cast or setText fails.
		final View view = LayoutInflater.from(context).inflate(R.layout.toast, null);
		final TextView tv = ((TextView) view.findViewById(R.id.message));
		tv.setText(string);
		final Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 10);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}

	public static void showToastView(final Context context, String string) {
		final View view = LayoutInflater.from(context).inflate(R.layout.toast, null);
		final TextView tv = ((TextView) view.findViewById(R.id.message));
		// Unlike the resource-id overload, this variant also centres the text inside the TextView.
		tv.setGravity(Gravity.CENTER);
		tv.setText(string);
		final Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 10);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}

	/**
	 * 说明: 拨打电话功能<br/>
	 * @param context 上下文
	 * @param tel 电话号码,可以为多个
	 * @param separator 分隔符
	 */
	public static void toDial(final Context context, String tel, String separator) {
		if (TextUtils.isEmpty(tel)) {
			return;
		}
		// "123,456" with "," gives two numbers and the chooser; "123" dials directly. Input made
		// only of separators, such as ",,", splits to an empty array and does nothing.
		final String[] tels = tel.split(separator);
		if (null != tels && tels.length > 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context);
			builder.setTitle(R.string.dial_tel);
			// Index 0 is pre-checked, but tapping any item dials that number at once.
			builder.setSingleChoiceItems(tels, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final String tel = tels[which];
					dialog.dismiss();
					// Failures from startActivity are printed and swallowed, not passed on to the
					// caller.
					try {
						((Activity) context).startActivity(IntentUtil.getDialIntent(tel));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			builder.create().show();
		} else if (null != tels && tels.length == 1) {
			try {
				((Activity) context).startActivity(IntentUtil.getDialIntent(tels[0]));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Receives the EditText so the caller can read its current text.
	 */
	public interface InputTextBoxOnClickListener {
		void onClick(DialogInterface dialog, int which, EditText input);
	}

	public interface ItemDialogOnChooseListener {
		void onChoose(DialogInterface dialog, int which);
	}

	public interface ItemLonngDialogOnChooseListener {
		void chooseFirst(DialogInterface dialog, int which);// 详细
	}

	public interface PhotoDialogOnChooseListener {
		void chooseAlbum(DialogInterface dialog);

		void choosePhoto(DialogInterface dialog);
	}
}
