// Stand-in for the app's backend: accounts, profile and avatar, points (gold) and the gold log, sign-ins,
// tasks, feedback, app version, invite codes and upline/downline, vouchers, gifts, employee applications,
// and the /ry calls on port 8888 (chat token, follows, fans, friend requests).

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Users extends Backend {

	static final String USER = "uid username name pic mobile email company position gender userType shippingAgentId agentCode";
	static List<JsonObject> users, tasks, gifts, voucherTypes;
	static final List<JsonObject> goldLog = new ArrayList<>();
	static final List<JsonObject> vouchers = new ArrayList<>();
	static final List<JsonObject> feedback = new ArrayList<>();
	static final Map<String, String> sms = new HashMap<>();
	static final Map<String, Set<String>> signs = new HashMap<>();
	static final Map<String, JsonObject> applies = new HashMap<>();
	static final Set<String> follows = new LinkedHashSet<>();
	static final Map<String, Set<String>> requests = new HashMap<>();
	static final Map<String, String> invitations = new HashMap<>();

	static void init() {
		users = list("users");
		tasks = list("tasks");
		gifts = list("gifts");
		voucherTypes = list("voucherTypes");
		fill(users, USER);
		for (JsonObject u : users) {
			put(u, "agentCode", s(u, "shippingAgentId"));
		}

		// account
		on(9001, "/app/user/login", r -> {
			JsonObject u = find(users, "username", r.p("username"));
			if (u == null) {
				return fail("200002", "用户不存在");
			}
			if (!s(u, "_password").equals(r.p("password", ""))) {
				return fail("200003", "密码错误");
			}
			return env("0", "登录成功", u);
		});
		on(9001, "/app/user/register", r -> {
			String mobile = r.p("mobile", r.p("username"));
			if (mobile == null || r.p("password") == null) {
				return fail("1", "参数错误");
			}
			if (find(users, "mobile", mobile) != null || find(users, "username", r.p("username", mobile)) != null) {
				return fail("200005", "该手机号已注册");
			}
			String uid = String.valueOf(10000 + (++seq));
			JsonObject u = make(USER, "uid", uid, "username", r.p("username", mobile), "name", mobile, "mobile", mobile,
					"userType", r.p("userType", "SHIPPER"), "_password", r.p("password"), "_gold", 0, "_inviteCode", "YQ" + uid);
			users.add(u);
			return env("0", "注册成功", u);
		});
		on(9001, "/app/msg/send", r -> {
			System.out.println("SMS code for " + r.p("mobile") + ": " + r.p("validcode"));
			sms.put(r.p("mobile", ""), r.p("validcode", ""));
			return ok(new JsonObject());
		});
		// The SMS gateway's log (no app screen calls it): /admin/msg/last?mobile= gives the last code sent there
		on(9001, "/admin/msg/last", r -> ok(sms.getOrDefault(r.p("mobile", ""), "")));
		on(9001, "/app/user/resetpw", r -> {
			JsonObject u = find(users, "mobile", r.p("mobile"));
			if (u == null || r.p("text") == null) {
				return fail("200002", "该手机号未注册");
			}
			put(u, "_password", r.p("text"));
			return ok(new JsonObject());
		});
		on(9001, "/app/user/cpw", r -> {
			JsonObject u = user(r.p("uid"));
			if (u == null) {
				return fail("200002", "用户不存在");
			}
			if (!s(u, "_password").equals(r.p("textr", "")) || r.p("text") == null) {
				return fail("200016", "原密码错误");
			}
			put(u, "_password", r.p("text"));
			return ok(new JsonObject());
		});
		on(9001, "/app/user/modify", r -> {
			JsonObject u = user(r.p("uid"));
			if (u == null) {
				return fail("200002", "用户不存在");
			}
			for (String k : "name mobile gender position email company".split(" ")) {
				if (r.p(k) != null) {
					put(u, k, r.p(k));
				}
			}
			return env("0", "修改成功", u);
		});
		on(9001, "/app/user/uploadimage", r -> {
			JsonObject u = user(r.p("uid"));
			byte[] img = r.files.get("image");
			if (u == null || img == null || img.length == 0) {
				return fail("1", "上传失败");
			}
			String path = "/files/avatar-" + s(u, "uid") + "-" + (++seq) + ".png";
			FILES.put(path, img);
			put(u, "pic", HOST + path);
			return env("0", "上传成功", u);
		});
		on(9001, "/app/user/getuser", r -> {
			JsonObject u = user(r.p("uid"));
			return u == null ? fail("200002", "用户不存在") : ok(u);
		});
		on(9001, "/app/user/invitefriend", r -> {
			String m = r.p("mobile", "").replaceAll("[\\s-]", "").replaceFirst("^\\+?86", "");
			if (user(r.p("uid")) == null || !m.matches("1\\d{10}")) {
				return fail("200014", "手机号码不正确");
			}
			invitations.put(m, r.p("uid"));
			return ok(new JsonObject());
		});
		// The back office's invitation log (no app screen calls it): /admin/user/invitations?uid= gives the numbers invited
		on(9001, "/admin/user/invitations", r -> {
			JsonArray a = new JsonArray();
			invitations.forEach((m, uid) -> {
				if (uid.equals(r.p("uid"))) {
					a.add(m);
				}
			});
			return ok(a);
		});

		// points, sign-in, tasks, feedback, version
		on(9001, "/app/userdata/getgold", r -> {
			JsonObject u = user(r.p("uid"));
			if (u == null) {
				return fail("200002", "用户不存在");
			}
			JsonObject d = new JsonObject();
			put(d, "goldCount", n(u, "_gold"));
			return ok(d);
		});
		on(9001, "/app/userdata/income", r -> {
			JsonObject u = user(r.p("uid"));
			if (u == null) {
				return fail("200002", "用户不存在");
			}
			JsonObject d = new JsonObject();
			put(d, "goldCount", n(u, "_gold"));
			put(d, "shippingsSpace", teu(Freight.downlineBookings(r.p("uid"))));
			put(d, "voucher", usd(r.p("uid")));
			return ok(d);
		});
		on(9001, "/app/goldlog/list", r -> pageOk(r, newestFirst(where(goldLog, g -> eq(g, "_uid", r.p("uid"))), "_seq")));
		on(9001, "/app/sign/add", r -> {
			String uid = r.p("uid");
			if (user(uid) == null) {
				return fail("200002", "用户不存在");
			}
			Set<String> days = signs.computeIfAbsent(uid, k -> new TreeSet<>());
			if (!days.add(today())) {
				return fail("200304", "今天已签到");
			}
			JsonObject t = find(tasks, "type", "SIGN");
			gold(uid, t == null ? 5 : n(t, "gold"), "SIGN", "每日签到");
			return ok(new JsonObject());
		});
		on(9001, "/app/sign/list", r -> {
			String month = r.p("date", today()).substring(0, 7);
			JsonArray a = new JsonArray();
			for (String d : signs.getOrDefault(r.p("uid"), new TreeSet<>())) {
				if (d.startsWith(month)) {
					a.add(d);
				}
			}
			return ok(a);
		});
		on(9001, "/app/task/progress", r -> {
			String uid = r.p("uid");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject t : tasks) {
				String type = s(t, "type");
				int done = "SIGN".equals(type) ? (signs.getOrDefault(uid, Set.of()).contains(today()) ? 1 : 0)
						: "INVITE".equals(type) ? downline(uid).size()
						: "BOOKING".equals(type) ? Freight.bookingsOf(uid).size() : 0;
				JsonObject o = t.deepCopy();
				put(o, "finishCount", Math.min(done, n(t, "totalCount")));
				put(o, "status", done >= n(t, "totalCount") ? "DONE" : "UNDONE");
				l.add(o);
			}
			return ok(page(r, l, -1));
		});
		on(9001, "/app/userfeedback/add", r -> {
			if (r.p("comment") == null) {
				return fail("1", "提交失败");
			}
			feedback.add(form(make("createDate", "createDate", now()), r, "uid comment email"));
			return ok(new JsonObject());
		});
		// The back office's feedback view (no app screen calls it): /admin/userfeedback/list?uid=
		on(9001, "/admin/userfeedback/list", r -> ok(where(feedback, f -> eq(f, "uid", r.p("uid")))));
		on(9001, "/app/appversion/detail", r -> ok(data.getAsJsonObject("appVersion")));

		// invite codes and the share tree
		on(9001, "/app/invitecode/get", r -> {
			JsonObject u = user(r.p("uid"));
			if (u == null) {
				return fail("200002", "用户不存在");
			}
			JsonObject d = new JsonObject();
			put(d, "inviteCode", s(u, "_inviteCode"));
			put(d, "isInvited", !s(u, "_invitedBy").isEmpty());
			return ok(d);
		});
		on(9001, "/app/invitecode/beinvited", r -> {
			JsonObject u = user(r.p("uid"));
			JsonObject owner = find(users, "_inviteCode", r.p("invitecode", "").trim().toUpperCase());
			if (u == null) {
				return fail("200002", "用户不存在");
			}
			if (owner == null) {
				return fail("200305", "邀请码不存在");
			}
			if (owner == u) {
				return fail("200306", "不能填写自己的邀请码");
			}
			if (!s(u, "_invitedBy").isEmpty()) {
				return fail("1", "您已填写过邀请码");
			}
			put(u, "_invitedBy", s(owner, "uid"));
			put(u, "_invitedDate", today());
			gold(s(u, "uid"), 20, "INVITED", "填写邀请码");
			JsonObject t = find(tasks, "type", "INVITE");
			if (t != null) {
				gold(s(owner, "uid"), n(t, "gold"), "INVITE", "邀请好友");
			}
			return ok(new JsonObject());
		});
		on(9001, "/app/usershare/upline", r -> {
			JsonObject u = user(r.p("uid"));
			JsonObject up = u == null ? null : user(s(u, "_invitedBy"));
			List<JsonObject> l = new ArrayList<>();
			if (up != null) {
				l.add(ranking(up, s(u, "_invitedDate")));
			}
			return pageOk(r, l);
		});
		on(9001, "/app/usershare/downline", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject d : downline(r.p("uid"))) {
				l.add(ranking(d, s(d, "_invitedDate")));
			}
			return pageOk(r, l);
		});
		on(9001, "/app/usershare/order", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject u : users) {
				int teu = teu(Freight.bookingsOf(s(u, "uid")));
				if (teu > 0) {
					JsonObject o = ranking(u, "");
					put(o, "bookingSpace", teu);
					put(o, "gold", n(u, "_gold"));
					put(o, "voucher", usd(s(u, "uid")));
					l.add(o);
				}
			}
			l.sort(Comparator.comparingInt((JsonObject o) -> n(o, "bookingSpace")).reversed());
			return pageOk(r, l);
		});
		on(9001, "/app/usershare/distribution", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject b : Freight.downlineBookings(r.p("uid"))) {
				JsonObject u = user(s(b, "_customerUid"));
				l.add(make("name date bookingSpace createDate voucher description", "name", s(u, "name"), "date", s(b, "bookingDate"),
						"bookingSpace", n(b, "_teu"), "createDate", s(b, "bookingDate"), "description", s(b, "startPortName") + "-" + s(b, "endPortName")));
			}
			return pageOk(r, l);
		});

		// vouchers and gifts
		on(9001, "/app/voucher/list", r -> {
			String valid = r.p("isValid");
			return pageOk(r, newestFirst(where(vouchers, v -> eq(v, "_uid", r.p("uid"))
					&& (valid == null || "true".equals(valid) == valid(v))), "createDate"));
		});
		on(9001, "/app/voucher/count", r -> {
			JsonObject d = new JsonObject();
			put(d, "voucherCount", where(vouchers, v -> eq(v, "_uid", r.p("uid")) && valid(v)).size());
			return ok(d);
		});
		on(9001, "/app/voucher/types", r -> pageOk(r, voucherTypes));
		on(9001, "/app/voucher/exchange/list", r -> pageOk(r, newestFirst(where(vouchers, v -> eq(v, "_uid", r.p("uid"))
				&& "EXCHANGE".equals(s(v, "_source"))), "createDate")));
		on(9001, "/app/userdata/goldtovoucher", r -> {
			JsonObject u = user(r.p("uid"));
			JsonObject t = find(voucherTypes, "voucher", r.p("money"));
			if (u == null || t == null) {
				return fail("1", "兑换失败");
			}
			if (n(u, "_gold") < n(t, "needGold")) {
				return fail("200303", "积分不足");
			}
			gold(s(u, "uid"), -n(t, "needGold"), "VOUCHER", "兑换" + s(t, "voucher") + "美元运费券");
			vouchers.add(make("voucherId voucher needGold startDate endDate description status createDate", "voucherId", id("V"),
					"voucher", s(t, "voucher"), "needGold", s(t, "needGold"), "startDate", today(), "endDate", day(n(t, "validDays")),
					"description", s(t, "description"), "status", "NOTUSE", "createDate", now(), "_uid", s(u, "uid"), "_source", "EXCHANGE"));
			return ok(new JsonObject());
		});
		on(9001, "/app/gift/list", r -> pageOk(r, gifts));
		on(9001, "/app/gift/exchange", r -> {
			JsonObject u = user(r.p("uid"));
			JsonObject g = find(gifts, "gId", r.p("giftid"));
			int num = Math.max(1, r.i("exchangenum", 1));
			if (u == null || g == null) {
				return fail("1", "兑换失败");
			}
			if (n(u, "_gold") < n(g, "golden") * num) {
				return fail("200303", "积分不足");
			}
			gold(s(u, "uid"), -n(g, "golden") * num, "GIFT", "兑换礼品 " + s(g, "name") + " x" + num);
			put(g, "count", n(g, "count") + num);
			return ok(new JsonObject());
		});

		// employee applications
		on(9001, "/app/employeeapply/status", r -> ok(applies.getOrDefault(r.p("uid", ""), make("status agentCode agentName"))));
		on(9001, "/app/employeeapply/apply", r -> {
			JsonObject a = find(Catalog.agents, "code", r.p("shippingAgentId"));
			if (a == null) {
				return fail("200505", "企业编码不存在");
			}
			if (user(r.p("uid")) == null) {
				return fail("200002", "用户不存在");
			}
			if ("APPLY".equals(s(applies.get(r.p("uid")), "status"))) {
				return fail("200307", "已提交申请");
			}
			applies.put(r.p("uid"), make("status agentCode agentName", "status", "APPLY", "agentCode", s(a, "code"), "agentName", s(a, "name"),
					"inputCompanyName", r.p("inputCompanyName", "")));
			return ok(new JsonObject());
		});
		on(9001, "/app/employeeapply/becomeemployee", r -> {
			JsonObject u = find(users, "mobile", r.p("mobile"));
			JsonObject a = find(Catalog.agents, "_inviteCode", r.p("inviteCode", "").trim());
			if (u == null || a == null) {
				return fail("200506", "邀请码不正确");
			}
			if ("APPLY".equals(s(applies.get(s(u, "uid")), "status"))) {
				return fail("200307", "已提交申请");
			}
			join(u, a);
			return ok(new JsonObject());
		});
		// The back office's approval step (no app screen calls it): /admin/employeeapply/audit?uid=&status=AGREE|REJECT
		on(9001, "/admin/employeeapply/audit", r -> {
			JsonObject ap = applies.get(r.p("uid", ""));
			JsonObject u = user(r.p("uid"));
			if (ap == null || u == null) {
				return fail("1", "没有申请");
			}
			if ("AGREE".equals(r.p("status"))) {
				join(u, find(Catalog.agents, "code", s(ap, "agentCode")));
			} else {
				put(ap, "status", "REJECT");
			}
			return ok(applies.get(r.p("uid")));
		});

		// /ry on port 8888
		on(8888, "/ry/getToken", r -> {
			JsonObject d = new JsonObject();
			put(d, "token", "stand-in-token-" + r.p("uid", "guest"));
			put(d, "userId", r.p("uid", ""));
			return ok(d);
		});
		on(8888, "/ry/attentionList", r -> pageOk(r, people(r.p("uid"), where(users, u -> follows.contains(r.p("uid") + "|" + s(u, "uid"))))));
		on(8888, "/ry/getusersforattention", r -> pageOk(r, people(r.p("uid"), search(r))));
		on(8888, "/ry/getUsers", r -> pageOk(r, people(r.p("uid"), search(r))));
		on(8888, "/ry/attention", r -> {
			String from = r.p("fromuid"), to = r.p("touid");
			if (user(from) == null || user(to) == null || from.equals(to)) {
				return fail("200002", "用户不存在");
			}
			follows.add(from + "|" + to);
			if (follows.contains(to + "|" + from)) {
				requests.getOrDefault(from, new LinkedHashSet<>()).remove(to);
			} else {
				requests.computeIfAbsent(to, k -> new LinkedHashSet<>()).add(from);
			}
			return ok(new JsonObject());
		});
		on(8888, "/ry/notattention", r -> {
			String from = r.p("fromuid"), to = r.p("touid");
			if (user(from) == null || user(to) == null) {
				return fail("200002", "用户不存在");
			}
			follows.remove(from + "|" + to);
			requests.getOrDefault(to, new LinkedHashSet<>()).remove(from);
			return ok(new JsonObject());
		});
		on(8888, "/ry/getotheruserfans", r -> pageOk(r, people(r.p("uid"), where(users, u -> follows.contains(s(u, "uid") + "|" + r.p("otheruid"))))));
		on(8888, "/ry/getFriendRequest", r -> {
			Set<String> from = requests.getOrDefault(r.p("uid", ""), Set.of());
			return ok(page(r, people(r.p("uid"), where(users, u -> from.contains(s(u, "uid")))), -1));
		});
		on(8888, "/ry/confirmFriendRequest", r -> {
			String uid = r.p("uid"), req = r.p("requid");
			if (user(uid) == null || user(req) == null) {
				return fail("200002", "用户不存在");
			}
			follows.add(uid + "|" + req);
			requests.getOrDefault(uid, new LinkedHashSet<>()).remove(req);
			return ok(new JsonObject());
		});
		on(8888, "/ry/rejectFriendRequest", r -> {
			if (user(r.p("uid")) == null || user(r.p("requid")) == null) {
				return fail("200002", "用户不存在");
			}
			requests.getOrDefault(r.p("uid"), new LinkedHashSet<>()).remove(r.p("requid"));
			return ok(new JsonObject());
		});
	}

	static JsonObject user(String uid) {
		return uid == null ? null : find(users, "uid", uid);
	}

	static void gold(String uid, int delta, String type, String description) {
		JsonObject u = user(uid);
		put(u, "_gold", n(u, "_gold") + delta);
		goldLog.add(make("changeGold type description createDate", "changeGold", (delta > 0 ? "+" : "") + delta, "type", type,
				"description", description, "createDate", now(), "_uid", uid, "_seq", String.format("%08d", ++seq)));
	}

	static List<JsonObject> downline(String uid) {
		return where(users, u -> uid != null && uid.equals(s(u, "_invitedBy")));
	}

	static JsonObject ranking(JsonObject u, String date) {
		return make("name grade date bookingSpace gold voucher", "name", s(u, "name"), "grade", "注册会员", "date", date);
	}

	static int teu(List<JsonObject> bookings) {
		int t = 0;
		for (JsonObject b : bookings) {
			t += n(b, "_teu");
		}
		return t;
	}

	/** The USD of all the uid's vouchers. */
	static int usd(String uid) {
		int usd = 0;
		for (JsonObject v : where(vouchers, v -> eq(v, "_uid", uid))) {
			usd += n(v, "voucher");
		}
		return usd;
	}

	/** A voucher is valid while NOTUSE and not past its end date. */
	static boolean valid(JsonObject v) {
		if ("NOTUSE".equals(s(v, "status")) && s(v, "endDate").compareTo(today()) < 0) {
			put(v, "status", "EXPIRED");
		}
		return "NOTUSE".equals(s(v, "status"));
	}

	static void join(JsonObject u, JsonObject agent) {
		put(u, "shippingAgentId", s(agent, "code"));
		put(u, "agentCode", s(agent, "code"));
		put(u, "company", s(agent, "name"));
		applies.put(s(u, "uid"), make("status agentCode agentName", "status", "AGREE", "agentCode", s(agent, "code"), "agentName", s(agent, "name")));
	}

	static List<JsonObject> search(Req r) {
		String q = r.p("search");
		q = "*".equals(q) || "u002A".equals(q) ? null : q;
		return where(match(users, q, "name", "mobile", "company"), u -> !s(u, "uid").equals(r.p("uid")));
	}

	/** Copies of the users with relation as seen by the viewer: YGZ = the viewer follows, SXGZ = mutual. */
	static List<JsonObject> people(String viewer, List<JsonObject> l) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject u : l) {
			JsonObject o = u.deepCopy();
			boolean mine = follows.contains(viewer + "|" + s(u, "uid")), theirs = follows.contains(s(u, "uid") + "|" + viewer);
			put(o, "relation", mine ? (theirs ? "SXGZ" : "YGZ") : "");
			out.add(o);
		}
		return out;
	}
}
