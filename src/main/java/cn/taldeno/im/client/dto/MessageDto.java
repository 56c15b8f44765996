/*
 * Bean for one chat message: start time, sender and receiver, subject, text, read or send status,
 * content type, optional group id and voice duration. Type codes 0 to 5 are the ones NamespaceC
 * maps to and from XMPP namespaces.
 */
package cn.taldeno.im.client.dto;

import android.text.TextUtils;

import cn.taldeno.core.bean.BaseBean;

public class MessageDto extends BaseBean {

	public static final int STATUS_UNREAD = 0;//未读
	public static final int STATUS_OK  = 1;//读了
	/**
	 * The send-failure states sit at 11 and 12, apart from the read states 0 and 1, so a single
	 * status field can hold either kind.
	 */
	public static final int STATUS_UNSEND = 11;//未发送成功消息
	public static final int STATUS_SEND_ERROR = 12;//发送失败的消息

	public static final int TYPE_TEXT = 0;//文本类型
	public static final int TYPE_IMG = 1;//图片类型
	public static final int TYPE_VOICE = 2;//语音类型
	public static final int TYPE_VCARD = 3;//好友名片
	public static final int TYPE_WAP = 4;//带超连接的文本
	public static final int TYPE_H5 = 5;
	
	/**
	 * id and voiceDuration are set by neither constructor and stay 0 until their setters are
	 * called.
	 */
	private int id;
	private long starttime;
	private String fromuser;
	private String touser;
	private String subject;
	private String message;
	private int status;//未读 || 已读
	private int type;//文字||图片||语音|| 好友名片
	private String groupid;//群ID, 聊天类型, 如果是null代表个人聊天,如果是数字则代表群聊消息
	private long voiceDuration;
	
	public MessageDto() {
		super();
	}
	
	public MessageDto(long starttime, String fromuser, String touser,
			String subject, String message, int status, int type, String groupid) {
		super();
		this.starttime = starttime;
		this.fromuser = fromuser;
		this.touser = touser;
		this.subject = subject;
		this.message = message;
		this.status = status;
		this.type = type;
		
		// An empty string is stored as null, so "" and null both mean a one-to-one chat.
		// setGroupid stores its argument as given, without this step.
		if(TextUtils.isEmpty(groupid)){
			this.groupid = null;
		}else{
			this.groupid = groupid;
		}
	}

	public String getFromuser() {
		return fromuser;
	}
	public String getGroupid() {
		return groupid;
	}
	public int getId() {
		return id;
	}
	public String getMessage() {
		return message;
	}
	public long getStarttime() {
		return starttime;
	}
	public int getStatus() {
		return status;
	}
	public String getSubject() {
		return subject;
	}
	public String getTouser() {
		return touser;
	}
	public int getType() {
		return type;
	}
	
	public long getVoiceDuration() {
		return voiceDuration;
	}
	public void setFromuser(String fromuser) {
		this.fromuser = fromuser;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public void setTouser(String touser) {
		this.touser = touser;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setVoiceDuration(long voiceDuration) {
		this.voiceDuration = voiceDuration;
	}
	
	
}
