/*
 * Part of the backend stand-in: the account side of the app's server (the real one cannot be
 * had), on the brokers of StartApi. Registration with the code the server sent by "SMS"
 * (user.sendAuthcode keeps the last code per phone in CODES), password and phone changes,
 * profile, brand validation and bank-card binding with their pictures (kept in memory and served
 * by /broker/pic.do), the brands (the AGENT rows of StartApi's dictionary) and their stores, and
 * the broker's records the my.* methods page through: salaries, cash-outs (which need the code
 * sent to the broker's phone and a balance of settled salary), points, credit, team, bank cards
 * and work experience. Feedback is kept in FEEDBACK.
 */
package stub.backend;

import static stub.backend.StartApi.row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.alibaba.fastjson.JSON;

public class UserApi {

	/** What the server holds for one broker besides StartApi.Broker; rows keep the app's field names. */
	public static class Account {
		/** num, desc, addtime (seconds), status (1 未结算, 2 已结算) */
		public final List<Map<String, Object>> salaries = new ArrayList<Map<String, Object>>();
		/** num, addtime, status (1 处理中, 3 完成), name, depositname, banknumber */
		public final List<Map<String, Object>> cashes = new ArrayList<Map<String, Object>>();
		/** num, desc, addtime, status (1 收入, 2 支出) */
		public final List<Map<String, Object>> points = new ArrayList<Map<String, Object>>();
		/** optype (1 好评, 0 中评, -1 差评), opdesc, opnum, addtime, opusername */
		public final List<Map<String, Object>> credits = new ArrayList<Map<String, Object>>();
		/** name, username, addtime */
		public final List<Map<String, Object>> team = new ArrayList<Map<String, Object>>();
		/** id, name, depositname, banknumber */
		public final List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
		/** id, company_name, company_position, starttime, endtime, desc */
		public final List<Map<String, Object>> experiences = new ArrayList<Map<String, Object>>();
		public String nickname, idnum;
	}

	private static final Map<Long, Account> ACCOUNTS = new LinkedHashMap<Long, Account>();
	/** The last code sent to each phone, as the SMS carries it; a code is used once. */
	public static final Map<String, String> CODES = new LinkedHashMap<String, String>();
	public static final List<String> FEEDBACK = new ArrayList<String>();
	/** The stores of each brand (agent code): id, name. */
	public static final Map<String, List<Map<String, Object>>> STORES = new LinkedHashMap<String, List<Map<String, Object>>>();
	private static final ImFileApi.Store PICS = new ImFileApi.Store("/broker/pic.do");
	private static final Random RANDOM = new Random();
	private static int nextId = 1;

	static {
		addStore("1", "链居地产", "新街口店");
		addStore("1", "链居地产", "河西店");
		addStore("2", "安家置业", "仙林店");
	}

	/** Adds a store (and its brand to the dictionary when new); returns the store's id. */
	public static synchronized int addStore(String agentCode, String agentName, String storeName) {
		if (!STORES.containsKey(agentCode)) {
			STORES.put(agentCode, new ArrayList<Map<String, Object>>());
			StartApi.addDictionary("AGENT", agentName, agentCode, "");
		}
		Map<String, Object> store = row("id", nextId++, "name", storeName);
		STORES.get(agentCode).add(store);
		return (Integer) store.get("id");
	}

	public static synchronized Account account(StartApi.Broker b) {
		Account a = ACCOUNTS.get(b.userId);
		if (a == null) {
			a = new Account();
			ACCOUNTS.put(b.userId, a);
		}
		return a;
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Takes the code sent to the phone if it is the one given. */
	private static synchronized boolean useCode(String phone, String code) {
		if (code == null || !code.equals(CODES.get(phone))) {
			return false;
		}
		CODES.remove(phone);
		return true;
	}

	/** One page (page from 1, pagesize rows) of the rows that pass the filter, newest first. */
	private static String page(Backend.Request req, List<Map<String, Object>> rows, String key, String value) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		synchronized (rows) {
			for (Map<String, Object> r : rows) {
				if (value == null || value.equals(String.valueOf(r.get(key)))) {
					all.add(r);
				}
			}
		}
		Collections.reverse(all);
		int size = req.getInt("pagesize", 10), from = (req.getInt("page", 1) - 1) * size;
		return StartApi.result(1, "", all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
	}

	private static String loginResult(String code, String msg, StartApi.Broker b) {
		Map<String, Object> m = row("errcode", code, "errmsg", msg);
		if (b != null) {
			m.put("data", b.toJson());
		}
		return JSON.toJSONString(m);
	}

	/** The sum of the rows' field (num, opnum) whose status is the one given (null: all rows). */
	private static double sum(List<Map<String, Object>> rows, String field, String status) {
		double sum = 0;
		synchronized (rows) {
			for (Map<String, Object> r : rows) {
				sum += status == null || status.equals(String.valueOf(r.get("status"))) ? Double.parseDouble(String.valueOf(r.get(field))) : 0;
			}
		}
		return sum;
	}

	/** Settled salary less what was cashed out. */
	static double balance(Account a) {
		return sum(a.salaries, "num", "2") - sum(a.cashes, "num", null);
	}

	/** The salary totals of brokerInfo.do: all (累计佣金) and not yet settled (待结算). */
	static Map<String, Object> salaryinfo(Account a) {
		return row("totalsalary", sum(a.salaries, "num", null), "waitsalary", sum(a.salaries, "num", "1"));
	}

	/** The point totals of brokerInfo.do: earned in all (累计积分) and still usable (可用积分), earned less spent. */
	static Map<String, Object> pointinfo(Account a) {
		double earned = sum(a.points, "num", "1");
		return row("totalpoint", earned, "totalusablepoint", earned - sum(a.points, "num", "2"));
	}

	/**
	 * The credit of brokerInfo.do: the score (信用分) is the sum of the records' opnum; the level
	 * (信用等级) is this stand-in's own rule for the server's, one level per 10 points, none below 0.
	 */
	static Map<String, Object> creditinfo(Account a) {
		int score = (int) sum(a.credits, "opnum", null);
		return row("level", Math.max(score, 0) / 10, "totalcredit", score);
	}

	/** A my.* method for the logged-in broker (uid/openid). */
	abstract static class My implements Backend.Handler {
		public String handle(Backend.Request req) throws Exception {
			StartApi.Broker b = StartApi.current(req);
			return b == null ? StartApi.fail("请先登录") : run(req, b, account(b));
		}

		abstract String run(Backend.Request req, StartApi.Broker b, Account a) throws Exception;
	}

	/** A /broker/*.do change of the broker given as userId. */
	abstract static class Change implements Backend.Handler {
		public String handle(Backend.Request req) throws Exception {
			StartApi.Broker b = StartApi.broker(req.get("userId"));
			if (b == null) {
				return StartApi.err("1", "用户不存在");
			}
			synchronized (b) {
				return run(req, b);
			}
		}

		abstract String run(Backend.Request req, StartApi.Broker b) throws Exception;
	}

	static void register(final Backend b) {
		b.method("user.sendAuthcode", new Backend.Handler() {
			public String handle(Backend.Request req) {
				String phone = req.get("phone");
				if (phone == null || !phone.matches("1\\d{10}")) {
					return StartApi.fail("手机号码格式不正确");
				}
				synchronized (UserApi.class) {
					CODES.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
				}
				return StartApi.result(1, "验证码已发送至" + phone, null);
			}
		});
		b.path("/broker/createBroker.do", new Backend.Handler() {
			public String handle(Backend.Request req) {
				String phone = req.get("username"), name = req.get("name"), password = req.get("password");
				if (name == null || name.length() == 0 || password == null || password.length() < 6) {
					return loginResult("1", "注册信息不完整", null);
				}
				if (StartApi.findBroker(phone) != null) {
					return loginResult("1", "该手机号已注册", null);
				}
				if (!useCode(phone, req.get("code"))) {
					return loginResult("1", "验证码错误", null);
				}
				StartApi.Broker broker = StartApi.addBroker(phone, password, name);
				return broker == null ? loginResult("1", "该手机号已注册", null) : loginResult("0", "注册成功", broker);
			}
		});
		b.path("/assistant/updatePass.do", new Backend.Handler() {
			public String handle(Backend.Request req) {
				StartApi.Broker broker = StartApi.findBroker(req.get("username"));
				String pass = req.get("newPassword");
				if (broker == null) {
					return StartApi.err("1", "用户不存在");
				}
				synchronized (broker) {
					if (!broker.password.equals(req.get("oldPassword"))) {
						return StartApi.err("1", "原密码错误");
					}
					if (pass == null || pass.length() < 6 || !pass.equals(req.get("affirmPassword"))) {
						return StartApi.err("1", "新密码不符合要求");
					}
					broker.password = pass;
				}
				return StartApi.err("0", "密码修改成功");
			}
		});
		b.path("/broker/updateBrokerInfo.do", new Change() {
			String run(Backend.Request req, StartApi.Broker broker) {
				if (req.files.get("image") != null) {
					broker.pic2 = PICS.keep(b, req.files.get("image"));
				}
				if (!setStore(broker, broker.agencyId, req.get("store"))) {
					return StartApi.err("1", "门店不存在");
				}
				broker.sex = req.get("sex");
				if (!"审核通过".equals(broker.status)) {
					broker.name = req.get("name");
				}
				return StartApi.err("0", "修改成功");
			}
		});
		b.path("/broker/updateBrokerCard.do", new Change() {
			String run(Backend.Request req, StartApi.Broker broker) {
				String agency = req.get("agency");
				if (!setStore(broker, agency, req.get("store"))) {
					return StartApi.err("1", "门店不存在");
				}
				synchronized (StartApi.class) {
					for (Map<String, String> d : StartApi.DICTIONARY.get("AGENT")) {
						if (d.get("code").equals(agency)) {
							broker.agency = d.get("meaning");
						}
					}
				}
				broker.agencyId = agency;
				if (req.files.get("image") != null) {
					broker.pic1 = PICS.keep(b, req.files.get("image"));
				}
				broker.status = "审核中";
				return StartApi.err("0", "提交成功，等待审核");
			}
		});
		// the card itself is read from the photo by the server's staff; until then it is listed under the holder's name
		b.path("/broker/updateBrokerBank.do", new Change() {
			String run(Backend.Request req, StartApi.Broker broker) {
				if (req.files.get("image") == null) {
					return StartApi.err("1", "请上传银行卡照片");
				}
				broker.pic3 = PICS.keep(b, req.files.get("image"));
				Account a = account(broker);
				synchronized (a.cards) {
					a.cards.add(row("id", String.valueOf(nextId++), "name", broker.name, "depositname", "", "banknumber", ""));
				}
				return StartApi.err("0", "绑定成功");
			}
		});
		b.path("/broker/pic.do", PICS);
		b.path("/store/list.do", new Backend.Handler() {
			public String handle(Backend.Request req) {
				synchronized (UserApi.class) {
					List<Map<String, Object>> stores = STORES.get(req.get("agentcode"));
					return JSON.toJSONString(stores == null ? new ArrayList<Object>() : stores);
				}
			}
		});
		b.method("common.feedback", new Backend.Handler() {
			public String handle(Backend.Request req) {
				String text = req.get("feedback");
				if (text == null || text.trim().length() == 0) {
					return StartApi.fail("反馈内容不能为空");
				}
				synchronized (FEEDBACK) {
					FEEDBACK.add(text);
				}
				return StartApi.result(1, "感谢您的反馈", null);
			}
		});

		b.method("my.updateMobile", new My() {
			String run(Backend.Request req, StartApi.Broker broker, Account a) {
				String phone = req.get("newphone");
				if (!broker.password.equals(req.get("pwd"))) {
					return loginResult("1", "密码错误", null);
				}
				if (StartApi.findBroker(phone) != null) {
					return loginResult("1", "该手机号已注册", null);
				}
				if (!useCode(phone, req.get("code"))) {
					return loginResult("1", "验证码错误", null);
				}
				broker.username = phone;
				return loginResult("0", "更新成功", broker);
			}
		});
		b.method("my.updateAvatar", new My() {
			String run(Backend.Request req, StartApi.Broker broker, Account a) {
				if (req.files.get("avatar") == null) {
					return loginResult("1", "请选择头像", null);
				}
				broker.pic2 = PICS.keep(b, req.files.get("avatar"));
				return loginResult("0", "修改成功", broker);
			}
		});
		b.method("my.updateInfo", new My() {
			String run(Backend.Request req, StartApi.Broker broker, Account a) {
				a.nickname = req.get("nickname");
				a.idnum = req.get("idnum");
				broker.sex = req.get("gender");
				return loginResult("0", "修改成功", broker);
			}
		});
		b.method("my.getSalaryList", new My() {
			String run(Backend.Request req, StartApi.Broker broker, Account a) {
				return page(req, a.salaries, "status", req.get("status"));
			}
		});
		b.method("my.getCashList", new My() {
			String run(Backend.Request req, StartApi.Broker broker, Account a) {
				return page(req, a.cashes, null, null);
			}
		});
		b.method("my.getPointList", new My() {
			String run(Backend.Request req, StartApi.Broker broker, Account a) {
				return page(req, a.points, "status", req.get("status"));
			}
		});
		b.method("my.getCreditList", new My() {
			String run(Backend.Request req, StartApi.Broker broker, Account a) {
				return page(req, a.credits, "optype", req.get("status"));
			}
		});
		b.method("my.getTeam", new My() {
			String run(Backend.Request req, StartApi.Broker broker, Account a) {
				return page(req, a.team, null, null);
			}
		});
		b.method("my.getWorkExpList", new My() {
			String run(Backend.Request req, StartApi.Broker broker, Account a) {
				return page(req, a.experiences, null, null);
			}
		});
		b.method("my.getBankCardList", new My() {
			String run(Backend.Request req, StartApi.Broker broker, Account a) {
				return page(req, a.cards, null, null);
			}
		});
		b.method("my.delBankCard", new My() {
			String run(Backend.Request req, StartApi.Broker broker, Account a) {
				synchronized (a.cards) {
					for (Map<String, Object> card : a.cards) {
						if (String.valueOf(card.get("id")).equals(req.get("id"))) {
							a.cards.remove(card);
							return StartApi.result(1, "删除成功", null);
						}
					}
				}
				return StartApi.fail("银行卡不存在");
			}
		});
		b.method("my.applyCash", new My() {
			String run(Backend.Request req, StartApi.Broker broker, Account a) {
				double num;
				try {
					num = Double.parseDouble(req.get("num"));
				} catch (Exception e) {
					return StartApi.fail("请输入提现金额");
				}
				if (!useCode(broker.username, req.get("code"))) {
					return StartApi.fail("验证码错误");
				}
				synchronized (a) {
					if (num < 0 || num > balance(a)) {
						return StartApi.fail("余额不足");
					}
					synchronized (a.cashes) {
						a.cashes.add(row("num", req.get("num"), "addtime", now(), "status", 1, "name", req.get("name"),
								"depositname", req.get("depositname"), "banknumber", req.get("banknumber")));
					}
				}
				return StartApi.result(1, "申请提现成功", null);
			}
		});
	}

	/** Sets the broker's store when it is one of the brand's; an empty store leaves it unset. */
	private static boolean setStore(StartApi.Broker broker, String agency, String storeId) {
		if (storeId == null || storeId.length() == 0 || "null".equals(storeId)) {
			return true;
		}
		synchronized (UserApi.class) {
			List<Map<String, Object>> stores = STORES.get(agency);
			for (int i = 0; stores != null && i < stores.size(); i++) {
				if (String.valueOf(stores.get(i).get("id")).equals(storeId)) {
					broker.storeId = storeId;
					broker.store = (String) stores.get(i).get("name");
					return true;
				}
			}
		}
		return false;
	}
}
