/*
 * Replacement backend, part: the station API (https://station.example:8089 and the other hosts
 * of the news app: images, streams, the version document and package, the pages the home items link to,
 * the pictures uploaded by FTP). See Backend for how it is reached.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.util.Hex;
import cdv.liangping.mobilestation.util.SimpleCrypto;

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
			if (u == null || !u.get("password").getAsString().trim().equals(r.param("password", "").trim())) {
				return Backend.fail("000004", "用户名或密码错误");
			}
			JsonObject d = new JsonObject();
			d.addProperty("uid", u.get("id").getAsInt());
			d.add("name", u.get("name"));
			d.add("head_picture", u.get("head_picture"));
			d.add("sex", u.get("sex"));
			return Backend.ok(d);
		});
		registerStart();
	}

	/** The rows of an array whose field key equals value. */
	static List<JsonElement> where(String array, String key, String value) {
		List<JsonElement> out = new ArrayList<>();
		for (JsonElement e : Backend.array(array)) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				out.add(e);
			}
		}
		return out;
	}

	/** Start-up and home: adverts, the install count, the FTP settings, the version, the menu and the home rows. */
	static void registerStart() {
		Backend.route("/home/getadvert", r -> {
			return Backend.ok(where("adverts", "positionid", r.param("positionid", "")));
		});
		Backend.route("/home/downPv", r -> {
			JsonObject pv = new JsonObject();
			pv.addProperty("machineId", r.param("machineId", ""));
			pv.addProperty("phoneModel", r.param("phoneModel", ""));
			pv.addProperty("platformType", r.param("platformType", ""));
			Backend.array("installs").add(pv);
			return Backend.ok(new ArrayList<>());
		});
		// the password travels as the app decodes it: Base64 of the hex of SimpleCrypto's cipher
		Backend.route("/ftp/getftp", r -> {
			JsonObject ftp = Backend.state.getAsJsonObject("ftp");
			String hex = Hex.encodeHexStr(SimpleCrypto.encrypt(MyConfiguration.key, ftp.get("password").getAsString()));
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("link", ftp.get("link").getAsString());
			data.put("username", ftp.get("username").getAsString());
			data.put("password", Base64.getEncoder().encodeToString(hex.getBytes(StandardCharsets.UTF_8)));
			Map<String, Object> m = Backend.ok(data);
			m.put("status", "1");
			return m;
		});
		Backend.route("/update/version.json", r -> Backend.state.get("version"));
		// the package version.json names: an archive that holds the version it brings
		Backend.route("/update/app.apk", r -> {
			ByteArrayOutputStream apk = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(apk)) {
				zip.putNextEntry(new ZipEntry("version.txt"));
				zip.write(Backend.state.getAsJsonObject("version").get("versionName").getAsString().getBytes(StandardCharsets.UTF_8));
			}
			return new Backend.Raw(200, "application/vnd.android.package-archive", apk.toByteArray());
		});
		Backend.route("/home/gethomemenu", r -> Backend.ok(Backend.array("homemenu")));
		Backend.route("/home/gethome", r -> Backend.ok(where("home", "positionid", r.param("positionid", ""))));
	}

	/** An HTML page for WebActivity: the title and the body as given. */
	static Backend.Raw html(String title, String body) {
		String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
		return new Backend.Raw(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/** Paths served by their form rather than by name: the home items' pages, pictures uploaded by FTP, images. */
	static Backend.Route fallback(Backend.Request r) {
		String p = r.path.toLowerCase();
		JsonObject item = p.matches("/page/\\d+\\.html") ? Backend.find("home", "id", p.replaceAll("\\D", "")) : null;
		if (item != null) {
			String name = item.get("name").getAsString();
			return req -> html(name, "<h3>" + name + "</h3>" + (item.get("thumb").getAsString().isEmpty() ? ""
					: "<img src=\"" + item.get("thumb").getAsString() + "\" width=\"100%\">")
					+ (req.param("uid") == null ? "" : "<p>会员编号：" + req.param("uid") + "</p>"));
		}
		File uploaded = new File(OrderRoutes.FTP_HOME, new File(r.path).getName());
		if (r.path.startsWith("/upload/sjftp/rainbowfm/") && uploaded.isFile()) {
			return req -> new Backend.Raw(200, URLConnection.guessContentTypeFromName(uploaded.getName()), Files.readAllBytes(uploaded.toPath()));
		}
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
