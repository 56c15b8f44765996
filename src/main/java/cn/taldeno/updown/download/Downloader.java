package cn.taldeno.updown.download;

import android.content.Context;

import cn.taldeno.core.constant.CorePreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 类名: Downloader.java<br>
 * 功能: 系统下载类封装<br>
 */
public class Downloader {

	/**
	 * One-shot callbacks keyed by outerid. Each is removed from the map after its first onComplete
	 * or onError.
	 */
	public static interface DownloadCompleteListener {

		void onComplete(DFile dfile);

		void onError(DFile dfile);
	}

	/**需要下载的状态*/
	public static final int DOWN_STAUTS_UNKONW = -1; // 未知状态
	public static final int DOWN_STAUTS_QUEUE = 1; // 队列
	public static final int DOWN_STAUTS_DOWNING = 2; // 下载中
	public static final int DOWN_STAUTS_DOWNED = 3; // 已下载完成

	private Context context;
	private DownloaderDBService dbService;
	HttpDownloaderManager httpDownloaderManager;

	private Map<String, DownloadCompleteListener> onDownloadCompleteListeners;

	private volatile boolean destroyed;

	// outerids of the files that failed since a file was last added; until then the queue passes them over
	private final Set<String> failedIds = Collections.synchronizedSet(new HashSet<String>());

	public Downloader(Context context) {
		this.context = context;
		dbService = DownloaderDBService.getDBService(context);
		httpDownloaderManager = new HttpDownloaderManager(context);
		// These callbacks run on the thread that created httpDownloaderManager, through its
		// Handler.
		httpDownloaderManager.setDownloadListener(new HttpDownloaderManager.DownloadListener() {

			// 完成
			@Override
			public void onComplete(long referId) {
				CorePreferences.DEBUG("httpDownloaderManager.onComplete..");
				if (destroyed) {
					return;
				}
				DFile dFile = dbService.getDFileByReferId(referId);
				if (dFile != null) {
					// Copies sizes and status from DownloaderInfo first, so completedFile saves
					// them instead of the values read from the table.
					getDownloadingStatus(dFile);
					completedFile(dFile);
					if (onDownloadCompleteListeners != null) {
						DownloadCompleteListener listener = onDownloadCompleteListeners.get(dFile.getOuterid());
						if (listener != null) {
							listener.onComplete(dFile);
							onDownloadCompleteListeners.remove(dFile.getOuterid());
						}
					}
				}

			}

			// 错误
			@Override
			public void onError(long referId) {
				CorePreferences.DEBUG("httpDownloaderManager.onError..");
				if (destroyed) {
					return;
				}
				DFile dFile = dbService.getDFileByReferId(referId);
				if (dFile != null) {
					erroredFile(dFile);
					if (onDownloadCompleteListeners != null) {
						DownloadCompleteListener listener = onDownloadCompleteListeners.get(dFile.getOuterid());
						if (listener != null) {
							listener.onError(dFile);
							onDownloadCompleteListeners.remove(dFile.getOuterid());
						}
					}
				}
			}
		});
		// startNewDownFile starts nothing while any row is marked downloading. A row left in that
		// state by an earlier run would block it, and this update clears the mark.
		DFile downFile = dbService.getDownloadingDFile();
		if (downFile != null) {
			dbService.moveDonwloadingToQueue(downFile);
		}
		startNewDownFile();
	}

	/**
	 * @param dFile
	 *            文件实体
	 * @return 系统下载ID
	 */
	private long downFile(DFile dFile) {
		synchronized (this) {
			CorePreferences.DEBUG("downFile..");
			return httpDownloaderManager.downLoadFile(dFile.getRemoteFileUri(), dFile.getLocalFileUri());
		}
	}

	/**
	 * 增加DFile
	 * 
	 * @param dFile
	 */
	public void addDFile(DFile dFile) {
		CorePreferences.DEBUG("addDFile..");
		failedIds.clear();
		dbService.saveDFile(dFile, DOWN_STAUTS_QUEUE);
		startNewDownFile();
	}

	/**
	 * One listener per outerid. A second call for the same outerid replaces the first.
	 */
	public void addDownloadCompleteListener(String outerid, DownloadCompleteListener listener) {
		if (onDownloadCompleteListeners == null) {
			onDownloadCompleteListeners = new HashMap<String, DownloadCompleteListener>();
		}
		onDownloadCompleteListeners.put(outerid, listener);
	}

	/**
	 * 完成文件下载的处理
	 * 
	 * @param dFile
	 */
	public void completedFile(DFile dFile) {
		synchronized (this) {
			dbService.moveDonwloadingToDownloaded(dFile);
			startNewDownFile();
		}
	}

	/**
	 * 销毁
	 */
	public void destory() {
		// Clears the downloading mark as the constructor does, so the next Downloader can start a
		// download.
		destroyed = true;
		DFile downFile = dbService.getDownloadingDFile();
		if (downFile != null) {
			httpDownloaderManager.cancelDownload(downFile.getReferId());
			dbService.moveDonwloadingToQueue(downFile);
		}
	}

	/**
	 * 错误文件下载的处理<br>
	 * The file goes back to the queue but is not tried again before the next file is added, so
	 * the files behind it run first and a lasting error is not retried at once and forever.
	 * 
	 * @param dFile
	 */
	public void erroredFile(DFile dFile) {
		synchronized (this) {
			dbService.moveDonwloadingToQueue(dFile);
			failedIds.add(dFile.getOuterid());
			startNewDownFile();
		}
	}

	/**
	 * 通过outerId获取dFile对象
	 * 
	 * @param outerId
	 * @return
	 */
	public DFile getDFileByOuterId(String outerId) {
		return dbService.getDFileByOuterId(outerId);
	}

	/**
	 * 如果存在正在下载的文件则返回, 否则返回null
	 * 
	 * @return
	 */
	public DFile getDownloadingDFile() {
		return dbService.getDownloadingDFile();
	}

	/**
	 * 获取下载中的状态
	 * 
	 * @param dFile
	 */
	public void getDownloadingStatus(DFile dFile) {
		synchronized (this) {
			DownloaderInfo downloaderInfo = httpDownloaderManager.getDownloaderInfo(dFile.getReferId());
			if (downloaderInfo != null) {
				dFile.setDownSize(downloaderInfo.getNowSize());

				// 设置状态
				dFile.setStatus(downloaderInfo.getStatus());

				// 设置文件大小
				if (dFile.getTotalSize() <= 0) {
					long maxSize = downloaderInfo.getMaxSize();
					if (maxSize > 0) {
						dFile.setTotalSize(maxSize);
					}
					// Runs only while totalSize is still <= 0. If the server sent no length
					// (maxSize -1), totalSize stays 0 and this write repeats on every call.
					dbService.updateDownloadingInfo(dFile);
				}
			}
		}
	}

	/**
	 * 通过outerId获取状态
	 * 
	 * @param outerId
	 * @return
	 */
	public int getStatusByOuterId(String outerId) {
		// The row's type, not its status, holds the DOWN_STAUTS_ value. The result is -1 when no
		// row has this outerId.
		DFile dFile = dbService.getDFileByOuterId(outerId);
		int status = DOWN_STAUTS_UNKONW;
		if (dFile != null) {
			status = dFile.getType();
		}
		return status;
	}

	/**
	 * 正在下载中
	 * 
	 * @return
	 */
	public boolean isDowning() {
		return getDownloadingDFile() != null;
	}

	/**
	 * 删除下载文件通过id
	 * 
	 * @param outerId
	 */
	public void removeFileByOuterId(String outerId) {
		synchronized (this) {
			DFile file = dbService.getDFileByOuterId(outerId);
			if (file != null) {
				// Cancelling stops the worker after its current buffer. The worker then reports
				// onError, which finds no row because it is already deleted. Downloading and queued
				// rows are deleted; finished rows are left alone.
				if (file.getType() == DOWN_STAUTS_DOWNING) {
					httpDownloaderManager.cancelDownload(file.getReferId());
					dbService.removeDFileOuterId(file.getOuterid());
					startNewDownFile();
				} else if (file.getType() == DOWN_STAUTS_QUEUE) {
					dbService.removeDFileOuterId(file.getOuterid());
				}
			}
		}
	}

	/**
	 * 开始下载新的文件<br>
	 * 判断是否还有文件在队列中<br>
	 * 获取这个文件信息<br>
	 * 下载这个文件<br>
	 * 更新信息
	 */
	public void startNewDownFile() {
		synchronized (this) {
			CorePreferences.DEBUG("startNewDownFile..");
			// At most one row downloads at a time. Later rows wait until completedFile or
			// erroredFile calls this again.
			if (dbService.getDownloadingDFile() == null) {
				DFile firstQueueFile = dbService.getFirstQueueDFile();
				if (firstQueueFile != null && failedIds.contains(firstQueueFile.getOuterid())) {
					firstQueueFile = null;
					for (DFile queued : dbService.getDFiles(DOWN_STAUTS_QUEUE)) {
						if (!failedIds.contains(queued.getOuterid())) {
							firstQueueFile = queued;
							break;
						}
					}
				}
				if (firstQueueFile != null) {
					// referId must be stored with the downloading mark, because both callbacks
					// look the row up by it.
					firstQueueFile.setReferId(downFile(firstQueueFile));
					dbService.moveQueueToDonwloading(firstQueueFile);
				}
			}
		}
	}

}
