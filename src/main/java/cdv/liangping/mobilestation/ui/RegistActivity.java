/*
 * Registration screen. onClick checks phone, password, confirmation and email in that order,
 * stopping at the first failure with a toast. The password is AES-encrypted with
 * MyConfiguration.key, hex-encoded, then Base64-encoded before Api.get().regist is called with
 * this activity as the callback. The button is disabled while the request runs and re-enabled in
 * both success and failure; success closes the screen.
 */
package cdv.liangping.mobilestation.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.Api;
import cdv.liangping.mobilestation.util.Hex;
import cdv.liangping.mobilestation.util.Regex;
import cdv.liangping.mobilestation.util.SimpleCrypto;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 注册：手机号、密码、确认密码、邮箱；密码与登录时同样加密后发送，成功后回到登录页
 */
public class RegistActivity extends AbsActionUI implements View.OnClickListener, Callback<Abs> {
	private EditText et_account;
	private EditText et_password;
	private EditText et_comfire_password;
	private EditText et_email;
	private Button bt_regist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		setTitle("注册");

		et_account = (EditText) findViewById(R.id.et_account);
		et_password = (EditText) findViewById(R.id.password);
		et_comfire_password = (EditText) findViewById(R.id.comfire_password);
		et_email = (EditText) findViewById(R.id.email);
		bt_regist = (Button) findViewById(R.id.bt_regist);
		bt_regist.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String phone = et_account.getText().toString().trim();
		String password = et_password.getText().toString();
		String email = et_email.getText().toString().trim();

		// The phone must be 11 digits starting with 1, with a second digit from 3 to 9. Phone and
		// email are trimmed, but the password is not, so spaces in it count.
		if (!Regex.isValidTelPhone(phone)) {
			makeToast("请输入有效的电话号码!");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			makeToast("密码不能为空");
			return;
		}
		if (!password.equals(et_comfire_password.getText().toString())) {
			makeToast("两次输入的密码不一致");
			return;
		}
		if (TextUtils.isEmpty(email)) {
			makeToast("邮箱不能为空");
			return;
		}

		// The chain is UTF-8 bytes, then AES with PKCS5 padding, then lowercase hex, then Base64.
		// For example, a password under 16 bytes gives one 16-byte block, which becomes 32 hex
		// characters and 44 Base64 characters. Base64.DEFAULT also appends a newline.
		try {
			// 与 MemberLoginActivity 登录时的加密方式相同
			String encoded = new String(Base64.encode(Hex.encodeHexStr(
					SimpleCrypto.encrypt(MyConfiguration.key, password))
					.getBytes(), Base64.DEFAULT), "UTF-8");
			// The button is disabled only after encryption succeeds. If encryption throws, the
			// button stays enabled and nothing is sent.
			bt_regist.setEnabled(false);
			Api.get().regist(phone, encoded, email, MyConfiguration.clientType, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void success(Abs result, Response response) {
		bt_regist.setEnabled(true);
		// On failure the server's msg is shown as the toast text.
		if (result.isSuccess()) {
			makeToast("注册成功");
			finish();
		} else {
			makeToast(result.msg);
		}
	}

	@Override
	public void failure(RetrofitError error) {
		bt_regist.setEnabled(true);
		makeToast("网络错误，请重试");
	}
}
