package cn.taldeno.updown.download;

import cn.taldeno.core.bean.BaseBean;

/**
 * 类名: DFile.java<br>
 * 功能: 文件下载实体类对象<br>
 */
public class DFile extends BaseBean {

	private long downSize; // 当前下载大小
	/**
	 * Assigned by the table's autoincrement. saveDFile does not write it back, so read the row
	 * again before any update keyed by identity.
	 */
	private int identity; // 本地文件ID
	private String localFileUri; // 本地存储路径
	private String outerid; // 业务ID 如果外部需要维护这个ID
	private int reason; // 当前下载状态原因
	/**
	 * Holds the DownloaderInfo id once the download starts. Both download callbacks find the row
	 * by this value.
	 */
	private long referId; // 外部文件ID 上报给系统下载文件 或者 系统返回外部文件ID
	private String remoteFileUri; // 要下载的远程路径

	/**
	 * Copied from DownloaderInfo.getStatus, so it holds DownloaderInfo.DOWNLOAD_STATUS_ codes, not
	 * Downloader's DOWN_STAUTS_ values.
	 */
	private int status; // 当前下载状态
	private long totalSize; // 文件大小
	/**
	 * Holds one of Downloader's DOWN_STAUTS_ values. DownloaderDBService writes it and selects
	 * queued and downloading rows by it.
	 */
	private int type; // 当前文件类型 DownloaderDBService定义
	/**
	 * Not a column of the dfile table, so it is never saved. Queue order depends on identity
	 * alone.
	 */
	private int priority = 5; // 优先级

	/**
	 * @return 当前下载大小
	 */
	public long getDownSize() {
		return downSize;
	}

	public int getIdentity() {
		return identity;
	}

	public String getLocalFileUri() {
		return localFileUri;
	}

	/**
	 * @return 业务ID 如果外部需要维护这个ID
	 */
	public String getOuterid() {
		return outerid;
	}

	public int getPriority() {
		return priority;
	}

	public int getReason() {
		return reason;
	}

	public long getReferId() {
		return referId;
	}

	public String getRemoteFileUri() {
		return remoteFileUri;
	}

	/**
	 * @return 当前下载状态
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @return 文件大小
	 */
	public long getTotalSize() {
		return totalSize;
	}

	/**
	 * @return 当前文件类型 DownloaderDBService定义
	 */
	public int getType() {
		return type;
	}

	public void setDownSize(long downSize) {
		this.downSize = downSize;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public void setLocalFileUri(String localFileUri) {
		this.localFileUri = localFileUri;
	}

	/**
	 * @param outerid
	 *            业务ID 如果外部需要维护这个ID
	 */
	public void setOuterid(String outerid) {
		this.outerid = outerid;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	public void setReferId(long referId) {
		this.referId = referId;
	}

	public void setRemoteFileUri(String remoteFileUri) {
		this.remoteFileUri = remoteFileUri;
	}

	/**
	 * @param status
	 *            当前下载状态
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @param totalSize
	 *            文件大小
	 */
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	/**
	 * @param type
	 *            当前文件类型 DownloaderDBService定义
	 */
	public void setType(int type) {
		this.type = type;
	}

}
