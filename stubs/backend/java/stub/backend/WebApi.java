/*
 * Part of the backend stand-in (stub.backend.Backend): the touch pages that the web screens load
 * (/index.php?m=touch&c=...), plain pages built from the server's state. Each page gives the
 * functions the screens call after loading (page_getTitle, page_isShare, page_getShare*) and
 * appcallback for the login round trip; a page that needs the broker asks the app to log in
 * through window.fangyajs.app_Login() and comes back with the app's token (userid=...).
 */
package stub.backend;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

public class WebApi {

	static void register(final Backend b) {
		b.path("/index.php", new Backend.Handler() {
			public String handle(Backend.Request req) {
				String c = String.valueOf(req.get("c")), a = req.get("a");
				StartApi.Broker broker = StartApi.current(req);
				if (broker == null) {
					broker = StartApi.broker(req.get("userid"));
				}
				if ("about".equals(c)) {
					return page("关于我们", null, "<p>经纪人助手：客户报备、带看、成交进度随时掌握，佣金及时结算。</p>");
				} else if ("xieyi".equals(c)) {
					return page("服务协议", null, "<p>经纪人须如实填写客户信息，不得重复或虚假报备；佣金以楼盘确认的成交为准。</p>");
				} else if ("rule".equals(c)) {
					return page("team".equals(a) ? "团队规则" : "credit".equals(a) ? "信用规则" : "积分规则", null, "team".equals(a)
							? "<p>用邀请码邀请经纪人加入团队，成员成交后团队长获得奖励。</p>"
							: "credit".equals(a) ? "<p>报备、带看、成交按时完成增加信用，虚假报备扣减信用。</p>"
									: "<p>报备客户、客户到访、成交各得积分，积分可在积分商城兑换。</p>");
				} else if ("share".equals(c)) {
					JSONObject p = CustomerApi.projects.get(req.get("pid"));
					if (p == null) {
						return page("楼盘", null, "<p>楼盘不存在</p>");
					}
					String url = b.base() + "/index.php?m=touch&c=share&a=project&pid=" + p.getString("pid");
					String[] share = { p.getString("name"), url, p.getString("address") + " " + p.getString("price") + "元/平米" };
					return page(p.getString("name"), share, "<h3>" + html(p.getString("name")) + "</h3><p>" + html(share[2]) + "</p><p>"
							+ html(p.getString("brokerage")) + "</p>");
				} else if ("download".equals(c)) {
					String apk = b.base() + "/download/assistant.apk";
					return page("下载经纪人助手", null, "<p>最新版本 " + html(StartApi.versionName) + "</p><a href=\"" + apk + "\">下载安装</a>");
				} else if ("scoremall".equals(c)) {
					return page("积分商城", null, broker == null ? "<p>登录后查看积分商城</p>"
							+ "<button onclick=\"window.fangyajs.app_Login()\">登录</button>" : "<p>" + html(broker.name)
							+ "，报备客户、带看、成交都能赚积分。</p><a href=\"/index.php?m=touch&c=rule&a=point\">积分规则</a>");
				} else if ("rank".equals(c)) {
					// 带看排行: the brokers by how many of their customers visited
					List<StartApi.Broker> brokers = StartApi.brokers();
					Collections.sort(brokers, new Comparator<StartApi.Broker>() {
						public int compare(StartApi.Broker x, StartApi.Broker y) {
							return Long.valueOf(StartApi.count(y, 6)).compareTo(StartApi.count(x, 6));
						}
					});
					StringBuilder list = new StringBuilder("<ol>");
					for (StartApi.Broker r : brokers) {
						list.append("<li>").append(html(r.name)).append(" 带看").append(StartApi.count(r, 6)).append("</li>");
					}
					return page("带看排行榜", null, list.append("</ol>").toString());
				} else if ("game_center".equals(c)) {
					return page("游戏中心", null, "<p>暂无游戏</p>");
				}
				return page("页面不存在", null, "<p>页面不存在</p>");
			}
		});
	}

	/**
	 * A page with the functions the web screens read after loading; share = {title, url, desc}
	 * turns the share button on.
	 */
	private static String page(String title, String[] share, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title><script>"
				+ "function page_getTitle(){return '" + js(title) + "';}"
				+ "function page_isShare(){return '" + (share != null) + "';}"
				+ "function page_getShareTitle(){return '" + (share == null ? "" : js(share[0])) + "';}"
				+ "function page_getShareUrl(){return '" + (share == null ? "" : js(share[1])) + "';}"
				+ "function page_getShareImg(){return '';}"
				+ "function page_getShareDesc(){return '" + (share == null ? "" : js(share[2])) + "';}"
				+ "function appcallback(name, ok){if (name == 'app_Login' && ok) {"
				+ "location.href = location.href.split('#')[0] + '&' + window.fangyajs.app_getToken();}}"
				+ "</script></head><body>" + body + "</body></html>";
	}

	static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String js(String s) {
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}
}
