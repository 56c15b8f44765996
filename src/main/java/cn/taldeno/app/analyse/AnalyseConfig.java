/*
 * Mutable holder for analytics settings: the upload URL, display metrics, app name, buffer size
 * and channel. HouseAnalyse.setInitConfig stores it and copies the buffer size into its flush
 * threshold at that moment. The screen string built from the metrics is cached on first use, while
 * the URL, app name and channel are read again for every event or upload.
 */
package cn.taldeno.app.analyse;

import android.util.DisplayMetrics;

/**
 * 统计配置
 */
public class AnalyseConfig {

	private String url;
	private DisplayMetrics dispalyMetrics;
	private String app;
	/**
	 * This becomes HouseAnalyse's flushSize: a background upload sends only when at least this
	 * many records are stored.
	 */
	private int bufferSize;
	private String channel;

	public AnalyseConfig(String url, DisplayMetrics dispalyMetrics, String app, int bufferSize, String channel) {
		super();
		this.url = url;
		this.dispalyMetrics = dispalyMetrics;
		this.app = app;
		this.bufferSize = bufferSize;
		this.channel = channel;
	}

	public String getApp() {
		return app;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public String getChannel() {
		return channel;
	}

	public DisplayMetrics getDispalyMetrics() {
		return dispalyMetrics;
	}

	public String getUrl() {
		return url;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setDispalyMetrics(DisplayMetrics dispalyMetrics) {
		this.dispalyMetrics = dispalyMetrics;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
