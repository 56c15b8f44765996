package com.lanvano.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.lanvano.assistant.apn.ShadowTargetContextImpl;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.constant.Links;
import com.lanvano.assistant.ui.user.TeamActivity;
import com.lanvano.assistant.ui.user.UserCashActivity;
import com.lanvano.assistant.ui.web.CommonWebActivity;
import com.lanvano.assistant.ui.web.CustomerWebActivity;
import com.lanvano.assistant.ui.web.JavascriptInterface;

import stub.backend.StartApi;

/** The main tabs after a login: data, customers, settings; logout; the version check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTargetContextImpl.class)
public class MenuTest {
	private final AppHost host = new AppHost();
	private final FyApplication app = (FyApplication) RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void backend() {
		AppHost.backend();
	}

	/**
	 * Adds the broker with password "pw" and name "李" plus the phone only when findBroker finds
	 * none, so a broker a test set up beforehand, such as 李一, keeps its name and customers.
	 */
	private MenuActivity login(String user) {
		if (StartApi.findBroker(user) == null) {
			StartApi.addBroker(user, "pw", "李" + user);
		}
		MenuActivity menu = host.login(user, "pw");
		// One second on the app clock is ten AppHost steps of 100 ms each.
		host.run(1000);
		return menu;
	}

	/**
	 * The phone is "1370000000" followed by the status, so status 6 gives 13700000006; only
	 * single-digit statuses keep it to eleven digits.
	 */
	private static void customer(StartApi.Broker b, String name, int status) {
		Map<String, Object> c = new HashMap<String, Object>();
		c.put("c_name", name);
		c.put("c_phone", "1370000000" + status);
		c.put("c_status", status);
		b.customers.add(c);
	}

	@Test
	public void eachTabShowsItsContent() {
		StartApi.Broker b = StartApi.addBroker("13700000091", "pw", "李一");
		customer(b, "甲", 1);
		customer(b, "乙", 6);
		customer(b, "丙", 9);
		MenuActivity menu = login("13700000091");
		assertEquals("李一", ((TextView) menu.findViewById(R.id.name)).getText().toString());
		// With three customers of status 1, 6 and 9, these three fields are expected to read 3, 2
		// and 1.
		assertEquals("3", ((TextView) menu.findViewById(R.id.tv_account)).getText().toString());
		assertEquals("2", ((TextView) menu.findViewById(R.id.tv_integral)).getText().toString());
		assertEquals("1", ((TextView) menu.findViewById(R.id.tv_level)).getText().toString());
		menu.findViewById(R.id.my_team).performClick();
		// The click only records the intent; getNextStartedActivity takes it off the queue, so the
		// next assertion reads the next click's intent, and the menu stays on top because
		// host.start is never called.
		assertEquals(TeamActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.my_cash).performClick();
		assertEquals(UserCashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.rank_list).performClick();
		assertEquals(Links.BRING, shadowOf(app).getNextStartedActivity().getStringExtra(CommonWebActivity.INTENT_URL));

		FragmentTabHost tabs = (FragmentTabHost) menu.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(1);
		host.run(500);
		WebView web = (WebView) menu.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(Links.CLIENT_LIST + "?") && url.contains("uid=" + b.userId));
		// Calling the WebViewClient directly stands in for the page following a link; the
		// customerAdd URL must open CustomerWebActivity with the same URL as its extra.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Links.TOUCH_BASE_URL + "/familyTopWeb/app/broker/customerAdd.do");
		Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CustomerWebActivity.class.getName(), link.getComponent().getClassName());
		assertEquals(Links.TOUCH_BASE_URL + "/familyTopWeb/app/broker/customerAdd.do", link.getStringExtra(CustomerWebActivity.INTENT_URL));

		tabs.setCurrentTab(2);
		host.run(500);
		assertTrue(menu.findViewById(R.id.about_us).isShown());
	}

	@Test
	public void backTwiceClosesTheApp() {
		MenuActivity menu = login("13700000092");
		// Back is sent straight to onKeyDown; the first press only shows the app_exit toast.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(app.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second press is expected to clear the user; the 200 ms run lets AppHost.step take
		// off the stack and destroy any finishing activity.
		host.run(200);
		assertNull(app.getUser_2());
		assertTrue(menu.isFinishing() || menu.isDestroyed());
	}

	@Test
	public void logoutFromSettings() {
		MenuActivity menu = login("13700000093");
		((FragmentTabHost) menu.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		host.run(500);
		menu.findViewById(R.id.logout).performClick();
		// Presses the positive button of the confirmation dialog that the logout click opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.runUntil(LoginActivity.class);
		assertNull(app.getUser_2());
		assertNull(app.getUserId_2());
		// After logout the saved password is expected to be an empty string, not null.
		assertEquals("", app.getPassword());
		// The old menu is still alive under LoginActivity, and its settings must now answer with
		// the please-log-in toast.
		menu.findViewById(R.id.about_us).performClick();
		assertEquals("请先登录哦!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void afterLogoutOnTabZeroSettingsAskForLoginAndTheCustomerPageLogsInOnItsTab() {
		MenuActivity menu = login("13700000095");
		menu.findViewById(R.id.logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		FragmentTabHost tabs = (FragmentTabHost) menu.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(2);
		host.run(500);
		menu.findViewById(R.id.about_us).performClick();
		assertEquals("请先登录哦!", ShadowToast.getTextOfLatestToast());

		tabs.setCurrentTab(1);
		host.run(500);
		WebView web = (WebView) menu.findViewById(R.id.webview);
		((JavascriptInterface) shadowOf(web).getJavascriptInterface("fangyajs")).app_Login();
		// AppHost builds activities without a caller, so the calling activity is set by hand; with
		// it, the finished login is expected to return to the menu on tab 1.
		shadowOf(host.runUntil(LoginActivity.class)).setCallingActivity(menu.getComponentName());
		host.typeLogin("13700000095", "pw");
		host.runUntil(MenuActivity.class);
		assertEquals(1, tabs.getCurrentTab());
	}

	@Test
	public void locatedCityOtherThanTheChosenOneIsOffered() {
		// The location the test run supplies is expected to resolve to 南京, which differs from the
		// chosen shanghai, so the app must offer it; accepting the offer stores nanjing.
		app.setCity("shanghai");
		login("13700000096");
		host.until(app.getString(R.string.text_map_location_city_msg, "南京"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(100);
		assertEquals("nanjing", app.getCity());
	}

	@Test
	public void newerVersionOnServerIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		StartApi.versionCode = 2;
		StartApi.versionName = "2.0";
		StartApi.apk = "2.0 的安装包".getBytes("UTF-8");
		try {
			login("13700000094");
			assertTrue(host.screen(), host.screen().contains(app.getString(R.string.version_update_newver, "2.0")));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Intent install = null;
			// The loop polls by hand instead of using host.run: AppHost.step takes every started
			// intent off the queue and starts only those that have a component, so the install
			// intent, which has none, would be lost. The limit is 600 steps of 100 ms, 60 s on the
			// app clock.
			for (int i = 0; i < 600 && install == null; i++) {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(15);
				install = shadowOf(app).getNextStartedActivity();
			}
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			File file = new File(install.getData().getPath());
			assertEquals("assistant.apk", file.getName());
			// The downloaded file must have the same length as the bytes StartApi served.
			assertEquals(StartApi.apk.length, file.length());
		} finally {
			StartApi.apk = null;
			StartApi.versionCode = 1;
			StartApi.versionName = "1.0";
		}
	}
}
