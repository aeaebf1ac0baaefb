/*
 * Replacement backend, part: the news channels, lists, recommendations, live channels, click records, search and topics.
 * See Backend for how it is reached and where its state comes from.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewsRoutes {

	static void register() {
		// the channels (columns) of one home menu entry
		Backend.route("/home/getMenu", r -> {
			String homeid = r.param("homeid", "");
			List<Object> out = new ArrayList<>();
			for (JsonElement e : Backend.array("channels")) {
				JsonObject c = e.getAsJsonObject();
				if (c.get("homeid").getAsString().equals(homeid)) {
					JsonObject o = new JsonObject();
					o.add("id", c.get("id"));
					o.add("name", c.get("name"));
					o.add("type", c.get("type"));
					o.add("groups", c.get("groups"));
					out.add(o);
				}
			}
			return Backend.ok(out);
		});
		// a channel's items; the app counts pages from 0
		Backend.route("/home/getList", r -> Backend.page(news("catid", r.param("catid", ""), null),
				r.intParam("page", 0) + 1, r.intParam("pagesize", 15), "000001"));
		// the live channels
		Backend.route("/home/getChannels", r -> {
			List<JsonObject> live = news("type", "live", null);
			return Backend.page(live, 1, Math.max(1, live.size()), "000001");
		});
		// the recommended items of a channel (whole items: the gallery opens them as it opens the list's)
		Backend.route("/home/getRecommend", r -> {
			String catid = r.param("catid", "");
			List<Object> out = new ArrayList<>();
			for (JsonElement e : Backend.array("recommend")) {
				JsonObject rec = e.getAsJsonObject();
				JsonObject n = Backend.find("news", "id", rec.get("id").getAsString());
				if (rec.get("catid").getAsString().equals(catid) && n != null) {
					out.add(shown(n));
				}
			}
			return Backend.ok(out);
		});
		// what the user opened
		Backend.route("/home/clickRecord", r -> {
			if (r.param("contentid", "").isEmpty()) {
				return Backend.fail("000002", "缺少内容id");
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", Backend.nextId("clickRecords"));
			o.addProperty("uid", r.param("uid", "0"));
			o.addProperty("contentid", r.param("contentid"));
			o.addProperty("title", r.param("title", ""));
			o.addProperty("terminusType", r.param("terminusType", ""));
			o.addProperty("client", r.param("client", ""));
			Backend.array("clickRecords").add(o);
			return Backend.ok(null);
		});
		// items whose title holds the keyword; pages from 0
		Backend.route("/home/search", r -> {
			String keyword = r.param("search", "").trim();
			if (keyword.isEmpty()) {
				return Backend.fail("000002", "请输入要搜索的关键字");
			}
			return Backend.page(news(null, null, keyword), r.intParam("page", 0) + 1, r.intParam("pagesize", 15), "000001");
		});
		// the news API's daily live topics: a bare {total, shixu[]} from offset start
		Backend.route("/cms/index.php?r=mobile/shixu", r -> {
			int start = Math.max(0, r.intParam("start", 0));
			int length = Math.max(0, r.intParam("length", 20));
			List<JsonElement> part = new ArrayList<>();
			for (int i = start; i < Backend.array("shixu").size() && i < start + length; i++) {
				part.add(Backend.array("shixu").get(i));
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("total", String.valueOf(Backend.array("shixu").size()));
			m.put("shixu", part);
			return m;
		});
	}

	/** An item as the lists show it: with its count of comments (the "comments" of MediaRoutes). */
	private static JsonObject shown(JsonObject n) {
		JsonObject o = n.deepCopy();
		int count = 0;
		for (JsonElement e : Backend.array("comments")) {
			if (e.getAsJsonObject().get("contentid").getAsString().equals(n.get("id").getAsString())) {
				count++;
			}
		}
		o.addProperty("commentCount", String.valueOf(count));
		return o;
	}

	/** The news items whose key has the value (any, if key is null) and whose title holds the keyword (any, if null). */
	private static List<JsonObject> news(String key, String value, String keyword) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : Backend.array("news")) {
			JsonObject n = e.getAsJsonObject();
			if (key != null && !n.get(key).getAsString().equals(value)) {
				continue;
			}
			if (keyword != null && !n.get("title").getAsString().contains(keyword)) {
				continue;
			}
			out.add(shown(n));
		}
		return out;
	}
}
