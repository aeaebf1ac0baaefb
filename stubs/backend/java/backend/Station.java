/*
 * Replacement backend, part 1: the station API (http://station.example:8089 and the other hosts
 * of the news app: images, streams, the version document). See Backend for how it is reached.
 */
package backend;

import com.google.gson.JsonObject;

import java.io.InputStream;

public class Station {

	static void register() {
		// accounts: the password arrives encoded by the app and is kept and compared as it came
		Backend.route("/home/regist", r -> {
			String phone = r.param("phone", "");
			if (phone.isEmpty() || r.param("password", "").isEmpty()) {
				return Backend.fail("000002", "手机号和密码不能为空");
			}
			if (Backend.find("users", "phone", phone) != null) {
				return Backend.fail("000003", "该手机号已注册");
			}
			JsonObject u = new JsonObject();
			u.addProperty("id", Backend.nextId("users"));
			u.addProperty("phone", phone);
			u.addProperty("password", r.param("password"));
			u.addProperty("email", r.param("email", ""));
			u.addProperty("name", phone);
			u.addProperty("sex", 1);
			u.addProperty("head_picture", "");
			Backend.array("users").add(u);
			return Backend.ok(null);
		});
		Backend.route("/home/login", r -> {
			JsonObject u = Backend.find("users", "phone", r.param("phone", ""));
			if (u == null || !u.get("password").getAsString().equals(r.param("password"))) {
				return Backend.fail("000004", "用户名或密码错误");
			}
			JsonObject d = new JsonObject();
			d.addProperty("uid", u.get("id").getAsInt());
			d.add("name", u.get("name"));
			d.add("head_picture", u.get("head_picture"));
			d.add("sex", u.get("sex"));
			return Backend.ok(d);
		});
	}

	/** Paths served by their form rather than by name: images. */
	static Backend.Route fallback(Backend.Request r) {
		String p = r.path.toLowerCase();
		if (p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif")) {
			return req -> {
				try (InputStream in = Backend.class.getResourceAsStream("/placeholder.png")) {
					return new Backend.Raw(200, "image/png", in.readAllBytes());
				}
			};
		}
		if (p.endsWith(".mp4") || p.endsWith(".flv") || p.endsWith(".m3u8")) {
			return Station::stream;
		}
		return null;
	}

	/** A stream's bytes: made from its path, so each stream has its own; a Range is honoured. */
	public static byte[] streamBytes(String path) {
		byte[] b = new byte[48 * 1024 + Math.abs(path.hashCode() % 4096)];
		new java.util.Random(path.hashCode()).nextBytes(b);
		return b;
	}

	private static Object stream(Backend.Request r) {
		byte[] all = streamBytes(r.path);
		String range = r.headers.getFirst("Range");
		if (range == null || !range.startsWith("bytes=")) {
			return new Backend.Raw(200, "video/mp4", all);
		}
		int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
		if (from >= all.length) {
			return new Backend.Raw(416, "video/mp4", new byte[0]);
		}
		Backend.Raw part = new Backend.Raw(206, "video/mp4", java.util.Arrays.copyOfRange(all, from, all.length));
		part.headers.put("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
		return part;
	}
}
