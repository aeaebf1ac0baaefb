/*
 * Replacement backend, part: my orders, order operations and refunds, the profile, the FTP server and customer service.
 * See Backend for how it is reached and where its state comes from (seed orders.json).
 *
 * An order, as kept in the state array "orders" (the cart's submitted orders are kept the same way;
 * the list answers these rows as they are, MineOrderResult reads them, the detail builds
 * MineOrderDetailedModel's main_msg/goods_msg from them):
 *   {"order_sn": "order_20240528080000_100",   unique; the key of every call
 *    "user_id": 1,
 *    "order_tag": "0001", "order_des": "待付款",  status code (see NEXT) and the text shown for it
 *    "pay_back_status": "0",                    "1" once a refund is paid back
 *    "business_id": 501, "business_name": "梁平特产专营店", "business_tel": "023-53221001",   one merchant an order
 *    "goods_amount": "3",                        pieces in the order (String)
 *    "money_paid": "79.80",                      goods total, 2 decimals (String, Double.valueOf'd by the detail)
 *    "logistics_paying": "8.00",                 freight, 2 decimals (String)
 *    "add_time": "2024-05-28 08:00:00",          newest first in the list
 *    "buyer_name": "...", "buyer_tel": "...", "buyer_address": "...",   copied from the address chosen
 *    "shipping_name": "", "invoice_number": "", "delivery_time": "",   carrier, waybill, shipping time ("" until shipped)
 *    "refund_reason": "",
 *    "goods": {"data": [{"goods_id": 101, "goods_thumb": "/upload/goods/101.jpg", "goods_name": "梁平柚 5斤装",
 *                        "shop_price": "39.90", "goods_amount": 2}]}}
 * A new order is unpaid: order_tag "0001", order_des "待付款"; paying moves it to "0003" "已付款，待发货".
 * The user centre counts the rows of "orders" and of "addresses" whose user_id is the user's.
 *
 * FTP: an Apache FtpServer on link:21 of seed.json's "ftp" (127.0.0.1), user and password from the same
 * entry (station / ftp-secret, what /ftp/getftp hands out), writable home FTP_HOME
 * (<java.io.tmpdir>/station-ftp); FTPUpload stores the picture there and the app saves the path it
 * returns through /quxian/user/improve.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderRoutes {

	/** Where the FTP server keeps what is uploaded. */
	public static final File FTP_HOME = new File(System.getProperty("java.io.tmpdir"), "station-ftp");

	/** method -> { status it is allowed from, status it moves to, text of the new status } ; "" = removed. */
	private static final Map<String, String[][]> NEXT = new HashMap<>();

	static {
		NEXT.put("cancel", new String[][] { { "0001", "0002", "已取消" } });
		NEXT.put("del", new String[][] { { "0002", "", "" }, { "0005", "", "" }, { "0009", "", "" } });
		NEXT.put("remind", new String[][] { { "0003", "0003", "已付款，已提醒卖家发货" } });
		NEXT.put("delay", new String[][] { { "0004", "0004", "卖家已发货，已延长收货" } });
		NEXT.put("confirm", new String[][] { { "0004", "0005", "已收货，交易完成" } });
		// refund: from a shipped order it is a return of the goods, from 0013/0014 a refund
		NEXT.put("refund", new String[][] { { "0004", "0010", "退货申请已受理，请寄回商品" },
				{ "0013", "0008", "退款处理中，等待商家退款" }, { "0014", "0008", "退款处理中，等待商家退款" } });
		NEXT.put("return", new String[][] { { "0010", "0008", "商品已寄回，等待商家退款" } });
		NEXT.put("refundok", new String[][] { { "0008", "0009", "退款已到账，交易关闭" } });
	}

	static void register() {
		Backend.route("/qxgoods/uc/order/list", OrderRoutes::list);
		Backend.route("/qxgoods/uc/order/detail", OrderRoutes::detail);
		Backend.route("/qxgoods/front/order/after/deal", OrderRoutes::deal);
		Backend.route("/qxgoods/front/order/alipay/request", OrderRoutes::payRequest);
		Backend.route("/qxgoods/front/order/alipay/page", OrderRoutes::payPage);
		Backend.route("/quxian/user/center", OrderRoutes::center);
		Backend.route("/quxian/user/improve", OrderRoutes::improve);
		Backend.route("/qxgoods/front/customer/service", r -> shop("1", "ok", Backend.array("customer_service")));
		startFtp();
	}

	/** The shop API's envelope: status "1" on success; data left out when null. */
	static Map<String, Object> shop(String status, String msg, Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", status);
		m.put("msg", msg);
		if (data != null) {
			m.put("data", data);
		}
		return m;
	}

	/** The user's orders, newest first (the latest added first among equal times). */
	static List<JsonObject> ordersOf(String uid) {
		List<JsonObject> out = new ArrayList<>();
		JsonArray all = Backend.array("orders");
		for (int i = all.size() - 1; i >= 0; i--) {
			JsonObject o = all.get(i).getAsJsonObject();
			if (o.get("user_id").getAsString().equals(uid)) {
				out.add(o);
			}
		}
		Collections.sort(out, (a, b) -> b.get("add_time").getAsString().compareTo(a.get("add_time").getAsString()));
		return out;
	}

	static JsonObject orderOf(String uid, String sn) {
		JsonObject o = Backend.find("orders", "order_sn", sn);
		return o != null && o.get("user_id").getAsString().equals(uid) ? o : null;
	}

	/** Pages of PageSize, 1-based; Page 0 is the first page too. No (more) orders: no data. */
	static Object list(Backend.Request r) {
		Map<String, Object> m = Backend.page(ordersOf(r.param("user_id", "")), Math.max(1, r.intParam("Page", 1)),
				Math.max(1, r.intParam("PageSize", 15)), "1");
		if (((List<?>) m.get("data")).isEmpty()) {
			m.remove("data");
		}
		return m;
	}

	static Object detail(Backend.Request r) {
		JsonObject o = orderOf(r.param("user_id", ""), r.param("order_sn", ""));
		if (o == null) {
			return shop("0", "订单不存在", null);
		}
		JsonObject main = o.deepCopy();
		main.remove("goods");
		main.addProperty("des_name", "物流公司");
		main.addProperty("des_content", "运单号");
		main.addProperty("delivery_str", "发货时间");
		JsonArray goods = new JsonArray();
		for (JsonElement e : o.getAsJsonObject("goods").getAsJsonArray("data")) {
			JsonObject g = e.getAsJsonObject().deepCopy();
			g.addProperty("money_paid", String.format("%.2f", g.get("shop_price").getAsDouble() * g.get("goods_amount").getAsInt()));
			goods.add(g);
		}
		JsonObject d = new JsonObject();
		d.add("main_msg", main);
		d.add("goods_msg", goods);
		return shop("1", "ok", d);
	}

	/** An operation moves the order to its next status (or removes it); one its status doesn't allow is refused. */
	static Object deal(Backend.Request r) {
		JsonObject o = orderOf(r.param("user_id", ""), r.param("order_sn", ""));
		if (o == null) {
			return shop("0", "订单不存在", null);
		}
		String[][] moves = NEXT.get(r.param("method", ""));
		if (moves == null) {
			return shop("0", "不支持的操作", null);
		}
		String tag = o.get("order_tag").getAsString();
		for (String[] move : moves) {
			if (move[0].equals(tag)) {
				String reason = r.param("reason_content", "").trim();
				if (r.param("method").equals("refund")) {
					if (reason.isEmpty()) {
						return shop("0", "请填写理由", null);
					}
					o.addProperty("refund_reason", reason);
				}
				if (move[1].isEmpty()) {
					Backend.array("orders").remove(o);
				} else {
					o.addProperty("order_tag", move[1]);
					o.addProperty("order_des", move[2]);
					if (move[1].equals("0009")) {
						o.addProperty("pay_back_status", "1");
					}
				}
				return shop("1", "操作成功", null);
			}
		}
		return shop("0", "订单当前状态不能进行该操作", null);
	}

	/** Unpaid orders of the user, from "sn1,sn2"; null if any is not. */
	static List<JsonObject> unpaid(String uid, String sns) {
		List<JsonObject> out = new ArrayList<>();
		for (String sn : sns.split(",")) {
			JsonObject o = orderOf(uid, sn.trim());
			if (o == null || !o.get("order_tag").getAsString().equals("0001")) {
				return null;
			}
			out.add(o);
		}
		return out;
	}

	static double total(List<JsonObject> orders) {
		double sum = 0;
		for (JsonObject o : orders) {
			sum += o.get("money_paid").getAsDouble() + o.get("logistics_paying").getAsDouble();
		}
		return sum;
	}

	/** Several unpaid orders paid at once: the web cashier's address (url + param). */
	static Object payRequest(Backend.Request r) {
		String uid = r.param("user_id", "");
		String sns = r.param("order_sn", "");
		List<JsonObject> orders = unpaid(uid, sns);
		if (sns.isEmpty() || orders == null) {
			return shop("0", "订单不能支付", null);
		}
		JsonObject d = new JsonObject();
		d.addProperty("url", "http://api.example:8090/qxgoods/front/order/alipay/page?");
		d.addProperty("param", "user_id=" + uid + "&order_sn=" + sns + "&total_fee=" + String.format("%.2f", total(orders)));
		return shop("1", "ok", d);
	}

	/** The web cashier: the orders and their total; like the Alipay stand-in it takes no payment. */
	static Object payPage(Backend.Request r) {
		List<JsonObject> orders = unpaid(r.param("user_id", ""), r.param("order_sn", ""));
		StringBuilder html = new StringBuilder("<h3>合并付款</h3>");
		if (orders == null) {
			html.append("<p>订单不能支付</p>");
		} else {
			for (JsonObject o : orders) {
				html.append("<p>").append(o.get("business_name").getAsString()).append(" ").append(o.get("order_sn").getAsString()).append("</p>");
			}
			html.append("<p>合计：￥").append(String.format("%.2f", total(orders))).append("</p><p>支付宝支付不可用，订单未支付</p>");
		}
		return Station.html("支付宝", html.toString());
	}

	/** Not wrapped: {status: 1, totle, data: {adcount, name, ordercount, sex, head_picture}}. */
	static Object center(Backend.Request r) {
		String uid = r.param("user_id", "");
		JsonObject u = Backend.find("users", "id", uid);
		Map<String, Object> m = new LinkedHashMap<>();
		if (u == null) {
			m.put("status", 0);
			return m;
		}
		int addresses = 0;
		for (JsonElement e : Backend.array("addresses")) {
			JsonObject a = e.getAsJsonObject();
			if (a.has("user_id") && a.get("user_id").getAsString().equals(uid)) {
				addresses++;
			}
		}
		int orders = ordersOf(uid).size();
		JsonObject d = new JsonObject();
		d.addProperty("adcount", addresses);
		d.add("name", u.get("name"));
		d.addProperty("ordercount", orders);
		d.add("sex", u.get("sex"));
		d.add("head_picture", u.get("head_picture"));
		m.put("status", 1);
		m.put("totle", orders);
		m.put("data", d);
		return m;
	}

	/** Name, sex (1 男, 2 女) and head picture; what is not sent (or sent empty) stays as it is. */
	static Object improve(Backend.Request r) {
		JsonObject u = Backend.find("users", "id", r.param("user_id", ""));
		String name = r.param("name", "").trim();
		String sex = r.param("sex", "");
		if (u == null || (!sex.isEmpty() && !sex.equals("1") && !sex.equals("2"))) {
			return shop("false", "修改失败", null);
		}
		if (!name.isEmpty()) {
			u.addProperty("name", name);
		}
		if (!sex.isEmpty()) {
			u.addProperty("sex", Integer.parseInt(sex));
		}
		if (!r.param("head_picture", "").isEmpty()) {
			u.addProperty("head_picture", r.param("head_picture"));
		}
		return shop("true", "修改成功", null);
	}

	/**
	 * The FTP server FTPUpload talks to: port 21 of the host and account /ftp/getftp hands out. While
	 * another backend (another test JVM) holds the port, uploads go to that one (same account, same
	 * FTP_HOME) and this one keeps trying to bind, so the port is served as long as one backend runs.
	 */
	static void startFtp() {
		final JsonObject conf = Backend.state.getAsJsonObject("ftp");
		if (bindFtp(conf, true)) {
			return;
		}
		Thread retry = new Thread(() -> {
			while (!bindFtp(conf, false)) {
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "ftp-bind");
		retry.setDaemon(true);
		retry.start();
	}

	private static boolean bindFtp(JsonObject conf, boolean report) {
		try {
			FTP_HOME.mkdirs();
			FtpServerFactory server = new FtpServerFactory();
			ListenerFactory listener = new ListenerFactory();
			listener.setServerAddress(conf.get("link").getAsString());
			listener.setPort(21);
			server.addListener("default", listener.createListener());
			BaseUser user = new BaseUser();
			user.setName(conf.get("username").getAsString());
			user.setPassword(conf.get("password").getAsString());
			user.setHomeDirectory(FTP_HOME.getAbsolutePath());
			List<Authority> can = new ArrayList<>();
			can.add(new WritePermission());
			user.setAuthorities(can);
			server.getUserManager().save(user);
			server.createServer().start();
			return true;
		} catch (Exception e) {
			if (report) {
				System.err.println("FTP server not started on " + conf.get("link").getAsString() + ":21 (" + e
						+ "); retrying while another backend serves it");
			}
			return false;
		}
	}
}
