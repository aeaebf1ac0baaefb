/*
 * Replacement backend, part: the store home, goods lists, search, areas, likes, product detail and adding to the cart.
 * See Backend for how it is reached and where its state comes from.
 *
 * State (shop.json): "goods" (contentid, store "1" 渝乐购 / "2" 跨境惠, category_id, area_id, prices, sales, praise_num,
 * down_num, top = in the banner, business_id, is_show, is_real, single_quota, images, nature), "goods_categories"
 * (style = the home section's type), "merchants" (id, name, thumb), "store_areas" (id, value), "flash_sale",
 * "praises" (uid, pid, status) and "cart" (rows id, uid, contentid, number; CartRoutes reads them).
 * The shop API answers status "1" on success and "0" on a refusal; its lists are always arrays.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopRoutes {

	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

	static void register() {
		// banner
		Backend.route("/qxgoods/front/index/top", r -> banner("1", r.param("area_id")));
		Backend.route("/kjh/index/scroll/img", r -> banner("2", null));
		// category buttons
		Backend.route("/qxgoods/front/index/category", r -> categories("1"));
		Backend.route("/kjh/index/icon", r -> categories("2"));
		// without category_id: the home sections; with it: that category's goods
		Backend.route("/qxgoods/front/mall/list", r -> r.param("category_id", "").isEmpty()
				? sections("1", r.param("area_id")) : goodsList(r, "1", r.param("area_id")));
		Backend.route("/kjh/index/mall", r -> r.param("category_id", "").isEmpty()
				? sections("2", null) : goodsList(r, "2", null));
		Backend.route("/qxgoods/front/search", r -> goodsList(r, r.param("kjh", "").isEmpty() ? "1" : "2",
				r.param("kjh", "").isEmpty() ? r.param("area_id") : null));
		Backend.route("/qxgoods/front/area/list", r -> {
			List<Object> list = new ArrayList<>();
			for (JsonElement e : Backend.array("store_areas")) {
				list.add(e);
			}
			return okList(list);
		});
		Backend.route("/praise/add", ShopRoutes::praise);
		Backend.route("/qxgoods/front/mall/goods/detail", r -> {
			JsonObject g = goods(r.param("contentid", ""));
			if (g == null) {
				return Backend.fail("0", "商品不存在");
			}
			return okObject(detail(g));
		});
		Backend.route("/qxgoods/front/mall/time/limit/index", r -> flashSale());
		Backend.route("/qxgoods/goodscart/add/n1", ShopRoutes::addToCart);
	}

	static Map<String, Object> okList(List<?> data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", "1");
		m.put("msg", "ok");
		m.put("total", String.valueOf(data.size()));
		m.put("data", data);
		return m;
	}

	static Map<String, Object> okObject(Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", "1");
		m.put("msg", "ok");
		m.put("code", "000");
		m.put("data", data);
		return m;
	}

	/** A refusal to a caller that reads a list; one that reads an object gets Backend.fail("0", msg), with no data. */
	static Map<String, Object> refuse(String msg) {
		Map<String, Object> m = Backend.fail("0", msg);
		m.put("data", new ArrayList<>());
		return m;
	}

	static JsonObject goods(String contentid) {
		return Backend.find("goods", "contentid", contentid);
	}

	/** The goods of a store, in an area when one is named (the cross-border store has no areas). */
	static List<JsonObject> storeGoods(String store, String areaId) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : Backend.array("goods")) {
			JsonObject g = e.getAsJsonObject();
			if (!g.get("store").getAsString().equals(store)) {
				continue;
			}
			if (areaId != null && !areaId.isEmpty() && !g.get("area_id").getAsString().equals(areaId)) {
				continue;
			}
			list.add(g);
		}
		return list;
	}

	static JsonObject brief(JsonObject g) {
		JsonObject o = new JsonObject();
		o.add("contentid", g.get("contentid"));
		o.add("goods_name", g.get("goods_name"));
		o.add("goods_thumb", g.get("goods_thumb"));
		return o;
	}

	/** data.ListGoods / ProductDetailModel.goods */
	static JsonObject listItem(JsonObject g) {
		JsonObject o = brief(g);
		o.add("shop_price", g.get("shop_price"));
		o.add("market_price", g.get("market_price"));
		o.addProperty("goods_sale_number", g.get("goods_sale_number").getAsString());
		o.add("praise_num", g.get("praise_num"));
		o.add("down_num", g.get("down_num"));
		return o;
	}

	static Object banner(String store, String areaId) {
		List<Object> list = new ArrayList<>();
		for (JsonObject g : storeGoods(store, areaId)) {
			if (g.get("top").getAsBoolean()) {
				list.add(brief(g));
			}
		}
		return okList(list);
	}

	static Object categories(String store) {
		List<Object> list = new ArrayList<>();
		for (JsonElement e : Backend.array("goods_categories")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("store").getAsString().equals(store)) {
				JsonObject o = new JsonObject();
				o.add("category_id", c.get("category_id"));
				o.add("category_name", c.get("category_name"));
				o.add("image_url", c.get("image_url"));
				list.add(o);
			}
		}
		return okList(list);
	}

	/** data.Home_Goods: each category with goods in the area, its three best sellers. */
	static Object sections(String store, String areaId) {
		List<JsonObject> all = storeGoods(store, areaId);
		all.sort(Comparator.comparingInt((JsonObject g) -> g.get("goods_sale_number").getAsInt()).reversed());
		List<Object> list = new ArrayList<>();
		for (JsonElement e : Backend.array("goods_categories")) {
			JsonObject c = e.getAsJsonObject();
			if (!c.get("store").getAsString().equals(store)) {
				continue;
			}
			JsonArray data = new JsonArray();
			for (JsonObject g : all) {
				if (data.size() < 3 && g.get("category_id").getAsString().equals(c.get("category_id").getAsString())) {
					data.add(brief(g));
				}
			}
			if (data.size() > 0) {
				JsonObject o = new JsonObject();
				o.add("type", c.get("style"));
				o.add("category_id", c.get("category_id"));
				o.add("category_name", c.get("category_name"));
				o.add("data", data);
				list.add(o);
			}
		}
		return okList(list);
	}

	/**
	 * A category's goods (category_id) or a search (condition in the name), sorted by sortType "price" or "sale"
	 * and sortMethod "asc"/"desc" (else in their own order), paged by Pages (from 1) and PageNum.
	 */
	static Object goodsList(Backend.Request r, String store, String areaId) {
		String category = r.param("category_id", "");
		String condition = r.param("condition");
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject g : storeGoods(store, areaId)) {
			if (condition != null) {
				if (!condition.trim().isEmpty() && g.get("goods_name").getAsString().toLowerCase().contains(condition.trim().toLowerCase())) {
					found.add(g);
				}
			} else if (g.get("category_id").getAsString().equals(category)) {
				found.add(g);
			}
		}
		Comparator<JsonObject> order = null;
		if ("price".equals(r.param("sortType"))) {
			order = Comparator.comparingDouble(g -> Double.parseDouble(g.get("shop_price").getAsString()));
		} else if ("sale".equals(r.param("sortType"))) {
			order = Comparator.comparingInt(g -> g.get("goods_sale_number").getAsInt());
		}
		if (order != null) {
			found.sort("desc".equals(r.param("sortMethod")) ? order.reversed() : order);
		}
		List<Object> items = new ArrayList<>();
		for (JsonObject g : found) {
			items.add(listItem(g));
		}
		return Backend.page(items, r.intParam("Pages", 1), r.intParam("PageNum", 10), "1");
	}

	/** status 1: 赞, 0: 踩; one vote a user and goods, which can be changed. Answers the new counts. */
	static Object praise(Backend.Request r) {
		String uid = r.param("user_id", "");
		if (Backend.find("users", "id", uid) == null) {
			return refuse("请先登录");
		}
		JsonObject g = goods(r.param("pid", ""));
		if (g == null) {
			return refuse("商品不存在");
		}
		String status = r.param("status", "");
		if (!status.equals("1") && !status.equals("0")) {
			return refuse("参数错误");
		}
		JsonObject vote = null;
		for (JsonElement e : Backend.array("praises")) {
			JsonObject p = e.getAsJsonObject();
			if (p.get("uid").getAsString().equals(uid) && p.get("pid").getAsString().equals(g.get("contentid").getAsString())) {
				vote = p;
			}
		}
		if (vote != null && vote.get("status").getAsString().equals(status)) {
			return refuse(status.equals("1") ? "您已经赞过了" : "您已经踩过了");
		}
		if (vote != null) {
			String old = vote.get("status").getAsString().equals("1") ? "praise_num" : "down_num";
			g.addProperty(old, g.get(old).getAsInt() - 1);
			vote.addProperty("status", Integer.parseInt(status));
		} else {
			vote = new JsonObject();
			vote.addProperty("uid", Integer.parseInt(uid));
			vote.add("pid", g.get("contentid"));
			vote.addProperty("status", Integer.parseInt(status));
			Backend.array("praises").add(vote);
		}
		String counter = status.equals("1") ? "praise_num" : "down_num";
		g.addProperty(counter, g.get(counter).getAsInt() + 1);
		Map<String, Object> m = okList(new ArrayList<>());
		m.put("msg", status.equals("1") ? "点赞成功" : "已踩");
		m.put("praise_num", g.get("praise_num").getAsInt());
		m.put("down_num", g.get("down_num").getAsInt());
		return m;
	}

	static JsonObject merchant(JsonObject g) {
		return Backend.find("merchants", "id", g.get("business_id").getAsString());
	}

	/** data.ProductDetailModel */
	static JsonObject detail(JsonObject g) {
		JsonObject d = listItem(g);
		for (String k : new String[] { "is_show", "is_real", "single_quota", "goods_desc" }) {
			d.add(k, g.get(k));
		}
		JsonObject m = merchant(g);
		d.add("provider_id", m.get("id"));
		d.add("provider_name", m.get("name"));
		d.add("provider_thumb", m.get("thumb"));
		d.add("goods_images", part(g.getAsJsonArray("images")));
		d.add("nature", part(g.getAsJsonArray("nature")));
		// the other goods of its category, best sellers first
		List<JsonObject> others = new ArrayList<>();
		for (JsonObject o : storeGoods(g.get("store").getAsString(), null)) {
			if (o != g && o.get("category_id").getAsString().equals(g.get("category_id").getAsString())) {
				others.add(o);
			}
		}
		others.sort(Comparator.comparingInt((JsonObject o) -> o.get("goods_sale_number").getAsInt()).reversed());
		JsonArray rec = new JsonArray();
		for (int i = 0; i < others.size() && i < 6; i++) {
			rec.add(listItem(others.get(i)));
		}
		JsonObject recommend = new JsonObject();
		recommend.addProperty("total", String.valueOf(rec.size()));
		recommend.add("data", rec);
		d.add("recommend", recommend);
		return d;
	}

	static JsonObject part(JsonArray data) {
		JsonObject o = new JsonObject();
		o.addProperty("total", String.valueOf(data.size()));
		o.addProperty("status", "1");
		o.add("data", data);
		return o;
	}

	/**
	 * The flash sale (MainUI): one goods on sale every day between begin_hour and end_hour (Beijing time).
	 * tag 1: not begun (counts down to the start), tag 2: on sale (counts down to the end); times in seconds.
	 * Code "029" with a picture in url when there is none.
	 */
	static Object flashSale() {
		JsonObject sale = Backend.state.has("flash_sale") && Backend.state.get("flash_sale").isJsonObject()
				? Backend.state.getAsJsonObject("flash_sale") : null;
		JsonObject g = sale == null ? null : goods(sale.get("contentid").getAsString());
		if (g == null) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("status", "1");
			m.put("msg", "暂无抢购");
			m.put("code", "029");
			m.put("url", sale == null ? "/upload/flash/none.png" : sale.get("none_image").getAsString());
			return m;
		}
		ZonedDateTime now = ZonedDateTime.now(ZONE);
		LocalDate day = now.toLocalDate();
		ZonedDateTime begin = day.atTime(sale.get("begin_hour").getAsInt(), 0).atZone(ZONE);
		ZonedDateTime end = day.atTime(sale.get("end_hour").getAsInt(), 0).atZone(ZONE);
		if (!now.isBefore(end)) {
			begin = begin.plusDays(1);
			end = end.plusDays(1);
		}
		boolean onSale = !now.isBefore(begin);
		JsonObject d = detail(g);
		d.addProperty("now_time", now.toEpochSecond());
		d.addProperty("begin_sale_time", begin.toEpochSecond());
		d.addProperty("end_sale_time", end.toEpochSecond());
		d.addProperty("is_on_sale", onSale ? 1 : 0);
		d.addProperty("tag", onSale ? 2 : 1);
		return okObject(d);
	}

	/** Into the cart: a user's row for that goods grows, else a new row; the goods' quota is kept. */
	static Object addToCart(Backend.Request r) {
		String uid = r.param("user_id", "");
		if (Backend.find("users", "id", uid) == null) {
			return refuse("请先登录");
		}
		JsonObject g = goods(r.param("contentid", ""));
		if (g == null) {
			return refuse("商品不存在");
		}
		if (g.get("is_show").getAsInt() != 2 || "2".equals(g.get("is_real").getAsString())) {
			return refuse("该商品不能加入购物车");
		}
		int number = r.intParam("goods_number", 0);
		if (number < 1) {
			return refuse("购买数量不对");
		}
		JsonObject row = null;
		for (JsonElement e : Backend.array("cart")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("uid").getAsString().equals(uid) && c.get("contentid").getAsString().equals(g.get("contentid").getAsString())) {
				row = c;
			}
		}
		int total = number + (row == null ? 0 : row.get("number").getAsInt());
		int quota = Integer.parseInt(g.get("single_quota").getAsString());
		if (quota > 0 && total > quota) {
			return refuse("该商品每人限购" + quota + "件");
		}
		if (row == null) {
			row = new JsonObject();
			row.addProperty("id", Backend.nextId("cart"));
			row.addProperty("uid", Integer.parseInt(uid));
			row.add("contentid", g.get("contentid"));
			Backend.array("cart").add(row);
		}
		row.addProperty("number", total);
		Map<String, Object> m = okList(new ArrayList<>());
		m.put("msg", "添加成功");
		return m;
	}
}
