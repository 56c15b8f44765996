/*
 * Posts content and pic on a new background thread, using QQWeiboApiRequest for TYPE_QQ_WEIBO and
 * SinaWeiboApiRequest for every other type. The response string or a WeiboException goes to the
 * caller's RequestListener, and its methods run on that background thread, not the main thread.
 */
package cn.taldeno.core.thirdpart.auth;

import android.content.Context;

import cn.taldeno.core.thirdpart.auth.qqwb.QQWeiboApiRequest;
import cn.taldeno.core.thirdpart.auth.sina.SinaWeiboApiRequest;

import java.io.IOException;

public class WeiboAsyncRequest {

	private Thirdpart weibo;
	private WeiboHttpAPi httpApi;

	public WeiboAsyncRequest(Thirdpart weibo, Context context) {
		this.weibo = weibo;
		httpApi = new WeiboHttpAPi(context);
	}

	public void request(final Context context, final AppKeyInfo appkeyInfo,
			final String content, final String pic,
			final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					String test = null;
					if (appkeyInfo.getType() == Thirdpart.TYPE_QQ_WEIBO) {
						test = new QQWeiboApiRequest().post(httpApi, weibo,
								appkeyInfo, content, pic, listener);
					} else if (appkeyInfo.getType() == Thirdpart.TYPE_SINA_WEIBO) {
						test = new SinaWeiboApiRequest().post(httpApi, weibo,
								appkeyInfo, content, pic, listener);
					} else {
						test = new SinaWeiboApiRequest().post(httpApi, weibo,
								appkeyInfo, content, pic, listener);
					}

					// Any exception other than WeiboException is not caught here, so it ends the
					// thread without a listener call.
					listener.onComplete(test);
				} catch (WeiboException te) {
					listener.onError(te);
				} 
			}
		}.start();
	}

	public static interface RequestListener {
		public void onComplete(String response);

		public void onError(WeiboException e);

		public void onIOException(IOException e);
	}
}
