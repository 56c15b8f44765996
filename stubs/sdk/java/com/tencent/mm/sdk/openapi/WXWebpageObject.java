// Stand-in for the Tencent MM (WeChat) open SDK: nothing is sent anywhere. Not the vendor's code.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
