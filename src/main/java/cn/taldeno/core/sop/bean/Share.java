/*
 * Holds the fields of one share request in a single lazily created instance. Callers fill it
 * through the setters, and the WeChat sender reads it back through the getters to build its
 * message. Because getInstance hands every caller the same object, values from an earlier share
 * stay until clearData or a setter replaces them.
 */
package cn.taldeno.core.sop.bean;

import android.preference.PreferenceManager;

import com.tencent.mm.sdk.openapi.WXMediaMessage;

/**
 * 公共分享类
 * 
 */
public class Share {

	private static Share share;

	/**
	 * Creates the instance on the first call and returns that same object afterwards, so all
	 * callers read and write one set of fields.
	 */
	public static Share getInstance() {
		if (share == null) {
			share = new Share();
		}
		return share;
	}

	// 通用属性
	private String app; // 第三方接入的 应用名称
	private ShareType shareType;// 分享类型
	private String extInfo; // 用于向第三方应用传递附加信息。
	private String title;// 用于分享的对象 标题
	private String description;// 用于分享的对象 描述
	private byte[] mediaObjects; // 缩略图数据
	private String filePath; // 分享文件路径
	/**
	 * The sender reads this file to get the thumbnail bytes; when it is null or empty the sender
	 * falls back to a bundled icon instead.
	 */
	private String filePath_thumb;// 分享文件路径 图片文件
	private String thumbUrl; // 用于分享缩略图网络 路径

	// MediaObject 扩展属性
	private String urlContent; // 用于分享URL
	private boolean isFriendCircle;// 是否是朋友圈
	/**
	 * When set and the share type is not text, the sender uses this object as the message body;
	 * with a text type it is ignored.
	 */
	private WXMediaMessage.IMediaObject mediaObject;// MediaObject
	/**
	 * Replaces the title in the sent message when isFriendCircle is true.
	 */
	private String systemMsg;

	private int width;
	private int height;
	private String webpageUrl;

	private PreferenceManager.OnActivityResultListener activityResultListener;

	public static final int RESULT_ID = 0X0a;


	/**
	 * Resets the per-message content to null or false so the next share starts empty. It keeps
	 * app, shareType, width, height and the activity result listener, which survive across shares
	 * until set again.
	 */
	public void clearData() {
		title = null;
		description = null;
		mediaObjects = null;
		urlContent = null;
		isFriendCircle = false;
		extInfo = null;
		mediaObject = null;
		systemMsg = null;
		thumbUrl = null;
		webpageUrl = null;
		filePath = null;
		filePath_thumb = null;
	}

	public PreferenceManager.OnActivityResultListener getActivityResultListener() {
		return activityResultListener;
	}

	public String getApp() {
		return app;
	}

	public String getDescription() {
		return description;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFilePath_thumb() {
		return filePath_thumb;
	}

	public int getHeight() {
		return height;
	}

	public WXMediaMessage.IMediaObject getMediaObject() {
		return mediaObject;
	}

	public byte[] getMediaObjects() {
		return mediaObjects;
	}

	public ShareType getShareType() {
		return shareType;
	}

	public String getSystemMsg() {
		return systemMsg;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getUrlContent() {
		return urlContent;
	}

	public String getWebpageUrl() {
		return webpageUrl;
	}

	public int getWidth() {
		return width;
	}

	public boolean isFriendCircle() {
		return isFriendCircle;
	}

	public void setActivityResultListener(PreferenceManager.OnActivityResultListener activityResultListener) {
		this.activityResultListener = activityResultListener;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFilePath_thumb(String filePath_thumb) {
		this.filePath_thumb = filePath_thumb;
	}

	public void setFriendCircle(boolean isFriendCircle) {
		this.isFriendCircle = isFriendCircle;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setMediaObject(WXMediaMessage.IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setMediaObjects(byte[] mediaObjects) {
		this.mediaObjects = mediaObjects;
	}

	public void setShareType(ShareType shareType) {
		this.shareType = shareType;
	}

	public void setSystemMsg(String systemMsg) {
		this.systemMsg = systemMsg;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrlContent(String urlContent) {
		this.urlContent = urlContent;
	}

	public void setWebpageUrl(String webpageUrl) {
		this.webpageUrl = webpageUrl;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
