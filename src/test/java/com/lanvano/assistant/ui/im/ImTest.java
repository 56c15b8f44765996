/*
 * Tests the app's IM client against a running XMPP server and the server's HTTP gateway. Each test
 * creates brokers with IM accounts and logs one in through the login screen. A separate Smack
 * connection, peer, acts as the other account to send and receive. Messages the app receives are
 * checked in IMDBService, in notifications and in downloaded files, while messages it sends are
 * checked in the received queue. IMManager and the DB services hold static singletons, so freshIm
 * clears them before the class and after each test, and after() also disconnects the peer.
 */
package com.lanvano.assistant.ui.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static com.lanvano.assistant.AppHost.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldeno.core.util.store.IOUtil;
import cn.taldeno.im.client.IMBigDataTransListener;
import cn.taldeno.im.client.IMManager;
import cn.taldeno.im.client.db.IMDBService;
import cn.taldeno.im.client.dto.MessageDto;
import cn.taldeno.im.client.dto.UserDto;
import cn.taldeno.im.client.util.SmileyParser;
import cn.taldeno.updown.download.DFile;
import cn.taldeno.updown.download.DownloaderDBService;
import cn.taldeno.updown.upload.UploaderDBService;

import com.lanvano.assistant.AppHost;
import com.lanvano.assistant.MenuActivity;
import com.lanvano.assistant.R;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.ui.qrcode.CaptureActivity;
import com.lanvano.assistant.ui.util.QrcodeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;

import stub.backend.ImApi;
import stub.backend.StartApi;

/** IM over the XMPP stand-in (prosody, stubs/prosody/start): login, history, heartbeat, receive, send, the IM screens. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {
	private final AppHost host = new AppHost();
	/**
	 * The Robolectric application, whose system services the tests reach through shadows.
	 */
	private final FyApplication app = (FyApplication) RuntimeEnvironment.getApplication();
	private XMPPConnection peer;
	/**
	 * Filled by the peer's listener on Smack's thread and read with a timed poll, hence a blocking
	 * queue.
	 */
	private final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<Message>();

	@BeforeClass
	public static void backend() throws Exception {
		AppHost.backend();
		freshIm();
	}

	@After
	public void after() throws Exception {
		if (peer != null) {
			peer.disconnect();
		}
		freshIm();
	}

	/** The IM engine and its stores live as long as the process; the next test's application builds them anew. */
	static void freshIm() throws Exception {
		// Closes the app's connection, if there is one, before its manager is dropped.
		if (IMManager.getXmppManager() != null && IMManager.getXmppManager().getConnection() != null) {
			IMManager.getXmppManager().getConnection().disconnect();
		}
		// In these four classes, every static field whose type is the class itself is set to null.
		// All other static fields are left as they are.
		for (Class<?> c : new Class<?>[] { IMManager.class, IMDBService.class, UploaderDBService.class, DownloaderDBService.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	private static StartApi.Broker broker(String phone, String name) {
		// Adds the broker and creates its IM account without looking for an existing one, so each
		// test uses phone numbers of its own.
		StartApi.Broker b = StartApi.addBroker(phone, "pw", name);
		ImApi.account(b.userId);
		return b;
	}

	private static String jid(StartApi.Broker b) {
		// A bare JID: the user id at the server host, with no resource.
		return b.userId + "@127.0.0.1";
	}

	/** Starts the app and logs in through the login screen, as a user does. */
	private MenuActivity login(StartApi.Broker b) {
		return host.login(b.username, "pw");
	}

	/** The other side: a plain XMPP client of the account b. */
	private void peer(StartApi.Broker b) throws Exception {
		// Connects to the local server on port 6222 with TLS turned off.
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 6222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		peer = new XMPPConnection(config);
		peer.connect();
		// Logs in as b with the shared IM password, under the resource test.
		peer.login(String.valueOf(b.userId), ImApi.PASSWORD, "test");
		peer.addPacketListener(new PacketListener() {
			public void processPacket(Packet p) {
				// Only messages with a body are queued, so bodyless messages never reach received.
				if (((Message) p).getBody() != null) {
					received.add((Message) p);
				}
			}
		}, new PacketTypeFilter(Message.class));
		// a round trip, so that the server has the peer's presence before anything is sent to it
		IQ ping = new IQ() {
			public String getChildElementXML() {
				return "<ping xmlns=\"urn:xmpp:ping\"/>";
			}
		};
		// The collector exists before the ping is sent, so the reply can't be missed. nextResult
		// waits up to 5 s, and a null result fails the test.
		PacketCollector pong = peer.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
		peer.sendPacket(ping);
		assertNotNull(pong.nextResult(5000));
		// Removes the collector from the peer's connection.
		pong.cancel();
	}

	private void send(StartApi.Broker to, String ns, String body) {
		// One-to-one messages carry an empty group id.
		send(jid(to), ns, "", body);
	}

	private void send(String to, String ns, String group, String body) {
		Message m = new Message(to, Message.Type.chat);
		m.setBody(body);
		// The messagetype extension's namespace gives the kind of message (text, image, voice),
		// and its groupid attribute gives the group.
		m.addExtension(ImApi.extension("messagetype", ns, "<messagetype xmlns=\"" + ns + "\" groupid=\"" + group + "\"/>"));
		peer.sendPacket(m);
	}

	/**
	 * A condition for waitFor: the app's IM manager reports that it is connected.
	 */
	private static final Callable<Boolean> CONNECTED = new Callable<Boolean>() {
		public Boolean call() {
			return IMManager.getIMManager().isConnected();
		}
	};

	/**
	 * Polls the first 50 stored messages from from to to until one has the body. If several match,
	 * the last one returned wins.
	 */
	private MessageDto stored(final StartApi.Broker from, final StartApi.Broker to, final String body) throws Exception {
		final MessageDto[] found = new MessageDto[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (MessageDto m : IMDBService.getDBService(app).getMessageDtos(String.valueOf(from.userId), String.valueOf(to.userId), 0, 0, 50)) {
					if (body.equals(m.getMessage())) {
						found[0] = m;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	private static byte[] read(InputStream in) throws Exception {
		byte[] b = IOUtil.toByteArray(in);
		in.close();
		return b;
	}

	/** A method of the server's gateway, called as the broker who. */
	private static String call(StartApi.Broker who, String query) throws Exception {
		// The query is appended as given, so callers encode values themselves, as the note 我是周三 is
		// below.
		return new String(read(new URL(System.getProperty("assistant.base") + "/?uid=" + who.userId + "&" + query).openStream()), "UTF-8");
	}

	@Test
	public void loginPullsHistoryAndHeartbeatLogsInAgain() throws Exception {
		StartApi.Broker a = broker("13710000001", "赵一"), b = broker("13710000002", "赵二");
		peer(b);
		// Sent while a is offline. After login, the app is expected to receive it and store it as
		// unread.
		send(a, "rick:message:text", "早上好");// a is offline: the server holds it
		login(a);
		waitFor(CONNECTED);
		assertEquals(MessageDto.STATUS_UNREAD, stored(b, a, "早上好").getStatus());

		// the connection drops; the 20 s alarm's broadcast reaches HeartbeatReceiver, which logs in again
		IMManager.getXmppManager().getConnection().disconnect();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm heartbeat = null;
		// Keeps the alarm whose interval is 20000 ms. If several match, the last one wins. If none
		// matches, heartbeat stays null and send throws.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			heartbeat = alarm.interval == 20000 ? alarm : heartbeat;
		}
		// Sending the PendingIntent by hand delivers the broadcast the alarm would deliver.
		heartbeat.operation.send();
		waitFor(CONNECTED);
	}

	@Test
	public void receivedMessagesAreStoredNotifiedAndDownloaded() throws Exception {
		StartApi.Broker a = broker("13710000011", "钱一"), b = broker("13710000012", "钱二");
		login(a);
		waitFor(CONNECTED);
		peer(b);
		// the user has gone to the home screen: the app is in the background
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.baseActivity = new ComponentName("com.android.launcher", "Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));
		send(a, "rick:message:text", "你好");
		assertEquals(MessageDto.TYPE_TEXT, stored(b, a, "你好").getType());
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).size() > 0;
			}
		});
		// The most recent notification must count one new message and open MenuActivity.
		Notification n = shadowOf(nm).getAllNotifications().get(shadowOf(nm).size() - 1);
		assertEquals("你有1条新信息", shadowOf(n).getContentText());
		assertEquals(MenuActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// with its screens closed the app has no task at all, and is still in the background
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		send(a, "rick:message:text", "在吗");
		stored(b, a, "在吗");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).size() > 1;
			}
		});
		// each notification opens its own messages
		assertFalse(shadowOf(nm).getAllNotifications().get(0).contentIntent.equals(shadowOf(nm).getAllNotifications().get(1).contentIntent));

		// a message to a group: the server fans it out to the members, the app keeps its group id
		final String group = ImApi.group(b.userId, "g2");
		call(a, "method=im.applyJoinMTag&groupid=" + group);
		call(b, "method=im.agreeJoinMTag&groupid=" + group + "&agreeopenid=" + a.userId);
		// Sent to the group's own JID, with the group id repeated in the extension.
		send(group + "@127.0.0.1", "rick:message:text", group, "大家好");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Querying the store by group id must find exactly this one message.
				List<MessageDto> list = IMDBService.getDBService(app).getMessageDtos(group, 0, 0, 10);
				return list.size() == 1 && list.get(0).getMessage().equals("大家好");
			}
		});

		// a file that can't be had waits behind the others instead of being retried at once
		DFile lost = new DFile();
		lost.setRemoteFileUri("http://127.0.0.1:1/lost.png");
		lost.setLocalFileUri(new File(app.getCacheDir(), "lost.png").getPath());
		lost.setOuterid("lost");
		IMManager.getIMManager().getDownloader().addDFile(lost);
		// an image, then a voice: their files go through the file API, the app downloads each into a file of its own
		byte[] image = "一张图片".getBytes("UTF-8"), voice = "一段语音".getBytes("UTF-8");
		String imageFile = downloaded(b, a, "rick:message:image", image);
		assertArrayEquals(voice, read(new FileInputStream(downloaded(b, a, "rick:message:voice", voice))));
		assertArrayEquals(image, read(new FileInputStream(imageFile)));
	}

	/** Sends the bytes from b to a as a file message of the namespace; gives the file a's app downloads them into. */
	private String downloaded(StartApi.Broker b, StartApi.Broker a, String ns, byte[] bytes) throws Exception {
		// Both downloaded calls reuse p.png. It is written again before each upload.
		File file = new File(app.getCacheDir(), "p.png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		// Uploads to the IM upload URL. The JSON reply's data field is the file's URL, which
		// becomes the message body.
		HttpPost post = new HttpPost(System.getProperty("assistant.im.upload"));
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("file", new FileBody(file));
		post.setEntity(entity);
		String url = JSON.parseObject(EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity())).getString("data");
		send(a, ns, url);
		final MessageDto dto = stored(b, a, url);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				DFile f = IMManager.getIMManager().isDownLoaded(dto);
				// Waits until the downloader's record for the message has type 3, then gives back
				// its local path.
				return f != null && f.getType() == 3;
			}
		});
		return IMManager.getIMManager().isDownLoaded(dto).getLocalFileUri();
	}

	@Test
	public void sentTextAndImageReachTheOtherAccount() throws Exception {
		StartApi.Broker a = broker("13710000021", "孙一"), b = broker("13710000022", "孙二");
		login(a);
		waitFor(CONNECTED);
		peer(b);
		// Slots for the text, the photo and the missing picture, with -1 meaning that no result
		// has been reported yet.
		final int[] result = { -1, -1, -1 };
		IMManager im = IMManager.getIMManager();
		org.jivesoftware.smack.Chat chat = im.getChat(jid(b));
		// Counted before the send, so the assertion after it shows that sendText left no extra
		// collector on the connection.
		int collectors = collectors();
		im.sendText(chat, new MessageDto(System.currentTimeMillis(), "" + a.userId, "" + b.userId, null, "下午好", 0, MessageDto.TYPE_TEXT, null),
				new IMBigDataTransListener() {
					public void onResult(int code) {
						result[0] = code;
					}
				});
		// Checked right after sendText returns, so its listener has already been called by then.
		assertEquals(IMManager.SEND_SUCCESS, result[0]);
		assertEquals("the send's reply collector leaves the connection", collectors, collectors());
		// Waits up to 15 s for the peer. A null result fails at getBody.
		Message m = received.poll(15, TimeUnit.SECONDS);
		assertEquals("下午好", m.getBody());
		assertNotNull(m.getExtension("messagetype", "rick:message:text"));

		byte[] image = { 1, 2, 3, 4, 5 };
		File file = new File(app.getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write(image);
		out.close();
		// a picture that is gone fails, and waits behind the next instead of being retried at once
		MessageDto gone = new MessageDto(System.currentTimeMillis(), "" + a.userId, "" + b.userId, null, file.getPath() + ".gone", 0, MessageDto.TYPE_IMG, null);
		gone.setId(6);
		im.sendImage(chat, gone, new IMBigDataTransListener() {
			public void onResult(int code) {
				result[2] = code;
			}
		});
		MessageDto photo = new MessageDto(System.currentTimeMillis(), "" + a.userId, "" + b.userId, null, file.getPath(), 0, MessageDto.TYPE_IMG, null);
		photo.setId(7);
		im.sendImage(chat, photo, new IMBigDataTransListener() {
			public void onResult(int code) {
				result[1] = code;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result[1] != -1;
			}
		});
		assertEquals(IMManager.SEND_SUCCESS, result[1]);
		// By the time the photo has succeeded, the missing picture's listener has reported code 0.
		assertEquals(0, result[2]);
		m = received.poll(15, TimeUnit.SECONDS);
		assertNotNull(m.getExtension("messagetype", "rick:message:image"));
		// The body is the uploaded picture's URL, and its content must equal the five bytes
		// written.
		assertArrayEquals(image, read(new URL(m.getBody()).openStream()));
	}

	private static int collectors() throws Exception {
		// Connection.getPacketCollectors is not public, so it is called by reflection on the app's
		// connection.
		java.lang.reflect.Method m = org.jivesoftware.smack.Connection.class.getDeclaredMethod("getPacketCollectors");
		m.setAccessible(true);
		return ((java.util.Collection<?>) m.invoke(IMManager.getXmppManager().getConnection())).size();
	}

	@Test
	public void smileysComeFromTheFaceData() {
		// The one [微笑] code in the text must become exactly one ImageSpan.
		Spanned text = (Spanned) SmileyParser.getInstance(app).strToSmiley("早[微笑]", 1);
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
	}

	/** The phone's address book, as the contacts provider gives it to ContactUtil. */
	public static class Contacts extends AppHost.QueryProvider {
		/**
		 * Set by the test before the provider is registered. Each row holds a name, then a phone
		 * number.
		 */
		static String[][] rows;

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Takes its columns from the caller's projection and fills five values per row: a
			// 1-based id, the name, the phone, the name again and 1. A projection with any other
			// column count makes addRow throw.
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < rows.length; i++) {
				c.addRow(new Object[] { i + 1, rows[i][0], rows[i][1], rows[i][0], 1 });
			}
			return c;
		}
	}

	@Test
	public void addFriendHubSearchesScansAndReadsTheAddressBook() throws Exception {
		StartApi.Broker a = broker("13710000031", "李一"), b = broker("13710000032", "李二"), c = broker("13710000033", "李三");
		StartApi.Broker d = broker("13710000034", "李四");
		login(a);
		Activity hub = host.start(IMAddFriend.class);
		assertEquals("我的昵称:李一", ((TextView) hub.findViewById(R.id.tv_my_nickname)).getText().toString());

		hub.findViewById(R.id.layout_search_friend).performClick();
		// runUntil gives back the activity of the given class once it is running.
		Activity search = host.runUntil(IMFriendOrGroupSearchActivity.class);
		((EditText) search.findViewById(R.id.et_keyword)).setText("李二");
		search.findViewById(R.id.bt_search).performClick();
		host.run(1000);
		ListView list = (ListView) search.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		// The adapter's view is built and its button clicked directly, without laying out the
		// list.
		list.getAdapter().getView(0, null, list).findViewById(R.id.bt_action).performClick();
		host.run(1000);
		assertEquals("好友申请已发送", ShadowToast.getTextOfLatestToast());
		// The gateway's reply holds JSON escaped inside a string, hence the backslashes before the
		// quotes.
		assertTrue(call(b, "method=im.getInviteApplyfriendList").contains("\\\"fopenid\\\":" + a.userId));
		search.finish();
		host.run(200);

		// search_type 2 searches groups; the row asks to join
		ImApi.group(b.userId, "lsq");
		search = host.start(new Intent(app, IMFriendOrGroupSearchActivity.class).putExtra("search_type", 2));
		((EditText) search.findViewById(R.id.et_keyword)).setText("lsq");
		search.findViewById(R.id.bt_search).performClick();
		host.run(1000);
		list = (ListView) search.findViewById(R.id.list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.bt_action).performClick();
		host.run(1000);
		assertEquals("入群申请已发送", ShadowToast.getTextOfLatestToast());
		search.finish();
		host.run(200);

		hub.findViewById(R.id.layout_scan).performClick();
		CaptureActivity capture = host.runUntil(CaptureActivity.class);
		// Instead of a camera photo, the capture screen gets a result whose data extra is a QR
		// code bitmap for user=c.userId.
		Intent photo = new Intent().putExtra("data", QrcodeUtil.create2DCode("user=" + c.userId, 300, 300));
		shadowOf(capture).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, photo);
		host.run(1000);
		assertTrue(call(c, "method=im.getInviteApplyfriendList").contains("\\\"fopenid\\\":" + a.userId));
		// Handling the scanned code sends c a friend request and finishes the capture screen.
		assertTrue(capture.isFinishing());

		// 李四's number is d's, so that row offers 添加. 13000000000 has no broker, so its row shows
		// 未注册.
		Contacts.rows = new String[][] { { "李四", d.username }, { "王五", "13000000000" } };
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		hub.findViewById(R.id.layout_contact_list).performClick();
		Activity contacts = host.runUntil(ContactListActivity.class);
		host.run(1000);
		list = (ListView) contacts.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		TextView add = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.bt_action);
		assertEquals("添加", add.getText().toString());
		assertEquals("未注册", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.bt_action)).getText().toString());
		add.performClick();
		host.run(1000);
		assertTrue(call(d, "method=im.getInviteApplyfriendList").contains("\\\"fopenid\\\":" + a.userId));
	}

	@Test
	public void requestsAreAgreedAndTheAnswerSyncsTheFriends() throws Exception {
		final StartApi.Broker a = broker("13710000041", "周一"), b = broker("13710000042", "周二"), c = broker("13710000043", "周三");
		// Set up before a logs in: a applies to b, c applies to a with a URL-encoded note, and b
		// applies to join a's group g1.
		call(a, "method=im.applyfriend&fopenId=" + b.userId + "&note=hi");
		call(c, "method=im.applyfriend&fopenId=" + a.userId + "&note=" + java.net.URLEncoder.encode("我是周三", "UTF-8"));
		String group = ImApi.group(a.userId, "g1");
		call(b, "method=im.applyJoinMTag&groupid=" + group + "&note=in");
		login(a);
		waitFor(CONNECTED);

		Activity apply = host.start(IMApplyActivity.class);
		host.run(1000);
		ViewGroup pager = (ViewGroup) apply.findViewById(R.id.pager);
		// The pager's first page lists friend requests, the second group requests.
		ListView users = (ListView) pager.getChildAt(0).findViewById(R.id.list);
		assertEquals("我是周三", ((TextView) users.getAdapter().getView(0, null, users).findViewById(R.id.tv_desc)).getText().toString());
		users.getAdapter().getView(0, null, users).findViewById(R.id.bt_action).performClick();
		host.run(1000);
		assertEquals("已同意", ShadowToast.getTextOfLatestToast());
		// the system user "2" tells the agreeing app too, which syncs its new friend
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return IMDBService.getDBService(app).queryUser(FyApplication.TYPE_FRIEND, a.userId).contains(user(c));
			}
		});
		ListView groups = (ListView) pager.getChildAt(1).findViewById(R.id.list);
		groups.getAdapter().getView(0, null, groups).findViewById(R.id.bt_action).performClick();
		host.run(1000);
		// After the agree click, a's join list from the gateway contains type 2.
		assertTrue(call(a, "method=im.getInviteJoinMTagList").contains("type\\\":2"));

		// b agrees a's request: the system user "2" tells a's app, which syncs its friends (im.sync)
		call(b, "method=im.agreefriend&fopenId=" + a.userId);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<UserDto> friends = IMDBService.getDBService(app).queryUser(FyApplication.TYPE_FRIEND, a.userId);
				return friends.contains(user(b)) && friends.contains(user(c));
			}
		});
	}

	/**
	 * Only the open id is set. It is used to look brokers up in the stored friend list.
	 */
	private static UserDto user(StartApi.Broker b) {
		UserDto u = new UserDto();
		u.setOpenid(b.userId);
		return u;
	}
}
