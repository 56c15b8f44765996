/*
 * Drives the customer screens under Robolectric with the real activities. Each test first logs a
 * broker in through login, which finds or registers the broker in StartApi and sets it as the
 * application's user. It then adds customers through the real add screen with addCustomer and
 * checks the text that AppHost renders for the current screen. AppHost.backend() runs once for the
 * whole class, so each test uses its own broker phone number to keep its customers apart. popup
 * reads a private field by reflection to reach the title's filter list.
 */
package com.lanvano.assistant.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.lanvano.assistant.AppHost;
import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.Broker;
import com.lanvano.assistant.model.House;

import stub.backend.StartApi;

/** The customer list (C1), adding a customer from the contacts (C2), reporting one to a house (C5). */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {
	/**
	 * JUnit builds a new instance for each test method, so each test gets its own AppHost.
	 */
	final AppHost host = new AppHost();

	@BeforeClass
	public static void backend() {
		AppHost.backend();
	}

	/** The app's state after its start and a login: a broker of the server is the app's user. */
	public static StartApi.Broker login(String phone) {
		// When the phone is already known, the server's broker is reused, so calling login again
		// with the same number adds no second broker. HouseTest relies on this too.
		StartApi.Broker b = StartApi.findBroker(phone) != null ? StartApi.findBroker(phone) : StartApi.addBroker(phone, "pw", "经纪人" + phone);
		Broker user = new Broker();
		user.setUserId(b.userId);
		user.setUsername(phone);
		FyApplication app = (FyApplication) RuntimeEnvironment.getApplication();
		app.setIS_RESTART_OF_MEM_LOW();
		app.setUser(user);
		return b;
	}

	/** Adds a customer through the server, as the app's add screen does. */
	public static void addCustomer(AppHost host, String name, String phone, String houseId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerAddOrEditActivity.class);
		// These extras hand the add screen the name and phone, so the save below submits them
		// without any typing.
		intent.putExtra("c_name", name).putExtra("c_phone", phone);
		// With a null houseId the customer is added without a house. Otherwise a House that has
		// only its pid set goes along with it, which is how 李四 later shows as 已报备 in
		// listSearchFilterDelete.
		if (houseId != null) {
			House house = new House();
			house.setPid(houseId);
			intent.putExtra("add_house_item", house);
		}
		Activity add = host.start(intent);
		add.findViewById(R.id.bt_save).performClick();
		// Polls in steps of 100 ms, at most 300 times, until the add screen is no longer on top,
		// meaning the save has finished and closed it. If it never closes, the loop just ends and
		// the caller's next until is what fails.
		for (int i = 0; i < 300 && host.top() == add; i++) {
			host.run(100);
		}
	}

	/**
	 * The count of this list includes footer views, so callers subtract getFooterViewsCount to
	 * count the customers.
	 */
	static ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	@Test
	public void listSearchFilterDelete() {
		login("13600000001");
		Activity a = host.start(CustomerActivity.class);
		// The empty-list text must show before anything is added, so the list has loaded once for
		// the new broker.
		host.until("您还没有客户哦!");
		addCustomer(host, "张三", "13811110001", null);
		addCustomer(host, "李四", "13811110002", "101");
		// until waits for the screen text, with its views joined by " | ". 李四 was added with house
		// 101 and shows as reported, while 张三 shows only the 报备 button.
		host.until("李四 | 13811110002 | 滨江花园 | 已报备");
		assertTrue(host.screen(), host.screen().contains("张三 | 13811110001 | 报备"));

		((EditText) a.findViewById(R.id.search_input)).setText("王");
		// A search for 王 matches no customer. A search for 李 then leaves exactly one row once the
		// footers are left out.
		a.findViewById(R.id.search).performClick();
		host.until("没有找到符合条件的客户");
		((EditText) a.findViewById(R.id.search_input)).setText("李");
		a.findViewById(R.id.search).performClick();
		host.until("李四");
		assertEquals(1, list(a).getCount() - list(a).getFooterViewsCount());

		// the title's filter: 未报备 is the ninth entry
		a.findViewById(R.id.clear).performClick();
		// Clicking the title opens the filter popup. Item position 8 is then picked directly, so
		// only unreported customers remain and 李四 is gone.
		a.findViewById(R.id.head_tv_center).performClick();
		((ListView) popup(a).getContentView()).performItemClick(null, 8, 8);
		host.until("未报备 | 添加 | [搜索] | 下拉刷新 | 张三");
		assertTrue(host.screen(), !host.screen().contains("李四"));

		// long press deletes on the server
		list(a).getOnItemLongClickListener().onItemLongClick(list(a), null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.until("toast: 删除成功");
		// The toast can appear before the list refreshes, so this polls up to 300 steps of 100 ms
		// until 张三 has left the screen.
		for (int i = 0; i < 300 && host.screen().contains("张三"); i++) {
			host.run(100);
		}
		assertTrue(host.screen(), !host.screen().contains("张三"));
		// Only 李四 remains on the server for this broker.
		assertEquals(1, StartApi.findBroker("13600000001").customers.size());
	}

	/** Android's contacts as the picker hands them over: one contact with a phone number. */
	public static class Contacts extends AppHost.QueryProvider {
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.getPath().startsWith("/data/phones")) {
				MatrixCursor phones = new MatrixCursor(new String[] { Phone.NUMBER });
				phones.addRow(new Object[] { "+86 138-1111-0003" });
				return phones;
			}
			MatrixCursor contact = new MatrixCursor(new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID });
			contact.addRow(new Object[] { "王五", "7" });
			return contact;
		}
	}

	@Test
	public void addFromContacts() {
		// Registers Contacts for the contacts authority, so the add screen's lookups of the picked
		// contact reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		login("13600000002");
		host.start(CustomerActivity.class).findViewById(R.id.head_btn_right).performClick();
		// The header's right button opens an intermediate screen. Running 500 ms lets it come up,
		// and run gives back the activity on top.
		Activity pre = host.run(500);
		pre.findViewById(R.id.add_bg_contact).performClick();
		// The picker is never really shown: its request is taken from the shadow and answered with
		// contact 7's URI.
		Intent pick = shadowOf(pre).getNextStartedActivityForResult().intent;
		shadowOf(pre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		Activity add = host.run(500);
		// The number +86 138-1111-0003 is expected to show as 13811110003 on the add screen.
		assertTrue(host.screen(), add instanceof CustomerAddOrEditActivity && host.screen().contains("王五 | 13811110003"));

		add.findViewById(R.id.bt_save).performClick();
		host.until("王五 | 13811110003 | 报备");
		assertTrue(host.screen(), host.top() instanceof CustomerActivity && host.screen().contains("toast: 添加成功"));
	}

	@Test
	public void reportToHouse() {
		login("13600000003");
		addCustomer(host, "赵六", "13811110004", null);
		Activity a = host.start(CustomerActivity.class);
		host.until("赵六");
		// The first row's button opens the house picker for 赵六. run(100) lets it start before
		// until waits for the three houses.
		list(a).getChildAt(0).findViewById(R.id.bt_reg).performClick();
		host.run(100);
		host.until("滨江花园 | 城西公馆 | 东湖雅苑");
		Activity reg = host.top();
		((EditText) reg.findViewById(R.id.search_input)).setText("城西");
		reg.findViewById(R.id.search).performClick();
		host.until("搜索 | 城西公馆 | 报备楼盘");
		((ListView) reg.findViewById(R.id.house_list)).performItemClick(null, 0, 0);
		host.until("已成功报备");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.until("赵六 | 13811110004 | 城西公馆 | 已报备");

		// the same house again
		Object id = StartApi.findBroker("13600000003").customers.get(0).get("c_id");
		reg = host.start(new Intent(a, CustomerRegHouseActivity.class).putExtra("client_ids", "" + id));
		host.until("东湖雅苑");
		((ListView) reg.findViewById(R.id.house_list)).performItemClick(null, 1, 1);
		host.until("toast: 客户已报备过该楼盘");
	}

	/**
	 * Reads the activity's private popWindow field. Any reflection failure is rethrown unchecked,
	 * so the test fails at that point.
	 */
	static PopupWindow popup(Activity a) {
		try {
			Field f = a.getClass().getDeclaredField("popWindow");
			f.setAccessible(true);
			return (PopupWindow) f.get(a);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
