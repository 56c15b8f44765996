/*
 * Downloads a URL to a local file on a new thread per request and reports each result through a
 * Handler to one DownloadListener. downLoadFile registers a DownloaderInfo under a time-based id
 * and returns that id at once. The worker streams the body to the file, counting bytes in that
 * record, then posts a completed or error message. The handler sets the record's status and calls
 * the listener. Cancelling clears the record's flag, which ends the copy loop and leads to an
 * error report.
 */
package cn.taldeno.updown.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import cn.taldeno.core.constant.CorePreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HttpDownloaderManager {

	public interface DownloadListener {
		/**
		 * 下载完成
		 * 
		 * @param downloadId
		 *            下载任务标识
		 */
		public void onComplete(long downloadId);

		/**
		 * 下载错误
		 * 
		 * @param downloadId
		 *            下载任务标识
		 */
		public void onError(long downloadId);

	}

	/*************************************************** Http下载 ***********************************************************************/
	public static final String ACTION_DOWNLOAD_COMPLETE = "android.author.cloud.download.DOWNLOAD_COMPLETE";
	public static final String EXTRA_DOWNLOAD_ID = "extra_download_id";
	

	public static final int MSG_DOWNLOAD_STATUS_COMPLETED = 0;
	public static final int MSG_DOWNLOAD_STATUS_ERROR = 1;
	
	public Context mContext = null;
	private int connectTimeout = 30000; /* 设置链接超时 默认30s */
	private int readTimeout = 30000; /* 设置读取时间 默认30s */
	private Proxy mProxy = null;
	/**
	 * Reached from callers, worker threads and the handler, so it is wrapped as a synchronized
	 * map.
	 */
	public Map<Long, DownloaderInfo> downloaderInfos = Collections.synchronizedMap(new HashMap<Long, DownloaderInfo>());

	private DownloadListener downloadListener;

	/**
	 * Built without a looper argument, so messages are handled on the thread that constructed this
	 * manager; any exception, including one from the listener, is printed and dropped.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {

				switch (msg.what) {
				case MSG_DOWNLOAD_STATUS_COMPLETED:
					long completedId = (Long) msg.obj;
					downloaderInfos.get(completedId).setStatus(DownloaderInfo.DOWNLOAD_STATUS_COMPLETED);
					if (downloadListener != null) {
						downloadListener.onComplete(completedId);
					}
					break;
				case MSG_DOWNLOAD_STATUS_ERROR:
					long downloadId = (Long) msg.obj;
					downloaderInfos.get(downloadId).setStatus(DownloaderInfo.DOWNLOAD_STATUS_ERROR);
					if (downloadListener != null) {
						downloadListener.onError(downloadId);
					}
					break;
				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public HttpDownloaderManager(Context context) {
		this.mContext = context;
		setDefaultHostnameVerifier();
	}

	/**
	 * Runs before each download: on a mobile network with a system default proxy host, connections
	 * go through that HTTP proxy, otherwise they go directly.
	 */
	private void detectProxy() {
		mProxy = null;
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = manager.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isAvailable()) {
			int networkType = networkInfo.getType();
			if (networkType == ConnectivityManager.TYPE_MOBILE) {
				final String proxyHost = android.net.Proxy.getDefaultHost();
				final int port = android.net.Proxy.getDefaultPort();

				if (proxyHost != null) {
					InetSocketAddress sa = new InetSocketAddress(proxyHost, port);
					mProxy = new Proxy(Proxy.Type.HTTP, sa);
				}
			}
		}
	}

	private void setDefaultHostnameVerifier() {
		// 委托给系统默认的主机名校验
		final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		// Installed as the process-wide default, this wrapper passes every check to the verifier
		// that was the default before, so HTTPS hosts are accepted exactly as that verifier
		// decides.
		HostnameVerifier hostnameVerifier = new HostnameVerifier() {

			@Override
			public boolean verify(String hostname, SSLSession session) {

				return defaultVerifier.verify(hostname, session);
			}
		};

		HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);

	}

	/**
	 * Returns true only if the stream reached its end while the record still allowed downloading;
	 * an IOException or a cancel gives false.
	 */
	private boolean urlDownloadToFile(long id, String urlStr, String path) {
		boolean isOK = false;
		detectProxy();
		InputStream inStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection urlcon = null;
			if (mProxy != null) {
				urlcon = (HttpURLConnection) url.openConnection(mProxy);
			} else {
				urlcon = (HttpURLConnection) url.openConnection();
			}
			urlcon.setConnectTimeout(connectTimeout);
			urlcon.setReadTimeout(readTimeout);
			urlcon.setDoInput(true);

			// getContentLength gives -1 when the server sends no length, so maxSize can be
			// negative; Downloader only copies it when it is above 0.
			DownloaderInfo downInfo = downloaderInfos.get(id);

			/* 记录文件的最大长度 */
			downInfo.setMaxSize(urlcon.getContentLength());

			// 开始链接
			urlcon.connect();
			// 获取文件流
			inStream = urlcon.getInputStream();

			File file = new File(path);
			// createNewFile keeps an existing file, but FileOutputStream then truncates it, so
			// each attempt rewrites the file from byte 0.
			file.createNewFile();
			fileOutputStream = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len = 0;
			// read runs before the flag is checked, so after a cancel one more buffer is read and
			// dropped. Example: reads of 1024, 1024 and 500 bytes leave nowSize at 2548.
			while ((len = inStream.read(buf)) > 0 && downInfo.isDownloading()) {
				fileOutputStream.write(buf, 0, len);
				downInfo.setNowSize(downInfo.getNowSize() + (long) len); /* 文件流写到文件的地方才有下载量的改变 */
			}

			if (downInfo.isDownloading()) {
				isOK = true;
			}

		} catch (IOException e) {
			isOK = false;
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return isOK;
	}

	public void cancelDownload(long id) {
		// Only clears the flag; the worker sees it at its next loop check and then posts an error.
		downloaderInfos.get(id).setDownloading(false);
	}

	/**
	 * 根据永久链接下载文件
	 * 
	 * @param httpurl
	 *            文件永久链接
	 * @param path
	 *            本地存放路径
	 * @return 下载记录ID
	 */
	public long downLoadFile(final String httpurl, final String path) {
		CorePreferences.DEBUG("downLoadFile,url:"+httpurl+",local:"+path);
		
		DownloaderInfo downinfo = new DownloaderInfo();
		final long id = downinfo.getId(); /* 获取ID */
		// The record is stored before the thread starts, so the worker and any getDownloaderInfo
		// or cancelDownload call made right after this returns can find it.
		downloaderInfos.put(id, downinfo); /* 加入记录 */
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Both outcomes go through the handler, so status changes and listener calls
				// happen on its thread, not on this worker.
				if (isDownloadFile(id, httpurl, path)) {
					Message msg = new Message();
					msg.what = MSG_DOWNLOAD_STATUS_COMPLETED;
					msg.obj = id;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = MSG_DOWNLOAD_STATUS_ERROR;
					msg.obj = id;
					mHandler.sendMessage(msg);
				}
			}
		}).start();

		return id;
	}

	public DownloadListener getDownloadListener() {
		return downloadListener;
	}

	public DownloaderInfo getDownloaderInfo(long id) {
		return downloaderInfos.get(id);
	}

	public boolean isDownloadFile(long id, String httpurl, String path) {
		boolean isOK = false;
		try {
			// Other exceptions from the download are caught here too, so they are reported as an
			// error message.
			isOK = urlDownloadToFile(id, httpurl, path);
		} catch (Exception e) {
			e.printStackTrace();
			isOK = false;
		}
		return isOK;
	}

	public void setDownloadListener(DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	public int tetDownloadInfoStauts(long id) {
		return downloaderInfos.get(id).getStatus();
	}

}
