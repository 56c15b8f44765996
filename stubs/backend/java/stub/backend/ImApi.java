/*
 * Part of the backend stand-in: the IM side of the app's server (the real one cannot be had).
 * The im.* methods of the gateway with their state in memory (friends and friend requests,
 * groups (set up by group()), members and join requests, uploaded phone numbers, the change
 * feed of im.sync), the XMPP accounts of the brokers (registered in-band on the IM server,
 * password "123456" as the app logs in) and, over XMPP with smack, the notices of the system
 * users ("1" 待处理事项: a new friend request, "2" 申请应答: a request agreed, to both new
 * friends) and a group's members, which the server's admin account tells the XMPP stand-in
 * (stubs/prosody/mod_imstandin.lua) for its fan-out.
 * The IM file API is ImFileApi.
 */
package stub.backend;

import static stub.backend.StartApi.fail;
import static stub.backend.StartApi.row;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Registration;

public class ImApi {

	/** The IM server (prosody with stubs/prosody), where the XMPP domain is its host name. */
	private static final String HOST = System.getProperty("assistant.im.host", "127.0.0.1");
	private static final int PORT = 6222;
	public static final String PASSWORD = "123456";
	/** The server's own account (NamespaceC.NAMESPACE_USER_ADMIN). */
	private static final String ADMIN = "acmeestate";

	static class Apply {
		long from, to;
		long groupid;
		String note;
		int type = 1;// 1 申请 2 同意
	}

	static class Group {
		long id, leader;
		String name;
		final Set<Long> members = new LinkedHashSet<Long>();
	}

	private static final Map<Long, Map<Long, String>> FRIENDS = new LinkedHashMap<Long, Map<Long, String>>();// openid -> friend -> remark
	private static final List<Apply> APPLIES = new ArrayList<Apply>();
	private static final List<Apply> GROUP_APPLIES = new ArrayList<Apply>();
	private static final Map<Long, Group> GROUPS = new LinkedHashMap<Long, Group>();
	private static final Map<Long, Set<String>> PHONES = new LinkedHashMap<Long, Set<String>>();
	private static final List<Map<String, Object>> FEED = new ArrayList<Map<String, Object>>();
	private static long nextGroup = 1001;
	private static long lastDateline;

	/** Registers the broker's IM account (userId / 123456) unless it exists. */
	public static void account(long userId) {
		account(String.valueOf(userId));
	}

	private static void account(String user) {
		try {
			login(HOST, PORT, user, PASSWORD, null).disconnect();
		} catch (XMPPException e) {
			System.err.println("im account: " + e);
		}
	}

	/**
	 * A connection to the XMPP server at host:port logged in as user, whose account it registers
	 * in-band first when missing; a null resource only makes sure the account exists.
	 */
	static XMPPConnection login(String host, int port, String user, String password, String resource) throws XMPPException {
		ConnectionConfiguration config = new ConnectionConfiguration(host, port);
		config.setSecurityMode(SecurityMode.disabled);
		config.setSendPresence(false);
		XMPPConnection conn = new XMPPConnection(config);
		conn.connect();
		try {
			try {
				conn.getAccountManager().createAccount(user, password);
			} catch (XMPPException e) {
				// 409: the account exists already
			}
			if (resource != null) {
				conn.login(user, password, resource);
			}
			return conn;
		} catch (XMPPException e) {
			conn.disconnect();
			throw e;
		}
	}

	/** A text message from a system user ("1" or "2") to a broker, sent on its own thread. */
	public static void notice(final String from, final long to, final String text) {
		new Thread() {
			public void run() {
				try {
					// a resource each: notices at once do not replace each other
					XMPPConnection conn = login(HOST, PORT, from, PASSWORD, "server" + getId());
					try {
						Chat chat = conn.getChatManager().createChat(to + "@" + conn.getServiceName(), null);
						Message m = new Message();
						m.setBody(text);
						m.addExtension(extension("messagetype", "rick:message:text", "<messagetype xmlns=\"rick:message:text\" groupid=\"\"/>"));
						chat.sendMessage(m);
						Thread.sleep(500);
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					System.err.println("im notice: " + e);
				}
			}
		}.start();
	}

	/** The group's members, told to the XMPP stand-in by the admin account; done when the server has it. */
	private static void members(Group g) {
		StringBuilder ids = new StringBuilder();
		for (long m : g.members) {
			ids.append(ids.length() > 0 ? "," : "").append(m);
		}
		String xml = "<members xmlns=\"imstandin\" groupid=\"" + g.id + "\">" + ids + "</members>";
		try {
			XMPPConnection conn = login(HOST, PORT, ADMIN, PASSWORD, "server");
			try {
				Message m = new Message("servicedesk");
				m.addExtension(extension("members", "imstandin", xml));
				conn.sendPacket(m);
				Registration ask = new Registration();// a round trip: the server has the message before the answer
				PacketCollector answer = conn.createPacketCollector(new PacketIDFilter(ask.getPacketID()));
				conn.sendPacket(ask);
				answer.nextResult(5000);
				answer.cancel();
			} finally {
				conn.disconnect();
			}
		} catch (XMPPException e) {
			System.err.println("im members: " + e);
		}
	}

	/** A packet extension written as the given XML. */
	public static PacketExtension extension(final String element, final String namespace, final String xml) {
		return new PacketExtension() {
			public String getElementName() {
				return element;
			}

			public String getNamespace() {
				return namespace;
			}

			public String toXML() {
				return xml;
			}
		};
	}

	private static String ok(String msg, Object data) {
		return StartApi.result(1, msg, data);
	}

	private static long id(String s) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return -1;
		}
	}

	private static String name(long openid) {
		StartApi.Broker b = StartApi.broker(String.valueOf(openid));
		return b == null ? String.valueOf(openid) : b.name;
	}

	private static Map<Long, String> friends(long openid) {
		Map<Long, String> f = FRIENDS.get(openid);
		if (f == null) {
			f = new LinkedHashMap<Long, String>();
			FRIENDS.put(openid, f);
		}
		return f;
	}

	/** A broker as UserDto (openid, username, remarkname, face, position, type 1 = friend). */
	private static Map<String, Object> userDto(StartApi.Broker b, String remark) {
		return row("openid", b.userId, "username", b.name, "remarkname", remark == null ? "" : remark, "face", b.pic2, "position",
				b.store, "type", 1);
	}

	/** A group as GroupinfoDto / IMGroupInfo; type 1 when openid leads it. */
	private static Map<String, Object> groupDto(Group g, long openid) {
		return row("groupid", g.id, "groupname", g.name, "groupleader", g.leader, "type", g.leader == openid ? 1 : 0);
	}

	/** One change for openid's im.sync: kind friend_feed / mtag_feed. */
	private static void feed(long openid, String kind, String action, String key, Object info) {
		lastDateline = Math.max(System.currentTimeMillis(), lastDateline + 1);
		FEED.add(row("openid", openid, "kind", kind, "action", action, "dateline", lastDateline, key, info));
	}

	private static void friendFeed(long openid, long friend, String action) {
		StartApi.Broker b = StartApi.broker(String.valueOf(friend));
		if (b != null) {
			feed(openid, "friend_feed", action, "finfo", userDto(b, friends(openid).get(friend)));
		}
	}

	/** A group that leader set up (no screen of the app sets one up). */
	public static synchronized String group(long leader, String name) {
		Group g = new Group();
		g.id = nextGroup++;
		g.leader = leader;
		g.name = name;
		GROUPS.put(g.id, g);
		join(g, leader);
		return String.valueOf(g.id);
	}

	private static void join(Group g, long openid) {
		if (g.members.add(openid)) {
			feed(openid, "mtag_feed", "add", "taginfo", groupDto(g, openid));
			members(g);
		}
	}

	private static List<Map<String, Object>> groups(List<Group> list, long openid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Group g : list) {
			out.add(groupDto(g, openid));
		}
		return out;
	}

	/** The method's work for the broker the request is made for; null answers "请先登录". */
	interface Work {
		String run(Backend.Request req, long me) throws Exception;
	}

	private static void method(Backend b, String method, final Work work) {
		b.method(method, new Backend.Handler() {
			public String handle(Backend.Request req) throws Exception {
				StartApi.Broker me = StartApi.current(req);
				if (me == null) {
					return fail("请先登录");
				}
				synchronized (ImApi.class) {
					return work.run(req, me.userId);
				}
			}
		});
	}

	static void register(Backend b) {
		ImFileApi.register(b);

		// friends
		method(b, "im.getUserList", new Work() {
			public String run(Backend.Request req, long me) {
				String keyword = req.get("keyword") == null ? "" : req.get("keyword");
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				for (StartApi.Broker u : StartApi.brokers()) {
					if (u.userId != me && (String.valueOf(u.name).contains(keyword) || String.valueOf(u.username).contains(keyword))) {
						out.add(userDto(u, friends(me).get(u.userId)));
					}
				}
				return ok("", out);
			}
		});
		method(b, "im.getVCardDetail", new Work() {
			public String run(Backend.Request req, long me) {
				StartApi.Broker u = StartApi.broker(req.get("fopenId"));
				if (u == null) {
					return fail("用户不存在");
				}
				return ok("", row("u_id", u.userId, "u_openId", u.userId, "u_username", u.username, "u_realname", u.name, "u_phone",
						u.username, "u_gender", u.sex, "u_avater", u.pic2, "u_shopname", u.store, "u_remarkname",
						friends(me).get(u.userId), "u_isfriend", friends(me).containsKey(u.userId) ? 1 : 0));
			}
		});
		method(b, "im.applyfriend", new Work() {
			public String run(Backend.Request req, long me) {
				long to = id(req.get("fopenId"));
				if (StartApi.broker(String.valueOf(to)) == null || to == me) {
					return fail("用户不存在");
				}
				if (friends(me).containsKey(to)) {
					return fail("你们已经是好友了");
				}
				Apply a = new Apply();
				a.from = me;
				a.to = to;
				a.note = req.get("note");
				APPLIES.add(a);
				notice("1", to, name(me) + "请求加你为好友");
				return ok("好友申请已发送", null);
			}
		});
		method(b, "im.getInviteApplyfriendList", new Work() {
			public String run(Backend.Request req, long me) {
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				for (Apply a : APPLIES) {
					if (a.to == me) {
						StartApi.Broker u = StartApi.broker(String.valueOf(a.from));
						out.add(row("fopenid", a.from, "username", u == null ? "" : u.name, "note", a.note, "type", a.type));
					}
				}
				return ok("", out);
			}
		});
		method(b, "im.agreefriend", new Work() {
			public String run(Backend.Request req, long me) {
				long from = id(req.get("fopenId"));
				Apply found = null;
				for (Apply a : APPLIES) {
					if (a.from == from && a.to == me && a.type == 1) {
						found = a;
					}
				}
				if (found == null) {
					return fail("没有这个好友申请");
				}
				found.type = 2;
				friends(me).put(from, "");
				friends(from).put(me, "");
				friendFeed(me, from, "add");
				friendFeed(from, me, "add");
				notice("2", from, name(me) + "同意了你的好友申请");
				notice("2", me, "你已同意" + name(from) + "的好友申请");
				return ok("已同意", null);
			}
		});

		// phone contacts
		method(b, "im.createMobileContact", new Work() {
			public String run(Backend.Request req, long me) {
				Set<String> phones = new LinkedHashSet<String>();
				for (String p : String.valueOf(req.get("cphone")).split(",")) {
					phones.add(p.replaceAll("[^0-9]", ""));
				}
				PHONES.put(me, phones);
				return ok("", null);
			}
		});
		method(b, "im.getMobileContact", new Work() {
			public String run(Backend.Request req, long me) {
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				Set<String> phones = PHONES.get(me);
				for (StartApi.Broker u : StartApi.brokers()) {
					if (u.userId != me && phones != null && phones.contains(u.username)) {
						out.add(row("u_id", u.userId, "u_openId", u.userId, "u_realname", u.name, "u_phone", u.username, "u_avater", u.pic2,
								"u_isfriend", friends(me).containsKey(u.userId) ? 1 : 0));
					}
				}
				return ok("", out);
			}
		});

		// groups
		method(b, "im.getMTagList", new Work() {
			public String run(Backend.Request req, long me) {
				String keyword = req.get("keyword") == null ? "" : req.get("keyword");
				int page = Math.max(1, req.getInt("page", 1));
				int size = Math.max(1, req.getInt("pagesize", 10));
				List<Group> found = new ArrayList<Group>();
				for (Group g : GROUPS.values()) {
					if (g.name.contains(keyword)) {
						found.add(g);
					}
				}
				int from = Math.min(found.size(), (page - 1) * size);
				return ok("", groups(found.subList(from, Math.min(found.size(), from + size)), me));
			}
		});
		method(b, "im.applyJoinMTag", new Work() {
			public String run(Backend.Request req, long me) {
				Group g = GROUPS.get(id(req.get("groupid")));
				if (g == null) {
					return fail("群不存在");
				}
				if (g.members.contains(me)) {
					return fail("你已经在群里了");
				}
				Apply a = new Apply();
				a.groupid = g.id;
				a.from = me;
				a.to = g.leader;
				a.note = req.get("note");
				GROUP_APPLIES.add(a);
				notice("1", g.leader, name(me) + "申请加入群" + g.name);
				return ok("入群申请已发送", null);
			}
		});
		method(b, "im.getInviteJoinMTagList", new Work() {
			public String run(Backend.Request req, long me) {
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				for (Apply a : GROUP_APPLIES) {
					Group g = GROUPS.get(a.groupid);
					if (g != null && g.leader == me) {
						Map<String, Object> m = groupDto(g, me);
						m.put("agreeopenid", a.from);
						m.put("note", name(a.from) + ":" + (a.note == null ? "" : a.note));
						m.put("type", a.type);
						out.add(m);
					}
				}
				return ok("", out);
			}
		});
		method(b, "im.agreeJoinMTag", new Work() {
			public String run(Backend.Request req, long me) {
				Group g = GROUPS.get(id(req.get("groupid")));
				long who = id(req.get("agreeopenid"));
				for (Apply a : GROUP_APPLIES) {
					if (g != null && g.leader == me && a.groupid == g.id && a.from == who && a.type == 1) {
						a.type = 2;
						join(g, who);
						notice("2", who, "你已加入群" + g.name);
						return ok("已同意", null);
					}
				}
				return fail("没有这个入群申请");
			}
		});

		// the change feed since the app's last sync
		method(b, "im.sync", new Work() {
			public String run(Backend.Request req, long me) {
				long timeline = id(req.get("timeline"));
				Map<String, List<Object>> out = new LinkedHashMap<String, List<Object>>();
				out.put("friend_feed", new ArrayList<Object>());
				out.put("mtag_feed", new ArrayList<Object>());
				for (Map<String, Object> f : FEED) {
					if (((Long) f.get("openid")) == me && ((Long) f.get("dateline")) > timeline) {
						Map<String, Object> item = new LinkedHashMap<String, Object>(f);
						item.remove("openid");
						out.get(item.remove("kind")).add(item);
					}
				}
				return ok("", out);
			}
		});
	}
}
