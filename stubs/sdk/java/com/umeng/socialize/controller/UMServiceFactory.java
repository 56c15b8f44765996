// Stand-in for the Umeng social SDK (share): nothing is shared or sent anywhere. Not the vendor's code.
package com.umeng.socialize.controller;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
