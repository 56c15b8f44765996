/*
 * Handles incoming XMPP chat messages whose extensions use the rick:message namespaces: the
 * constructor registers one parser for six message types, and processPacket dispatches each
 * extension to a handler by namespace. Each handler turns the packet into a MessageDto and stores
 * it through IMDBService; images and voice also start a file download whose completion broadcasts
 * a downloaded notice. Each handler then checks whether the root or callback activity is in front.
 * If neither is, a status-bar notification goes out through Notifier; otherwise, when broadcasts
 * are enabled, a sound plays and a MessageData is broadcast to the host package. Text-like and
 * history messages from the sender named "2" are not stored; instead they mark messages read and
 * trigger a broadcast on the system action.
 */
package cn.taldeno.im.client.listener;

import android.content.Intent;
import android.util.Log;

import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.json.JSONArray;
import cn.taldeno.core.json.JSONException;
import cn.taldeno.core.json.JSONObject;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.im.client.IMManager;
import cn.taldeno.im.client.NamespaceC;
import cn.taldeno.im.client.XmppManager;
import cn.taldeno.im.client.db.IMDBService;
import cn.taldeno.im.client.dto.MessageData;
import cn.taldeno.im.client.dto.MessageDto;
import cn.taldeno.im.client.dto.NotificationData;
import cn.taldeno.im.client.util.JIDUtil;
import cn.taldeno.im.client.util.LogUtil;
import cn.taldeno.updown.download.DFile;
import cn.taldeno.updown.download.Downloader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

public class MessagePacketListener implements PacketListener {
	private static final String LOGTAG = LogUtil
			.makeLogTag(MessagePacketListener.class);

	/**
	 * Shared with every Notifier this listener creates; supplies the Android context and the
	 * IMManager settings read on each packet.
	 */
	private final XmppManager xmppManager;

	/**
	 * ProviderManager.getInstance() is process-wide, so the registration applies to every
	 * connection; it must be in place before matching packets arrive for their groupid to be kept.
	 */
	public MessagePacketListener(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
		// smack keeps only the child texts of an unknown extension, so the groupid attribute is kept here
		PacketExtensionProvider provider = new PacketExtensionProvider() {
			// Returns an extension whose only value is the groupid attribute, when present; child
			// elements are skipped, not read.
			public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
				DefaultPacketExtension extension = new DefaultPacketExtension(parser.getName(), parser.getNamespace());
				if (parser.getAttributeValue(null, "groupid") != null) {
					extension.setValue("groupid", parser.getAttributeValue(null, "groupid"));
				}
				// Skips to the closing tag at the starting depth, so nested children are consumed
				// and the parser ends on this element's end tag. Example: with the start tag at
				// depth 3, a child closing at depth 4 does not stop the loop, but the end tag back
				// at depth 3 does.
				int depth = parser.getDepth();
				while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth);
				return extension;
			}
		};
		// One provider instance serves all six namespaces, each registered under the element name
		// messagetype; the history namespace is not among them.
		for (String namespace : new String[] { NamespaceC.NAMESPACE_MESSAGE_TEXT, NamespaceC.NAMESPACE_MESSAGE_IMAGE,
				NamespaceC.NAMESPACE_MESSAGE_VOICE, NamespaceC.NAMESPACE_MESSAGE_VCARD, NamespaceC.NAMESPACE_MESSAGE_WAP,
				NamespaceC.NAMESPACE_MESSAGE_H5 }) {
			ProviderManager.getInstance().addExtensionProvider("messagetype", namespace, provider);
		}
	}
	/**
	 * Background path: posts a notification whose extra is the dto as JSON and whose uri is the
	 * raw body, then broadcasts the message to the host package. Unlike the foreground paths, this
	 * broadcast does not depend on isNotificationBroadcastEnabled and plays no separate sound.
	 */
	private void doInAppBackground(Message message, MessageDto data) {
		Notifier notifier = new Notifier(xmppManager);
		// A random int becomes the id string; Notifier draws its own notification id separately.
		NotificationData nd = new NotificationData(
				String.valueOf(new Random().nextInt()),
				xmppManager.getImManager().getAppName(), "你有1条新信息", new JSONObject(data).toString());
		nd.setUri(message.getBody());
		notifier.notify(nd);
		// The namespace is recovered from the stored type, and the time is the dto's start time.
		MessageData messageData = new MessageData(NamespaceC.getNamespaceByType(data.getType()), message.getFrom(), message.getTo(), message.getSubject(), message.getBody(), data.getGroupid());
		messageData.setTime(data.getStarttime());
		String pkgName = xmppManager.getImManager().getCallbackBrocastAction();
		if(pkgName.length() > 0){
		    Intent intent = new Intent(pkgName);
		    intent.putExtra("NOTIFICATION_DATA", messageData);
		    // Restricts delivery to receivers in the host app's own package.
		    intent.setPackage(xmppManager.getContext().getPackageName());
			    
		    xmppManager.getContext().sendBroadcast(intent);
		}	
	}
	/**
	 * Treats the body as a JSON array of stored messages, each with starttime, fromuser, touser,
	 * subject, message, type and groupid. A missing field or a non-array body throws JSONException
	 * up to processPacket, after the earlier entries have already been saved.
	 */
	private void handleHistoryMessage(Message message) throws JSONException {
		List<MessageDto> newData = new ArrayList<MessageDto>(); 
		JSONArray messageJsonArray = new JSONArray(message.getBody());
		for (int i = 0; i < messageJsonArray.length(); i++) {
			JSONObject jobj = messageJsonArray.getJSONObject(i);
			MessageDto data = new MessageDto(jobj.getLong("starttime"), 
					JIDUtil.getNameOfJID(jobj.getString("fromuser")), JIDUtil.getNameOfJID(jobj.getString("touser")), 
					jobj.getString("subject"), jobj.getString("message"), MessageDto.STATUS_UNREAD, jobj.getInt("type"), 
					jobj.getString("groupid"));
			// image and voice messages are saved and their file downloaded
			if(data.getType() == MessageDto.TYPE_VOICE || data.getType() == MessageDto.TYPE_IMG){
				// Media entries are saved with their id before the download starts and are left
				// out of newData, so they neither raise the count in the background notification
				// nor trigger the foreground sound.
				data.setId(IMDBService.getDBService(xmppManager.getContext()).saveMessageDtoWithId(data));
				IMManager.getIMManager().downloadFile(data, new Downloader.DownloadCompleteListener() {							
					@Override
					public void onError(DFile dfile) {
						
					}
					
					@Override
					public void onComplete(DFile dfile) {
							final String pkgName = xmppManager.getImManager().getCallbackBrocastAction();
							if(pkgName.length() > 0){
							    Intent intent = new Intent(pkgName);
							    // The downloaded notice carries the names JIDUtil produced for the
							    // dto, not the packet addresses.
							    intent.putExtra("NOTIFICATION_DATA", new MessageData("rick:message:downloaded", data.getFromuser(), data.getTouser(), data.getSubject(), data.getMessage(), data.getGroupid()));
							    intent.setPackage(xmppManager.getContext().getPackageName());
								    
							    xmppManager.getContext().sendBroadcast(intent);
							}						
					}
				});
				continue;
			}	
			// System entries are not saved: they mark messages read and broadcast the value 2 on
			// the system action.
			if(isSysMessage(data)){
				IMDBService.getDBService(xmppManager.getContext()).setMessageReadedOfSyncUser();
		        Intent intent = new Intent(xmppManager.getImManager().getCallbackSystAction());
				intent.putExtra("NOTIFICATION_DATA", "2");
				    
				xmppManager.getContext().sendBroadcast(intent);	
				continue;
			}
			IMDBService.getDBService(xmppManager.getContext()).saveMessageDto(data);
			newData.add(data);
		}
		// The app counts as background only when neither the root activity nor the callback
		// activity is in front.
		if(!ActivityUtil.isAppOnForeground(xmppManager.getContext(), xmppManager.getImManager().getRootActivity())
				&& !ActivityUtil.isAppOnForeground(xmppManager.getContext(), xmppManager.getImManager().getCallbackActivityClassName())
				){
		    // Example: an array of five entries with one image and one system entry leaves newData
		    // at three, so the count in the text is 3; with nothing left, no notification is
		    // posted.
		    if(!newData.isEmpty()){
			    Log.d(LOGTAG, "AppOnBackround ");
				Notifier notifier = new Notifier(xmppManager);
				NotificationData nd = new NotificationData(
						String.valueOf(new Random().nextInt()),
						xmppManager.getImManager().getAppName(), "你有"+newData.size()+"条新消息", new JSONArray(newData).toString());
				notifier.notify(nd);	
		    }
		}else{
			Log.d(LOGTAG, "AppOnForeground");
			
			String fromUser = message.getFrom();
			
			if(xmppManager.getImManager().isNotificationBroadcastEnabled()){
				final String pkgName = xmppManager.getImManager().getCallbackBrocastAction();
				if(pkgName.length() > 0){
					// The sound plays only if a plain message arrived, but the broadcast is sent
					// even when newData is empty.
					if(!newData.isEmpty()){
						playSound();
					}
				    Intent intent = new Intent(pkgName);
				    // One broadcast carries the whole raw JSON body under the history namespace,
				    // with no groupid.
				    intent.putExtra("NOTIFICATION_DATA", new MessageData("rick:message:history", fromUser, message.getTo(), message.getSubject(), message.getBody(), null));
				    intent.setPackage(xmppManager.getContext().getPackageName());
					    
				    xmppManager.getContext().sendBroadcast(intent);
				    
				}
			}
		}
	}
	/**
	 * Stored as TYPE_IMG with the local receive time, not a server time. The download starts but is
	 * not awaited, so the arrival notice goes out first and "downloaded" follows on completion.
	 */
	private void handleImageMessage(Message message, DefaultPacketExtension packetExtension) {
		// groupid comes from the attribute kept by the constructor's provider and may be null when
		// the attribute was absent.
		String groupid = packetExtension.getValue("groupid");
		final MessageDto data = new MessageDto(System.currentTimeMillis(), 
				JIDUtil.getNameOfJID(message.getFrom()), JIDUtil.getNameOfJID(message.getTo()), 
				message.getSubject(), message.getBody(), MessageDto.STATUS_UNREAD, MessageDto.TYPE_IMG, groupid);
		// Saved first so the dto already holds its row id when it is handed to downloadFile.
		data.setId(IMDBService.getDBService(xmppManager.getContext()).saveMessageDtoWithId(data));
		IMManager.getIMManager().downloadFile(data, new Downloader.DownloadCompleteListener() {
			
			@Override
			public void onError(DFile dfile) {
				
			}
			
			@Override
			public void onComplete(DFile dfile) {
					final String pkgName = xmppManager.getImManager().getCallbackBrocastAction();
					if(pkgName.length() > 0){
					    Intent intent = new Intent(pkgName);
					    intent.putExtra("NOTIFICATION_DATA", new MessageData("rick:message:downloaded", data.getFromuser(), data.getTouser(), data.getSubject(), data.getMessage(), data.getGroupid()));
					    intent.setPackage(xmppManager.getContext().getPackageName());
						    
					    xmppManager.getContext().sendBroadcast(intent);
					}						
			}
		});

		// Image messages skip the system-sender check, so they are stored whatever the sender.
		if(!ActivityUtil.isAppOnForeground(xmppManager.getContext(), xmppManager.getImManager().getRootActivity())
				&& !ActivityUtil.isAppOnForeground(xmppManager.getContext(), xmppManager.getImManager().getCallbackActivityClassName())
				){
		    Log.d(LOGTAG, "AppOnBackround ");
		    doInAppBackground(message, data);
		}else{
			Log.d(LOGTAG, "AppOnForeground");
			
			String fromUser = message.getFrom();
			
			if(xmppManager.getImManager().isNotificationBroadcastEnabled()){
				final String pkgName = xmppManager.getImManager().getCallbackBrocastAction();
				if(pkgName.length() > 0){
					playSound();
				    Intent intent = new Intent(pkgName);
				    // This broadcast uses the packet's raw from address, while the later
				    // downloaded notice uses the names stored on the dto.
				    intent.putExtra("NOTIFICATION_DATA", new MessageData("rick:message:image", fromUser, message.getTo(), message.getSubject(), message.getBody(), data.getGroupid()));
				    intent.setPackage(xmppManager.getContext().getPackageName());
					    
				    xmppManager.getContext().sendBroadcast(intent);
				    
				}
			}
		}

	}
	
	/**
	 * Serves the text, vcard, wap and h5 namespaces with no download step. The stored type is
	 * derived from the extension namespace, and the foreground broadcast reuses that namespace, so
	 * the receiver sees which kind arrived.
	 */
	private void handleSmallTextMessage(Message message, DefaultPacketExtension packetExtension) {
		String groupid = packetExtension.getValue("groupid");
		String namespace = packetExtension.getNamespace();
		int dataType = NamespaceC.getTypeByNamespace(namespace);
		final MessageDto data = new MessageDto(System.currentTimeMillis(), 
				JIDUtil.getNameOfJID(message.getFrom()), JIDUtil.getNameOfJID(message.getTo()), 
				message.getSubject(), message.getBody(), MessageDto.STATUS_UNREAD, dataType, groupid);
		// The system check comes before saving, so messages from sender "2" never reach the
		// database through this path.
		if(isSysMessage(data)){
			IMDBService.getDBService(xmppManager.getContext()).setMessageReadedOfSyncUser();
	        Intent intent = new Intent(xmppManager.getImManager().getCallbackSystAction());
			intent.putExtra("NOTIFICATION_DATA", "2");
			    
			xmppManager.getContext().sendBroadcast(intent);	
			return;
		}
		IMDBService.getDBService(xmppManager.getContext()).saveMessageDto(data);
		if(!ActivityUtil.isAppOnForeground(xmppManager.getContext(), xmppManager.getImManager().getRootActivity())
				&& !ActivityUtil.isAppOnForeground(xmppManager.getContext(), xmppManager.getImManager().getCallbackActivityClassName())
				){
		    Log.d(LOGTAG, "AppOnBackround ");
			doInAppBackground(message, data);
		}else{
			Log.d(LOGTAG, "AppOnForeground");
			
			String fromUser = message.getFrom();
			
			if(xmppManager.getImManager().isNotificationBroadcastEnabled()){
				final String pkgName = xmppManager.getImManager().getCallbackBrocastAction();
				if(pkgName.length() > 0){
					MessageData messageData = new MessageData(namespace, fromUser, message.getTo(), message.getSubject(), message.getBody(), data.getGroupid());
					// Carries the local receive time recorded in the dto.
					messageData.setTime(data.getStarttime());
					playSound();
				    Intent intent = new Intent(pkgName);
				    intent.putExtra("NOTIFICATION_DATA", messageData);
				    intent.setPackage(xmppManager.getContext().getPackageName());
					    
				    xmppManager.getContext().sendBroadcast(intent);
				    
				}
			}
		}
	}

	/**
	 * Same flow as the image handler, but stored as TYPE_VOICE.
	 */
	private void handleVoiceMessage(Message message, DefaultPacketExtension packetExtension) {
		String groupid = packetExtension.getValue("groupid");
		final MessageDto data = new MessageDto(System.currentTimeMillis(), 
				JIDUtil.getNameOfJID(message.getFrom()), JIDUtil.getNameOfJID(message.getTo()), 
				message.getSubject(), message.getBody(), MessageDto.STATUS_UNREAD, MessageDto.TYPE_VOICE, groupid);
		// Same save-then-download order as for images, and likewise no system-sender check.
		data.setId(IMDBService.getDBService(xmppManager.getContext()).saveMessageDtoWithId(data));
		IMManager.getIMManager().downloadFile(data, new Downloader.DownloadCompleteListener() {
			
			@Override
			public void onError(DFile dfile) {
				
			}
			
			@Override
			public void onComplete(DFile dfile) {
					final String pkgName = xmppManager.getImManager().getCallbackBrocastAction();
					if(pkgName.length() > 0){
					    Intent intent = new Intent(pkgName);
					    intent.putExtra("NOTIFICATION_DATA", new MessageData("rick:message:downloaded", data.getFromuser(), data.getTouser(), data.getSubject(), data.getMessage(), data.getGroupid()));
					    intent.setPackage(xmppManager.getContext().getPackageName());
						    
					    xmppManager.getContext().sendBroadcast(intent);
					}						
			}
		});
		if(!ActivityUtil.isAppOnForeground(xmppManager.getContext(), xmppManager.getImManager().getRootActivity())
				&& !ActivityUtil.isAppOnForeground(xmppManager.getContext(), xmppManager.getImManager().getCallbackActivityClassName())
				){
		    Log.d(LOGTAG, "AppOnBackround ");
			doInAppBackground(message, data);
		}else{
			Log.d(LOGTAG, "AppOnForeground");
			
			String fromUser = message.getFrom();
			
			if(xmppManager.getImManager().isNotificationBroadcastEnabled()){
				final String pkgName = xmppManager.getImManager().getCallbackBrocastAction();
				if(pkgName.length() > 0){
					playSound();
				    Intent intent = new Intent(pkgName);
				    intent.putExtra("NOTIFICATION_DATA", new MessageData("rick:message:voice", fromUser, message.getTo(), message.getSubject(), message.getBody(), data.getGroupid()));
				    intent.setPackage(xmppManager.getContext().getPackageName());
					    
				    xmppManager.getContext().sendBroadcast(intent);
				    
				}
			}
		}
	}	
	
	/**
	 * Matches only the exact sender name "2", as derived from the JID when the dto was built.
	 */
	private boolean isSysMessage(MessageDto message) {
		return message.getFromuser().equals("2");
	}
	
	/**
	 * Sound follows isNotificationSoundEnabled. Callers also require the broadcast setting and a
	 * non-empty action, so background arrivals rely on Notifier's own sound instead.
	 */
	private void playSound(){
		if(xmppManager.getImManager().isNotificationSoundEnabled()){
		    xmppManager.getImManager();
			IMManager.playSound(2);
		}
	}
	
	/**
	 * Casts the packet to Message and each extension to DefaultPacketExtension. Any exception,
	 * including a failed cast or a JSON error, goes to CorePreferences.ERROR and ends the loop, so
	 * later extensions of the same packet are skipped.
	 */
	@Override
	public void processPacket(Packet packet) {
		Log.d(LOGTAG, "MessagePacketListener.processPacket()...");
		Log.d(LOGTAG, "packet.toXML()="+packet.toXML());

		Message message = (Message) packet;

		try {
			Collection<PacketExtension> extCol = message.getExtensions();
			// Each matching extension is handled separately, so a message carrying two rick
			// extensions is stored and announced twice.
			for (PacketExtension packetExtension : extCol) {
				if (packetExtension != null) {
					DefaultPacketExtension extension = (DefaultPacketExtension) packetExtension;
					String namespace = extension.getNamespace();
					// Extensions without a namespace or outside the rick:message prefix are
					// ignored.
					if(namespace == null || "".equals(namespace) || !namespace.startsWith("rick:message")){
						continue;
					}
					if("rick:message:history".equals(namespace)){
						handleHistoryMessage(message);
						continue;
					}
					if("rick:message:text".equals(namespace)){
						handleSmallTextMessage(message, extension);
						continue;
					}
					if("rick:message:image".equals(namespace)){
						handleImageMessage(message, extension);
						continue;
					}
					if("rick:message:voice".equals(namespace)){
						handleVoiceMessage(message, extension);
						continue;
					}
					if("rick:message:vcard".equals(namespace)){		
						handleSmallTextMessage(message, extension);
						continue;
					}
					if("rick:message:wap".equals(namespace)){		
						handleSmallTextMessage(message, extension);
						continue;
					}
					if("rick:message:h5".equals(namespace)){		
						handleSmallTextMessage(message, extension);
						continue;
					}
				}

			}

		} catch (Exception e) {
			CorePreferences.ERROR("", e);
		}
	}

}
