// Stand-in for the Umeng social SDK (share): nothing is shared or sent anywhere. Not the vendor's code.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;

public class UMSocialService {
	public void setShareMedia(QQShareContent content) {
	}

	public void postShare(Context context, SHARE_MEDIA media, SocializeListeners.SnsPostListener listener) {
	}
}
