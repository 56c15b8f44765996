package com.lanvano.assistant.ui.util;

import android.app.Activity;
import android.view.View;

import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.sop.ShareUtil;
import cn.taldeno.core.sop.bean.Share;

/**
 * 分享：点击 trigger 时用给定的内容打开分享面板。
 */
@SuppressWarnings("deprecation")
public class ShareOperation {

	/**
	 * @param parent   分享面板显示在它的底部
	 * @param title    标题
	 * @param text     描述（短信分享时与 url 一起发送）
	 * @param imageUrl 缩略图地址，可为空
	 * @param url      分享的网页地址
	 * @param trigger  点击后打开分享面板
	 * @param listener 面板中其它分享项的点击回调，可为 null
	 */
	public static void shareMessage(final Activity activity, final View parent, final String title,
			final String text, final String imageUrl, final String url, View trigger, BaseApplication app,
			final ShareUtil.ShareClickListener listener) {
		trigger.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Share share = Share.getInstance();
				share.clearData();
				share.setTitle(title);
				share.setDescription(text);
				share.setThumbUrl(imageUrl);
				share.setWebpageUrl(url);
				share.setSystemMsg(text + " " + url);
				ShareUtil shareUtil = ShareUtil.getInstance();
				shareUtil.setShare(share);
				shareUtil.setShareClickListene(listener);
				shareUtil.show(activity, parent);
			}
		});
	}
}
