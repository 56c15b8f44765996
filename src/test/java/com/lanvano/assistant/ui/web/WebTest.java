/*
 * Checks the app's web screens and the window.fangyajs bridge. Activities and a HouseFragment are
 * started through AppHost or Robolectric, and the tests read the WebView's shadow for the last URL
 * loaded. They call its WebViewClient, WebChromeClient and registered bridge object directly
 * instead of running page scripts. Login state lives on the shared FyApplication, which login()
 * and setUser(null) switch. Results of started activities are fed back with receiveResult, and the
 * page's answer is read as the javascript: URL loaded last.
 */
package com.lanvano.assistant.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import cn.taldeno.core.http.MD5Util;
import cn.taldeno.core.sop.bean.Share;
import cn.taldeno.core.view.HeadNavigateView;

import com.lanvano.assistant.AppHost;
import com.lanvano.assistant.LoginActivity;
import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.ui.custom.CustomerTest;
import com.lanvano.assistant.ui.custom.PreAddCustomerActivity;
import com.lanvano.assistant.ui.house.HouseFragment;
import com.lanvano.assistant.ui.me.SettingActivity;

import stub.backend.StartApi;

/** The web screens (W1) and the bridge window.fangyajs (W2). */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
	/**
	 * Backend base address from the assistant.base system property, the prefix of every app page
	 * URL below.
	 */
	static final String BASE = System.getProperty("assistant.base");
	final AppHost host = new AppHost();
	final FyApplication app = (FyApplication) RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void backend() {
		AppHost.backend();
	}

	@Before
	public void started() {
		// Called before each test, before any screen is started.
		app.setIS_RESTART_OF_MEM_LOW();
	}

	StartApi.Broker login(String phone) {
		StartApi.Broker b = CustomerTest.login(phone);
		// Sets the application's user id from the logged-in broker, so screens and bridge calls
		// see it.
		app.setUserId(String.valueOf(b.userId));
		return b;
	}

	static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.webview);
	}

	static boolean link(Activity a, String url) {
		// Calls the screen's WebViewClient directly; true means the screen took the URL itself
		// instead of letting the WebView load it.
		return shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), url);
	}

	@Test
	public void customerAddPageLoadsForTheBrokerAndLinksBackToPreAdd() {
		StartApi.Broker b = login("13700000001");
		host.start(PreAddCustomerActivity.class).findViewById(R.id.add_by_hand).performClick();
		CustomerWebActivity web = host.runUntil(CustomerWebActivity.class);
		String url = shadowOf(web(web)).getLastLoadedUrl();
		// The add page gets brokerId, a device id and client fields, including uid and phone, from
		// the logged-in broker.
		assertTrue(url, url.startsWith(BASE + "/familyTopWeb/app/broker/customerAdd.do?brokerId=" + b.userId + "&deviceid="));
		assertTrue(url, url.contains("&fangyaclient=1&appkey=android") && url.contains("&uid=" + b.userId + "&phone=13700000001"));
		// After the page reports its title through the bridge, the header shows it.
		playSharePage(web, url);
		assertEquals("滨江花园", ((HeadNavigateView) web.findViewById(R.id.head_view)).getTv_center().getText().toString());

		assertTrue(link(web, BASE + "/app/assistant/myCustomerList.do"));
		// A page on the same base is loaded inside the WebView.
		assertEquals(BASE + "/app/assistant/myCustomerList.do", shadowOf(web(web)).getLastLoadedUrl());
		// another site's page opens in the browser, away from the bridge
		assertTrue(link(web, "http://www.other.example/a.htm"));
		// The WebView stays on the earlier page; the other site's URL went to a started activity
		// instead.
		assertEquals(BASE + "/app/assistant/myCustomerList.do", shadowOf(web(web)).getLastLoadedUrl());
		assertEquals("http://www.other.example/a.htm", shadowOf(web).getNextStartedActivity().getDataString());
		assertTrue(link(web, "tel:13900000009"));
		// tel: links are taken but start nothing here.
		assertNull(shadowOf(web).getNextStartedActivity());
		link(web, "intent://content/#Intent;action=PreAddCustomerActivity;end");
		host.runUntil(PreAddCustomerActivity.class);
	}

	@Test
	public void listingsOpenHouseAndSearchScreens() {
		app.setUser(null);
		// HouseFragment is hosted in a plain FragmentActivity so its WebView can be checked on its
		// own.
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity holder = screen.get();
		HouseFragment houses = new HouseFragment();
		holder.getSupportFragmentManager().beginTransaction().add(android.R.id.content, houses).commit();
		holder.getSupportFragmentManager().executePendingTransactions();
		WebView list = (WebView) houses.getView().findViewById(R.id.webview);
		// Listing pages come from a separate base, the assistant.listings property.
		String listings = System.getProperty("assistant.listings");
		assertEquals(listings + "/ts/list.htm", shadowOf(list).getLastLoadedUrl());
		// the page asks for a login: the answer reaches the page
		((JavascriptInterface) shadowOf(list).getJavascriptInterface("fangyajs")).app_Login();
		// With no user set, the bridge's app_Login opens the login screen; RESULT_OK then makes
		// the page's appcallback get true.
		Intent login = shadowOf(holder).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(holder).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals("javascript:appcallback(\"app_Login\",true)", shadowOf(list).getLastLoadedUrl());

		shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, listings + "/ts/house.htm?id=101");
		HouseWebActivity house = host.runUntil(HouseWebActivity.class);
		// The house page is loaded with a device id appended after its own query.
		assertTrue(shadowOf(web(house)).getLastLoadedUrl().startsWith(listings + "/ts/house.htm?id=101&deviceid="));
		assertEquals(View.GONE, house.findViewById(R.id.bottom_tool).getVisibility());
		// Registers the apk MIME type so the download link below maps to a file type; the link
		// then starts an ACTION_VIEW intent.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", "application/vnd.android.package-archive");
		link(house, BASE + "/download/assistant-1.0.apk");
		Intent download = shadowOf(house).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		link(house, "geo:0,0?q=滨江路88号");
		Intent geo = shadowOf(house).getNextStartedActivity();
		// A geo: link goes to any app that can show it: browsable category and no fixed component.
		assertTrue(geo.hasCategory(Intent.CATEGORY_BROWSABLE) && geo.getComponent() == null);

		houses.getView().findViewById(R.id.search_input).performClick();
		SearchWebActivity search = host.runUntil(SearchWebActivity.class);
		// The search screen opens on the listings null.htm page with a device id.
		assertTrue(shadowOf(web(search)).getLastLoadedUrl().startsWith(listings + "/ts/null.htm?deviceid="));
		link(search, listings + "/ts/null.htm?keyword=城西");
		// A link on the same listings page stays inside the search WebView.
		assertEquals(listings + "/ts/null.htm?keyword=城西", shadowOf(web(search)).getLastLoadedUrl());
		search.findViewById(R.id.bt_back).performClick();
		assertTrue(search.isFinishing());
		// leaving the listings screen is clean
		screen.pause().stop().destroy();
	}

	@Test
	public void commonWebSharesOnlyWhenThePageAndTheCallerAllowIt() {
		login("13700000002");
		host.start(SettingActivity.class).findViewById(R.id.about).performClick();
		CommonWebActivity about = host.runUntil(CommonWebActivity.class);
		assertTrue(shadowOf(web(about)).getLastLoadedUrl().startsWith(BASE + "/index.php?m=touch&c=about&deviceid="));
		View share = about.findViewById(R.id.head_btn_right);
		playSharePage(about, BASE + "/index.php?m=touch&c=share&a=project&pid=101");
		// Opened from settings, the about screen keeps its share button hidden even though the
		// page says it may be shared.
		assertEquals(View.GONE, share.getVisibility());

		Intent intent = new Intent(app, CommonWebActivity.class);
		intent.putExtra(CommonWebActivity.INTENT_URL, BASE + "/index.php?m=touch&c=share&a=project&pid=101");
		// Started with an explicit INTENT_URL, the same share page shows the share button.
		CommonWebActivity page = (CommonWebActivity) host.start(intent);
		playSharePage(page, BASE + "/index.php?m=touch&c=share&a=project&pid=101");
		share = page.findViewById(R.id.head_btn_right);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		// The share uses the page's shareUrl, which playSharePage set to the page URL.
		assertEquals(BASE + "/index.php?m=touch&c=share&a=project&pid=101", Share.getInstance().getWebpageUrl());
	}

	/** What the share page's script tells the bridge when the screen asks after loading: it answers once the screen has let go. */
	static void playSharePage(Activity a, String url) {
		// Fires onPageFinished first, the point at which the screen asks the page; the setValue
		// calls then answer as the page script would.
		shadowOf(web(a)).getWebViewClient().onPageFinished(web(a), url);
		JavascriptInterface js = bridge(a);
		js.setValue("pageTitle", "滨江花园");
		js.setValue("isShare", "true");
		js.setValue("shareTitle", "滨江花园");
		js.setValue("shareUrl", url);
		// Runs main-looper work posted in the next 200 ms, where the bridge's answers are applied
		// to the screen.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}

	static JavascriptInterface bridge(Activity a) {
		return (JavascriptInterface) shadowOf(web(a)).getJavascriptInterface("fangyajs");
	}

	@Test
	public void loginAndFileChooserRoundTripsAnswerThePage() {
		app.setUser(null);
		Intent intent = new Intent(app, CommonWebActivity.class);
		intent.putExtra(CommonWebActivity.INTENT_URL, BASE + "/index.php?m=touch&c=scoremall&a=index");
		CommonWebActivity mall = (CommonWebActivity) host.start(intent);
		// With setUser(null), the bridge reports no login.
		assertEquals(false, bridge(mall).app_isLogin());
		bridge(mall).app_Login();
		ShadowActivity.IntentForResult login = shadowOf(mall).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The login screen is started for result with HouseWebActivity's REQUEST_LOGIN_RESULTCODE,
		// which this screen also uses.
		assertEquals(HouseWebActivity.REQUEST_LOGIN_RESULTCODE, login.requestCode);
		shadowOf(mall).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertEquals("javascript:appcallback(\"app_Login\",true)", shadowOf(web(mall)).getLastLoadedUrl());
		// A cancelled result answers the page with false through the same callback.
		shadowOf(mall).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertEquals("javascript:appcallback(\"app_Login\",false)", shadowOf(web(mall)).getLastLoadedUrl());

		final Uri[] chosen = new Uri[1];
		// Calls the chooser hook directly with a callback that stores the Uri it gets.
		shadowOf(web(mall)).getWebChromeClient().openFileChooser(new ValueCallback<Uri>() {
			public void onReceiveValue(Uri value) {
				chosen[0] = value;
			}
		}, "image/*", "");
		ShadowActivity.IntentForResult chooser = shadowOf(mall).getNextStartedActivityForResult();
		// The started intent is a chooser; the pick intent it wraps asks for image content.
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
		shadowOf(mall).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		// The picked content URI reaches the page's callback unchanged.
		assertEquals(Uri.parse("content://media/1"), chosen[0]);
	}

	@Test
	public void bridgeAnswersFromTheAppState() {
		StartApi.Broker b = login("13700000003");
		// Stores the broker's phone with a password on the application before the screen starts.
		app.setUserPass("13700000003", "pw");
		Intent intent = new Intent(app, CommonWebActivity.class);
		intent.putExtra(CommonWebActivity.INTENT_URL, BASE + "/index.php?m=touch&c=scoremall&a=index");
		CommonWebActivity mall = (CommonWebActivity) host.start(intent);
		JavascriptInterface js = bridge(mall);

		assertTrue(js.app_isLogin());
		String token = js.app_getToken();
		// The token is the signed part, then &secret= and its digest; sig is everything before
		// &secret=.
		String sig = token.substring(0, token.indexOf("&secret="));
		assertTrue(token, sig.startsWith("appkey=sell&userid=" + b.userId + "&time="));
		// 8 is the length of &secret=, so the rest of the token is the digest, which must equal
		// what MD5Util.GetMD5CodePrefixKey gives for sig.
		assertEquals(MD5Util.GetMD5CodePrefixKey(sig, "YOUR_SECRET_KEY"), token.substring(sig.length() + 8));
		assertEquals(app.getDeviceId_2(), js.sys_getDeviceId());
		assertTrue(js.app_getAppInfo().contains("phone=13700000003&city=" + app.getCityKey()));
		// Surrounding spaces are trimmed before copying.
		js.copyToClipboard(" 13900000009 ");
		assertEquals("13900000009", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		js.sys_playSound();// no ringtone is set: nothing plays
		js.call("13900000009");
		Intent call = shadowOf(mall).getNextStartedActivity();
		// call starts an ACTION_CALL intent with a tel: URI for the number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000009", call.getDataString());

		app.setUser(null);
		// Clearing the user makes the same bridge object report no login and return no token.
		assertEquals(false, js.app_isLogin());
		assertNull(js.app_getToken());
		// on the manifest's target (19) pages reach only annotated methods
		for (String m : new String[] { "setValue", "app_Login", "app_getToken", "app_isLogin", "call", "sys_getDeviceId" }) {
			// Checks every public overload with the name; a name matching no method adds no check.
			for (java.lang.reflect.Method method : js.getClass().getMethods()) {
				if (method.getName().equals(m)) {
					assertTrue(m, method.isAnnotationPresent(android.webkit.JavascriptInterface.class));
				}
			}
		}
	}
}
