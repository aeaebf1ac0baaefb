/*
 * Recovers a password: it checks that the phone number passes Regex.isValidTelPhone and that the
 * email is not empty, then sends both through Api.get().findpassword with this activity as the
 * callback. The button is disabled while the request is running, and both callbacks enable it
 * again. On success the server's message is shown and the screen closes; otherwise the server's
 * msg or a network error is shown.
 */
package cdv.liangping.mobilestation.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.AbsObject;
import cdv.liangping.mobilestation.api.Api;
import cdv.liangping.mobilestation.data.Password;
import cdv.liangping.mobilestation.util.Regex;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 找回密码：输入注册时的手机号和邮箱，成功后回到登录页
 */
public class Find_PasswordUI extends AbsActionUI implements View.OnClickListener,
		Callback<AbsObject<Password>> {
	private EditText phone_number;
	private EditText email;
	private Button find_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		setTitle("找回密码");

		phone_number = (EditText) findViewById(R.id.phone_number);
		email = (EditText) findViewById(R.id.email);
		find_password = (Button) findViewById(R.id.find_password);
		find_password.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String phone = phone_number.getText().toString().trim();
		String mail = email.getText().toString().trim();
		if (!Regex.isValidTelPhone(phone)) {
			makeToast("请输入有效的电话号码!");
			return;
		}
		if (TextUtils.isEmpty(mail)) {
			makeToast("邮箱不能为空");
			return;
		}
		// Disabling the button until a callback arrives stops repeated taps from sending duplicate
		// requests.
		find_password.setEnabled(false);
		Api.get().findpassword(phone, mail, this);
	}

	@Override
	public void success(AbsObject<Password> result, Response response) {
		find_password.setEnabled(true);
		// result.data is read only when isSuccess is true. A failed reply shows msg and keeps the
		// screen open so the user can retry.
		if (result.isSuccess()) {
			makeToast(result.data.message);
			finish();
		} else {
			makeToast(result.msg);
		}
	}

	@Override
	public void failure(RetrofitError error) {
		find_password.setEnabled(true);
		makeToast("网络错误，请重试");
	}
}
