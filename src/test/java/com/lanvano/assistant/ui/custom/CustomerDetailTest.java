package com.lanvano.assistant.ui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import com.lanvano.assistant.AppHost;
import com.lanvano.assistant.R;
import com.lanvano.assistant.constant.ActionCode;
import com.lanvano.assistant.ui.alarm.AlarmDBService;


import stub.backend.CustomerApi;
import stub.backend.StartApi;

/** The customer detail (C3): booking a visit, applying for the purchase, a certificate; the appeal (C4). */
@RunWith(RobolectricTestRunner.class)
public class CustomerDetailTest {
	final AppHost host = new AppHost();
	StartApi.Broker broker;

	@BeforeClass
	public static void backend() {
		AppHost.backend();
	}

	/** A customer reported to 滨江花园, opened from the customer list. */
	Activity detail(String phone) {
		// The broker is kept in a field because review() needs its id and first customer.
		broker = CustomerTest.login(phone);
		CustomerTest.addCustomer(host, "孙七", "13822220001", "101");
		Activity list = host.start(CustomerActivity.class);
		host.until("孙七");
		// Clicks the first row; the detail is found by waiting for the name, the phone and the
		// project together.
		CustomerTest.list(list).performItemClick(null, 0, 0);
		host.run(100);
		return host.until("孙七 | 13822220001 | 滨江花园");
	}

	/** The project side moves the report, and the app is told to reload. */
	void review(Activity detail, int status, String shown) {
		// The report is addressed by the broker's id, the c_id of its first customer and project
		// 101.
		CustomerApi.review(broker.userId, "" + broker.customers.get(0).get("c_id"), "101", status);
		detail.sendBroadcast(new Intent(ActionCode.ACTION_CUSTOMER_DETAIL_REFRESH));
		host.until(shown);
	}

	/** Whether the alarm broadcast is set for that minute. */
	static boolean armed(Context context, long minute) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (ActionCode.ACTION_ALARM_BORADCAST.equals(shadowOf(alarm.operation).getSavedIntent().getAction())
					&& alarm.getTriggerAtMs() / 60000 == minute) {
				return true;
			}
		}
		return false;
	}

	static void clickInRow(Activity a, int id) {
		((ListView) a.findViewById(R.id.house_list)).getChildAt(0).findViewById(id).performClick();
	}

	@Test
	public void bookVisitApplyPurchaseUploadCertificate() throws Exception {
		Activity detail = detail("13600000011");
		assertTrue(host.screen(), host.screen().contains("已报备 | 到访 | 认购 | 签约 | 结佣 | 预约到访 | 上传凭证"));

		clickInRow(detail, R.id.bt_op);
		Activity date = host.run(100);
		// The date picked is one day ahead of now; the picker sets only the date, and the alarm is
		// then expected in the same minute as c, that is, at the current time of day.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		((DatePicker) date.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		date.findViewById(R.id.bt_submit).performClick();
		host.until("报备 | 已登记 | 认购");
		assertTrue(host.screen(), host.top() == detail && host.screen().contains("toast: 提交成功"));
		// The booking must move the customer's c_status to 4 on the backend.
		assertEquals(4, ((Number) broker.customers.get(0).get("c_status")).intValue());
		assertEquals("今天带客户到访滨江花园", AlarmDBService.getDBService(detail).getAlarms("" + broker.userId, null).get(0).getMessage());
		assertTrue(armed(detail, c.getTimeInMillis() / 60000));

		review(detail, 6, "已到访 | 认购 | 签约 | 结佣 | 申请认购");
		clickInRow(detail, R.id.bt_op);
		host.until("报备 | 到访 | 申请认购 | 签约");

		// A 1234-byte file in the cache dir serves as the picked picture; the screen must then
		// show that size.
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.jpg");
		FileOutputStream out = new FileOutputStream(pic);
		out.write(new byte[1234]);
		out.close();
		clickInRow(detail, R.id.bt_upload);
		// The upload click starts a chooser for a result, and receiveResult hands back the file's
		// URI as if the user had picked it.
		Intent chooser = shadowOf(detail).getNextStartedActivityForResult().intent;
		shadowOf(detail).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
		host.until("上传凭证(1234字节)");
		assertTrue(host.screen(), host.screen().contains("toast: 上传成功"));
	}

	@Test
	public void appeal() {
		Activity detail = detail("13600000012");
		// Status 2 is expected to show as 审核未通过, and the row's button then opens the appeal
		// screen.
		review(detail, 2, "审核未通过 | 到访");
		clickInRow(detail, R.id.bt_op);
		Activity apply = host.run(100);
		apply.findViewById(R.id.btn_shensu).performClick();
		// An empty reason gives this toast at once, without a request.
		assertEquals("请填写申诉理由", ShadowToast.getTextOfLatestToast());
		((EditText) apply.findViewById(R.id.et_content)).setText("客户确为本人首次带看");
		apply.findViewById(R.id.btn_shensu).performClick();
		host.until("申诉：客户确为本人首次带看");
		assertTrue(host.screen(), host.top() == detail && host.screen().contains("申诉处理中") && host.screen().contains("toast: 申诉已提交"));
	}
}
