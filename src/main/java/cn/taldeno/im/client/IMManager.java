/*
 * Serves as the process-wide entry point of an XMPP messaging client. init builds one instance,
 * which saves the supplied configuration into the "im_client_preferences" SharedPreferences, then
 * creates the XmppManager, the message sound, the file downloader and uploader, and schedules a
 * repeating heartbeat broadcast. login reads the stored pull account, connects and authenticates
 * through XmppManager's ConnectTask and LoginTask, and then requests the user's message history.
 * Outgoing messages are Smack Message packets carrying a "messagetype" extension; images and voice
 * are uploaded over HTTP first, and the server's returned data becomes the body. Sends block the
 * calling thread until a reply packet arrives or a timeout passes, then report a SEND_ code to the
 * listener.
 */
package cn.taldeno.im.client;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import cn.taldeno.core.R;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.json.JSONException;
import cn.taldeno.core.json.JSONObject;
import cn.taldeno.core.util.FileUtil;
import cn.taldeno.im.client.db.IMDBService;
import cn.taldeno.im.client.dto.MessageDto;
import cn.taldeno.im.client.exception.IMManagerNotInitException;
import cn.taldeno.im.client.util.LogUtil;
import cn.taldeno.updown.download.DFile;
import cn.taldeno.updown.download.Downloader;
import cn.taldeno.updown.upload.HttpUploaderManager;
import cn.taldeno.updown.upload.UFile;
import cn.taldeno.updown.upload.Uploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;

public class IMManager {

	private static final String LOGTAG = LogUtil.makeLogTag(IMManager.class);

	/**
	 * Connection result codes returned by XmppManager.ConnectTask and passed through by login;
	 * CONN_UNAVLIABLE has the same value 1 as WAKE_LOCK_OPEN.
	 */
	public static final int CONN_UNAVLIABLE = 1;
	public static final int CONN_SUCCESS = 11;
	public static final int CONN_ALREAY = 12;

	/**
	 * REG_ and AUTH_ codes use the same numbers 21 to 24, so login's REG_USERNAME_INVLIDATE (23)
	 * for a missing account equals AUTH_USERNAME_INVLIDATE.
	 */
	public static final int REG_SUCCESS = 21;
	public static final int REG_ALREAY = 22;
	public static final int REG_USERNAME_INVLIDATE = 23;
	public static final int REG_PASSWORD_INVLIDATE = 24;

	public static final int AUTH_SUCCESS = 21;
	public static final int AUTH_ALREAY = 22;
	public static final int AUTH_USERNAME_INVLIDATE = 23;
	public static final int AUTH_PASSWORD_INVLIDATE = 24;

	/**
	 * Results of sendMessageToUserWithResult, handed to IMBigDataTransListener.onResult; the send
	 * methods report 0 instead when they get no Chat.
	 */
	public static final int SEND_SUCCESS = 31;
	public static final int SEND_CONNECT_RESET = 32;
	public static final int SEND_CONTENT_INVLIDATE = 33;

	/**
	 * Also used as sound ids in soundPoolMap; only WAKE_LOCK_CLOSE gets a sound loaded.
	 */
	public static final int WAKE_LOCK_OPEN = 1;
	public static final int WAKE_LOCK_CLOSE = 2;

	private Downloader downloader;
	private Uploader uploader;

	/**
	 * Static, so the sound pool and its id map are shared process-wide and are replaced if another
	 * instance is ever constructed.
	 */
	private static SoundPool soundPool;
	private static HashMap<Integer, Integer> soundPoolMap;

	private IMConfiguration imConfiguration;

	private Application context;
	private ExecutorService executorService;
	private TaskSubmitter taskSubmitter;

	/**
	 * Static so getXmppManager and playSound can reach it without an IMManager reference; set in
	 * the constructor or through setXmppManager.
	 */
	private static XmppManager xmppManager;
	private PowerManager.WakeLock wakeLock;

	private SharedPreferences sharedPrefs;
	private BroadcastReceiver connectivityReceiver;

	/**
	 * Singleton created only through init; getIMManager throws until then.
	 */
	private static IMManager manager = null;

	/**
	 * Runs once per process through init. Each value from the configuration overwrites what the
	 * preferences already hold, and everything is committed before XmppManager and the rest are
	 * built, so later reads through the getters see this configuration.
	 */
	private IMManager(Application _context, IMConfiguration _imConfiguration) {
		this.context = _context;
		this.executorService = Executors.newSingleThreadExecutor();
		this.taskSubmitter = new TaskSubmitter(this);
		this.imConfiguration = _imConfiguration;

		this.sharedPrefs = context.getSharedPreferences(
				"im_client_preferences", Context.MODE_PRIVATE);
		Editor editor = sharedPrefs.edit();
		editor.putString("API_KEY",
				_imConfiguration.getApiKey());
		editor.putString("VERSION",
				_imConfiguration.getVersion());
		editor.putString("XMPP_HOST",
				_imConfiguration.getHost());
		editor.putInt("XMPP_PORT",
				_imConfiguration.getPort());
		editor.putString("APP_NAME",
				_imConfiguration.getAppName());
		editor.putString("CALLBACK_ACTIVITY_CLASS_NAME",
				_imConfiguration.getNotifyDetailClass());
		editor.putInt("NOTIFICATION_ICON",
				_imConfiguration.getIconId());
		editor.putString("CALLBACK_BROADCAST_ACTION",
				_imConfiguration.getBroadcastAction());
		editor.putString("HEARTBEAT_BROADCAST_ACTION",
				_imConfiguration.getHeartbeatAction());
		editor.putString("CALLBACK_SYS_ACTION",
				_imConfiguration.getSysAction());
		editor.putString("ROOT_ACTIVITY",
				_imConfiguration.getRootActivity());

		editor.putString("UPLOAD_URL",
				_imConfiguration.getUploadUrl());

		editor.commit();
		xmppManager = new XmppManager(this);

		// Two simultaneous streams at most; the message sound is loaded under key WAKE_LOCK_CLOSE,
		// which is the only type playSound can look up.
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(WAKE_LOCK_CLOSE,
				soundPool.load(context, R.raw.msg2, 1));

		// initDownloader also sets im_file_dir, which downloadFile and moveFileToIM need.
		initDownloader();
		initUploader();
		IMDBService.getDBService(context);
		// Schedules the heartbeat alarm on the executor thread, not inside the constructor.
		start();
	}

	/**
	 * Request code 0 and flags 0, so every call resolves to the same PendingIntent for the
	 * heartbeat action and repeated scheduling replaces the earlier alarm.
	 */
	private PendingIntent getHeartbeatIntent() {
		Intent _intent = new Intent(getHeartbeatAction());
		return PendingIntent.getBroadcast(getContext(), 0, _intent, 0);
	}

	/**
	 * Throws instead of returning null, so callers must run init first, typically from the
	 * Application.
	 */
	public static IMManager getIMManager() throws IMManagerNotInitException {
		if (manager == null) {
			throw new IMManagerNotInitException();
		}
		return manager;
	}

	public static XmppManager getXmppManager() {
		return xmppManager;
	}

	private boolean hasPullAccount() {
		return sharedPrefs.contains("XMPP_F_USERNAME");
	}

	/**
	 * Double-checked locking; later calls are ignored even if they pass a different configuration.
	 */
	public static void init(final Application context,
			final IMConfiguration _imConfiguration) {
		if (manager == null) {
			synchronized (IMManager.class) {
				if (manager == null) {
					manager = new IMManager(context, _imConfiguration);
				}
			}
		}
	}

	/**
	 * True only when the pull account (the XMPP_F_ keys) matches the XMPP_USERNAME and
	 * XMPP_PASSWORD pair exactly.
	 */
	private boolean isRegistered() {
		IMAccount account = getPullAccount();
		if (account == null
				|| !sharedPrefs
						.contains("XMPP_USERNAME")
				|| !sharedPrefs
						.contains("XMPP_PASSWORD")) {
			return false;
		}
		sharedPrefs.getString("XMPP_USERNAME", "");
		sharedPrefs.getString("XMPP_PASSWORD", "");
		return account.getUsername().equals(
				sharedPrefs.getString("XMPP_USERNAME",
						"")) && account.getPassword().equals(
				sharedPrefs.getString("XMPP_PASSWORD",
						""));
	}

	/**
	 * Plays at the music stream's current level relative to its maximum; with volume 5 of 15, for
	 * example, both channels play at 0.333. type must be a key loaded into soundPoolMap.
	 */
	public static void playSound(int type) {

		final AudioManager audioManager = (AudioManager) xmppManager
				.getContext().getSystemService(Context.AUDIO_SERVICE);

		// current volumn
		float streamVolumeCurrent = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		// maximum volumn
		float streamVolumeMax = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		float volume = streamVolumeCurrent / streamVolumeMax;
		soundPool.play(soundPoolMap.get(type), // soundid
				volume, // left vol
				volume, // right vol
				1, // priority
				0, // loop count -1 = loop forever
				1.0f); // playback rate (1.0 = normal
	}

	/**
	 * Clears both the XMPP_ pair and the XMPP_F_ pull account pair, so a later login returns
	 * REG_USERNAME_INVLIDATE until setAccount is called again.
	 */
	private void removeAccount() {
		Editor editor = sharedPrefs.edit();
		editor.remove("XMPP_USERNAME");
		editor.remove("XMPP_PASSWORD");
		editor.remove("XMPP_F_USERNAME");
		editor.remove("XMPP_F_PASSWORD");
		editor.commit();
	}

	public static void setXmppManager(XmppManager xmppManager) {
		IMManager.xmppManager = xmppManager;
	}

	private void start() {
		Log.d(LOGTAG, "start()...");
		this.taskSubmitter.submit(new Runnable() {
			@Override
			public void run() {
				startReciver();
			}
		});
	}

	/**
	 * RTC_WAKEUP wakes the device for each broadcast, and the first one fires immediately.
	 */
	private void startReciver() {
		Log.d(LOGTAG, "IMManager start...");
		AlarmManager _alarmMgr = (AlarmManager) getContext().getSystemService(
				Context.ALARM_SERVICE);
		// fire the heartbeat broadcast every 20 seconds
		_alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis(), (long) 20000, getHeartbeatIntent());
	}

	/**
	 * Removes only the pull account; unlike removeAccount, it keeps the XMPP_USERNAME and
	 * XMPP_PASSWORD keys.
	 */
	public void cleanAccount() {
		Editor editor = sharedPrefs.edit();
		editor.remove("XMPP_F_USERNAME");
		editor.remove("XMPP_F_PASSWORD");
		editor.commit();
	}

	/**
	 * The account keys are removed at once on the calling thread, while the connection teardown is
	 * queued behind any earlier executor task; failures there are only logged.
	 */
	public void disconnect() {
		Log.d(LOGTAG, "disconnect()...");
		removeAccount();
		this.taskSubmitter.submit(new Runnable() {
			@Override
			public void run() {
				try {
					getXmppManager().terminatePersistentConnection();
				} catch (Exception e) {
					Log.e(LOGTAG, e.getMessage());
				}
			}
		});
	}

	/**
	 * 文件下载
	 * 
	 * @param messageDto
	 * @param listener
	 */
	public void downloadFile(MessageDto messageDto,
			Downloader.DownloadCompleteListener listener) {
		// Downloads are keyed by the message id as a string. If an entry for that id already
		// exists, nothing is added and this listener is not registered.
		Downloader downloader = getDownloader();
		DFile dfile = downloader.getDFileByOuterId(messageDto.getId() + "");
		if (dfile == null) {// 当没有开始下载这个东西
			dfile = new DFile();
			dfile.setRemoteFileUri(messageDto.getMessage());
			// The local copy goes into im_file_dir under the file name taken from the message URL.
			dfile.setLocalFileUri(new File(im_file_dir, FileUtil
					.getFileNameFromUrl(messageDto.getMessage()))
					.getAbsolutePath());
			dfile.setOuterid(messageDto.getId() + "");
			getDownloader().addDFile(dfile);
			getDownloader().addDownloadCompleteListener(
					messageDto.getId() + "", listener);
		}
	}

	/**
	 * Asks the "servicedesk" participant for the stored message history and blocks up to 30 000 ms
	 * for a reply; returns a SEND_ code. getChat may attempt a login first when the connection is
	 * not authenticated.
	 */
	public int getAllMessageOfUser() {

		Message message = new Message();
		message.addExtension(new PacketExtension() {

			@Override
			public String getNamespace() {
				return "imdemo:message:history";
			}

			@Override
			public String getElementName() {
				return "messagetype";
			}

			@Override
			public String toXML() {
				// Renders as <messagetype namespace="imdemo:message:history"/>, with the attribute
				// named namespace rather than xmlns as used by the other message types.
				return new StringBuilder("<").append(getElementName())
						.append(" namespace=\"").append(getNamespace())
						.append("\"").append("/>").toString();
			}

		});

		return sendMessageToUserWithResult(
				getChat("servicedesk"), message, 1000 * 30);
	}

	public String getAppName() {
		return sharedPrefs.getString("APP_NAME", "");
	}

	public String getCallbackActivityClassName() {
		return sharedPrefs.getString(
				"CALLBACK_ACTIVITY_CLASS_NAME", "");
	}

	public String getCallbackBrocastAction() {
		return sharedPrefs.getString(
				"CALLBACK_BROADCAST_ACTION", "");
	}

	/**
	 * Derived from the callback action, so "a.b" yields "a.b_message_change"; when no action is
	 * stored, the result is just "_message_change".
	 */
	public String getCallbackBrocastActionOfMessageChange() {
		return sharedPrefs.getString(
				"CALLBACK_BROADCAST_ACTION", "")
				+ "_message_change";
	}

	public String getCallbackSystAction() {
		return sharedPrefs.getString("CALLBACK_SYS_ACTION", "");
	}

	/**
	 * When not authenticated, runs login(false) synchronously on the calling thread. It returns
	 * null if the login result is neither AUTH_SUCCESS nor AUTH_ALREAY, and the send methods then
	 * report 0.
	 */
	public Chat getChat(String username) {

		Chat chat = null;
		if (xmppManager.isAuthenticated()) {
			chat = xmppManager.getConnection().getChatManager()
					.createChat(username, null);
		} else {
			int result = login(false);
			if (result == AUTH_SUCCESS || result == AUTH_ALREAY) {
				chat = xmppManager.getConnection().getChatManager()
						.createChat(username, null);
			}
		}
		return chat;
	}

	public Application getContext() {
		return context;
	}

	/**
	 * Lazily recreates the downloader if it is null, which also restores im_file_dir.
	 */
	public Downloader getDownloader() {
		if (downloader == null) {
			initDownloader();
		}
		return downloader;
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}

	public String getHeartbeatAction() {
		return sharedPrefs.getString("HEARTBEAT_BROADCAST_ACTION",
				"");
	}

	/**
	 * Directory for IM files, from CorePreferences' "im" sub-directory; null until initDownloader
	 * has created the downloader.
	 */
	private String im_file_dir;

	/**
	 * 获取pull方式登录的账号
	 */
	public IMAccount getPullAccount() {
		Log.d(LOGTAG, "hasPullAccount()()..." + hasPullAccount());
		// Presence is decided by the username key alone; if the password key is absent, a fixed
		// default password is used.
		return hasPullAccount() ? new IMAccount(sharedPrefs.getString(
				"XMPP_F_USERNAME", ""),
				sharedPrefs.getString("XMPP_F_PASSWORD",
						"123456")) : null;
	}

	public String getRootActivity() {
		return sharedPrefs.getString("ROOT_ACTIVITY", "");
	}

	public SharedPreferences getSharedPrefs() {
		return sharedPrefs;
	}

	public TaskSubmitter getTaskSubmitter() {
		return taskSubmitter;
	}

	/**
	 * 获取上传地址
	 */
	public String getUploadUrl() {
		return sharedPrefs.getString("UPLOAD_URL", "");
	}

	public Uploader getUploader() {
		if (uploader == null) {
			initUploader();
		}
		return uploader;
	}

	/**
	 * Only the first call has any effect; im_file_dir is set together with the downloader and
	 * never set without it.
	 */
	public void initDownloader() {
		if (downloader == null) {
			downloader = new Downloader(context);
			im_file_dir = CorePreferences.getAppSDPathWithSubDir("im");
		}
	}

	public void initUploader() {
		if (uploader == null) {
			uploader = new Uploader(context,
					new HttpUploaderManager.OnServerResponse() {

						@Override
						public boolean isSuccess(String result) {
							// An upload counts as successful only when the reply is JSON with an
							// integer "result" of 1; for example {"result":0} or a non-JSON body
							// counts as failure.
							try {
								JSONObject json = new JSONObject(result);
								if (json.getInt("result") == 1) {
									return true;
								} else {
									return false;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								return false;
							}
						}
					});
		}
	}

	public boolean isConnected() {
		return xmppManager.isAuthenticated();
	}

	/**
	 * Stricter than isConnected: besides the authenticated flag, it requires a heartbeat packet to
	 * be sent successfully.
	 */
	public boolean isConnectedWithCheckPackage() {
		if (xmppManager.isAuthenticated()) {
			return sendHeartBeatPkg();
		} else {
			return false;
		}
	}

	/**
	 * Returns the download entry for the message id, or null if none was started; a non-null entry
	 * does not by itself mean the download has finished.
	 */
	public DFile isDownLoaded(MessageDto messageDto) {
		Downloader downloader = getDownloader();
		DFile dfile = downloader.getDFileByOuterId(messageDto.getId() + "");
		return dfile;
	}

	public boolean isNotificationBroadcastEnabled() {
		return sharedPrefs.getBoolean(
				"SETTINGS_BROADCAST_ENABLED", true);
	}

	public boolean isNotificationEnabled() {
		return sharedPrefs.getBoolean(
				"SETTINGS_NOTIFICATION_ENABLED", true);
	}

	public boolean isNotificationSoundEnabled() {
		return sharedPrefs.getBoolean("SETTINGS_SOUND_ENABLED",
				true);
	}

	public boolean isNotificationToastEnabled() {
		return sharedPrefs
				.getBoolean("SETTINGS_TOAST_ENABLED", true);
	}

	public boolean isNotificationVibrateEnabled() {
		return sharedPrefs.getBoolean("SETTINGS_VIBRATE_ENABLED",
				true);
	}

	/**
	 * Returns REG_USERNAME_INVLIDATE with no pull account, the connect code if ConnectTask gives
	 * neither CONN_SUCCESS nor CONN_ALREAY, and otherwise LoginTask's code. Only a fresh
	 * AUTH_SUCCESS triggers the history request, which blocks this thread up to 30 s more.
	 */
	public int login(boolean isSelfRetryTask) {
		Log.d(LOGTAG, "connect()...");
		pullAccount = getPullAccount();
		Log.d(LOGTAG, "pullAccount()...:" + pullAccount);
		if (pullAccount == null) {
			return REG_USERNAME_INVLIDATE;
		} else {
			Log.d(LOGTAG, "pullAccount()...:" + pullAccount.getUsername());
			int connectresult = getXmppManager().ConnectTask(
					isSelfRetryTask);
			if (connectresult == CONN_SUCCESS || connectresult == CONN_ALREAY) {
				int result = getXmppManager()
						.LoginTask(isSelfRetryTask,
								pullAccount.getUsername(),
								pullAccount.getPassword());
				if (result == AUTH_SUCCESS) {// 登录成功拉取用户所有消息
					getAllMessageOfUser();
				}
				return result;
			}
			return connectresult;
		}
	}

	/**
	 * Last account read by login; overwritten on each call.
	 */
	private IMAccount pullAccount;

	/**
	 * 移动文件到im存放目录
	 * 
	 * @param path
	 *            源路径
	 */
	public String moveFileToIM(String path) {
		// Copies rather than moves: the source stays in place. The copy is named "local_" plus the
		// current millis plus "_" and the source name, so repeated calls give distinct files. It
		// returns the copy's path, or null if the source is missing or any I/O step throws.
		File srcfile = new File(path);
		File targetfile = new File(im_file_dir, "local_"
				+ System.currentTimeMillis() + "_" + srcfile.getName());
		try {
			if (srcfile.exists()) {
				InputStream fis = new FileInputStream(srcfile);
				FileOutputStream fos = null;
				try {
				fos = new FileOutputStream(targetfile);
				byte[] buf = new byte[1024];
				int c;
				while (true) {
					c = fis.read(buf);
					if (c == -1)
						break;
					fos.write(buf, 0, c);
				}
				} finally {
					// Both streams are closed even when a read or write throws, and the exception
					// still reaches the outer catch, which leads to null.
					fis.close();
					if (fos != null) {
						fos.close();
					}
				}
				return targetfile.getAbsolutePath();
			}
		} catch (Exception e) {
			Log.e(LOGTAG, e.getMessage());
		}
		return null;
	}

	/**
	 * H5, vCard and WAP messages use the same path as sendSmallText, with the namespace chosen
	 * from the message type.
	 */
	public void sendH5(Chat chat, MessageDto messageDto,
			IMBigDataTransListener listener) {
		sendSmallText(chat, messageDto, listener);
	}

	public boolean sendHeartBeatPkg() {
		return xmppManager.sendHeartBeatPkg();
	}

	/**
	 * Upload first, send second: the message id keys the upload, the DTO's message is the local
	 * file path, and the listener is called from the uploader's callback. An upload error reports
	 * 0.
	 */
	public void sendImage(final Chat chat, final MessageDto messageDto,
			final IMBigDataTransListener listener) {
		if (chat == null) {
			listener.onResult(0);
		} else {
			uploadFile(messageDto.getId(), messageDto.getMessage(),
					new Uploader.UploadCompleteListener() {

						@Override
						public void onError(UFile ufile, String result) {
							listener.onResult(0);
						}

						@Override
						public void onComplete(UFile ufile, String result) {
							try {
								// The server's JSON "data" value becomes the message body. If the
								// reply has no such field or is not JSON, the exception is only
								// printed and the listener receives no result.
								JSONObject json = new JSONObject(result);
								Message message = new Message();
								message.addExtension(new PacketExtension() {
									@Override
									public String getNamespace() {
										return "rick:message:image";
									}

									@Override
									public String getElementName() {
										return "messagetype";
									}

									@Override
									public String toXML() {
										return new StringBuilder("<")
												.append("messagetype")
												.append(" xmlns=\"")
												.append("rick:message:image")
												.append("\"")
												.append(" groupid=\"")
												.append(TextUtils
														.isEmpty(messageDto
																.getGroupid()) ? ""
														: messageDto
																.getGroupid())
												.append("\"").append("/>")
												.toString();
									}
								});
								message.setBody(json.getString("data"));
								int sendResult = sendMessageToUserWithResult(chat,
										message, 1000 * 10);
								listener.onResult(sendResult);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * The collector is created before sending so that a reply arriving quickly is not missed, and
	 * it is cancelled in finally so it stops gathering packets. No authentication, a timeout after
	 * time milliseconds, or an error-type reply gives SEND_CONNECT_RESET; any exception gives
	 * SEND_CONTENT_INVLIDATE.
	 */
	public int sendMessageToUserWithResult(Chat chat, Message message, long time) {

		if (xmppManager.isAuthenticated()) {
			try {
				chat.getParticipant();
				PacketCollector collector = chat.createCollector();
				Message response;
				try {
					chat.sendMessage(message);
					response = (Message) collector.nextResult(time);
				} finally {
					collector.cancel();
				}
				if (response == null) {
					return SEND_CONNECT_RESET;
				} else {
					if (response.getType() == Message.Type.error) {
						return SEND_CONNECT_RESET;
					} else {
						return SEND_SUCCESS;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return SEND_CONTENT_INVLIDATE;
			}
		} else {
			return SEND_CONNECT_RESET;
		}
	}

	/**
	 * Builds the packet before checking chat, so a null chat still reports 0 without sending. The
	 * extension's xmlns comes from NamespaceC for the DTO's type, and the body is the DTO's
	 * message text.
	 */
	public void sendSmallText(Chat chat, final MessageDto messageDto,
			IMBigDataTransListener listener) {
		int result = 0;
		Message message = new Message();
		message.addExtension(new PacketExtension() {
			@Override
			public String getNamespace() {
				return NamespaceC.getNamespaceByType(messageDto.getType());
			}

			@Override
			public String getElementName() {
				return "messagetype";
			}

			@Override
			public String toXML() {
				return new StringBuilder("<").append(getElementName())
						.append(" xmlns=\"")
						.append(NamespaceC.getNamespaceByType(messageDto
								.getType()))
						.append("\"")
						.append(" groupid=\"")
						.append(TextUtils.isEmpty(messageDto.getGroupid()) ? ""
								: messageDto.getGroupid()).append("\"")
						.append("/>").toString();
			}
		});
		message.setBody(messageDto.getMessage());
		if (chat == null) {
			listener.onResult(0);
		} else {
			result = sendMessageToUserWithResult(chat, message, 1000 * 10);
			listener.onResult(result);
		}
	}

	/**
	 * Same as sendSmallText except that the namespace is fixed to the text type, whatever the
	 * DTO's type is.
	 */
	public void sendText(Chat chat, final MessageDto messageDto,
			IMBigDataTransListener listener) {

		int result = 0;
		Message message = new Message();
		message.addExtension(new PacketExtension() {
			@Override
			public String getNamespace() {
				return "rick:message:text";
			}

			@Override
			public String getElementName() {
				return "messagetype";
			}

			@Override
			public String toXML() {
				return new StringBuilder("<").append(getElementName())
						.append(" xmlns=\"")
						.append("rick:message:text").append("\"")
						.append(" groupid=\"")
						.append(TextUtils.isEmpty(messageDto.getGroupid()) ? ""
								: messageDto.getGroupid()).append("\"")
						.append("/>").toString();
			}
		});
		message.setBody(messageDto.getMessage());
		if (chat == null) {
			listener.onResult(0);
		} else {
			result = sendMessageToUserWithResult(chat, message, 1000 * 10);
			listener.onResult(result);
		}
	}

	public void sendVcard(Chat chat, MessageDto messageDto,
			IMBigDataTransListener listener) {
		sendSmallText(chat, messageDto, listener);
	}

	/**
	 * Mirrors sendImage with the voice namespace: the recording at the DTO's message path is
	 * uploaded, and the returned "data" value is sent as the body.
	 */
	public void sendVoice(final Chat chat, final MessageDto messageDto,
			final IMBigDataTransListener listener) {

		if (chat == null) {
			listener.onResult(0);
		} else {
			uploadFile(messageDto.getId(), messageDto.getMessage(),
					new Uploader.UploadCompleteListener() {

						@Override
						public void onError(UFile ufile, String result) {
							listener.onResult(0);
						}

						@Override
						public void onComplete(UFile ufile, String result) {
							try {
								JSONObject json = new JSONObject(result);
								Message message = new Message();
								message.addExtension(new PacketExtension() {
									@Override
									public String getNamespace() {
										return "rick:message:voice";
									}

									@Override
									public String getElementName() {
										return "messagetype";
									}

									@Override
									public String toXML() {
										return new StringBuilder("<")
												.append("messagetype")
												.append(" xmlns=\"")
												.append("rick:message:voice")
												.append("\"")
												.append(" groupid=\"")
												.append(TextUtils
														.isEmpty(messageDto
																.getGroupid()) ? ""
														: messageDto
																.getGroupid())
												.append("\"").append("/>")
												.toString();
									}
								});
								message.setBody(json.getString("data"));
								int sendResult = sendMessageToUserWithResult(chat,
										message, 1000 * 10);
								listener.onResult(sendResult);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * WAP messages go through sendSmallText unchanged.
	 */
	public void sendWap(final Chat chat, final MessageDto dto,
			final IMBigDataTransListener listener) {
		sendSmallText(chat, dto, listener);
	}

	/**
	 * 手动设置登录用的账号
	 */
	public void setAccount(IMAccount account) {
		// Stores the pull account that login and getChat read; account must not be null.
		Log.d(LOGTAG, "setAccount()..." + account);
		Editor editor = sharedPrefs.edit();
		editor.putString("XMPP_F_USERNAME",
				account.getUsername());
		editor.putString("XMPP_F_PASSWORD",
				account.getPassword());
		editor.commit();
	}

	public void setContext(Application context) {
		this.context = context;
	}

	/**
	 * Replacing the executor affects only tasks submitted afterwards; TaskSubmitter reads the
	 * current executor on each submit.
	 */
	public void setExecutorService(ExecutorService executorService) {
		this.executorService = executorService;
	}

	public void setNotificationBroadCastenable(boolean enabled) {
		Editor editor = sharedPrefs.edit();
		editor.putBoolean("SETTINGS_BROADCAST_ENABLED", enabled);
		editor.commit();
	}

	public void setNotificationEnable(boolean enabled) {
		Editor editor = sharedPrefs.edit();
		editor.putBoolean("SETTINGS_NOTIFICATION_ENABLED", enabled);
		editor.commit();
	}

	public void setNotificationSoundEnable(boolean enabled) {
		Editor editor = sharedPrefs.edit();
		editor.putBoolean("SETTINGS_SOUND_ENABLED", enabled);
		editor.commit();
	}

	public void setNotificationToastEnable(boolean enabled) {
		Editor editor = sharedPrefs.edit();
		editor.putBoolean("SETTINGS_TOAST_ENABLED", enabled);
		editor.commit();
	}

	public void setNotificationVibrateEnable(boolean enabled) {
		Editor editor = sharedPrefs.edit();
		editor.putBoolean("SETTINGS_VIBRATE_ENABLED", enabled);
		editor.commit();
	}

	public void setSharedPrefs(SharedPreferences sharedPrefs) {
		this.sharedPrefs = sharedPrefs;
	}

	public void setTaskSubmitter(TaskSubmitter taskSubmitter) {
		this.taskSubmitter = taskSubmitter;
	}

	/**
	 * 文件上传
	 * 
	 * @param outid
	 * @param localFileUri
	 * @param listener
	 */
	public void uploadFile(int outid, String localFileUri,
			Uploader.UploadCompleteListener listener) {
		// Drops any earlier upload under the same outer id, so sending again replaces it instead
		// of adding a second entry.
		getUploader().removeFileByOuterId(outid + "");

		UFile ufile = new UFile();
		ufile.setRemoteFileUri(getUploadUrl());
		ufile.setLocalFileUri(localFileUri);
		ufile.setOuterid(outid + "");
		// The file is posted under the form field "file" to the configured upload URL.
		ufile.setFileParam("file");

		getUploader().addUFile(ufile);
		getUploader().addUploadCompleteListener(outid + "", listener);
	}

	/**
	 * Wraps the manager's executor. Because the constructor uses a single-thread executor,
	 * submitted tasks such as heartbeat scheduling and disconnect run one at a time in submission
	 * order.
	 */
	public class TaskSubmitter {
		final IMManager imManager;

		public TaskSubmitter(IMManager imManager) {
			this.imManager = imManager;
		}

		/**
		 * Returns null instead of submitting when the task is null or the executor is shut down or
		 * terminated, so callers must handle a null Future.
		 */
		public Future submit(Runnable task) {
			Future result = null;
			if (!imManager.getExecutorService().isTerminated()
					&& !imManager.getExecutorService().isShutdown()
					&& task != null) {
				result = imManager.getExecutorService().submit(task);
			}
			return result;
		}
	}
}
