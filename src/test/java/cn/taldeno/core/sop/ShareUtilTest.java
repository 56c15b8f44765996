/*
 * Drives the framework's share panel on a bare TestApp screen. It fills the process-wide Share,
 * shows the panel, and clicks items by handing ShareUtil views that carry the items' ids.
 * forgetPanel first clears ShareUtil's static instance and panel by reflection, so the test starts
 * with no panel.
 */
package cn.taldeno.core.sop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;

import cn.taldeno.core.R;
import cn.taldeno.core.TestApp;
import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.sop.bean.Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ShareUtilTest {

	private static View item(Context context, int id) {
		View v = new View(context);
		v.setId(id);
		return v;
	}

	/** Each test is a process of its own: the share panel ShareUtil keeps for the process goes with it. */
	public static void forgetPanel() {
		try {
			for (String name : new String[] { "shareUtil", "shareWindow" }) {
				Field f = ShareUtil.class.getDeclaredField(name);
				f.setAccessible(true);
				// These are static fields, so null is passed as the instance; a renamed field
				// makes getDeclaredField throw, which fails the test.
				f.set(null, null);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void panelOpensAgainAndEachItemSharesOnce() {
		forgetPanel();
		((TestApp) RuntimeEnvironment.getApplication()).setIS_RESTART_OF_MEM_LOW();
		BaseCommonActivity screen = Robolectric.buildActivity(TestApp.Home.class).setup().get();
		View parent = screen.getWindow().getDecorView();
		Share share = Share.getInstance();
		share.clearData();
		share.setTitle("楼盘");
		share.setWebpageUrl("http://127.0.0.1/house");
		final int[] clicks = { 0 };
		ShareUtil util = ShareUtil.getInstance();
		util.setSmsDisable(false);// the panel has no such item: nothing to hide
		util.setShare(share);
		util.setShareClickListene(new ShareUtil.ShareClickListener() {
			public void onShareClick(View v, Share s) {
				clicks[0]++;
			}
		});
		util.show(screen, parent);
		// The friend item reaches the listener once.
		util.onClick(item(screen, R.id.friend));
		assertEquals(1, clicks[0]);

		util.show(screen, parent);
		// The panel can be shown again after a click; the weixin item, with WeChat not installed
		// here, posts the not_install_weixin toast, which appears once the looper is idled.
		util.onClick(item(screen, R.id.weixin));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.not_install_weixin), ShadowToast.getTextOfLatestToast());
	}
}
