/*
 * Replacement backend, part: find password, More, feedback and about.
 * See Backend for how it is reached and where its state comes from (seed account.json).
 */
package backend;

import com.google.gson.JsonObject;

public class AccountRoutes {

	static void register() {
		// find password: only for a registered phone with the email it was registered with;
		// the mail that would carry the password is kept in "pwdmails"
		Backend.route("/home/getPwd", r -> {
			String phone = r.param("phone", "").trim();
			String email = r.param("email", "").trim();
			JsonObject u = Backend.find("users", "phone", phone);
			if (u == null || email.isEmpty() || !u.has("email") || !email.equalsIgnoreCase(u.get("email").getAsString())) {
				return Backend.fail("000002", "手机号与邮箱不匹配");
			}
			JsonObject mail = new JsonObject();
			mail.addProperty("uid", u.get("id").getAsInt());
			mail.addProperty("phone", phone);
			mail.addProperty("email", u.get("email").getAsString());
			Backend.array("pwdmails").add(mail);
			JsonObject d = new JsonObject();
			d.addProperty("message", "密码已发送到邮箱 " + u.get("email").getAsString());
			return Backend.ok(d);
		});
		// More's menu
		Backend.route("/home/getmore", r -> Backend.ok(Backend.array("moremenu")));
		// feedback: stored with the sender's uid (0 when not signed in)
		Backend.route("/home/feedBack", r -> {
			String content = r.param("content", "").trim();
			if (content.isEmpty()) {
				return Backend.fail("000002", "反馈内容不能为空");
			}
			JsonObject f = new JsonObject();
			f.addProperty("id", Backend.nextId("feedbacks"));
			f.addProperty("uid", r.intParam("uid", 0));
			f.addProperty("content", content);
			f.addProperty("client", r.param("client", ""));
			Backend.array("feedbacks").add(f);
			return Backend.ok(null);
		});
		// the about text: JSON to the API call (AboutUsUI); a page to a WebView (MainUI, MoreUI), whose Accept names XHTML beside HTML
		Backend.route("/home/about", r -> {
			JsonObject about = Backend.state.getAsJsonObject("about");
			String accept = r.headers.getFirst("Accept");
			if (accept != null && accept.contains("application/xhtml+xml")) {
				return Station.html("关于我们", "<h3>关于我们</h3><p>" + about.get("content").getAsString() + "</p>");
			}
			return Backend.ok(about);
		});
	}
}
