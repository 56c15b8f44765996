/*
 * An activity base that ignores the first back press. Instead of applying start animations
 * directly, it records them in AnimCommon so that a later step can apply them.
 */
package cn.taldeno.core.activity;

import android.content.Intent;
import android.view.KeyEvent;

import cn.taldeno.core.anim.AnimBean;
import cn.taldeno.core.anim.AnimCommon;

public abstract class BaseMenuActivity extends BaseCommonActivity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A fresh back press returns false without reaching super; repeated back events still go
		// to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		AnimBean anim = getStartAnim();
		if ((anim != null) && (anim.getIn() > 0) && (anim.getOut() > 0)) {
			// The stored ids stay pending until code such as BaseTabActivity.onPause applies and
			// clears them.
			AnimCommon.set(anim.getIn(), anim.getOut());
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		AnimBean anim = getStartAnim();
		if ((anim != null) && (anim.getIn() > 0) && (anim.getOut() > 0)) {
			AnimCommon.set(anim.getIn(), anim.getOut());
		}
	}

}
