/*
 * Stand-in for the backend's customer and house side (part of stub.backend.Backend): the
 * gateway methods customer.* and house.* that the customer and house screens call, the ads of
 * /ad/list.do, the manual "add customer" page and the listing pages (/ts/*.htm). State in memory:
 * a broker's customers live in StartApi's broker store (Broker.customers, Client fields), each
 * with the houses it is reported to ("c_houses": status, appeal, visit time, operation log); the
 * status moves as the app asks, and review() stands for the project side's checks. The houses and
 * ads are the project side's data.
 */
package stub.backend;

import static stub.backend.StartApi.fail;
import static stub.backend.StartApi.row;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class CustomerApi {

	static final Map<String, JSONObject> projects = new LinkedHashMap<String, JSONObject>();
	private static final JSONArray ads = new JSONArray();
	private static int nextId = 1;
	/** The pictures of the houses and ads, by path. */
	private static final List<String> pictures = new ArrayList<String>();

	static {
		project("101", "滨江花园", "18000", "滨江路88号", 30.21, 120.21);
		project("102", "城西公馆", "22000", "文一西路100号", 30.29, 120.08);
		project("103", "东湖雅苑", "15000", "东湖路6号", 30.31, 120.30);
		ad(1, "/ts/list.htm", null);
		ad(2, null, "101");
	}

	private static void project(String pid, String name, String price, String address, double lat, double lng) {
		JSONObject p = new JSONObject(true);
		p.put("id", Long.valueOf(pid));
		p.put("pid", pid);
		p.put("name", name);
		p.put("price", price);
		p.put("brokerage", "成交佣金1%");
		p.put("address", address);
		p.put("lat", lat);
		p.put("lng", lng);
		p.put("opentime", "2015-10-01");
		p.put("housetype", "住宅");
		p.put("kfs", name + "置业");
		JSONArray photos = new JSONArray();
		JSONArray types = new JSONArray();
		for (int i = 1; i <= 2; i++) {
			JSONObject photo = new JSONObject();
			photo.put("name", name + i);
			photo.put("path", picture("/pic/" + pid + "_" + i + ".jpg"));
			photos.add(photo);
			JSONObject t = new JSONObject();
			t.put("p_name", i + "号户型");
			t.put("p_url", picture("/pic/" + pid + "_type" + i + ".jpg"));
			t.put("p_layout", (i + 1) + "室2厅");
			t.put("p_area", (70 + 20 * i) + "平米");
			t.put("p_merit", "南北通透");
			t.put("p_ss", "在售");
			types.add(t);
		}
		p.put("photoimpression", photos);
		p.put("h_types", types);
		projects.put(pid, p);
	}

	private static void ad(int type, String url, String related) {
		JSONObject ad = new JSONObject();
		ad.put("path", picture("/pic/ad" + (ads.size() + 1) + ".jpg"));
		ad.put("ad_type", type);
		ad.put("ad_url", url);
		ad.put("related", related);
		ads.add(ad);
	}

	/** A customer-side call: the broker's customers locked, or the reason it cannot be served. */
	abstract static class CustomerHandler implements Backend.Handler {
		public String handle(Backend.Request req) {
			StartApi.Broker broker = StartApi.current(req);
			if (broker == null) {
				return fail("请先登录");
			}
			synchronized (broker.customers) {
				return handle(req, broker.customers);
			}
		}

		abstract String handle(Backend.Request req, List<Map<String, Object>> customers);
	}

	private static String picture(String path) {
		pictures.add(path);
		return path;
	}

	static void register(final Backend b) {
		// each picture is a plain one of its own colour
		for (final String path : pictures) {
			b.path(path, new Backend.Handler() {
				public String handle(Backend.Request req) throws Exception {
					BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
					Graphics g = image.getGraphics();
					g.setColor(new Color(path.hashCode() & 0xffffff));
					g.fillRect(0, 0, 64, 48);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					ImageIO.write(image, "jpg", out);
					req.raw = out.toByteArray();
					return "";
				}
			});
		}
		b.method("customer.getCustomerList", new CustomerHandler() {
			String handle(Backend.Request req, List<Map<String, Object>> customers) {
				String keyword = req.get("keyword"), status = req.get("status"), pid = req.get("pid");
				List<Object> found = new ArrayList<Object>();
				for (int i = customers.size() - 1; i >= 0; i--) {
					Map<String, Object> c = customers.get(i);
					if ((keyword == null || ((String) c.get("c_name")).contains(keyword) || ((String) c.get("c_phone")).contains(keyword))
							&& (status == null || hasStatus(c, Integer.parseInt(status))) && (pid == null || report(c, pid) == null)) {
						found.add(listed(c));
					}
				}
				return StartApi.result(1, "", page(found, req));
			}
		});
		b.method("customer.getCustomerDetail", new CustomerHandler() {
			String handle(Backend.Request req, List<Map<String, Object>> customers) {
				Map<String, Object> c = customer(customers, req.get("c_id"));
				return c == null ? fail("客户不存在") : StartApi.result(1, "", c);
			}
		});
		final CustomerHandler addCustomer = new CustomerHandler() {
			String handle(Backend.Request req, List<Map<String, Object>> customers) {
				String name = req.get("c_name"), phone = req.get("c_phone");
				if (name == null || name.trim().length() == 0 || phone == null || !phone.matches("\\d{11}")) {
					return fail("请填写客户姓名和正确的手机号码");
				}
				Map<String, Object> c = customer(customers, req.get("editid"));
				for (Map<String, Object> other : customers) {
					if (other != c && phone.equals(other.get("c_phone"))) {
						return fail("该手机号码的客户已存在");
					}
				}
				if (c == null) {
					c = new LinkedHashMap<String, Object>();
					c.put("c_id", "" + nextId++);
					c.put("c_status", -1);
					customers.add(c);
				}
				c.put("c_name", name.trim());
				c.put("c_phone", phone);
				c.put("c_desc", req.get("c_desc"));
				c.put("c_isfocus", req.getInt("c_isfocus", 0));
				c.put("sex", req.getInt("sex", 0));
				JSONObject p = req.get("h_id") == null ? null : projects.get(req.get("h_id"));
				if (p != null && report(c, p.getString("pid")) == null) {
					report(c, p);
				}
				return StartApi.result(1, "添加成功", listed(c));
			}
		};
		b.method("customer.addCustomer", addCustomer);
		b.method("customer.delCustomer", new CustomerHandler() {
			String handle(Backend.Request req, List<Map<String, Object>> customers) {
				Map<String, Object> c = customer(customers, req.get("c_id"));
				if (c == null) {
					return fail("客户不存在");
				}
				customers.remove(c);
				return StartApi.result(1, "删除成功", null);
			}
		});
		b.method("customer.addHouseCustomer", new CustomerHandler() {
			String handle(Backend.Request req, List<Map<String, Object>> customers) {
				int added = 0;
				for (String pid : req.get("h_id").split(",")) {
					for (String cid : req.get("c_id").split(",")) {
						Map<String, Object> c = customer(customers, cid);
						if (c == null || !projects.containsKey(pid)) {
							return fail("客户或楼盘不存在");
						}
						if (report(c, pid) == null) {
							report(c, projects.get(pid));
							added++;
						}
					}
				}
				return added == 0 ? fail("客户已报备过该楼盘") : StartApi.result(1, "报备成功", null);
			}
		});
		b.method("customer.updateHouseCustomer", new CustomerHandler() {
			String handle(Backend.Request req, List<Map<String, Object>> customers) {
				Map<String, Object> c = customer(customers, req.get("c_id"));
				Map<String, Object> r = c == null ? null : report(c, req.get("h_id"));
				if (r == null) {
					return fail("客户未报备该楼盘");
				}
				int from = (Integer) r.get("status"), to = req.getInt("status", 0);
				long visit = Long.parseLong(req.get("applyvisittime"));
				boolean allowed = to == 4 ? (from == 1 || from == 3) && visit > System.currentTimeMillis() / 1000
						: (to == 7 || to == 10 || to == 13) && from == to - 1;
				if (!allowed) {
					return fail("当前状态不能进行该操作");
				}
				if (to == 4) {
					r.put("visittime", visit);
				}
				status(c, r, to);
				log(r, to == 4 ? "预约到访" : to == 7 ? "申请认购" : to == 10 ? "申请签约" : "申请结佣");
				return StartApi.result(1, "提交成功", null);
			}
		});
		b.method("customer.addApply", new CustomerHandler() {
			String handle(Backend.Request req, List<Map<String, Object>> customers) {
				Map<String, Object> c = customer(customers, req.get("c_id"));
				Map<String, Object> r = c == null ? null : report(c, req.get("h_id"));
				if (r == null || !r.get("applystatus").equals(0) || ",2,5,8,11,14,".indexOf("," + r.get("status") + ",") < 0) {
					return fail("当前状态不能申诉");
				}
				r.put("applystatus", 1);
				log(r, "申诉：" + req.get("content"));
				return StartApi.result(1, "申诉已提交", null);
			}
		});
		b.method("customer.addCertify", new CustomerHandler() {
			String handle(Backend.Request req, List<Map<String, Object>> customers) {
				Map<String, Object> c = customer(customers, req.get("c_id"));
				Map<String, Object> r = c == null ? null : report(c, req.get("h_id"));
				byte[] pic = req.files.get("pic");
				if (r == null || pic == null || pic.length == 0) {
					return fail("上传失败");
				}
				log(r, "上传凭证(" + pic.length + "字节)");
				return StartApi.result(1, "上传成功", null);
			}
		});
		b.method("house.getHouseDetail", new Backend.Handler() {
			public String handle(Backend.Request req) {
				JSONObject p = projects.get(req.get("h_id"));
				return p == null ? fail("楼盘不存在") : StartApi.result(1, "", absolute(b, p));
			}
		});
		b.method("house.getSimpleHouseList", new Backend.Handler() {
			public String handle(Backend.Request req) {
				return StartApi.result(1, "", page(houses(req.get("keyword")), req));
			}
		});
		b.path("/ad/list.do", new Backend.Handler() {
			public String handle(Backend.Request req) {
				return StartApi.result(1, "", absolute(b, ads));
			}
		});
		b.path("/familyTopWeb/app/broker/customerAdd.do", new Backend.Handler() {
			public String handle(Backend.Request req) throws Exception {
				if (req.get("c_name") == null) {
					return page("报备客户", "<form method='post'><input type='hidden' name='brokerId' value='" + req.get("brokerId")
							+ "'>姓名<input name='c_name'>电话<input name='c_phone'><button>提交</button></form>");
				}
				req.params.put("uid", req.get("brokerId"));
				return page("报备客户", JSON.parseObject(addCustomer.handle(req)).getString("msg"));
			}
		});
		Backend.Handler listing = new Backend.Handler() {
			public String handle(Backend.Request req) {
				StringBuilder sb = new StringBuilder("<form action='/ts/null.htm'><input name='keyword'><button>搜索</button></form><ul>");
				for (Object o : houses(req.get("keyword"))) {
					JSONObject h = (JSONObject) o;
					sb.append("<li><a href='").append(b.base()).append("/ts/house.htm?id=").append(h.getString("pid")).append("'>")
							.append(h.getString("name")).append("</a> ").append(h.getString("price")).append("</li>");
				}
				return page("楼盘", sb.append("</ul>").toString());
			}
		};
		b.path("/ts/list.htm", listing);
		b.path("/ts/null.htm", listing);
		b.path("/ts/house.htm", new Backend.Handler() {
			public String handle(Backend.Request req) {
				JSONObject p = projects.get(req.get("id"));
				return p == null ? page("楼盘", "楼盘不存在") : page(p.getString("name"), p.getString("address") + " " + p.getString("price"));
			}
		});
	}

	/** The project side's review of a report: moves it to the given status (e.g. 3 accepted, 6 visited). */
	public static void review(long brokerId, String customerId, String pid, int status) {
		StartApi.Broker broker = StartApi.broker("" + brokerId);
		synchronized (broker.customers) {
			Map<String, Object> c = customer(broker.customers, customerId);
			status(c, report(c, pid), status);
		}
	}

	/** c_status and c_prjname follow the report that moved last. */
	private static void status(Map<String, Object> c, Map<String, Object> r, int status) {
		r.put("status", status);
		c.put("c_status", status);
		c.put("c_prjname", r.get("name"));
	}

	private static boolean hasStatus(Map<String, Object> c, int status) {
		if (status == -1) {
			return houses(c).isEmpty();
		}
		for (Map<String, Object> r : houses(c)) {
			if (r.get("status").equals(status) || (status == -3 && !r.get("applystatus").equals(0))) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, Object> customer(List<Map<String, Object>> customers, String id) {
		for (Map<String, Object> c : customers) {
			if (id != null && id.equals(c.get("c_id"))) {
				return c;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> houses(Map<String, Object> c) {
		if (c.get("c_houses") == null) {
			c.put("c_houses", new ArrayList<Object>());
		}
		return (List<Map<String, Object>>) c.get("c_houses");
	}

	private static Map<String, Object> report(Map<String, Object> c, String pid) {
		for (Map<String, Object> r : houses(c)) {
			if (r.get("pid").equals(pid)) {
				return r;
			}
		}
		return null;
	}

	private static void report(Map<String, Object> c, JSONObject p) {
		Map<String, Object> r = row("pid", p.getString("pid"), "name", p.getString("name"), "applystatus", 0, "visittime", 0L, "oplog",
				new ArrayList<Object>());
		houses(c).add(r);
		status(c, r, 1);
		log(r, "报备客户");
	}

	@SuppressWarnings("unchecked")
	private static void log(Map<String, Object> r, String content) {
		((List<Object>) r.get("oplog")).add(0, row("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "opname", "经纪人",
				"opcontent", content));
	}

	/** A customer as the list shows it, without the houses. */
	private static Map<String, Object> listed(Map<String, Object> c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(c);
		m.remove("c_houses");
		return m;
	}

	private static List<Object> houses(String keyword) {
		List<Object> list = new ArrayList<Object>();
		for (JSONObject p : projects.values()) {
			if (keyword == null || p.getString("name").contains(keyword)) {
				list.add(p);
			}
		}
		return list;
	}

	private static List<Object> page(List<Object> all, Backend.Request req) {
		int size = req.getInt("pagesize", 20), from = (req.getInt("page", 1) - 1) * size;
		return new ArrayList<Object>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
	}

	/** The data with its site paths ("/...") made absolute for the app. */
	private static Object absolute(Backend b, Object data) {
		return JSON.parse(JSON.toJSONString(data).replace("\"/", "\"" + b.base() + "/"));
	}

	/** A plain page (no escaping: title and body are HTML). */
	static String page(String title, String body) {
		return "<html><head><meta charset='utf-8'><title>" + title + "</title></head><body>" + body + "</body></html>";
	}
}
