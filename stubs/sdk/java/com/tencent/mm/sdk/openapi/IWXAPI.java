// Stand-in for the Tencent MM (WeChat) open SDK: nothing is sent anywhere. Not the vendor's code.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);
}
