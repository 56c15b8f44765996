// Stand-in for the Tencent MM (WeChat) open SDK: nothing is sent anywhere. Not the vendor's code.
// The API reports WeChat as installed only when its package is on the device; even then the
// stand-in sends nothing and sendReq answers false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return isWXAppInstalled();
			}

			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
