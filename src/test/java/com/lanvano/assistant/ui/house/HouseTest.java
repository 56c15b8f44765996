/*
 * Walks the house screens in one long test. A broker is logged in with one customer through
 * CustomerTest. GetAdTask loads the ads into an AdAdapter, and the second ad leads to the house
 * detail. From the detail, the parameters, floor plan, pictures, navigation and customer-reporting
 * screens are opened one at a time and finished again. The detail activity is kept throughout, so
 * each step depends on the previous sub-screen having closed. Checks read AppHost's joined screen
 * text, Robolectric's captured intents and the server's records.
 */
package com.lanvano.assistant.ui.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.lanvano.assistant.AppHost;
import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.Ad;
import com.lanvano.assistant.task.GetAdTask;
import com.lanvano.assistant.ui.custom.CustomerTest;
import com.lanvano.assistant.ui.custom.HouseRegCustomerActivity;
import com.lanvano.assistant.ui.house.adapter.AdAdapter;
import com.lanvano.assistant.ui.web.CommonWebActivity;

import stub.backend.StartApi;

/** The ads (H3), the house detail with its pictures, navigation and reporting customers (H1, C5), the listings (H2). */
@RunWith(RobolectricTestRunner.class)
public class HouseTest {
	final AppHost host = new AppHost();

	@BeforeClass
	public static void backend() {
		AppHost.backend();
	}

	@Test
	public void adOpensHouseDetail() {
		StartApi.Broker broker = CustomerTest.login("13600000031");
		CustomerTest.addCustomer(host, "吴九", "13833330001", null);
		// A bare FragmentActivity is enough as the context for the adapter, the task and the
		// clicked ad views.
		Activity host0 = host.start(FragmentActivity.class);
		final AdAdapter ads = new AdAdapter(host0);
		// The layout starts out GONE, and the first assertion expects the task to have made it
		// VISIBLE once ads arrived.
		View layout = new View(host0);
		layout.setVisibility(View.GONE);
		// A one-element array, because the anonymous callback can only write through a final
		// variable.
		final boolean[] loaded = new boolean[1];
		new GetAdTask(host0, 1, ads, layout, new GetAdTask.CallBack() {
			public void onSuccess(Ad ad) {
				loaded[0] = true;
			}

			public void onFail() {
			}
		}).execute();
		// Up to 300 steps of 100 ms. If onSuccess never comes, the visibility assertion below
		// fails.
		for (int i = 0; i < 300 && !loaded[0]; i++) {
			host.run(100);
		}
		assertEquals(View.VISIBLE, layout.getVisibility());
		assertEquals(2, ads.getCount());
		((View) ads.instantiateItem(new ViewPager(host0), 0)).performClick();
		Intent web = shadowOf(host0).getNextStartedActivity();
		assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(System.getProperty("assistant.base") + "/ts/list.htm", web.getStringExtra(CommonWebActivity.INTENT_URL));
		((View) ads.instantiateItem(new ViewPager(host0), 1)).performClick();
		Activity detail = host.until("滨江花园 | 18000 | 成交佣金1% | 滨江路88号 | 楼盘参数 | 1号户型 | 2室2厅 | 90平米");
		assertTrue(detail instanceof HouseDetailActvity);

		// parameters, given or 待定
		detail.findViewById(R.id.bt_param).performClick();
		host.until("开盘时间 | 2015-10-01 | 物业类型 | 住宅 | 建筑类型 | 待定");
		host.top().finish();

		// a floor plan, then the header's pictures, full screen
		((LinearLayout) detail.findViewById(R.id.type_list)).getChildAt(1).performClick();
		Activity pics = host.until("2号户型(3室2厅) | 110平米 | 南北通透");
		// With external storage removed, the download is refused with a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		pics.findViewById(R.id.download).performClick();
		host.until("toast: SD卡不存在或不可用");
		pics.finish();
		host.run(100);
		((ViewPager) detail.findViewById(R.id.pic_pager)).getChildAt(0).performClick();
		Activity album = host.run(100);
		assertTrue(album instanceof AblumFullScreenActivityHouseDetailPics);
		assertEquals(System.getProperty("assistant.base") + "/pic/101_2.jpg", album.getIntent().getStringArrayListExtra("pic_list").get(1));
		album.finish();
		host.run(100);

		// navigation: no map app on the device, then Baidu Maps
		detail.findViewById(R.id.tv_address).performClick();
		host.until("toast: 没有找到可用的地图应用");
		FyApplication app = (FyApplication) detail.getApplication();
		Location here = app.getLocation();
		// Builds the intent with the same arguments the detail screen uses: the app's location, or
		// 0,0 when it has none, and the destination 30.21, 120.21. The resolve info is registered
		// for exactly this intent, so the arguments must match.
		Intent baidu = NavigationAppLauncher.createBaiduAppInfo(detail, here == null ? 0 : here.getLatitude(),
				here == null ? 0 : here.getLongitude(), 30.21, 120.21, app.getCityName(), null).getIntent();
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.baidu.BaiduMap";
		info.activityInfo.name = "Map";
		shadowOf(detail.getPackageManager()).addResolveInfoForIntent(baidu, info);
		detail.findViewById(R.id.tv_address).performClick();
		// With a resolvable map app, the second click starts it instead of toasting.
		assertEquals("com.baidu.BaiduMap", shadowOf(detail).getNextStartedActivity().getPackage());

		// reporting customers to the house
		detail.findViewById(R.id.bt_reg).performClick();
		Activity reg = host.until("报备客户 | 滨江花园 | [搜索]");
		assertTrue(reg instanceof HouseRegCustomerActivity);
		// The add button stays disabled while no customer is checked.
		assertFalse(reg.findViewById(R.id.bt_add).isEnabled());
		host.until("吴九 | 13833330001 | + 添加新客户 | 已选0位客户");
		((CheckBox) ((ListView) reg.findViewById(android.R.id.list)).getChildAt(0).findViewById(R.id.checkbox_check)).setChecked(true);
		reg.findViewById(R.id.bt_add).performClick();
		host.until("已成功报备");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(100);
		assertTrue(host.top() == detail);
		// The server's record of the customer now holds c_status 1.
		assertEquals(1, ((Number) broker.customers.get(0).get("c_status")).intValue());

		// a house the server does not have: its buttons load it again rather than crash
		Activity none = host.start(new Intent(detail, HouseDetailActvity.class).putExtra("id", "999"));
		host.until("toast: 楼盘不存在");
		// Clearing the toasts makes the last until wait for a toast raised by the two clicks.
		// until gives back the top activity, which must still be the same screen.
		ShadowToast.reset();
		none.findViewById(R.id.tv_address).performClick();
		none.findViewById(R.id.bt_reg).performClick();
		assertTrue(host.until("toast: 楼盘不存在") == none);
	}
}
