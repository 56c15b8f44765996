/*
 * Static file helpers for external storage: existence checks, recursive delete and size, readable
 * size text, file names from URLs, content Uri to path, and writing bitmaps as JPEG or PNG bytes.
 * Saved images and temp files go under directories that CorePreferences supplies.
 */
package cn.taldeno.core.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.taldeno.core.constant.CorePreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtil {

	public static boolean isSDCARDMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isExistFile(String path) {
		return path != null && new File(path).exists();
	}

	/** 删除目录下的所有文件和子目录，目录本身保留 */
	public static void delAllFile(String dir) {
		// A null dir, a missing path or a plain file all give null from listFiles, so nothing is
		// deleted.
		File[] files = dir == null ? null : new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Subdirectories are emptied first because File.delete does not remove a directory
				// that still has entries.
				delAllFile(f.getPath());
			}
			f.delete();
		}
	}

	public static long getDirSize(File dir) {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		// A file counts its own length, which ends the recursion; a directory whose listing fails
		// adds 0.
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getDirSize(f);
			}
		}
		return size;
	}

	/** 0 gives "0 B"; e.g. 1536 gives "1.5 KB" */
	public static String convertFileSize(long size) {
		String[] units = { "B", "KB", "MB", "GB" };
		double value = size;
		int unit = 0;
		// Divides by 1024 until the value is below 1024 or the unit is GB; e.g. 5242880 becomes
		// 5120, then 5, giving "5 MB". Sizes past GB stay in GB, e.g. 2 TB gives "2048 GB".
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// Bytes print as the whole number; larger units keep at most one decimal, and "0.#" drops
		// a trailing zero.
		return (unit == 0 ? String.valueOf(size) : new DecimalFormat("0.#").format(value)) + " " + units[unit];
	}

	/** 地址最后一段（不含参数），例如 http://h/a/b.apk?x=1 得到 b.apk */
	public static String getFileNameFromUrl(String url) {
		String path = url;
		// A URL with no '?' keeps its whole text; with no '/' lastIndexOf gives -1, so the whole
		// path is returned, e.g. "a.apk" stays "a.apk".
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** 相册等返回的 Uri 对应的文件路径；没有路径列的提供者（云端、下载）返回null */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// file: Uris already carry the path; any other Uri is queried for the media DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			int column = cursor.getColumnIndex(projection[0]);
			// An empty result or a provider without the column gives null; the finally block
			// closes the cursor in every case.
			return cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
		} finally {
			cursor.close();
		}
	}

	/** 图片以 JPEG 存入应用的图片目录 */
	public static File saveImage(Bitmap bitmap) throws IOException {
		// If the image directory does not exist, FileOutputStream throws and the IOException
		// reaches the caller.
		File file = new File(CorePreferences.getAppImageSDPath(), System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			// The stream is closed even when compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
		return file;
	}

	/** 应用临时目录下的新空文件 */
	public static File createTempFile() throws IOException {
		// createTempFile adds a unique part between the "tmp" prefix and ".tmp", so each call
		// creates a new file.
		return File.createTempFile("tmp", ".tmp", new File(CorePreferences.getAppTmpSDPath()));
	}

	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
