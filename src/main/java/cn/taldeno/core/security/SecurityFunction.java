package cn.taldeno.core.security;

import android.content.Context;

import cn.taldeno.core.http.MD5Util;
import cn.taldeno.core.util.DeviceUtil;

/**
 * The device digest sent with every API request (header "d"): the MD5 of the device id and the
 * application package, so the same install on the same device always sends the same value.
 */
public class SecurityFunction {

	public String getDevDigest(Context context) {
		return MD5Util.GetMD5Code(DeviceUtil.getDeviceId(context) + "@" + context.getPackageName());
	}
}
