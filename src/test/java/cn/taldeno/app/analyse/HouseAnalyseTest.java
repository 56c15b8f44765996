/*
 * Opens real settings and feedback screens under Robolectric against a stub analytics endpoint and
 * counts the records that arrive. setUp waits for the application's background threads, flushes
 * whatever is buffered and remembers the endpoint's count, so sent() counts only this test's
 * uploads. The tests check record order and content, buffering until a flush, and that records are
 * kept after a failed upload.
 */
package cn.taldeno.app.analyse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.constant.CorePreferences;

import com.lanvano.assistant.R;
import com.lanvano.assistant.ui.me.SettingActivity;
import com.lanvano.assistant.ui.user.FeedbackActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.alibaba.fastjson.JSONObject;

import com.lanvano.assistant.AppHost;

import stub.backend.AnalyticsApi;

@RunWith(RobolectricTestRunner.class)
public class HouseAnalyseTest {

	private BaseApplication<?> app;
	private int before;

	@Before
	public void setUp() throws Exception {
		AppHost.backend();
		app = (BaseApplication<?>) RuntimeEnvironment.getApplication();
		// Without this call a screen built by setup() finishes and starts the restart screen, as
		// BaseScreensTest shows.
		app.setIS_RESTART_OF_MEM_LOW();
		// the uploads the application starts and ends with (an earlier test's too), then what
		// earlier tests left
		for (int i = 0; i < 5; i++) {
			Thread.sleep(50);
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				// A thread counts as the application's when its stack names a nested class of
				// BaseApplication (the "$" separator); each such thread is joined for at most 10
				// s.
				if (Arrays.toString(t.getValue()).contains(BaseApplication.class.getName() + "$")) {
					t.getKey().join(10000);
				}
			}
		}
		assertTrue(HouseAnalyse.flush());
		before = AnalyticsApi.records().size();
	}

	/** Leaves the screen, then waits for the upload that leaving may start. */
	private void leave(ActivityController<?> screen) throws InterruptedException {
		screen.pause().stop().destroy();
		// Polls getAync every 25 ms, up to 400 times (about 10 s), until no upload is running.
		for (int i = 0; i < 400 && HouseAnalyse.getAync(); i++) {
			Thread.sleep(25);
		}
	}

	private ActivityController<SettingActivity> open() {
		return Robolectric.buildActivity(SettingActivity.class).setup();
	}

	private int sent() {
		return AnalyticsApi.records().size() - before;
	}

	@Test
	public void screensVisitedAndTheCacheClearedEndAsRecordsAtTheEndpoint() throws Exception {
		ActivityController<SettingActivity> settings = open();
		settings.get().findViewById(R.id.clear_cache).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		leave(settings);
		// The click, eight settings pages and one feedback page make ten records, so index 8 is
		// the last settings page; all ten reach the endpoint before the closing flush, unlike the
		// three in the next test.
		for (int i = 0; i < 7; i++) {
			leave(open());
		}
		leave(Robolectric.buildActivity(FeedbackActivity.class).setup());
		assertEquals(10, sent());
		List<JSONObject> records = AnalyticsApi.records().subList(before, before + 10);
		JSONObject click = records.get(0);
		assertEquals(4, click.getIntValue("etype"));
		assertEquals("清除缓存", click.getString("ename"));
		assertEquals("设置", records.get(8).getString("ename"));
		JSONObject page = records.get(9);
		assertEquals(2, page.getIntValue("etype"));
		assertEquals("意见反馈", page.getString("ename"));
		assertEquals(app.getString(R.string.app_name), page.getString("app"));
		assertEquals(app.getCityName(), page.getString("city2"));
		assertEquals("android", page.getString("channel"));
		assertTrue(page.getLongValue("starttime") > 0 && page.getLongValue("endtime") >= page.getLongValue("starttime"));
		// The flush sends nothing more, because all ten records have already gone out.
		assertTrue(HouseAnalyse.flush());
		assertEquals(10, sent());
	}

	@Test
	public void recordsWaitForAFullBufferOrAFlushAndStayWhenUploadFails() throws Exception {
		for (int i = 0; i < 3; i++) {
			leave(open());
		}
		// Three records stay buffered until flushed.
		assertEquals(0, sent());
		assertTrue(HouseAnalyse.flush());
		assertEquals(3, sent());

		String url = CorePreferences.getInstance(app).getCoreConfig().getAnalyseUrl();
		// An unknown path makes the flush fail while the fourth record stays buffered; once the
		// real url is back, the flush sends it, for 4 in all.
		HouseAnalyse.setInitConfig(new AnalyseConfig(url + ".gone", app.getMetrics(), "经纪人助手", 10, "android"));
		leave(open());
		assertFalse(HouseAnalyse.flush());
		HouseAnalyse.setInitConfig(new AnalyseConfig(url, app.getMetrics(), "经纪人助手", 10, "android"));
		assertTrue(HouseAnalyse.flush());
		assertEquals(4, sent());
	}
}
