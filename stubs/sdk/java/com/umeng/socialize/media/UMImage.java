// Stand-in for the Umeng social SDK (share): nothing is shared or sent anywhere. Not the vendor's code.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {
	public UMImage(Context context, File file) {
	}
}
