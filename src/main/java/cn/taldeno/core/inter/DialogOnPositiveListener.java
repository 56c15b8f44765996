/*
 * One callback for the only button, given the dialog itself.
 */
package cn.taldeno.core.inter;

import android.content.DialogInterface;

/** 只有确定按钮的对话框 */
public interface DialogOnPositiveListener {
	void onPositive(DialogInterface dialog);
}
