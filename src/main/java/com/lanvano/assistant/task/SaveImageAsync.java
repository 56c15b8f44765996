/*
 * Downloads off the main thread: doInBackground streams the first photo's URL into a file with the
 * constructor's name in the app image folder and returns that file, or null on any exception;
 * onPostExecute then toasts either the failure text or the saved path.
 */
package com.lanvano.assistant.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.util.store.IOUtil;

import com.lanvano.assistant.model.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads a picture (Photo.p_url) into the app's picture folder under the given file name and
 * tells the user where it went.
 */
public class SaveImageAsync extends AsyncTask<Photo, Object, File> {

	private Context context;
	private String filename;

	public SaveImageAsync(Context context, String filename) {
		this.context = context;
		this.filename = filename;
	}

	@Override
	protected File doInBackground(Photo... photos) {
		try {
			File file = new File(CorePreferences.getAppImageSDPath(), filename);
			// Only photos[0] is used, and any other photos passed to execute are ignored. If the
			// URL cannot be opened, control goes straight to the outer catch before any output
			// stream is made.
			InputStream in = new URL(photos[0].getP_url()).openStream();
			OutputStream out = null;
			try {
				out = new FileOutputStream(file);
				IOUtil.copy(in, out);
			} finally {
				// The inner finally runs whether or not the copy succeeds. A copy failure still
				// reaches the outer catch and yields null.
				in.close();
				if (out != null) {
					out.close();
				}
			}
			return file;
		} catch (Exception e) {
			CorePreferences.ERROR(e);
			// Null is the failure signal that onPostExecute checks.
			return null;
		}
	}

	@Override
	protected void onPostExecute(File file) {
		Toast.makeText(context, file == null ? "图片保存失败" : "图片已保存到" + file.getPath(), Toast.LENGTH_SHORT).show();
	}
}
