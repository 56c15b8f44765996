/*
 * Holds the state of one HTTP download: byte counts updated by the worker thread, a status set
 * when the result arrives, and a flag cleared to cancel.
 */
package cn.taldeno.updown.download;

/* 此类主要记录具体下载某一文件的信息以及状态 */
public class DownloaderInfo {

	private long maxSize = 0; /* 记录下载最大值 */
	private long nowSize = 0; /* 记录当前下载到的值 */
	private int status; /* 记录下载的状态 */
	public static final int DOWNLOAD_STATUS_COMPLETED = 0; /* 下载完成 */
	public static final int DOWNLOAD_STATUS_ERROR = 1; /* 下载失败 */
	public static final int DOWNLOAD_STATUS_INPROCESS = 2; /* 正在下载 */
	public static final int DOWNLOAD_STATUS_CANCEL = 3; /* 取消下载 */

	/**
	 * Starts true so a new download runs until cancelDownload clears it.
	 */
	private boolean isDownloading = true;

	/**
	 * The creation time in milliseconds serves as the download id, the key in
	 * HttpDownloaderManager's map and the referId stored with the record.
	 */
	private long id = System.currentTimeMillis();

	public long getId() {
		return id;
	}

	public long getMaxSize() {
		return maxSize;
	}

	public long getNowSize() {
		return nowSize;
	}

	public int getStatus() {
		return status;
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	public void setNowSize(long nowSize) {
		this.nowSize = nowSize;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
