// Stand-in for the app's backend: shipments published by cargo owners and the quotes agents make on them,
// orders (sale orders the app creates, PRIME orders and tracks from data.json) and space bookings.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class Freight extends Backend {

	static final String ENTRUST = "shipmentId consigner startPort endPort contactName contactTel date cargoType cargoDesc gp20Count gp40Count"
			+ " hq40Count count grossWeight volume status grabCompanyName grabEmail grabPhone currency lastHour grabQuotedCount grabQuotedStatus grabQuotedId";
	static final String ORDER = "orderCode mbl hbl vessel voyage orderType shipmentType goodsType startPort endPort ladingDate deliveryDate orderDate"
			+ " serviceLevel entrustingParty shipperParty receivingParty serviceStaff salesStaff shippingAgent carrier grossWeight freightTerms"
			+ " releaseMode pickupPoints destination createUser createDate updateUser updateDate goodsDesc count volume teu";
	static final String BOOKING = "bookingCode agentName startPortCode startPortName endPortCode endPortName packingNum grossWeight volume"
			+ " gp20Count gp40Count hq40Count bookingDate status orderCode cusCompany cusContactName cusPhone cusFax cusEmail cusAddr shipperParty"
			+ " receivingParty notifyParty goodsName packingType goodsCName goodsDesc shippingMark remarks";
	static final List<JsonObject> shipments = new ArrayList<>();
	static final List<JsonObject> quotes = new ArrayList<>();
	static final List<JsonObject> bookings = new ArrayList<>();
	static List<JsonObject> orders;

	static void init() {
		orders = list("orders");
		fill(orders, ORDER + " etd eta");

		// shipments and quotes
		on(9001, "/app/shipment/save", r -> {
			if (Users.user(r.p("uid")) == null) {
				return fail("200002", "用户不存在");
			}
			JsonObject type = find(Catalog.cargoTypes, "code", r.p("cargoType"));
			JsonObject o = form(make(ENTRUST, "shipmentId", id("SM"), "status", "OFFERED", "cargoType", type == null ? r.p("cargoType", "") : s(type, "name"),
					"_uid", r.p("uid"), "_created", now(), "_deadline", System.currentTimeMillis() + Math.max(1, r.i("validDates", 2)) * 86400000L), r,
					"consigner startPort endPort contactName contactTel date cargoDesc count grossWeight volume gp20Count gp40Count hq40Count");
			shipments.add(o);
			return ok(new JsonObject());
		});
		on(9001, "/app/shipment/list", r -> {
			String uid = r.p("uid"), grab = r.p("grabUid"), hasGrab = r.p("hasGrab");
			List<JsonObject> l = where(shipments, o -> eq(o, "status", r.p("status"))
					&& (uid == null || uid.equals(s(o, "_uid")))
					&& (hasGrab == null || "true".equals(hasGrab) == !quotesOf(s(o, "shipmentId")).isEmpty())
					&& (grab == null || !grab.equals(s(o, "_uid")) && hours(o) > 0 && quoteBy(s(o, "shipmentId"), grab) == null));
			return pageOk(r, entrusts(newestFirst(l, "_created"), grab));
		});
		on(9001, "/app/shipment/detail", r -> {
			JsonObject o = find(shipments, "shipmentId", r.p("shipmentId"));
			return o == null ? fail("1", "货盘不存在") : ok(entrust(o, null));
		});
		on(9001, "/app/shipment/grabquoted/list", r -> ok(page(r, quotesOf(r.p("shipmentId")), 20)));
		on(9001, "/app/shipment/grabquoted/select", r -> {
			JsonObject o = find(shipments, "shipmentId", r.p("shipmentId"));
			JsonObject q = find(quotesOf(r.p("shipmentId")), "grabQuotedId", r.p("grabQuotedId"));
			if (o == null || q == null || !"OFFERED".equals(s(o, "status"))) {
				return fail("1", "失败");
			}
			put(q, "status", "CHOOSED");
			put(o, "status", "COMPLETED");
			return ok(new JsonObject());
		});
		on(9001, "/app/grabquoted/save", r -> {
			JsonObject o = find(shipments, "shipmentId", r.p("shipmentId"));
			if (o == null || !"OFFERED".equals(s(o, "status")) || hours(o) <= 0 || Users.user(r.p("uid")) == null) {
				return fail("200501", "该货盘已不能报价");
			}
			JsonArray costs = new JsonArray();
			if (r.p("expenseItemString") != null) {
				for (JsonElement e : JsonParser.parseString(r.p("expenseItemString")).getAsJsonArray()) {
					costs.add(cost(e.getAsJsonObject()));
				}
			}
			JsonObject q = make("shipmentId grabQuotedId grabCompanyName grabEmail grabPhone currency gp20Price gp40Price hq40Price status",
					"shipmentId", s(o, "shipmentId"), "grabQuotedId", id("GQ"), "grabCompanyName", r.p("companyName", ""), "grabEmail", r.p("email", ""),
					"grabPhone", r.p("phone", ""), "currency", r.p("currency", ""), "gp20Price", r.p("gp20Price"), "gp40Price", r.p("gp40Price"),
					"hq40Price", r.p("hq40Price"), "status", "OFFERED", "agentCode", r.p("agentCode", ""), "_uid", r.p("uid"));
			q.add("expenseItems", costs);
			quotes.add(q);
			return ok(new JsonObject());
		});
		on(9001, "/app/grabquoted/list", r -> {
			String uid = r.p("uid");
			List<JsonObject> l = where(shipments, o -> eq(o, "status", r.p("status")) && quoteBy(s(o, "shipmentId"), uid) != null);
			return pageOk(r, entrusts(newestFirst(l, "_created"), uid));
		});
		on(9001, "/app/grabquoted/detail", r -> {
			JsonObject q = find(quotes, "grabQuotedId", r.p("grabQuotedId"));
			return q == null ? fail("1", "报价不存在") : ok(q);
		});

		// orders
		on(9001, "/app/saleorder/add", r -> {
			String mbl = decode(r.p("mbl", "")).trim();
			if (mbl.isEmpty()) {
				return fail("1", "请输入主提单号");
			}
			if (find(orders, "mbl", mbl) != null) {
				return fail("200602", "主提单号已存在");
			}
			JsonObject u = Users.user(r.p("updateUid"));
			String name = u == null ? "" : s(u, "name");
			JsonObject o = make(ORDER + " etd eta", "orderCode", id("SO"), "mbl", mbl, "hbl", decode(r.p("hbl", "")).trim(), "orderType", "SALE",
					"startPort", r.p("startPort", ""), "endPort", r.p("endPort", ""), "carrier", r.p("carrier", ""), "orderDate", r.p("orderDate", today()),
					"createUser", name, "createDate", now(), "updateUser", name, "updateDate", now(), "containerNo", r.p("containerNo", ""),
					"agentCode", r.p("agentCode", ""), "_customerUid", r.p("customerUid", ""));
			orders.add(o);
			setFlag("/app/saleorder", r.p("updateUid"), s(o, "orderCode"), true, false);
			return ok(new JsonObject());
		});
		on(9001, "/app/saleorder/list", r -> {
			String agent = r.p("agentCode"), uid = r.p("uid");
			List<JsonObject> l = where(orders, o -> (agent != null ? agent.equals(s(o, "agentCode")) : uid == null || uid.equals(s(o, "_customerUid")))
					&& has(o, "orderCode", r.p("orderCode")) && has(o, "mbl", r.p("mbl")) && has(o, "hbl", r.p("hbl"))
					&& inWeeks(r, "date", s(o, "orderDate"), s(o, "orderDate")));
			return pageOk(r, newestFirst(l, "orderDate"));
		});
		collectable("/app/saleorder", "orderCode", () -> orders, "orderCode");
		on(9001, "/app/saleorder/detail", r -> Catalog.detail(orders, "orderCode", r.p("orderCode")));
		on(9001, "/app/primeorder/detail", r -> {
			JsonObject o = find(where(orders, x -> "PRIME".equals(s(x, "orderType"))), "hbl", r.p("hbl"));
			return o == null ? fail("1", "订单不存在") : ok(o);
		});
		on(9001, "/app/ordertrack/blno", r -> {
			JsonObject tracks = data.getAsJsonObject("tracks");
			String mbl = r.p("blno", "").trim();
			return ok(tracks.has(mbl) ? tracks.get(mbl) : new JsonArray());
		});

		// bookings
		on(9001, "/app/booking/save", r -> {
			JsonObject rate = find(Catalog.rates, "shippingPriceId", r.p("shippingPriceId"));
			if (rate == null) {
				return fail("200008", "运价不存在");
			}
			book(r, s(rate, "shippingAgent"), s(rate, "startPortCode"), s(rate, "endPortCode"), s(rate, "agentCode"));
			return ok(new JsonObject());
		});
		on(9001, "/app/groupbooking/save", r -> {
			JsonObject price = find(Catalog.prices, "priceId", r.p("priceId"));
			if (price == null) {
				return fail("200008", "团购价不存在");
			}
			JsonObject b = book(r, s(price, "companyName"), s(price, "startPortCode"), s(price, "endPortCode"), s(price, "agentCode"));
			put(price, "bookingTeu", n(price, "bookingTeu") + n(b, "_teu"));
			for (String v : r.p("voucherIds", "").split(",")) {
				JsonObject voucher = find(Users.vouchers, "voucherId", v.trim());
				if (voucher != null && s(voucher, "_uid").equals(r.p("customerUid")) && Users.valid(voucher)) {
					put(voucher, "status", "HASUSE");
					put(b, "_vouchers", s(b, "_vouchers") + v.trim() + ",");
				}
			}
			return ok(new JsonObject());
		});
		on(9001, "/app/booking/list", r -> {
			boolean receive = "RECEIVE".equals(r.p("selectType"));
			String who = receive ? r.p("agentCode") : r.p("uid");
			return pageOk(r, newestFirst(where(bookings, b -> who != null && who.equals(s(b, receive ? "_agentCode" : "_customerUid"))), "_created"));
		});
		on(9001, "/app/booking/detail", r -> Catalog.detail(bookings, "bookingCode", r.p("bookingCode")));
	}

	static JsonObject book(Req r, String agentName, String start, String end, String agentCode) {
		JsonObject b = form(make(BOOKING, "bookingCode", id("BK"), "agentName", agentName, "startPortCode", start, "startPortName", Catalog.portName(start),
				"endPortCode", end, "endPortName", Catalog.portName(end), "bookingDate", today(), "status", "CONSIGNATION",
				"_customerUid", r.p("customerUid", r.p("updateUid", "")), "_agentCode", agentCode, "_created", now()), r,
				"cusCompany cusContactName cusPhone packingNum grossWeight volume remarks");
		for (String k : "gp20Count gp40Count hq40Count".split(" ")) {
			put(b, k, r.i(k, 0));
		}
		put(b, "_teu", r.i("gp20Count", 0) + 2 * r.i("gp40Count", 0) + 2 * r.i("hq40Count", 0));
		bookings.add(b);
		JsonObject task = find(Users.tasks, "type", "BOOKING");
		if (task != null && Users.user(s(b, "_customerUid")) != null) {
			Users.gold(s(b, "_customerUid"), n(task, "gold"), "BOOKING", "订舱奖励");
		}
		return b;
	}

	static List<JsonObject> bookingsOf(String uid) {
		return where(bookings, b -> uid != null && uid.equals(s(b, "_customerUid")));
	}

	/** Bookings made by the users the uid invited. */
	static List<JsonObject> downlineBookings(String uid) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject u : Users.downline(uid)) {
			l.addAll(bookingsOf(s(u, "uid")));
		}
		return newestFirst(l, "_created");
	}

	static List<JsonObject> quotesOf(String shipmentId) {
		return where(quotes, q -> shipmentId != null && shipmentId.equals(s(q, "shipmentId")));
	}

	static JsonObject quoteBy(String shipmentId, String uid) {
		return uid == null ? null : find(quotesOf(shipmentId), "_uid", uid);
	}

	/** Whole hours left to quote (rounded up); 0 or less = closed. */
	static int hours(JsonObject o) {
		long left = Long.parseLong(s(o, "_deadline")) - System.currentTimeMillis();
		return left <= 0 ? 0 : (int) ((left + 3599999L) / 3600000L);
	}

	/** The shipment as the app shows it; the quote shown is the viewer's own, else the chosen one. */
	static JsonObject entrust(JsonObject o, String viewer) {
		JsonObject e = o.deepCopy();
		List<JsonObject> qs = quotesOf(s(o, "shipmentId"));
		put(e, "lastHour", "OFFERED".equals(s(o, "status")) ? hours(o) : 0);
		put(e, "grabQuotedCount", qs.size());
		JsonObject q = viewer != null ? quoteBy(s(o, "shipmentId"), viewer) : find(qs, "status", "CHOOSED");
		if (q != null) {
			for (String k : "grabCompanyName grabEmail grabPhone currency grabQuotedId".split(" ")) {
				put(e, k, s(q, k));
			}
			put(e, "grabQuotedStatus", s(q, "status"));
		}
		return e;
	}

	static List<JsonObject> entrusts(List<JsonObject> l, String viewer) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : l) {
			out.add(entrust(o, viewer));
		}
		return out;
	}

	/** One extra cost of a quote, with the names the quote screen shows. */
	static JsonObject cost(JsonObject in) {
		JsonObject c = make("expenseItemType expenseItemTypeName computeMethod costUnit currency currName price gp20Price gp40Price hq40Price priceShow count");
		for (String k : "expenseItemType currency price count gp20Price gp40Price hq40Price gp20Count gp40Count hq40Count".split(" ")) {
			if (in.has(k) && !in.get(k).isJsonNull()) {
				put(c, k, s(in, k));
			}
		}
		JsonObject type = find(Catalog.costTypes, "code", s(in, "expenseItemType"));
		JsonObject unit = find(Catalog.units, "code", s(in, "computeMethod"));
		JsonObject cur = find(Catalog.currencies, "code", s(in, "currency"));
		put(c, "expenseItemTypeName", type == null ? s(in, "expenseItemType") : s(type, "name"));
		put(c, "computeMethod", unit == null ? s(in, "computeMethod") : s(unit, "name"));
		put(c, "costUnit", unit == null ? "" : s(unit, "name"));
		put(c, "currName", cur == null ? s(in, "currency") : s(cur, "name"));
		try {
			c.addProperty("totalMoney", Float.parseFloat(s(in, "totalMoney")));
		} catch (NumberFormatException e) {
			c.addProperty("totalMoney", 0f);
		}
		return c;
	}
}
