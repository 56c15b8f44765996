/*
 * Exercises the framework's base screen with real app screens under Robolectric: a logout
 * broadcast closing every open screen, the restart redirect, CommonAsyncTask's loading dialog and
 * failure toasts, and BaseListAsyncTask's paging. Each task is started with execute, awaited with
 * get(), and then the main looper is idled so the work posted back to the main thread runs before
 * the asserts.
 */
package cn.taldeno.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.R;
import cn.taldeno.core.action.ActionTag;
import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.application.BaseApplication;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.BaseListAsyncTask;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.lanvano.assistant.SplashActivity;
import com.lanvano.assistant.ui.me.SettingActivity;
import com.lanvano.assistant.ui.user.FeedbackActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

	private BaseApplication app;

	@Before
	public void setUp() {
		app = (BaseApplication) RuntimeEnvironment.getApplication();
	}

	private BaseCommonActivity open(Class<? extends BaseCommonActivity> screen) {
		// Without this flag the screen finishes and starts SplashActivity instead, as the second
		// test shows.
		app.setIS_RESTART_OF_MEM_LOW();
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static void idle() {
		// Runs the work posted to the main thread, such as task results and broadcast delivery.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loggedOutBroadcastClosesEveryOpenScreen() {
		BaseCommonActivity a = open(SettingActivity.class);
		BaseCommonActivity b = open(FeedbackActivity.class);
		app.sendBroadcast(new Intent(ActionTag.INTENT_ACTION_LOGGED_OUT));
		idle();
		assertTrue(a.isFinishing());
		assertTrue(b.isFinishing());
	}

	@Test
	public void screenOfARestartedProcessLeadsToTheRestartScreen() {
		// This skips open(), so the flag that open() sets is not set here.
		BaseCommonActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("RESTART_APP", false));
	}

	@Test
	public void taskShowsLoadingAndTurnsFailuresIntoToasts() throws Exception {
		BaseCommonActivity screen = open(FeedbackActivity.class);
		final List<String> done = new ArrayList<String>();
		CommonAsyncTask<String> ok = new CommonAsyncTask<String>(screen, R.string.loading) {
			public String onDoInBackgroup() {
				return "data";
			}

			public void onAfterDoInBackgroup(String result) {
				done.add(result);
			}
		};
		ok.execute();
		// The dialog is already showing right after execute, before the background work is
		// awaited.
		assertTrue(ok.getLoadingDialog().isShowing());
		// get() waits for the background work, and idle() then runs the result on the main thread,
		// which hides the dialog.
		ok.get();
		idle();
		assertFalse(ok.getLoadingDialog().isShowing());
		assertEquals("[data]", done.toString());

		CommonAsyncTask<String> offline = new CommonAsyncTask<String>(screen) {
			public String onDoInBackgroup() throws NetworkUnavailableException {
				throw new NetworkUnavailableException();
			}

			public void onAfterDoInBackgroup(String result) {
				done.add(result);
			}
		};
		offline.execute();
		offline.get();
		idle();
		assertEquals(screen.getString(R.string.text_network_unavailable), ShadowToast.getTextOfLatestToast());
		// done still holds only "data": the failed task's onAfterDoInBackgroup is not called, and
		// its failure shows as a toast instead.
		assertEquals(1, done.size());

		// cancelling the screen's loading dialog leaves the screen
		screen.showLoadingDialog();
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void listTaskPagesAndStepsBackOnAFailedPage() throws Exception {
		BaseCommonActivity screen = open(FeedbackActivity.class);
		PullToRefreshListView list = new PullToRefreshListView(screen);
		BaseListAdapter<Integer> adapter = new BaseListAdapter<Integer>(screen) {
			public View getView(int position, View convertView, ViewGroup parent) {
				return new TextView(parent.getContext());
			}
		};
		list.setAdapter(adapter);
		RefreshInfo info = new RefreshInfo();

		// The first load returns items 0-9; with refresh off, each later load asks for the next
		// page and appends it to the adapter.
		load(screen, list, info, adapter, false);
		assertEquals(10, adapter.getCount());
		info.refresh = false;
		load(screen, list, info, adapter, false);
		assertEquals(2, info.page);
		assertEquals(Integer.valueOf(19), adapter.getItem(19));
		// The failed request for page 3 sets the page back to 2 and keeps the 20 items, so the
		// next load asks for page 3 again and gets items 20-24.
		load(screen, list, info, adapter, true);
		assertEquals(2, info.page);
		assertEquals(20, adapter.getCount());
		assertEquals(screen.getString(R.string.text_http_request_error), ShadowToast.getTextOfLatestToast());
		load(screen, list, info, adapter, false);
		assertEquals(25, adapter.getCount());
		// A refresh goes back to page 1 and replaces the 25 items with the first 10.
		info.refresh = true;
		load(screen, list, info, adapter, false);
		assertEquals(1, info.page);
		assertEquals(10, adapter.getCount());
	}

	/** One page of a 25-item list, as a server pages it. */
	private void load(BaseCommonActivity screen, PullToRefreshListView list, RefreshInfo info,
			BaseListAdapter<Integer> adapter, final boolean fail) throws Exception {
		BaseListAsyncTask<Integer> task = new BaseListAsyncTask<Integer>(screen, list, info, adapter) {
			public List<Integer> onDoInBackgroup() throws HtppApiException {
				if (fail) {
					throw new HtppApiException("server down");
				}
				List<Integer> page = new ArrayList<Integer>();
				// Page p starts at (p - 1) * avgpage; with avgpage 10, as the asserts imply, page
				// 3 starts at 20 and stops at the 25-item end after five items.
				for (int i = (listRefresh.page - 1) * listRefresh.getAvgpage(); i < 25 && page.size() < listRefresh.getAvgpage(); i++) {
					page.add(i);
				}
				return page;
			}
		};
		task.execute();
		task.get();
		idle();
	}
}
