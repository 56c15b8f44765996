/*
 * Keeps cached data as files in one directory, one file per key, named from the key's hash code.
 * The constructor resolves the directory, creates it with a .nomedia marker through
 * createDirectory, and records in aviable whether that worked. It then trims the directory if it
 * holds too many files. store writes a stream to a key's file, and getFile, exists, getInputStream
 * and invalidate all locate that same file. cleanup, cleanupSimple and clear sweep the whole
 * directory, with cleanup and clear leaving the .nomedia file in place.
 */
package cn.taldeno.core.util.store;

import android.os.Environment;
import android.util.Log;

import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BaseDiskCache implements DiskCache {
	/** storage directory */
	private File mStorageDirectory;
	/** storage aviable */
	private boolean aviable = false;

	private static final String TAG = "BaseDiskCache";
	/**
	 * cleanup treats files of at most this many bytes as unusable and deletes them.
	 */
	private static final int MIN_FILE_SIZE_IN_BYTES = 100;
	private static final String NOMEDIA = ".nomedia";
	/**
	 * 
	 * @param storageDirectory
	 *            dir in the file system
	 * @param directoryName
	 *            dir name
	 */
	public BaseDiskCache(String storageDirectory, String directoryName) {
		// With external storage mounted, storageDirectory is taken relative to its root, so
		// "app/cache" becomes <external root>/app/cache; otherwise the path is used as given.
		File tempDir = FileUtil.isSDCARDMounted()?new File(Environment.getExternalStorageDirectory(),storageDirectory):new File(storageDirectory);
		File cacheDir = new File(tempDir,directoryName);
		aviable = createDirectory(cacheDir);
		mStorageDirectory = cacheDir;
		// Runs even if creation failed; list() then yields null for a missing directory, and
		// nothing is deleted.
		cleanupSimple();
	}

	/**
	 * creates the directory and its .nomedia file
	 * @param cacheDir
	 * @return true if both the directory and the .nomedia file exist
	 */
	private final static boolean createDirectory(File cacheDir) {
		boolean result = false;
		// mkdirs is called only when the directory is missing; the logs that follow record the
		// state of the directory, its parent and its grandparent, to show why creation may have
		// failed.
		if (!cacheDir.exists()) {
			File parentDir = null;
			boolean doesExist = false;
			Log.d(TAG, "Trying to create storageDirectory: "
					+ String.valueOf(cacheDir.mkdirs()));
			Log.d(TAG,
					"Exists: " + cacheDir + " "
							+ String.valueOf(cacheDir.exists()));
			Log.d(TAG, "State: " + Environment.getExternalStorageState());
			Log.d(TAG,"Isdir: " + cacheDir + " "+ String.valueOf(cacheDir.isDirectory()));
			Log.d(TAG,"Readable: "+ cacheDir+ " "+ String.valueOf(cacheDir.canRead()));
			Log.d(TAG,"Writable: "+ cacheDir+ " "+ String.valueOf(cacheDir.canWrite()));
			parentDir = cacheDir.getParentFile();
			doesExist = parentDir.exists();
			Log.d(TAG, "Exists: " + parentDir + " "+ String.valueOf(doesExist));
			Log.d(TAG,"Isdir: " + parentDir + " "+ String.valueOf(parentDir.isDirectory()));
			Log.d(TAG,"Readable: "+ parentDir+ " "+ String.valueOf(parentDir.canRead()));
			Log.d(TAG,"Writable: "+ parentDir+ " "+ String.valueOf(parentDir.canWrite()));
			parentDir = parentDir.getParentFile();
			// The grandparent may be null for a shallow path, hence the check.
			if (parentDir != null) {
			doesExist = parentDir.exists();
			Log.d(TAG,"Exists: " + parentDir + " "+ String.valueOf(doesExist));
			Log.d(TAG,"Isdir: " + parentDir + " "+ String.valueOf(parentDir.isDirectory()));
			Log.d(TAG,"Readable: "+ parentDir+ " " + String.valueOf(parentDir.canRead()));
			Log.d(TAG,"Writable: "+ parentDir+ " "+ String.valueOf(parentDir.canWrite()));
			}
		}
		File nomedia = new File(cacheDir, NOMEDIA);
		// A failed createNewFile is only logged; the check below decides the result.
		if (!nomedia.exists()) {
			try {
				Log.d(TAG,
						"Created file: " + nomedia + " "
								+ String.valueOf(nomedia.createNewFile()));
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, "Unable to create .nomedia file for some reason.", e);
			}
		}
		if (!cacheDir.isDirectory() || !cacheDir.exists() || !nomedia.exists()) {
			Log.d(TAG, "Unable to create storage directory and nomedia file.");
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public boolean aviable() {
		return aviable;
	}

	@Override
	public void cleanup() {
		// list() returns null when the directory is missing or unreadable, which makes this method
		// a no-op.
		String[] files = mStorageDirectory.list();

		if (files != null) {
			final int files_size = files.length;
			for (int i = 0; i < files_size; i++) {
				File f = new File(mStorageDirectory, files[i]);
				// For example, a 50-byte file is deleted, a 101-byte file is kept, and .nomedia is
				// kept whatever its size.
				if (!f.equals(new File(mStorageDirectory, NOMEDIA))
						&& f.length() <= MIN_FILE_SIZE_IN_BYTES) {
					CorePreferences.DEBUG("BaseDiskCacheDeleting: " + f);
					f.delete();
				}
			}
		}
	}

	public void cleanupSimple() {
		String[] files = mStorageDirectory.list();
		if (files != null) {
			CorePreferences.DEBUG("BaseDiskCacheFound disk cache length to be: "+ files.length);
			// Once more than 2000 entries are listed, deletes the first 100 in the order list()
			// returns them, which is not tied to age; 2001 entries leave 1901.
			if (files.length > 2000) {
				CorePreferences.DEBUG("BaseDiskCacheDisk cache found to : "+ files);
				for (int i = 0; i < 100; i++) {
					File f = new File(mStorageDirectory, files[i]);
					CorePreferences.DEBUG("BaseDiskCache  deleting: "+ f.getName());
					f.delete();
				}
			}		}
	}

	@Override
	public void clear() {
		String[] files = mStorageDirectory.list();
		if (files != null) {
			for (int i = 0, n = files.length; i < n; i++) {
				File f = new File(mStorageDirectory, files[i]);
				if (!f.equals(new File(mStorageDirectory, NOMEDIA))) {
					CorePreferences.DEBUG("BaseDiskCacheDeleting: " + f);
					f.delete();
				}
			}
		}
		mStorageDirectory.delete();
	}

	@Override
	public boolean exists(String key) {
		return getFile(key).exists();
	}

	@Override
	public File getFile(String key) {
		// The file name is the absolute value of the key's String.hashCode, so keys with equal
		// hashes share one file.
		return new File(mStorageDirectory.toString() + File.separator
				+ String.valueOf(Math.abs(key.hashCode())));
	}

	@Override
	public InputStream getInputStream(String key) throws IOException {
		// Throws FileNotFoundException when the key has no file.
		return new FileInputStream(this.getFile(key));
	}

	@Override
	public void invalidate(String key) {
		File f = getFile(key);
		f.delete();
	}

	@Override
	public void store(String key, InputStream is) {
		CorePreferences.DEBUG("BaseDiskCache: "+key);
		is = new BufferedInputStream(is);
		File cacheFile = getFile(key);
		BufferedOutputStream bos = null;
		byte[] buf = new byte[2048];
		int len;
		try {
			bos = new BufferedOutputStream(
					new FileOutputStream(cacheFile));
			// Copies 2048-byte chunks until read returns -1 at the end of the stream.
			while ((len = is.read(buf)) > 0) {
				bos.write(buf, 0, len);
			}
			bos.close();
			CorePreferences.DEBUG( "BaseDiskCachestore complete: " + key);
		} catch (IOException e) {
			CorePreferences.ERROR("BaseDiskCachestore failed to store: " + key, e);
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException ignored) {
				}
			}
			// A failed copy deletes the partly written file, so exists() does not report a
			// truncated entry.
			cacheFile.delete();
		}
	}
}
