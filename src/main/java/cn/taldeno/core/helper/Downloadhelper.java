/*
 * Downloads a URL to a local file on an AsyncTask while a horizontal progress dialog shows the
 * percentage. onPreExecute opens the dialog, doInBackground copies the body in 8 KB chunks and
 * publishes progress, and onPostExecute closes the dialog, then either shows a network-error toast
 * or, if asked, opens the file. Cancelling the dialog flags the task, and the copy loop checks
 * that flag between chunks.
 */
package cn.taldeno.core.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import cn.taldeno.core.R;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.util.IntentUtil;
import cn.taldeno.core.view.ProgressBarDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file with a progress dialog (cancelling it stops the download) and, when asked,
 * opens the file when done (an APK: the installer).
 */
public class Downloadhelper {
	private Context context;
	private boolean openWhenDone;

	public Downloadhelper(Context context, boolean openWhenDone) {
		this.context = context;
		this.openWhenDone = openWhenDone;
	}

	/**
	 * Each call starts its own task; AsyncTask requires execute to be called on the main thread.
	 */
	public void downLoadFile(final String message, final String url, final String localPath) {
		new AsyncTask<Object, Integer, File>() {
			private ProgressBarDialog dialog;

			@Override
			protected void onPreExecute() {
				dialog = ViewHelper.showProgressHorizontal(context, null, message, true, false,
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface d) {
								// Passing false does not interrupt a read in progress; the loop
								// stops at the next chunk. After a cancel, AsyncTask runs
								// onCancelled instead of onPostExecute, so no toast appears.
								cancel(false);
							}
						});
			}

			@Override
			protected File doInBackground(Object... params) {
				File file = new File(localPath);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// A status other than 200 gives null, which leads to the network-error toast.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						conn.disconnect();
						return null;
					}
					// This is -1 when the server sends no length, and then no progress is
					// published.
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = null;
					try {
						out = new FileOutputStream(file);
						byte[] buf = new byte[8192];
						int n;
						long done = 0;
						while ((n = in.read(buf)) != -1) {
							if (isCancelled()) {
								return null;
							}
							out.write(buf, 0, n);
							done += n;
							if (total > 0) {
								// done is a long, so done * 100 cannot overflow; e.g. 4096 of 8192
								// bytes gives 50.
								publishProgress((int) (done * 100 / total));
							}
						}
					} finally {
						if (out != null) {
							out.close();
						}
						in.close();
						conn.disconnect();
					}
					return file;
				} catch (Exception e) {
					// Any exception, including a failed close in the finally block, ends in null
					// and the toast.
					CorePreferences.ERROR("download failed: " + url, e);
					return null;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				dialog.setProgress(values[0]);
			}

			@Override
			protected void onPostExecute(File file) {
				dialog.dismiss();
				if (file == null) {
					ViewHelper.showToast(context, R.string.net_error);
				} else if (openWhenDone) {
					IntentUtil.openFileByType(context, file);
				}
			}
		}.execute();
	}
}
