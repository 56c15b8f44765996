/*
 * Maps the message type codes of MessageDto to XMPP namespace strings and back. Both directions
 * fall back to plain text when nothing matches, so every input yields a value. For the six content
 * types the two methods are exact inverses of each other.
 */
package cn.taldeno.im.client;

import cn.taldeno.im.client.dto.MessageDto;

public class NamespaceC {
	
	public static final String XMPP_RESOURCE_NAME = "acmeestate";//xmpp 的客户端名称

	public static final String NAMESPACE_MESSAGE_TEXT="rick:message:text";//文本
	public static final String NAMESPACE_MESSAGE_IMAGE="rick:message:image";//图片
	public static final String NAMESPACE_MESSAGE_VOICE="rick:message:voice";//语音
	public static final String NAMESPACE_MESSAGE_VCARD="rick:message:vcard";//好友名片
	public static final String NAMESPACE_MESSAGE_WAP="rick:message:wap";//带超链接文本
	public static final String NAMESPACE_MESSAGE_H5 = "rick:message:h5";
	
	/**
	 * The history, downloaded and all namespaces have no type code, so getTypeByNamespace turns
	 * any of them into TYPE_TEXT.
	 */
	public static final String NAMESPACE_MESSAGE_HISTORY="rick:message:history";//用于同步消息
	public static final String NAMESPACE_MESSAGE_DOWNLOADED="rick:message:downloaded";//收到离线消息后通知已经下载
	public static final String NAMESPACE_MESSAGE_ALL="rick:message:all";
	
	public static final String NAMESPACE_USER_ADMIN = "acmeestate";//管理员
	
	/**
	 * An unknown code falls through to the text namespace; for example, type 9 gives
	 * NAMESPACE_MESSAGE_TEXT.
	 */
	public static String getNamespaceByType(int type){
		switch (type) {
		case MessageDto.TYPE_IMG:
			return NAMESPACE_MESSAGE_IMAGE;
		case MessageDto.TYPE_TEXT:
			return NAMESPACE_MESSAGE_TEXT;
		case MessageDto.TYPE_VCARD:
			return NAMESPACE_MESSAGE_VCARD;
		case MessageDto.TYPE_VOICE:
			return NAMESPACE_MESSAGE_VOICE;
		case MessageDto.TYPE_WAP:
			return NAMESPACE_MESSAGE_WAP;
		case MessageDto.TYPE_H5:
			return NAMESPACE_MESSAGE_H5;
		default:
			return NAMESPACE_MESSAGE_TEXT;
		}
	}

	/**
	 * equals is called on the constants, so a null namespace reaches the else branch and returns
	 * TYPE_TEXT instead of throwing.
	 */
	public static int getTypeByNamespace(String namespace) {
		if(NAMESPACE_MESSAGE_TEXT.equals(namespace)){
			return MessageDto.TYPE_TEXT;
		}else if(NAMESPACE_MESSAGE_IMAGE.equals(namespace)){
			return MessageDto.TYPE_IMG;
		}else if(NAMESPACE_MESSAGE_VOICE.equals(namespace)){
			return MessageDto.TYPE_VOICE;
		}else if(NAMESPACE_MESSAGE_VCARD.equals(namespace)){
			return MessageDto.TYPE_VCARD;
		}else if(NAMESPACE_MESSAGE_WAP.equals(namespace)){
			return MessageDto.TYPE_WAP;
		}else if(NAMESPACE_MESSAGE_H5.equals(namespace)){
			return MessageDto.TYPE_H5;
		}else{
			return MessageDto.TYPE_TEXT;
		}
		
	}
	
	
}
