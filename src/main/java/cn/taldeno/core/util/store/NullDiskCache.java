/*
 * A DiskCache that stores nothing: it reports itself unavailable and every key as absent, returns
 * null from getFile, throws FileNotFoundException on reads, and ignores writes, invalidation and
 * clearing.
 */
package cn.taldeno.core.util.store;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class NullDiskCache implements DiskCache {

	@Override
	public boolean aviable() {
		return false;
	}

	@Override
	public void cleanup() {
		
	}

	@Override
	public void clear() {
		
	}

	@Override
	public boolean exists(String key) {
		return false;
	}

	@Override
	public File getFile(String key) {
		return null;
	}

	@Override
	public InputStream getInputStream(String key) throws IOException {
		throw new FileNotFoundException();
	}

	@Override
	public void invalidate(String key) {
		
	}

	@Override
	public void store(String key, InputStream is) {
		
	}

}
