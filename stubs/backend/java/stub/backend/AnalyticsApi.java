/*
 * Stand-in for the analytics endpoint of the app's backend (part of stub.backend.Backend):
 * takes the recorder's batches ("service" = {"name":"analyse","method":
 * "addAnalyseMetaDataWithList","params":[[records]]}) and keeps the records in memory.
 */
package stub.backend;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class AnalyticsApi {
	private static final List<JSONObject> records = new ArrayList<JSONObject>();

	static void register(Backend b) {
		b.path("/analyse.do", new Backend.Handler() {
			public String handle(Backend.Request req) {
				JSONObject service = JSON.parseObject(req.get("service"));
				if (service == null || !"addAnalyseMetaDataWithList".equals(service.getString("method"))) {
					return "{\"result\":\"error\",\"returnobject\":0}";
				}
				JSONArray list = service.getJSONArray("params").getJSONArray(0);
				synchronized (records) {
					for (int i = 0; i < list.size(); i++) {
						records.add(list.getJSONObject(i));
					}
				}
				return "{\"result\":\"success\",\"returnobject\":1}";
			}
		});
	}

	/** The records received so far, oldest first. */
	public static List<JSONObject> records() {
		synchronized (records) {
			return new ArrayList<JSONObject>(records);
		}
	}
}
