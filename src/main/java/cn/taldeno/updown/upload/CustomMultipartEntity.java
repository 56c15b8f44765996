/*
 * A multipart HTTP request body that reports upload progress. On each writeTo it sends the encoded
 * body through a CountingOutputStream, which forwards every write to the real stream and then
 * passes the running byte total to the ProgressListener. That total covers the whole encoded body,
 * boundaries and part headers included, not only file bytes.
 */
package cn.taldeno.updown.upload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultipartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public CustomMultipartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	public CustomMultipartEntity(HttpMultipartMode mode,
			final String boundary, final Charset charset,
			final ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// Each call wraps the stream in a new counter that starts at zero, so writing the entity a
		// second time restarts progress from 0.
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	public static interface ProgressListener {
		/**
		 * num is the cumulative byte count so far, not the size of the latest write.
		 */
		void transferred(long num);
	}

	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out,
				final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		/**
		 * FilterOutputStream's write(byte[]) delegates here, so array writes are counted once;
		 * writing to out directly skips the superclass's byte-by-byte default.
		 */
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			// The count grows only after the underlying write returns, so a write that throws is
			// not counted.
			this.transferred += len;
			// The listener must be non-null, because every write calls it.
			this.listener.transferred(this.transferred);
		}

		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			this.listener.transferred(this.transferred);
		}
	}

}
