/*
 * Replacement backend, part: articles, videos, praise, comments and video downloads.
 * See Backend for how it is reached and where its state comes from.
 * State (media.json): "articles" (id, content, published, share), "videos" (id, type vod|live, title,
 * description, thumb, stream, adstream, apic, share), "newsPraises" (contentid, uid: one row a praise),
 * "comments" (id, contentid, uid, username, content, create_time, status). The streams themselves
 * (/vod/<id>.mp4, /live/<id>.m3u8, /ad/<n>.mp4) are served as bytes by Station.fallback.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaRoutes {

	static void register() {
		// 图文详情 -> AbsObject<GraphicResult>
		Backend.route("/home/artice", r -> {
			JsonObject a = Backend.find("articles", "id", r.param("id", ""));
			if (a == null) {
				return Backend.fail("000002", "稿件不存在");
			}
			JsonObject d = a.deepCopy();
			d.addProperty("commentCount", String.valueOf(comments(a.get("id").getAsString()).size()));
			return Backend.ok(d);
		});
		// 点播详情 (catid, id) and 直播详情 (id) -> AbsObject<VideoDetailResult>
		Backend.route("/home/video", r -> video(r.param("id", ""), "vod"));
		Backend.route("/home/live", r -> video(r.param("id", ""), "live"));

		// 点赞: one praise a signed-in user and item; uid "0" (not signed in) is not told apart
		Backend.route("/home/praise", r -> {
			String id = r.param("id", "");
			String uid = r.param("uid", "0");
			if (r.intParam("operation", 0) != 1) {
				return Backend.fail("000002", "不支持的操作");
			}
			if (!isContent(id)) {
				return Backend.fail("000002", "内容不存在");
			}
			if (!"0".equals(uid)) {
				for (JsonElement e : Backend.array("newsPraises")) {
					JsonObject p = e.getAsJsonObject();
					if (p.get("contentid").getAsString().equals(id) && p.get("uid").getAsString().equals(uid)) {
						return Backend.fail("000003", "不能重复点赞");
					}
				}
			}
			JsonObject p = new JsonObject();
			p.addProperty("contentid", id);
			p.addProperty("uid", uid);
			Backend.array("newsPraises").add(p);
			Map<String, Object> m = Backend.ok(null);
			m.put("praise_num", praiseCount(id));
			return m;
		});
		// 点赞数 -> AbsObject<PraiseResult>
		Backend.route("/home/getPraise", r -> {
			String id = r.param("id", "");
			if (!isContent(id)) {
				return Backend.fail("000002", "内容不存在");
			}
			JsonObject d = new JsonObject();
			d.addProperty("praiseCount", praiseCount(id));
			return Backend.ok(d);
		});

		// 评论列表, newest first; page counts from 0 as PinglunActivity sends it
		Backend.route("/home/commentlist", r -> {
			List<JsonObject> all = comments(r.param("contentid", ""));
			return Backend.page(all, r.intParam("page", 0) + 1, r.intParam("pagesize", 15), "000001");
		});
		// 发表评论 (id, content, clientType, uid)
		Backend.route("/home/comment", r -> {
			String id = r.param("id", "");
			String content = r.param("content", "").trim();
			if (content.isEmpty()) {
				return Backend.fail("000002", "评论内容不能为空");
			}
			JsonObject user = Backend.find("users", "id", r.param("uid", "0"));
			if (user == null) {
				return Backend.fail("000005", "请先登录");
			}
			if (Backend.find("articles", "id", id) == null) {
				return Backend.fail("000002", "稿件不存在");
			}
			JsonObject c = new JsonObject();
			c.addProperty("id", Backend.nextId("comments"));
			c.addProperty("contentid", id);
			c.addProperty("uid", user.get("id").getAsInt());
			c.addProperty("username", user.get("name").getAsString());
			c.addProperty("content", content);
			c.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
			c.addProperty("status", "已审核");
			Backend.array("comments").add(c);
			return Backend.ok(null);
		});

		// 离线下载 -> AbsObject<DownVideoResult>: only on-demand videos
		Backend.route("/home/downVideo", r -> {
			JsonObject v = Backend.find("videos", "id", r.param("id", ""));
			if (v == null || !"vod".equals(v.get("type").getAsString())) {
				return Backend.fail("000002", "该视频不能下载");
			}
			JsonObject d = new JsonObject();
			d.add("title", v.get("title"));
			d.add("thumb", v.get("thumb"));
			d.add("stream", v.get("stream"));
			return Backend.ok(d);
		});
	}

	private static Object video(String id, String type) {
		JsonObject v = Backend.find("videos", "id", id);
		if (v == null || !type.equals(v.get("type").getAsString())) {
			return Backend.fail("000002", "视频不存在");
		}
		JsonObject d = v.deepCopy();
		d.remove("type");
		return Backend.ok(d);
	}

	private static boolean isContent(String id) {
		return Backend.find("articles", "id", id) != null || Backend.find("videos", "id", id) != null;
	}

	private static int praiseCount(String id) {
		int n = 0;
		for (JsonElement e : Backend.array("newsPraises")) {
			if (e.getAsJsonObject().get("contentid").getAsString().equals(id)) {
				n++;
			}
		}
		return n;
	}

	/** An item's comments, newest first. */
	private static List<JsonObject> comments(String contentid) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : Backend.array("comments")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("contentid").getAsString().equals(contentid)) {
				list.add(0, c);
			}
		}
		return list;
	}
}
