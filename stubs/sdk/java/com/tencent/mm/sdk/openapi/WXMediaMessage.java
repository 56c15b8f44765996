// Stand-in for the Tencent MM (WeChat) open SDK: nothing is sent anywhere. Not the vendor's code.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;
}
