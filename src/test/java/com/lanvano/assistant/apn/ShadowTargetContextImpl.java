package com.lanvano.assistant.apn;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Plays Android's part for the app's target: Android refuses an implicit service intent only
 * from target 21 on, Robolectric always; the app targets 19 and starts its push service so.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowTargetContextImpl extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
