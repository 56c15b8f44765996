/*
 * Inflates a gzip-compressed HTTP entity. Reads go through a GZIPInputStream over the wrapped
 * entity's content, the length is reported as unknown, and writeTo streams out the inflated bytes.
 */
package cn.taldeno.core.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import cn.taldeno.core.util.store.IOUtil;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Inflates a gzip-encoded response entity (httpclient 4.0.x has no such wrapper).
 */
public class GzipDecompressingEntity extends HttpEntityWrapper {

	public GzipDecompressingEntity(HttpEntity entity) {
		super(entity);
	}

	@Override
	public InputStream getContent() throws IOException {
		// Each call wraps whatever stream the wrapped entity returns; it reads the gzip header at
		// once, so bad data throws here.
		return new GZIPInputStream(wrappedEntity.getContent());
	}

	@Override
	public long getContentLength() {
		// 解压后的长度未知
		return -1;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		// The inflated stream is closed even if the copy fails; the output stream is left open for
		// the caller.
		InputStream in = getContent();
		try {
			IOUtil.copy(in, out);
		} finally {
			in.close();
		}
	}
}
