/*
 * A persistent upload queue that runs one file at a time. Files are stored through
 * UploaderDBService with a stage. When nothing is uploading, startNewUploadFile picks a queued
 * file not in failedIds, starts it through HttpUploaderManager and saves the returned referId. The
 * manager's callbacks find the file by referId and move it to uploaded, or back to the queue. They
 * then notify and drop that outerid's UploadCompleteListener and start the next file. Methods that
 * change stages synchronize on this instance.
 */
package cn.taldeno.updown.upload;

import android.content.Context;

import cn.taldeno.core.constant.CorePreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 对外的顶层类
 */
public class Uploader {

	private Context context;
	private UploaderDBService dbService;
	HttpUploaderManager httpUploaderManager;
	/**
	 * Created lazily. Adding a second listener for the same outerid replaces the first, and each
	 * entry is removed after it is notified once.
	 */
	private Map<String, UploadCompleteListener> onUploadCompleteListeners;// key 为文件的outerId
	/**
	 * 
	 * 加入队列
	 */
	public final static int UPLOAD_STAUTS_QUEUE = 1;
	/**
	 * 正在上传
	 */
	public final static int UPLOAD_STAUTS_UPLOADING = 2;
	/**
	 * http上传 成功
	 */
	public final static int UPLOAD_STAUTS_UPLOADED = 3;
	/**
	 * 无记录
	 */
	public final static int UPLOAD_STAUTS_UNKONW = -1;

	/**
	 * Once set, both callbacks return early, so no stage changes and no new uploads follow.
	 */
	private volatile boolean destroyed;

	// outerids of the files that failed since a file was last added; until then the queue passes them over
	private final Set<String> failedIds = Collections.synchronizedSet(new HashSet<String>());

	public Uploader(Context context, HttpUploaderManager.OnServerResponse onServerResponse) {
		dbService = UploaderDBService.getDBService(context);
		httpUploaderManager = new HttpUploaderManager(context,
				onServerResponse);
		httpUploaderManager
				.setUploadListener(new HttpUploaderManager.UploadListener() {// 上传结束和错误时的接口
					@Override
					public void onComplete(long referId, String reponse) {
						CorePreferences.DEBUG("httpUploaderManager.onComplete..");
						if (destroyed) {
							return;
						}
						UFile uFile = dbService.getUFileByReferId(referId);
						if (uFile != null) {
							// Copies the final progress and total from UploaderInfo into uFile
							// before it is marked uploaded.
							getUploadingStatus(uFile);
							completeuFile(uFile);
							if (onUploadCompleteListeners != null) {
								UploadCompleteListener listener = onUploadCompleteListeners
										.get(uFile.getOuterid());
								if (listener != null) {
									listener.onComplete(uFile,reponse);
									// Removed after the call, so a listener fires for only one
									// outcome.
									onUploadCompleteListeners.remove(uFile.getOuterid());
								}
							}
						}
					}

					@Override
					public void onError(long referId, String reponse) {
						CorePreferences.DEBUG("httpUploaderManager.onError..");
						if (destroyed) {
							return;
						}
						UFile uFile = dbService.getUFileByReferId(referId);
						if (uFile != null) {
							erroreuFile(uFile);
							if (onUploadCompleteListeners != null) {
								UploadCompleteListener listener = onUploadCompleteListeners
										.get(uFile.getOuterid());
								if (listener != null) {
									listener.onError(uFile,reponse);
									onUploadCompleteListeners.remove(uFile.getOuterid());
								}
							}
						}
					}
				});
		dbService.clearUndone();
	}

	public void addUFile(UFile uFile) {
		CorePreferences.DEBUG("addUFile..");
		// Each add gives earlier failures another chance. If A failed and B is added, A can start
		// again when it is first in the queue.
		failedIds.clear();
		dbService.saveUFile(uFile, UPLOAD_STAUTS_QUEUE);
		startNewUploadFile();// 立即查看是否上传
	}
	public void addUploadCompleteListener(String outerId,UploadCompleteListener listener){
		if(onUploadCompleteListeners ==null){
			onUploadCompleteListeners = new HashMap<String, Uploader.UploadCompleteListener>();
		}
		onUploadCompleteListeners.put(outerId, listener);
	}
	
	public static interface UploadCompleteListener{
		void onError(UFile uFile,String reponse);
		
		void onComplete(UFile uFile,String reponse);
	}

	/**
	 * 完成一个uFile上传
	 * 
	 * @param uFile
	 */
	public void completeuFile(UFile uFile) {
		synchronized (this) {
			dbService.moveUploadingToUploaded(uFile);
			startNewUploadFile();// 一个完成了，去找下一个继续
		}
	}

	/**
	 * Aborts the HTTP request of an in-flight file and returns the file to the queue so it can run
	 * again later.
	 */
	public void destory() {
		// Set before the abort, so the error callback from the aborted request is ignored rather
		// than requeuing the file and starting another.
		destroyed = true;
		UFile uFile = dbService.getUploadingUFile();
		if (uFile != null) {
			httpUploaderManager.cancelUpload(uFile.getReferId());
			dbService.moveUploadingToQueue(uFile);
		}
	}

	/**
	 * 一个uFile上传发生了错误<br>
	 * The file goes back to the queue but is not tried again before the next file is added.
	 * 
	 * @param uFile
	 */
	public void erroreuFile(UFile uFile) {
		synchronized (this) {//同一个时间只有一个
			dbService.moveUploadingToQueue(uFile);
			failedIds.add(uFile.getOuterid());
			startNewUploadFile();// 出现错误，移回队列，继续找下一个
		}
	}

	public int getStatusByOuterId(String outerId) {
		UFile uFile = dbService.getUFileByOuterId(outerId);
		if (uFile != null) {
			// Returns the queue stage kept in type, not the HTTP upload status.
			return uFile.getType();
		} else {
			return UPLOAD_STAUTS_UNKONW;
		}
	}

	public UFile getUFileByOuterId(String outerId) {
		return dbService.getUFileByOuterId(outerId);
	}

	/**
	 * 更新上传进度信息
	 * 
	 * @param uFile
	 */
	public void getUploadingStatus(UFile uFile) {
		synchronized (this) {
			UploaderInfo uploaderInfo = httpUploaderManager.getUploaderInfo(uFile.getReferId());
			 if(uploaderInfo!=null){
			 uFile.setUploadSize(uploaderInfo.getNowSize());
			 uFile.setStatus(uploaderInfo.getStatus());
			 // The total and the database update happen only while no total is known. Later calls
			 // change uFile in memory only.
			 if(uFile.getTotalSize()<=0 ){
				long temp =  uploaderInfo.getMaxSize();
				// A content length of zero or below leaves the total unset.
				if(temp>0){
					uFile.setTotalSize(temp);
				}
				dbService.updateUploadingInfo(uFile);
			 }
			
			 }
		}
	}

	public UFile getUploadingUFile() {
		return dbService.getUploadingUFile();
	}

	public boolean isUploading() {
		return getUploadingUFile()!=null;
	}

	public void removeFileByOuterId(String outerId) {
		synchronized (this) {
			UFile uFile = dbService.getUFileByOuterId(outerId);
			if (uFile != null) {
				// An uploading file is cancelled and deleted, as a queued one is. Files that are
				// already uploaded are left untouched.
				if (uFile.getType() == UPLOAD_STAUTS_UPLOADING) {// 上传中
					// If the record is gone when the aborted request's error arrives, onError
					// finds no file and does nothing. The next queued file is started here
					// instead.
					httpUploaderManager.cancelUpload(uFile.getReferId());
					dbService.removeUFileOuterId(uFile.getOuterid());
					startNewUploadFile();
				} else if (uFile.getType() == UPLOAD_STAUTS_QUEUE) {// 队列中
					dbService.removeUFileOuterId(uFile.getOuterid());
				}
			}
		}

	}

	private void startNewUploadFile() {
		synchronized (this) {
			CorePreferences.DEBUG("startNewUploadFile..");
			UFile uploadingUFile = dbService.getUploadingUFile();
			if (uploadingUFile == null) {
				UFile firstUFile = dbService.getFirstQueueUFile();
				// The first queued file is taken unless it failed; only then is the whole queue
				// scanned. For example, a queue of A (failed) and B starts B, and a queue where
				// every file failed starts nothing until addUFile.
				if (firstUFile != null && failedIds.contains(firstUFile.getOuterid())) {
					firstUFile = null;
					for (UFile queued : dbService.getUFiles(UPLOAD_STAUTS_QUEUE)) {
						if (!failedIds.contains(queued.getOuterid())) {
							firstUFile = queued;
							break;
						}
					}
				}
				if (firstUFile != null) {
					// The upload thread is already running when the record moves to uploading with
					// its new referId.
					firstUFile.setReferId(uploadFile(firstUFile));
					dbService.moveQueueToUploading(firstUFile);
				}
			}
		}
	}

	/**
	 * 上传单个文件
	 * 
	 * @param uFile
	 */
	private long uploadFile(UFile uFile) {
		synchronized (this) {
			CorePreferences.DEBUG("uploadFile..");
			return httpUploaderManager.uploadFile(uFile);
		}
	}

}
