/*
 * Callbacks for a confirm dialog, each given the dialog whose button was pressed.
 */
package cn.taldeno.core.inter;

import android.content.DialogInterface;

/** 确认对话框的两个按钮 */
public interface ConfirmDialogListener {
	void onPositive(DialogInterface dialog);

	void onNegative(DialogInterface dialog);
}
