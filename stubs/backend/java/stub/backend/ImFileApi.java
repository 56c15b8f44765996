/*
 * Part of the backend stand-in: the IM server's file API (the real one cannot be had). The app
 * uploads an image or voice file as the multipart part "file" to /im-server/file_api.do and
 * sends the returned URL in its message; the receiver downloads it from /im-server/file.do/<id>,
 * a name of its own (the app names the downloaded file after it).
 * Files are kept in memory, in a Store, which UserApi keeps its pictures in as well.
 */
package stub.backend;

import java.util.ArrayList;
import java.util.List;

public class ImFileApi {

	/** Uploaded bytes kept in memory and served by id, as the last segment under one path. */
	static class Store implements Backend.Handler {
		private final String path;
		private final List<byte[]> kept = new ArrayList<byte[]>();

		Store(String path) {
			this.path = path;
		}

		/** Keeps the bytes and gives their address. */
		synchronized String keep(Backend b, byte[] bytes) {
			kept.add(bytes);
			return b.base() + path + "/" + (kept.size() - 1);
		}

		public synchronized String handle(Backend.Request req) {
			int id = req.getInt("id", -1);
			if (id < 0 || id >= kept.size()) {
				return StartApi.result(404, "not found", null);
			}
			req.raw = kept.get(id);
			return "";
		}
	}

	private static final Store FILES = new Store("/im-server/file.do");

	static void register(final Backend b) {
		b.path("/im-server/file_api.do", new Backend.Handler() {
			public String handle(Backend.Request req) {
				byte[] file = req.files.get("file");
				return file == null ? StartApi.fail("没有文件") : "{\"result\":1,\"data\":\"" + FILES.keep(b, file) + "\"}";
			}
		});
		b.path("/im-server/file.do", FILES);
	}
}
