/*
 * Part of the backend stand-in: the brokers (accounts) and what the app's start path calls:
 * login, broker info (with its balance and salary, point and credit totals), the dictionary (city
 * list), the app's newest version, the broker's performance counts and the assistant pages. The
 * broker store is public so that the other parts (register, password, cards, customers) build on it.
 */
package stub.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public class StartApi {

	/** An account of the server. customers holds the broker's customers (Client fields: c_id, c_name, c_phone, c_status...). */
	public static class Broker {
		public final long userId;
		public String username;
		public String password;
		public String name;
		public String sex = "";
		public String status = "";
		public String store = "";
		public String storeId;
		public String agency = "";
		public String agencyId;
		public String pic1;
		public String pic2;
		public String pic3;
		public final List<Map<String, Object>> customers = new ArrayList<Map<String, Object>>();

		Broker(long userId) {
			this.userId = userId;
		}

		/** The broker as /broker/brokerInfo.do gives it (no password), with its balance and salary, point and credit totals. */
		public Map<String, Object> toJson() {
			UserApi.Account a = UserApi.account(this);
			return row("userId", userId, "username", username, "name", name, "sex", sex, "status", status, "store", store,
					"storeId", storeId, "agency", agency, "agencyId", agencyId, "pic1", pic1, "pic2", pic2, "pic3", pic3,
					"money", UserApi.balance(a), "salaryinfo", UserApi.salaryinfo(a),
					"pointinfo", UserApi.pointinfo(a), "creditinfo", UserApi.creditinfo(a));
		}
	}

	private static final Map<Long, Broker> BROKERS = new LinkedHashMap<Long, Broker>();
	// ids 1-3 are the IM system users (IMDBService.initSysUsers): brokers start above them
	private static long nextId = 1001;

	/** Rows of /dictionary/list.do by sort (CITY, AGENT...): meaning, code, remark. */
	public static final Map<String, List<Map<String, String>>> DICTIONARY = new LinkedHashMap<String, List<Map<String, String>>>();

	/** The newest version of the app the server offers. */
	public static int versionCode = 1;
	public static String versionName = "1.0";
	public static String versionNote = "";
	/** That version's package as published, served at its apkFileUrl. */
	public static byte[] apk;

	static {
		addDictionary("CITY", "南京", "nanjing", "nanjing,nj");
		addDictionary("CITY", "上海", "shanghai", "shanghai,sh");
		addDictionary("CITY", "北京", "beijing", "beijing,bj");
	}

	/** Adds an account; null when the user name is taken. */
	public static synchronized Broker addBroker(String username, String password, String name) {
		if (username == null || findBroker(username) != null) {
			return null;
		}
		Broker b = new Broker(nextId++);
		b.username = username;
		b.password = password;
		b.name = name;
		BROKERS.put(b.userId, b);
		return b;
	}

	public static synchronized List<Broker> brokers() {
		return new ArrayList<Broker>(BROKERS.values());
	}

	public static synchronized Broker findBroker(String username) {
		for (Broker b : BROKERS.values()) {
			if (b.username.equals(username)) {
				return b;
			}
		}
		return null;
	}

	public static synchronized Broker broker(String userId) {
		try {
			return BROKERS.get(Long.valueOf(userId));
		} catch (Exception e) {
			return null;
		}
	}

	/** The broker a request is made for: the app sends its id as uid/openid (or userId). */
	public static Broker current(Backend.Request req) {
		String id = req.get("uid");
		if (id == null) {
			id = req.get("openid");
		}
		if (id == null) {
			id = req.get("userId");
		}
		return broker(id);
	}

	public static synchronized void addDictionary(String sort, String meaning, String code, String remark) {
		List<Map<String, String>> rows = DICTIONARY.get(sort);
		if (rows == null) {
			rows = new ArrayList<Map<String, String>>();
			DICTIONARY.put(sort, rows);
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("meaning", meaning);
		row.put("code", code);
		row.put("remark", remark);
		rows.add(row);
	}

	/** A row of alternating keys and values. */
	public static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** errcode/errmsg, the reply of the ".do" interfaces. */
	public static String err(String code, String msg) {
		return JSON.toJSONString(row("errcode", code, "errmsg", msg));
	}

	/** result/msg/data, the reply of the method= gateway; data goes as JSON text (a null data is left out). */
	public static String result(int result, String msg, Object data) {
		return JSON.toJSONString(row("result", result, "msg", msg, "data", data == null ? null : JSON.toJSONString(data)));
	}

	/** A refusal of the method= gateway: result 0 with the reason. */
	public static String fail(String msg) {
		return result(0, msg, null);
	}

	static int status(Map<String, Object> customer) {
		try {
			return Integer.parseInt(String.valueOf(customer.get("c_status")));
		} catch (Exception e) {
			return 0;
		}
	}

	/** How many of the broker's customers reached the status (none for no broker). */
	static long count(Broker broker, int status) {
		long n = 0;
		if (broker != null) {
			synchronized (broker.customers) {
				for (Map<String, Object> c : broker.customers) {
					n += status(c) >= status ? 1 : 0;
				}
			}
		}
		return n;
	}

	static void register(final Backend b) {
		b.path("/assistant/login.do", new Backend.Handler() {
			public String handle(Backend.Request req) {
				Broker broker = findBroker(req.get("username"));
				if (broker == null || !broker.password.equals(req.get("password"))) {
					return err("1", "用户名或密码错误");
				}
				ImApi.account(broker.userId);// the broker's IM account, which the app logs in to next
				return err("0", String.valueOf(broker.userId));
			}
		});
		b.path("/broker/brokerInfo.do", new Backend.Handler() {
			public String handle(Backend.Request req) {
				Broker broker = broker(req.get("userId"));
				return broker == null ? err("1", "用户不存在") : JSON.toJSONString(broker.toJson());
			}
		});
		b.path("/dictionary/list.do", new Backend.Handler() {
			public String handle(Backend.Request req) {
				synchronized (StartApi.class) {
					List<Map<String, String>> rows = DICTIONARY.get(req.get("sort"));
					return JSON.toJSONString(rows == null ? new ArrayList<Object>() : rows);
				}
			}
		});
		b.path("/appUpdateAssistantInfo.do", new Backend.Handler() {
			public String handle(Backend.Request req) {
				return result(1, "", row("versionCode", versionCode, "versionName", versionName, "versionNote", versionNote,
						"apkFileUrl", b.base() + "/download/assistant.apk"));
			}
		});
		b.path("/download/assistant.apk", new Backend.Handler() {
			public String handle(Backend.Request req) {
				if (apk == null) {
					throw new IllegalStateException("no package published");
				}
				req.raw = apk;
				return "";
			}
		});
		// 备案量、带看量、成交量: the broker's customers that reached 已报备, 已到访, 已认购
		b.path("/system/comdata.do", new Backend.Handler() {
			public String handle(Backend.Request req) {
				Broker broker = current(req);
				return JSON.toJSONString(row("filing", count(broker, 1), "visit", count(broker, 6), "turnover", count(broker, 9)));
			}
		});
		b.path("/app/assistant/myCustomerList.do", new Backend.Handler() {
			public String handle(Backend.Request req) {
				StringBuilder page = new StringBuilder();
				Broker broker = current(req);
				if (broker == null) {
					page.append("<p>请先登录</p><a href=\"javascript:window.fangyajs.app_Login()\">登录</a>");
				} else {
					synchronized (broker.customers) {
						page.append("<h3>我的客户(").append(broker.customers.size()).append(")</h3><ul>");
						for (Map<String, Object> c : broker.customers) {
							page.append("<li>").append(WebApi.html(String.valueOf(c.get("c_name")))).append(' ')
									.append(WebApi.html(String.valueOf(c.get("c_phone")))).append("</li>");
						}
					}
					page.append("</ul><a href=\"/familyTopWeb/app/broker/customerAdd.do?brokerId=").append(broker.userId)
							.append("\">报备客户</a>");
				}
				return CustomerApi.page("我的客户", page.toString());
			}
		});
		b.path("/app/assistant/aboutUs.do", new Backend.Handler() {
			public String handle(Backend.Request req) {
				return CustomerApi.page("关于我们", "<h3>经纪人助手</h3><p>客户报备、带看、成交，随时掌握。</p>");
			}
		});
	}
}
