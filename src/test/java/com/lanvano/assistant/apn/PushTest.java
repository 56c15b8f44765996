package com.lanvano.assistant.apn;

import static com.lanvano.assistant.AppHost.waitFor;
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
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.Callable;

import cn.taldeno.apn.client.Constants;
import cn.taldeno.apn.client.PullAccount;
import cn.taldeno.apn.client.service.NotificationService;

import com.lanvano.assistant.AppHost;
import com.lanvano.assistant.MenuActivity;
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
	/**
	 * The action the push service is started and stopped by; nextService and the stop check both
	 * match on it.
	 */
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
		host.login(b.username, "pw");

		// the login started the push service by its action: the host creates what the manifest declares
		Intent started = nextService();
		// The class is looked up from the manifest by the implicit intent, not named in the test.
		String name = app.getPackageManager().resolveService(started, 0).serviceInfo.name;
		final NotificationService service = (NotificationService) Robolectric.buildService(Class.forName(name).asSubclass(NotificationService.class), started).create().get();
		// its heartbeat alarm connects, registers the account in-band and logs in
		final PendingIntent[] heartbeat = new PendingIntent[1];
		// Every scheduled alarm is scanned, and the one whose saved intent has the heartbeat
		// action is kept; the one-element array lets the anonymous Callable hand it out, and if
		// several match, the last one wins.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
					heartbeat[0] = Constants.getActionXMPPHeartbeat(app).equals(shadowOf(alarm.operation).getSavedIntent().getAction()) ? alarm.operation : heartbeat[0];
				}
				return heartbeat[0] != null;
			}
		});
		// Sending the PendingIntent delivers the heartbeat broadcast that AlarmManager would
		// deliver when the alarm goes off.
		heartbeat[0].send();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return service.getXmppManager().isAuthenticated();
			}
		});

		// another app cannot hand the service an account: it stays the broker's
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other.app";
		shadowOf(app.getPackageManager()).installPackage(other);
		// The broadcast comes from a context of the newly installed package and carries an account
		// with user "1"; the stored XMPP_F_USERNAME must still be the broker's id.
		app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(Constants.getActionPullaccountChange(app))
				.putExtra("ACTION_PULLACCOUNT_FIELD_ACCOUNT", new PullAccount("1", "x", 3, "assistant")));
		ShadowLooper.idleMainLooper();
		assertEquals(String.valueOf(b.userId), service.getSharedPreferences().getString("XMPP_F_USERNAME", null));

		// The push uri is JSON whose "t" picks the target: "link" opens CommonWebActivity with "o"
		// as its URL, "project" opens HouseDetailActvity with "o" as its id, and "other" falls
		// back to MenuActivity.
		Intent open = push(b, "{\"t\":\"link\",\"o\":\"http://127.0.0.1:18080/ts/list.htm\"}", CommonWebActivity.class);
		assertEquals("http://127.0.0.1:18080/ts/list.htm", open.getStringExtra(CommonWebActivity.INTENT_URL));
		assertEquals("101", push(b, "{\"t\":\"project\",\"o\":\"101\"}", HouseDetailActvity.class).getStringExtra("id"));
		push(b, "{\"t\":\"other\",\"o\":\"\"}", MenuActivity.class);

		// the network comes back: APNRecevier stops the old service and starts it anew
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		// The stop of the old service is read from the stopped-service queue, and nextService then
		// expects a new start with the same action.
		assertEquals(ACTION, shadowOf(app).getNextStoppedService().getAction());
		nextService();
		// The service this test built is destroyed by hand, since AppHost does not run service
		// lifecycles.
		service.onDestroy();
	}

	/** Sends a push to b; checks the notification's texts, opens it and returns the screen it starts. */
	private Intent push(StartApi.Broker b, String uri, Class<? extends Activity> target) throws Exception {
		// The notifications that exist before the push are kept, so removeAll leaves only the new
		// ones; of those, the first is checked.
		final List<Notification> before = shadowOf(nm).getAllNotifications();
		// The push goes to the broker's id as its XMPP user, with title, text and uri; send must
		// report success.
		assertTrue(PushSender.send("127.0.0.1", 5222, String.valueOf(b.userId), "assistant", "新楼盘", "开盘了 " + uri, uri));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).size() != before.size();
			}
		});
		List<Notification> all = shadowOf(nm).getAllNotifications();
		all.removeAll(before);
		Notification n = all.get(0);
		assertEquals("新楼盘", shadowOf(n).getContentTitle());
		assertEquals("开盘了 " + uri, shadowOf(n).getContentText());
		// Starts the intent saved in the notification, as a tap would; the target it starts is
		// only peeked, not taken, so that AppHost.step can still start it during runUntil.
		host.start(shadowOf(n.contentIntent).getSavedIntent());
		Intent next = shadowOf(app).peekNextStartedActivity();
		assertEquals(target.getName(), next.getComponent().getClassName());
		host.runUntil(target);
		return next;
	}

	/**
	 * Polls the started-service queue for up to 300 times 50 ms, 15 s in real time; intents with
	 * other actions are taken off the queue and dropped.
	 */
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
