/*
 * Replacement backend, part: the cart, addresses, freight, submitting and paying orders.
 * See Backend for how it is reached and where its state comes from.
 *
 * State (cart.json): "areas" (id, name, parent: 0 for a province), "addresses" (id, user_id, user_name, tel, area,
 * address_content, default 1/0, province_id, city_id, county_id) and "freight" (per merchant: nothing when its goods
 * come to free_over or more, else the fee of the address's province, else other). It reads ShopRoutes' "goods",
 * "merchants" and "cart" (rows id, uid, contentid, number) and writes "orders" the way OrderRoutes keeps them: one
 * a merchant, unpaid (order_tag "0001" "待付款"), money_paid the goods' and logistics_paying the freight.
 * The shop API answers status "1" on success and "0" on a refusal; its lists are always arrays.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cdv.liangping.mobilestation.util.Regex;

public class CartRoutes {

	static final String UNPAID = "0001";

	static void register() {
		Backend.route("/qxgoods/goodscart/list", CartRoutes::cartList);
		Backend.route("/qxgoods/goodscart/del", CartRoutes::cartDelete);
		Backend.route("/qxgoods/goodscart/update/multi", CartRoutes::cartUpdate);
		Backend.route("/qxgoods/uc/ship/address", CartRoutes::addresses);
		Backend.route("/qxgoods/front/area/user/list", CartRoutes::addresses);
		Backend.route("/qxgoods/front/area/add/address", r -> saveAddress(r, null));
		Backend.route("/qxgoods/front/area/update/address", r -> {
			JsonObject a = Backend.find("addresses", "id", r.param("id", ""));
			if (a == null || !a.get("user_id").getAsString().equals(r.param("user_id", ""))) {
				return ShopRoutes.refuse("收货地址不存在");
			}
			return saveAddress(r, a);
		});
		Backend.route("/qxgoods/uc/ship/address/del", r -> {
			JsonObject a = Backend.find("addresses", "id", r.param("id", ""));
			if (a == null) {
				return ShopRoutes.refuse("收货地址不存在");
			}
			Backend.array("addresses").remove(a);
			return ShopRoutes.okList(new ArrayList<>());
		});
		Backend.route("/qxgoods/front/get/area/list", r -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : Backend.array("areas")) {
				JsonObject a = e.getAsJsonObject();
				if (a.get("parent").getAsString().equals(r.param("area_id", "0"))) {
					JsonObject o = new JsonObject();
					o.add("id", a.get("id"));
					o.add("name", a.get("name"));
					list.add(o);
				}
			}
			return ShopRoutes.okObject(list);
		});
		Backend.route("/front/logistics/cost/chose/cart", CartRoutes::freightOfCart);
		Backend.route("/front/logistics/cost/chose/address", CartRoutes::freightOfGoods);
		Backend.route("/qxgoods/front/order/cart/submit/n1", CartRoutes::submitCart);
		Backend.route("/qxgoods/front/order/submit/n1", CartRoutes::submitGoods);
		Backend.route("/qxgoods/front/order/alipay/quick/request", CartRoutes::payRequest);
	}

	static boolean signedIn(Backend.Request r) {
		return Backend.find("users", "id", r.param("user_id", "")) != null;
	}

	static BigDecimal money(JsonElement e) {
		return new BigDecimal(e.getAsString());
	}

	static String money(BigDecimal m) {
		return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** The user's cart row of that id, or null. */
	static JsonObject cartRow(String uid, String id) {
		JsonObject c = Backend.find("cart", "id", id.trim());
		return c != null && c.get("uid").getAsString().equals(uid) ? c : null;
	}

	static List<JsonObject> userCart(String uid) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : Backend.array("cart")) {
			if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) {
				rows.add(e.getAsJsonObject());
			}
		}
		return rows;
	}

	/** Cart rows by their goods' merchant, merchants in the order their first row was added. */
	static Map<String, List<JsonObject>> byMerchant(List<JsonObject> rows) {
		Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
		for (JsonObject c : rows) {
			String business = ShopRoutes.goods(c.get("contentid").getAsString()).get("business_id").getAsString();
			if (!groups.containsKey(business)) {
				groups.put(business, new ArrayList<JsonObject>());
			}
			groups.get(business).add(c);
		}
		return groups;
	}

	/** data.Merchant with its data.Merchandise rows (id = the cart row's id). */
	static Object cartList(Backend.Request r) {
		if (!signedIn(r)) {
			return ShopRoutes.refuse("请先登录");
		}
		List<Object> list = new ArrayList<>();
		for (Map.Entry<String, List<JsonObject>> group : byMerchant(userCart(r.param("user_id"))).entrySet()) {
			JsonObject m = Backend.find("merchants", "id", group.getKey());
			JsonArray goods = new JsonArray();
			for (JsonObject c : group.getValue()) {
				JsonObject g = ShopRoutes.goods(c.get("contentid").getAsString());
				JsonObject o = new JsonObject();
				o.add("id", c.get("id"));
				o.add("name", g.get("goods_name"));
				o.add("img_url", g.get("goods_thumb"));
				o.addProperty("number", c.get("number").getAsString());
				o.add("shop_price", g.get("shop_price"));
				o.add("paid_price", g.get("shop_price"));
				goods.add(o);
			}
			JsonObject o = new JsonObject();
			o.add("id", m.get("id"));
			o.add("name", m.get("name"));
			o.add("merchandises", goods);
			list.add(o);
		}
		return ShopRoutes.okList(list);
	}

	/** id: "cartId,cartId"; the user's rows leave the cart. */
	static Object cartDelete(Backend.Request r) {
		if (!signedIn(r)) {
			return ShopRoutes.refuse("请先登录");
		}
		for (String id : r.param("id", "").split(",")) {
			JsonObject c = cartRow(r.param("user_id"), id);
			if (c != null) {
				Backend.array("cart").remove(c);
			}
		}
		return ShopRoutes.okList(new ArrayList<>());
	}

	/** ids: "cartId*number,cartId*number"; all or nothing, within the goods' quota. */
	static Object cartUpdate(Backend.Request r) {
		if (!signedIn(r)) {
			return ShopRoutes.refuse("请先登录");
		}
		Map<JsonObject, Integer> numbers = new LinkedHashMap<>();
		for (String pair : r.param("ids", "").split(",")) {
			String[] p = pair.split("\\*");
			JsonObject c = p.length == 2 ? cartRow(r.param("user_id"), p[0]) : null;
			int number;
			try {
				number = Integer.parseInt(p[p.length - 1].trim());
			} catch (NumberFormatException e) {
				number = 0;
			}
			if (c == null || number < 1) {
				return ShopRoutes.refuse("参数错误");
			}
			String quotaError = quotaError(ShopRoutes.goods(c.get("contentid").getAsString()), number);
			if (quotaError != null) {
				return ShopRoutes.refuse(quotaError);
			}
			numbers.put(c, number);
		}
		for (Map.Entry<JsonObject, Integer> e : numbers.entrySet()) {
			e.getKey().addProperty("number", e.getValue());
		}
		return ShopRoutes.okList(new ArrayList<>());
	}

	static String quotaError(JsonObject g, int number) {
		int quota = Integer.parseInt(g.get("single_quota").getAsString());
		return quota > 0 && number > quota ? "该商品每人限购" + quota + "件" : null;
	}

	/** data.Address: the user's addresses. */
	static Object addresses(Backend.Request r) {
		if (!signedIn(r)) {
			return ShopRoutes.refuse("请先登录");
		}
		List<Object> list = new ArrayList<>();
		for (JsonElement e : Backend.array("addresses")) {
			JsonObject a = e.getAsJsonObject().deepCopy();
			if (a.remove("user_id").getAsString().equals(r.param("user_id"))) {
				list.add(a);
			}
		}
		return ShopRoutes.okList(list);
	}

	/** A new address (a == null) or a change to one; a new default unsets the user's other. */
	static Object saveAddress(Backend.Request r, JsonObject a) {
		if (!signedIn(r)) {
			return ShopRoutes.refuse("请先登录");
		}
		String name = r.param("user_name", "").trim();
		String tel = r.param("tel", "").trim();
		String street = r.param("address_content", "").trim();
		if (name.isEmpty() || street.isEmpty()) {
			return ShopRoutes.refuse("收货人和详细地址不能为空");
		}
		if (!Regex.isValidTelPhone(tel)) {
			return ShopRoutes.refuse("请输入有效的电话号码");
		}
		// the county must lie in the city and the city in the province
		JsonObject county = Backend.find("areas", "id", r.param("county_id", ""));
		JsonObject city = Backend.find("areas", "id", r.param("city_id", ""));
		if (county == null || city == null || !county.get("parent").getAsString().equals(r.param("city_id"))
				|| !city.get("parent").getAsString().equals(r.param("province_id"))) {
			return ShopRoutes.refuse("请选择省市区");
		}
		if (a == null) {
			a = new JsonObject();
			a.addProperty("id", Backend.nextId("addresses"));
			a.addProperty("user_id", Integer.parseInt(r.param("user_id")));
			Backend.array("addresses").add(a);
		}
		int moren = "1".equals(r.param("default")) ? 1 : 0;
		if (moren == 1) {
			for (JsonElement e : Backend.array("addresses")) {
				if (e.getAsJsonObject().get("user_id").getAsString().equals(r.param("user_id"))) {
					e.getAsJsonObject().addProperty("default", 0);
				}
			}
		}
		a.addProperty("user_name", name);
		a.addProperty("tel", tel);
		a.addProperty("area", r.param("area", ""));
		a.addProperty("address_content", street);
		a.addProperty("default", moren);
		a.addProperty("province_id", Integer.parseInt(r.param("province_id")));
		a.addProperty("city_id", Integer.parseInt(r.param("city_id")));
		a.addProperty("county_id", Integer.parseInt(r.param("county_id")));
		return ShopRoutes.okList(new ArrayList<>());
	}

	/** The user's address of that id, or null. */
	static JsonObject address(String uid, String id) {
		JsonObject a = Backend.find("addresses", "id", id);
		return a != null && (uid == null || a.get("user_id").getAsString().equals(uid)) ? a : null;
	}

	/** One merchant's freight for goods worth that much, sent to that address. */
	static BigDecimal freight(BigDecimal goods, JsonObject address) {
		JsonObject rules = Backend.state.getAsJsonObject("freight");
		if (goods.compareTo(money(rules.get("free_over"))) >= 0) {
			return BigDecimal.ZERO;
		}
		JsonObject provinces = rules.getAsJsonObject("provinces");
		String province = address.get("province_id").getAsString();
		return money(provinces.has(province) ? provinces.get(province) : rules.get("other"));
	}

	static BigDecimal worth(List<JsonObject> rows) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonObject c : rows) {
			sum = sum.add(money(ShopRoutes.goods(c.get("contentid").getAsString()).get("shop_price")).multiply(new BigDecimal(c.get("number").getAsInt())));
		}
		return sum;
	}

	/** The user's cart rows named in a list of ids ("1,2" or "merchantId*1*2,merchantId*3": the merchant ids are skipped). */
	static List<JsonObject> namedRows(String uid, String ids, boolean withMerchants) {
		List<JsonObject> rows = new ArrayList<>();
		for (String group : ids.split(",")) {
			String[] p = group.split("\\*");
			for (int i = withMerchants ? 1 : 0; i < p.length; i++) {
				JsonObject c = cartRow(uid, p[i]);
				if (c != null && !rows.contains(c)) {
					rows.add(c);
				}
			}
		}
		return rows;
	}

	/** data.WuLiuResult a merchant of the named cart rows. */
	static Object freightOfCart(Backend.Request r) {
		if (!signedIn(r)) {
			return ShopRoutes.refuse("请先登录");
		}
		JsonObject address = address(r.param("user_id"), r.param("address_id", ""));
		if (address == null) {
			return ShopRoutes.refuse("收货地址不存在");
		}
		List<Object> list = new ArrayList<>();
		for (Map.Entry<String, List<JsonObject>> group : byMerchant(namedRows(r.param("user_id"), r.param("cart_id", ""), true)).entrySet()) {
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("business_id", group.getKey());
			o.put("total_pay", money(freight(worth(group.getValue()), address)));
			list.add(o);
		}
		return ShopRoutes.okList(list);
	}

	/** Buying one goods now: its freight in msg. */
	static Object freightOfGoods(Backend.Request r) {
		JsonObject g = ShopRoutes.goods(r.param("contentid", ""));
		JsonObject address = address(null, r.param("address_id", ""));
		int number = r.intParam("goods_number", 0);
		if (g == null || address == null || number < 1) {
			return ShopRoutes.refuse("参数错误");
		}
		Map<String, Object> m = ShopRoutes.okList(new ArrayList<>());
		m.put("msg", money(freight(money(g.get("shop_price")).multiply(new BigDecimal(number)), address)));
		return m;
	}

	static int sequence;

	/** An unpaid order of one merchant's goods (contentid to number), sent to the address. */
	static JsonObject order(String uid, String business, Map<JsonObject, Integer> goods, JsonObject address) {
		ZonedDateTime now = ZonedDateTime.now(ShopRoutes.ZONE);
		String sn;
		do {
			sn = "order_" + now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + "_" + ++sequence;
		} while (Backend.find("orders", "order_sn", sn) != null);
		JsonObject m = Backend.find("merchants", "id", business);
		JsonArray rows = new JsonArray();
		BigDecimal worth = BigDecimal.ZERO;
		int pieces = 0;
		for (Map.Entry<JsonObject, Integer> e : goods.entrySet()) {
			JsonObject g = e.getKey();
			JsonObject o = new JsonObject();
			o.add("goods_id", g.get("contentid"));
			o.add("goods_thumb", g.get("goods_thumb"));
			o.add("goods_name", g.get("goods_name"));
			o.add("shop_price", g.get("shop_price"));
			o.addProperty("goods_amount", e.getValue());
			rows.add(o);
			worth = worth.add(money(g.get("shop_price")).multiply(new BigDecimal(e.getValue())));
			pieces += e.getValue();
		}
		JsonObject o = new JsonObject();
		o.addProperty("order_sn", sn);
		o.addProperty("user_id", Integer.parseInt(uid));
		o.addProperty("order_tag", UNPAID);
		o.addProperty("order_des", "待付款");
		o.addProperty("pay_back_status", "0");
		o.add("business_id", m.get("id"));
		o.add("business_name", m.get("name"));
		o.add("business_tel", m.get("tel"));
		o.addProperty("goods_amount", String.valueOf(pieces));
		o.addProperty("money_paid", money(worth));
		o.addProperty("logistics_paying", money(freight(worth, address)));
		o.addProperty("add_time", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		o.add("buyer_name", address.get("user_name"));
		o.add("buyer_tel", address.get("tel"));
		o.addProperty("buyer_address", address.get("area").getAsString() + address.get("address_content").getAsString());
		for (String k : new String[] { "shipping_name", "invoice_number", "delivery_time", "refund_reason" }) {
			o.addProperty(k, "");
		}
		JsonObject goodsOf = new JsonObject();
		goodsOf.add("data", rows);
		o.add("goods", goodsOf);
		Backend.array("orders").add(o);
		return o;
	}

	/** cart_id "1,2": an order a merchant, the rows leave the cart; order_sn_nums names them all ("sn,sn"). */
	static Object submitCart(Backend.Request r) {
		if (!signedIn(r)) {
			return ShopRoutes.refuse("请先登录");
		}
		String uid = r.param("user_id");
		JsonObject address = address(uid, r.param("address_id", ""));
		if (address == null) {
			return ShopRoutes.refuse("收货地址不存在");
		}
		List<Map<String, Object>> errors = new ArrayList<>();
		List<JsonObject> rows = new ArrayList<>();
		for (String id : r.param("cart_id", "").split(",")) {
			JsonObject c = cartRow(uid, id);
			String error = null;
			if (c == null) {
				error = "该商品已不在购物车中";
			} else {
				JsonObject g = ShopRoutes.goods(c.get("contentid").getAsString());
				error = g.get("is_show").getAsInt() != 2 ? "该商品已下架" : quotaError(g, c.get("number").getAsInt());
			}
			if (error != null) {
				Map<String, Object> e = new LinkedHashMap<>();
				e.put("cart_id", id.trim());
				e.put("msg", error);
				errors.add(e);
			} else if (!rows.contains(c)) {
				rows.add(c);
			}
		}
		if (!errors.isEmpty() || rows.isEmpty()) {
			Map<String, Object> m = ShopRoutes.refuse(rows.isEmpty() && errors.isEmpty() ? "请选择商品" : "部分商品无法下单");
			m.put("cart_err", errors);
			return m;
		}
		StringBuilder sns = new StringBuilder();
		for (Map.Entry<String, List<JsonObject>> group : byMerchant(rows).entrySet()) {
			Map<JsonObject, Integer> goods = new LinkedHashMap<>();
			for (JsonObject c : group.getValue()) {
				goods.put(ShopRoutes.goods(c.get("contentid").getAsString()), c.get("number").getAsInt());
				Backend.array("cart").remove(c);
			}
			JsonObject o = order(uid, group.getKey(), goods, address);
			sns.append(sns.length() == 0 ? "" : ",").append(o.get("order_sn").getAsString());
		}
		Map<String, Object> m = ShopRoutes.okList(new ArrayList<>());
		m.put("msg", "下单成功");
		m.put("order_sn_nums", sns.toString());
		return m;
	}

	/** Buying one goods now (goods_id, goods_amount): the order's sum is the backend's own, with freight. */
	static Object submitGoods(Backend.Request r) {
		if (!signedIn(r)) {
			return ShopRoutes.refuse("请先登录");
		}
		String uid = r.param("user_id");
		JsonObject address = address(uid, r.param("address_id", ""));
		if (address == null) {
			return ShopRoutes.refuse("收货地址不存在");
		}
		JsonObject g = ShopRoutes.goods(r.param("goods_id", ""));
		if (g == null || g.get("is_show").getAsInt() != 2) {
			return ShopRoutes.refuse("该商品已下架");
		}
		int number = r.intParam("goods_amount", 0);
		if (number < 1) {
			return ShopRoutes.refuse("购买数量不对");
		}
		String quotaError = quotaError(g, number);
		if (quotaError != null) {
			return ShopRoutes.refuse(quotaError);
		}
		Map<JsonObject, Integer> goods = new LinkedHashMap<>();
		goods.put(g, number);
		JsonObject o = order(uid, g.get("business_id").getAsString(), goods, address);
		Map<String, Object> m = ShopRoutes.okList(new ArrayList<>());
		m.put("msg", "下单成功");
		m.put("order_sn", o.get("order_sn").getAsString());
		return m;
	}

	/** data.PayResult for Alipay's quick pay of the user's unpaid orders ("sn" or "sn,sn"). */
	static Object payRequest(Backend.Request r) {
		if (!signedIn(r)) {
			return Backend.fail("0", "请先登录");
		}
		BigDecimal sum = BigDecimal.ZERO;
		StringBuilder detail = new StringBuilder();
		List<JsonObject> orders = new ArrayList<>();
		for (String sn : r.param("order_sn", "").split(",")) {
			JsonObject o = Backend.find("orders", "order_sn", sn.trim());
			if (o == null || !o.get("user_id").getAsString().equals(r.param("user_id"))) {
				return Backend.fail("0", "订单不存在");
			}
			if (!UNPAID.equals(o.get("order_tag").getAsString())) {
				return Backend.fail("0", "该订单不能支付");
			}
			orders.add(o);
			sum = sum.add(money(o.get("money_paid"))).add(money(o.get("logistics_paying")));
			for (Iterator<JsonElement> it = o.getAsJsonObject("goods").getAsJsonArray("data").iterator(); it.hasNext(); ) {
				JsonObject g = it.next().getAsJsonObject();
				detail.append(detail.length() == 0 ? "" : "，").append(g.get("goods_name").getAsString()).append("×").append(g.get("goods_amount").getAsString());
			}
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("order_name", orders.size() == 1 ? orders.get(0).get("business_name").getAsString() + "订单" : "渝乐购合并订单");
		data.put("order_detail", detail.toString());
		data.put("order_sn", r.param("order_sn"));
		data.put("order_paid", money(sum));
		data.put("notify_url", "http://shop.example:8090/qxgoods/front/order/alipay/notify");
		return ShopRoutes.okObject(data);
	}
}
