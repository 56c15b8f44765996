/*
 * Opens the SMS composer with a prefilled body through an ACTION_SENDTO intent.
 */
package cn.taldeno.core.sop.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** 短信分享 */
public class SystemMessage {

	/** 打开短信编辑，正文为 body */
	public static void sendMsg(Context context, String body) {
		// "smsto:" gives no number, so the user chooses the recipient.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", body);
		// Throws ActivityNotFoundException when no app handles SMS.
		context.startActivity(intent);
	}
}
