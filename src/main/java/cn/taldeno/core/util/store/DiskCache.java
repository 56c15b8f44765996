package cn.taldeno.core.util.store;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file cache addressed by key (e.g. an image URL).
 */
public interface DiskCache {
	/** 缓存目录可用 */
	boolean aviable();

	/** 缓存过大时删去一部分 */
	void cleanup();

	void clear();

	boolean exists(String key);

	File getFile(String key);

	InputStream getInputStream(String key) throws IOException;

	void invalidate(String key);

	void store(String key, InputStream is);
}
