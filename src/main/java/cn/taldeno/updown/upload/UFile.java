/*
 * A plain bean for one file to upload and its queue record. It holds the request inputs (local
 * path, part name, JSON extra fields, target URL), the business key outerid, and referId, which
 * links to the HttpUploaderManager upload id. It also holds progress values copied from that
 * upload. Uploader uses type for its queue stage (UPLOAD_STAUTS_*), while status holds the
 * UploaderInfo status.
 */
package cn.taldeno.updown.upload;

import cn.taldeno.core.bean.BaseBean;

/**
 * 向服务器上传文件信息
 */
public class UFile extends BaseBean {

	/**
	 * 本地文件路径
	 */
	private String localFileUri;
	/**
	 * 文件对应标示
	 */
	private String fileParam;
	/**
	 * 请求的其他参数
	 */
	private String extralParam;
	/**
	 * 后台上传的url
	 */
	private String remoteFileUri;
	/**
	 * 业务相关的普通id
	 */
	private String outerid;
	/**
	 * 文件的身份，用户可定义
	 */
	private int identity;
	/**
	 * Defaults to 5 when never set.
	 */
	private int priority =5;
	/**
	 * The id returned by HttpUploaderManager.uploadFile, used to look up progress and to cancel.
	 */
	private long referId;
	
	/**
	 * Copied from UploaderInfo.getStatus by Uploader.getUploadingStatus.
	 */
	private int status;
	/**
	 * Bytes of the encoded multipart body sent so far, boundaries included, not just file bytes.
	 */
	private long uploadSize;
	/**
	 * Filled once from the entity content length while it is still zero or below.
	 */
	private long totalSize;
	
	/**
	 * 文件状态描述
	 */
	private int reason;

	/**
	 * Holds Uploader's UPLOAD_STAUTS_* stage, which getStatusByOuterId returns.
	 */
	private int type;
	
	
	/**
	 * Expected to be JSON object text; each key becomes a separate form field in the request.
	 */
	public String getExtralParam() {
		return extralParam;
	}

	public String getFileParam() {
		return fileParam;
	}

	public int getIdentity() {
		return identity;
	}

	public String getLocalFileUri() {
		return localFileUri;
	}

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

	public int getStatus() {
		return status;
	}
	public long getTotalSize() {
		return totalSize;
	}

	public int getType() {
		return type;
	}

	public long getUploadSize() {
		return uploadSize;
	}

	public void setExtralParam(String extralParam) {
		this.extralParam = extralParam;
	}

	public void setFileParam(String fileParam) {
		this.fileParam = fileParam;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public void setLocalFileUri(String localFileUri) {
		this.localFileUri = localFileUri;
	}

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

	public void setStatus(int status) {
		this.status = status;
	}
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUploadSize(long uploadSize) {
		this.uploadSize = uploadSize;
	}

}
