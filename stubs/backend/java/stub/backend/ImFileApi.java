/*
 * Part of the backend stand-in: the IM server's file API (the real one cannot be had). The app
 * uploads an image or voice file as the multipart part "file" to /im-server/file_api.do and
 * sends the returned URL in its message; the receiver downloads it from /im-server/file.do.
 * Files are kept in memory.
 */
package stub.backend;

import java.util.ArrayList;
import java.util.List;

public class ImFileApi {

	private static final List<byte[]> FILES = new ArrayList<byte[]>();

	static void register(final Backend b) {
		b.path("/im-server/file_api.do", new Backend.Handler() {
			public String handle(Backend.Request req) {
				byte[] file = req.files.get("file");
				if (file == null) {
					return "{\"result\":0,\"msg\":\"没有文件\"}";
				}
				int id;
				synchronized (FILES) {
					FILES.add(file);
					id = FILES.size() - 1;
				}
				return "{\"result\":1,\"data\":\"http://127.0.0.1:" + b.port() + "/im-server/file.do?id=" + id + "\"}";
			}
		});
		b.path("/im-server/file.do", new Backend.Handler() {
			public String handle(Backend.Request req) {
				int id = req.getInt("id", -1);
				synchronized (FILES) {
					if (id < 0 || id >= FILES.size()) {
						return "{\"result\":404,\"msg\":\"not found\"}";
					}
					req.raw = FILES.get(id);
				}
				return "";
			}
		});
	}
}
