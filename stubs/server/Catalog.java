// Stand-in for the app's backend: back-office data (ports, carriers, lines, companies, rates, sailings,
// group prices, news) loaded from data.json, filtered, sorted and paged the way the app asks.

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.List;

public class Catalog extends Backend {

	static List<JsonObject> ports, carriers, lines, agents, owners, currencies, units, costTypes, cargoTypes;
	static List<JsonObject> rates, prices, sailings, news;
	static final List<JsonObject> comments = new java.util.ArrayList<>();

	static void init() {
		ports = list("ports");
		carriers = list("shipCompanies");
		lines = list("seaLines");
		agents = list("agents");
		owners = list("owners");
		currencies = list("currencies");
		units = list("units");
		costTypes = list("costTypes");
		cargoTypes = list("cargoTypes");
		rates = list("rates");
		prices = list("groupPrices");
		sailings = list("sailings");
		news = list("news");
		fill(agents, "code name nameOfEnglish companyDesc contactName contactTel qq fax website companyAddr lineSupremacy services description");
		fill(owners, "code name nameOfEnglish legalPerson contactName contactMobile contactTel fax website postcode companyAddr mainBusiness"
				+ " companyType corporateCapital employeeCount majorCustomer annualTurnover companyProvince companyCity companyDistrict companyDesc");
		fill(rates, "shippingPriceId carrierCode cutoffAndEtd voyageLine transitHubPort days gp20Price gp40Price hq40Price currency startPortName"
				+ " endPortName startDate endDate shippingAgent description companyName companyEmail companyPhone");
		fill(prices, "priceId teu bookingTeu startPortCode endPortCode carrierCode etd days gp20Price gp40Price hq40Price currency hubPortCode"
				+ " voyageLine cutoffAndEtd endDate description companyName companyEmail companyPhone");
		fill(sailings, "shippingPeriodId carrierCode vesselName voyage voyageLine containerCount stopDock startPortCode startPortName cutoffDate"
				+ " etd cutoffAndEtd endPortCode endPortName eta days isTransit transitHubPort");
		fill(news, "id title author keyWords issueDate readNum likeNum commentNum miniPic content");
		for (JsonObject o : sailings) {
			put(o, "cutoffDateWeekDay", weekDay(s(o, "cutoffDate")));
			put(o, "etdWeekDay", weekDay(s(o, "etd")));
		}

		// pickers: filtered by text, paged by size
		picker("/app/seaport/startport", () -> ports, "code englistName chineseName");
		picker("/app/seaport/endport", () -> ports, "code englistName chineseName");
		picker("/app/shippingcompany/list", () -> carriers, "code name");
		picker("/app/sealine/list", () -> lines, "code name");
		picker("/app/expense/combo", () -> costTypes, "code name");
		picker("/app/shippingagent/list", () -> {
			List<JsonObject> l = new java.util.ArrayList<>();
			for (JsonObject a : agents) {
				l.add(make("code name", "code", s(a, "code"), "name", s(a, "name")));
			}
			return l;
		}, "code name");
		on(9001, "/app/currency/list", r -> ok(page(r, currencies, -1)));
		on(9001, "/app/platformcombo/valuelist", r -> ok(page(r, where(units, u -> eq(u, "typeCode", r.p("typeCode"))), -1)));
		on(9001, "/app/property/cargotype", r -> ok(page(r, cargoTypes, -1)));

		// company directory
		on(9001, "/app/directorshipagent/list", r -> pageOk(r, match(agents, r.p("name"), "name", "nameOfEnglish")));
		on(9001, "/app/directorshipagent/detail", r -> detail(agents, "code", r.p("code")));
		collectable("/app/directorshipagent", "code", () -> agents, "code");
		on(9001, "/app/directorshipper/list", r -> pageOk(r, match(owners, r.p("name"), "name", "nameOfEnglish")));
		on(9001, "/app/directorshipper/detail", r -> detail(owners, "code", r.p("code")));
		collectable("/app/directorshipper", "code", () -> owners, "code");

		// freight rates
		on(9001, "/app/shippingprice/app/list", r -> {
			String hub = r.p("isHub"), agent = r.p("agentCode");
			boolean cheap = "true".equals(r.p("isCheap"));
			return pageOk(r, where(rates, o -> eq(o, "carrierCode", r.p("carrier")) && eq(o, "startPortCode", r.p("startPort"))
					&& eq(o, "endPortCode", r.p("endPort"))
					&& inWeeks(r, "date", s(o, "startDate"), s(o, "endDate"))
					&& (hub == null || ("true".equals(hub) || "1".equals(hub)) == !s(o, "transitHubPort").isEmpty())
					&& (!cheap || agent != null && agent.equals(s(o, "agentCode")) && "true".equals(s(o, "isCheap")))));
		});
		on(9001, "/app/shippingprice/app/detail", r -> detail(rates, "shippingPriceId", r.p("shipingPriceId")));
		collectable("/app/shippingprice", "shipingPriceId", () -> rates, "shippingPriceId");

		// sailing schedules
		on(9001, "/app/shippingperiod/list", r -> {
			List<JsonObject> l = where(sailings, o -> eq(o, "carrierCode", r.p("carrier")) && eq(o, "startPortCode", r.p("startPort"))
					&& eq(o, "endPortCode", r.p("endPort")) && inWeeks(r, "date", s(o, "etd"), s(o, "etd")));
			l.sort(Comparator.comparing(o -> s(o, "etd")));
			return pageOk(r, l);
		});
		on(9001, "/app/shippingperiod/detail", r -> detail(sailings, "shippingPeriodId", r.p("shippingPeriodId")));
		collectable("/app/shippingperiod", "shippingPeriodId", () -> sailings, "shippingPeriodId");

		// group prices
		on(9001, "/app/groupprice/list", r -> {
			List<JsonObject> l = where(prices, o -> eq(o, "startPortCode", r.p("startPort")) && eq(o, "endPortCode", r.p("endPort"))
					&& eq(o, "voyageLine", r.p("voyageLine")) && eq(o, "carrierCode", r.p("carrier"))
					&& inWeeks(r, "startEtd", s(o, "etd"), s(o, "etd")));
			String by = r.p("orderBy", "");
			String key = by.startsWith("PV") ? "_pv" : by.startsWith("BOOKINGTEU") ? "bookingTeu" : by.startsWith("GRADE") ? "_grade" : null;
			if (key == null) {
				l.sort(Comparator.comparing(o -> s(o, "etd")));
			} else {
				l.sort(Comparator.comparingInt((JsonObject o) -> n(o, key)).reversed());
			}
			return pageOk(r, l);
		});
		on(9001, "/app/groupprice/detail", r -> {
			JsonObject o = find(prices, "priceId", r.p("priceId"));
			if (o != null) {
				put(o, "_pv", n(o, "_pv") + 1);
			}
			return detail(prices, "priceId", r.p("priceId"));
		});
		on(9001, "/app/groupprice/random/sealine", r -> ok(page(r, where(lines, l -> find(prices, "voyageLine", s(l, "code")) != null), -1)));
		on(9001, "/app/groupprice/random/list", r -> {
			JsonArray a = page(r, where(prices, o -> eq(o, "voyageLine", r.p("voyageLine"))), -1);
			JsonObject reply = ok(a);
			put(reply, "total", a.size());
			return reply;
		});
		on(9001, "/app/groupprice/iscollected", r -> {
			JsonObject d = new JsonObject();
			put(d, "iscollected", flag("gp", r.p("uid"), r.p("priceId")));
			put(d, "isconcerned", flag("gpc", r.p("uid"), r.p("priceId")));
			return ok(d);
		});
		on(9001, "/app/groupprice/collect", r -> setFlag("gp", r.p("uid"), r.p("priceId"), true, false));
		on(9001, "/app/groupprice/uncollect", r -> setFlag("gp", r.p("uid"), r.p("priceId"), false, false));
		on(9001, "/app/groupprice/concern", r -> setFlag("gpc", r.p("uid"), r.p("priceId"), true, true));
		on(9001, "/app/groupprice/unconcern", r -> setFlag("gpc", r.p("uid"), r.p("priceId"), false, false));

		// industry news
		on(9001, "/app/cmscontent/list", r -> pageOk(r, newestFirst(match(news, r.p("text"), "title", "keyWords"), "issueDate")));
		on(9001, "/app/cmscontent/detail", r -> {
			JsonObject o = find(news, "id", r.p("id"));
			if (o != null) {
				put(o, "readNum", n(o, "readNum") + 1);
			}
			return detail(news, "id", r.p("id"));
		});
		on(9001, "/app/cmscontent/zan", r -> {
			JsonObject o = find(news, "id", r.p("id"));
			if (o == null) {
				return fail("1", "资讯不存在");
			}
			put(o, "likeNum", n(o, "likeNum") + 1);
			return ok(new JsonObject());
		});
		on(9001, "/app/cmscontent/cmscommentlist", r -> ok(page(r, where(comments, c -> eq(c, "_contentId", r.p("contentId"))), -1)));
		on(9001, "/app/cmscontent/savecmscomment", r -> {
			JsonObject o = find(news, "id", r.p("contentId"));
			if (o == null || r.p("comment") == null) {
				return fail("1", "评论失败");
			}
			JsonObject u = Users.user(r.p("uid"));
			comments.add(0, make("name comment time pic", "name", r.p("name", "匿名用户"), "comment", r.p("comment"), "time", now(),
					"pic", u == null ? "" : s(u, "pic"), "_contentId", s(o, "id")));
			put(o, "commentNum", n(o, "commentNum") + 1);
			return ok(new JsonObject());
		});
	}

	static void picker(String path, java.util.function.Supplier<List<JsonObject>> items, String keys) {
		on(9001, path, r -> ok(page(r, match(items.get(), r.p("text"), keys.split(" ")), 20)));
	}

	static JsonObject detail(List<JsonObject> l, String key, String id) {
		JsonObject o = find(l, key, id);
		return o == null ? fail("1", "数据不存在") : ok(o);
	}

	static String weekDay(String date) {
		try {
			return new SimpleDateFormat("EEE", java.util.Locale.CHINA).format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (Exception e) {
			return "";
		}
	}

	static String portName(String code) {
		JsonObject p = find(ports, "code", code);
		return p == null ? code : s(p, "chineseName");
	}
}
