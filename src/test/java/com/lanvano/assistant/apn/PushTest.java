package com.lanvano.assistant.apn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import java.util.List;

import cn.taldeno.apn.client.Constants;
import cn.taldeno.apn.client.service.NotificationService;

import com.lanvano.assistant.AppHost;
import com.lanvano.assistant.LoginActivity;
import com.lanvano.assistant.MenuActivity;
import com.lanvano.assistant.R;
import com.lanvano.assistant.SplashActivity;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.ui.house.HouseDetailActvity;
import com.lanvano.assistant.ui.web.CommonWebActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import stub.backend.PushSender;
import stub.backend.StartApi;

/** Push over the XMPP stand-in (prosody on 5222, stubs/prosody/start) and the sender stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTargetContextImpl.class)
public class PushTest {
	private static final String ACTION = "com.lanvano.apn.client.sell_notification_service";
	private final AppHost host = new AppHost();
	private final FyApplication app = (FyApplication) RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@BeforeClass
	public static void backend() {
		AppHost.backend();
	}

	@Test
	public void pushAfterLoginShowsAndOpensAsItsUriSays() throws Exception {
		StartApi.Broker b = StartApi.addBroker("13790000001", "pw", "推送一");
		host.start(SplashActivity.class);
		host.runUntil(LoginActivity.class);
		((EditText) host.top().findViewById(R.id.username)).setText(b.username);
		((EditText) host.top().findViewById(R.id.password)).setText("pw");
		host.top().findViewById(R.id.login).performClick();
		host.runUntil(MenuActivity.class);

		// the login started the push service by its action: the host creates what the manifest declares
		Intent started = nextService();
		String name = app.getPackageManager().resolveService(started, 0).serviceInfo.name;
		NotificationService service = (NotificationService) Robolectric.buildService(Class.forName(name).asSubclass(NotificationService.class), started).create().get();
		// its heartbeat alarm connects, registers the account in-band and logs in
		PendingIntent heartbeat = null;
		for (int i = 0; i < 300 && heartbeat == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
			for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
				heartbeat = Constants.getActionXMPPHeartbeat(app).equals(shadowOf(alarm.operation).getSavedIntent().getAction()) ? alarm.operation : heartbeat;
			}
		}
		heartbeat.send();
		for (int i = 0; i < 300 && !service.getXmppManager().isAuthenticated(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(service.getXmppManager().isAuthenticated());

		Intent open = push(b, "{\"t\":\"link\",\"o\":\"http://127.0.0.1:18080/ts/list.htm\"}", CommonWebActivity.class);
		assertEquals("http://127.0.0.1:18080/ts/list.htm", open.getStringExtra(CommonWebActivity.INTENT_URL));
		assertEquals("101", push(b, "{\"t\":\"project\",\"o\":\"101\"}", HouseDetailActvity.class).getStringExtra("id"));
		push(b, "{\"t\":\"other\",\"o\":\"\"}", MenuActivity.class);

		// the network comes back: APNRecevier stops the old service and starts it anew
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals(ACTION, shadowOf(app).getNextStoppedService().getAction());
		nextService();
		service.onDestroy();
	}

	/** Sends a push to b; checks the notification's texts, opens it and returns the screen it starts. */
	private Intent push(StartApi.Broker b, String uri, Class<? extends Activity> target) throws Exception {
		List<Notification> before = shadowOf(nm).getAllNotifications();
		assertTrue(PushSender.send("127.0.0.1", 5222, String.valueOf(b.userId), "assistant", "新楼盘", "开盘了 " + uri, uri));
		for (int i = 0; i < 300 && shadowOf(nm).size() == before.size(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		List<Notification> all = shadowOf(nm).getAllNotifications();
		all.removeAll(before);
		Notification n = all.get(0);
		assertEquals("新楼盘", shadowOf(n).getContentTitle());
		assertEquals("开盘了 " + uri, shadowOf(n).getContentText());
		host.start(shadowOf(n.contentIntent).getSavedIntent());
		Intent next = shadowOf(app).peekNextStartedActivity();
		assertEquals(target.getName(), next.getComponent().getClassName());
		host.runUntil(target);
		return next;
	}

	private Intent nextService() throws Exception {
		for (int i = 0; i < 300; i++) {
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent != null && ACTION.equals(intent.getAction())) {
				return intent;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("push service not started");
	}
}
