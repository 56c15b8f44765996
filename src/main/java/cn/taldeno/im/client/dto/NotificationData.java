package cn.taldeno.im.client.dto;

import java.io.Serializable;

/**
 * 新消息通知, 随通知的Intent传给回调界面
 */
public class NotificationData implements Serializable {

	private static final long serialVersionUID = 4829730716409915547L;

	private String id;
	private String title;
	private String message;
	private String data;// 消息内容(JSON)
	private String uri;

	public NotificationData(String id, String title, String message, String data) {
		this.id = id;
		this.title = title;
		this.message = message;
		this.data = data;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
