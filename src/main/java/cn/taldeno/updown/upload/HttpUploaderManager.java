/*
 * Runs each upload on its own thread and reports the outcome on a Handler. uploadFile(UFile)
 * registers a new UploaderInfo under its id and starts a thread that posts a multipart request
 * through the shared HttpClient. That thread then sends a completed or error message to mHandler,
 * which sets the UploaderInfo status and calls the UploadListener. During the transfer the
 * entity's progress callback writes bytes sent into the same UploaderInfo, which also holds the
 * HttpPost so cancelUpload can abort it. Success is decided by OnServerResponse from the response
 * body text.
 */
package cn.taldeno.updown.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.json.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.apache.james.mime4j.util.CharsetUtil;

public class HttpUploaderManager {

	public interface OnServerResponse {
		boolean isSuccess(String serverResponse);
	}

	public static interface UploadListener {
		void onComplete(long uploadId, String reponse);

		void onError(long uploadId, String reponse);
	}

	public static final String ACTION_UPLOAD_COMPLETE = "android.author.cloud.download.UPLOAD_COMPLETE";
	public static final String EXTRA_UPLOAD_ID = "extra_download_id";
	public static final int MSG_UPLOAD_STATUS_COMPLETED = 0;
	public static final int MSG_UPLOAD_STATUS_ERROR = 1;

	public Context mContext = null;

	/**
	 * Synchronized because entries are added on the caller's thread and read from upload threads
	 * and the handler.
	 */
	public Map<Long, UploaderInfo> uploaderInfos = Collections.synchronizedMap(new HashMap<Long, UploaderInfo>());
	private UploadListener uploadListener;

	public HttpUploaderManager(Context mContext,
			OnServerResponse onServerResponse) {
		this.mContext = mContext;
		this.httpClient = createDefClient();
		this.onServerResponse = onServerResponse;
	}

	private final HttpParams createHttpParams() {
		final HttpParams params = new BasicHttpParams();
		// Skips the check a pooled connection gets before it is reused.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		return params;
	}

	private HttpClient httpClient;

	private OnServerResponse onServerResponse;

	/**
	 * Blocking upload. It returns true only when the whole response is read and onServerResponse
	 * accepts it. Any exception, such as a missing file, bad extra JSON, a network error or an
	 * abort, is caught and gives false. The id must already be in uploaderInfos, or the null info
	 * fails at the first use and the result is false.
	 */
	private boolean uploadFile(final long id, String urlString,
			String fileParam, String localFile, String extralParam,
			OnServerResponse onServerResponse) {
		boolean isOk = false;
		try {
			HttpPost post = new HttpPost(urlString);
			post.addHeader("charset", HTTP.UTF_8);
			final UploaderInfo info = uploaderInfos.get(id);

			HttpMultipartMode mode = HttpMultipartMode.BROWSER_COMPATIBLE;// 兼容浏览器方式上传
			Charset charset = CharsetUtil.getCharset(HTTP.UTF_8);// 文件编码
			CustomMultipartEntity.ProgressListener progressListener = new CustomMultipartEntity.ProgressListener() {
				@Override
				public void transferred(long transfer) {
					info.setNowSize(transfer);
				}
			};
			// A null boundary lets the multipart library generate one.
			CustomMultipartEntity multipartEntity = new CustomMultipartEntity(
					mode, null, charset, progressListener);
			multipartEntity.addPart(fileParam, new FileBody(new File(
					localFile)));

			// extralParam is read as JSON object text, and each key becomes a UTF-8 text part. For
			// example, {"uid":"7"} adds a part named uid with value 7.
			if (!TextUtils.isEmpty(extralParam)) {// 其他基本参数
				JSONObject json = new JSONObject(extralParam);
				@SuppressWarnings("unchecked")
				Iterator<String> iterator = json.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					multipartEntity.addPart(key, new StringBody(json
							.getString(key), Charset.forName(HTTP.UTF_8)));
				}
			}
			// Read after every part is added, so the size covers the complete body that the
			// progress total counts toward.
			info.setMaxSize(multipartEntity.getContentLength());
			post.setEntity(multipartEntity);

			// Stored before execute so cancelUpload can abort while the body is being sent. The
			// abort makes execute throw, which ends here as false.
			info.setHttpPost(post);
			HttpResponse response = httpClient.execute(post, new BasicHttpContext());

			// Falls back to UTF-8 when the response declares no charset.
			String charsetName = HTTP.UTF_8;
			if (EntityUtils.getContentCharSet(response.getEntity()) != null) {
				charsetName = EntityUtils.getContentCharSet(response
						.getEntity());
			}
			String reponse = new String(EntityUtils.toByteArray(response
					.getEntity()), charsetName);

			// Only the callback's verdict on the body matters here; the HTTP status code is not
			// checked.
			if (onServerResponse.isSuccess(reponse)) {
				isOk = true;
			}

			// Set only after the body is read, so failures before this point leave the
			// UploaderInfo's earlier value for the listener.
			info.setHttpReponse(reponse);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOk;
	}

	/**
	 * An unknown id, or a request not yet stored, gives a NullPointerException that is caught and
	 * printed, so nothing is aborted.
	 */
	public void cancelUpload(long uploadId) {
		UploaderInfo info = uploaderInfos.get(uploadId);
		try {
			info.getHttpPost().abort();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建新的httpclient
	 **/
	public DefaultHttpClient createDefClient() {
		final SchemeRegistry supportedSchemes = new SchemeRegistry();
		// The standard default ports are used when a URL gives none.
		supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		final HttpParams params = createHttpParams();
		// One client serves every upload thread, hence the thread-safe connection
		// manager.
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, supportedSchemes), params);
	}

	/**
	 * An unknown id throws a NullPointerException, since the map lookup returns null.
	 */
	public int getUploadInfoStauts(long uploadId) {
		return uploaderInfos.get(uploadId).getStatus();
	}

	public UploadListener getUploadListener() {
		return uploadListener;
	}

	public UploaderInfo getUploaderInfo(long uploadId) {
		return uploaderInfos.get(uploadId);
	}

	/**
	 * Runs the upload on the caller's thread and blocks until it ends.
	 */
	public boolean isUploadedFile(final long refId, String urlString,
			String fileParam, String localFile, String extralParam,
			OnServerResponse onServerResponse) {
		return uploadFile(refId, urlString, fileParam, localFile, extralParam,
				onServerResponse);
	}

	/**
	 * Runs on the Handler's thread, so uploadListener callbacks run there too. Status is set to
	 * UploaderInfo.UPLOAD_STATUS_COMPLETED on completion and UPLOAD_STATUS_ERROR on error.
	 */
	private Handler mHandler = new Handler() {
		// msg.obj carries the Long id from uploadFile. The status is set before the listener runs,
		// so the listener already sees the final status. Exceptions from the listener are caught
		// here.
		public void handleMessage(android.os.Message msg) {
			try {
				switch (msg.what) {
				case MSG_UPLOAD_STATUS_COMPLETED:
					long uploadId = (Long) msg.obj;
					UploaderInfo info = uploaderInfos.get(uploadId);
					info.setStatus(UploaderInfo.UPLOAD_STATUS_COMPLETED);
					if (uploadListener != null) {
						uploadListener.onComplete(uploadId, info
								.getHttpReponse());
					}
					break;

				case MSG_UPLOAD_STATUS_ERROR:
					long uploadIdError = (Long) msg.obj;
					UploaderInfo infoError = uploaderInfos.get(uploadIdError);
					infoError.setStatus(UploaderInfo.UPLOAD_STATUS_ERROR);
					if (uploadListener != null) {
						uploadListener.onError(uploadIdError, infoError.getHttpReponse());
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

	public void setUploadListener(UploadListener uploadListener) {
		this.uploadListener = uploadListener;
	}

	/**
	 * The id is put in the map before the thread starts, so the thread's lookup finds it. The
	 * method returns at once, and Uploader stores the id as the file's referId.
	 */
	public long uploadFile(final UFile file) {
		CorePreferences.DEBUG("uploadFile,url:" + file.getRemoteFileUri()
				+ ",local:" + file.getLocalFileUri());
		UploaderInfo info = new UploaderInfo();
		final long id = info.getId();
		uploaderInfos.put(id, info);
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean isOk = isUploadedFile(id, file.getRemoteFileUri(),
						file.getFileParam(), file.getLocalFileUri(),
						file.getExtralParam(), onServerResponse);
				// Exactly one message is sent per upload, and the handler later applies the
				// matching status.
				if (isOk) {
					Message msg = new Message();
					msg.what = MSG_UPLOAD_STATUS_COMPLETED;
					msg.obj = id;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = MSG_UPLOAD_STATUS_ERROR;
					msg.obj = id;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
		return id;
	}
}
