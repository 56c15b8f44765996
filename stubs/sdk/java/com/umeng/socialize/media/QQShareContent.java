// Stand-in for the Umeng social SDK (share): nothing is shared or sent anywhere. Not the vendor's code.
package com.umeng.socialize.media;

public class QQShareContent {
	public void setTitle(String title) {
	}

	public void setShareContent(String content) {
	}

	public void setShareMedia(UMImage image) {
	}

	public void setTargetUrl(String url) {
	}
}
