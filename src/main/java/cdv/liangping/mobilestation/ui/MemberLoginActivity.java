/*
 * Runs the member login screen. It checks the typed account and password, encodes the password and
 * sends both through Api.get().signIn, with this activity as the Retrofit callback. On a
 * successful reply it saves the user as JSON in the app preferences and hands it back to the
 * caller. The account and encoded password travel from onClick to success in instance fields, so
 * success relies on onClick having set them for the request it answers. The screen registers
 * itself with MyActivityManager on creation and removes itself on destroy.
 */
package cdv.liangping.mobilestation.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cdv.liangping.mobilestation.MyActivityManager;
import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.AbsObject;
import cdv.liangping.mobilestation.api.Api;
import cdv.liangping.mobilestation.data.LoginResult;
import cdv.liangping.mobilestation.data.User;
import cdv.liangping.mobilestation.util.Hex;
import cdv.liangping.mobilestation.util.Regex;
import cdv.liangping.mobilestation.util.SimpleCrypto;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MemberLoginActivity extends AbsActionUI implements
		OnFocusChangeListener, OnClickListener, Callback<AbsObject<LoginResult>> {
	private EditText mAccountsEditText;
	private EditText mPassEditText;
	private CheckBox mRemPassCheck;
	private Button mLoginButton;
	private ImageButton mPopupImageButton;
	/**
	 * Set in onClick just before the request is sent; success reads both to build the stored User.
	 */
	private String mAccount;
	private String mPassword;
	private TextView tv_forget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_page);

		MyActivityManager manager = MyActivityManager.getInstance();
		// Paired with popOneActivity in onDestroy, so the manager's list drops this screen once it
		// is destroyed.
		manager.pushOneActivity(this);

		setTitle("会员登录");
		// This label goes with onMore, which opens RegistActivity.
		setMoreText("注册");
		initView();
	}

	@Override
	public void onMore() {
		Intent intent = new Intent(this, RegistActivity.class);
		startActivity(intent);
	}

	private void initView() {
		mPopupImageButton = (ImageButton) findViewById(R.id.popupwindow);
		mRemPassCheck = (CheckBox) findViewById(R.id.login_cb_savepwd);
		mLoginButton = (Button) findViewById(R.id.login_btn_login);
		mAccountsEditText = (EditText) findViewById(R.id.login_edit_account);
		mPassEditText = (EditText) findViewById(R.id.login_edit_pwd);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		// One listener object, this activity, takes every click, and onClick dispatches on the
		// view id.
		tv_forget.setOnClickListener(this);
		mPassEditText.setOnFocusChangeListener(this);
		mAccountsEditText.setOnFocusChangeListener(this);
		mPopupImageButton.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_login:

			// Checks run in order: empty account, then empty password, then phone format. Each one
			// returns after its toast, so an empty account never reaches the phone check.
			if (mAccountsEditText.getText().toString().equals("")) {
				Toast.makeText(MemberLoginActivity.this, "帐号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (mPassEditText.getText().toString().equals("")) {
				Toast.makeText(MemberLoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}

			if (!Regex.isValidTelPhone((mAccountsEditText.getText().toString()))) {
				Toast.makeText(MemberLoginActivity.this, "请输入有效的电话号码!", Toast.LENGTH_SHORT)
						.show();

				return;
			}

			mAccount = mAccountsEditText.getText().toString();
			mPassword = mPassEditText.getText().toString();

			// The password is sent encoded, not as typed: SimpleCrypto.encrypt with
			// MyConfiguration.key, then Hex.encodeHexStr, then Android Base64 with DEFAULT flags
			// (which wrap lines and add a trailing newline), read back as UTF-8. mPassword is
			// overwritten with this result, so the User saved in success holds the encoded form.
			try {
				mPassword = new String(Base64.encode(Hex.encodeHexStr(
						SimpleCrypto.encrypt(MyConfiguration.key, mPassword))
						.getBytes(), Base64.DEFAULT), "UTF-8");

				// Reached only if encoding threw nothing. If it throws, the exception is printed
				// and signIn is not called.
				Api.get().signIn(mAccount, mPassword, this);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_forget:
			// 忘记密码
			Intent intent = new Intent(this, Find_PasswordUI.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Ends the screen on the back key's down event, then still passes the event on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void failure(RetrofitError error) {
		// Retrofit calls this for network and HTTP errors; the screen stays open, so the user can
		// tap login again.
		Toast.makeText(this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyActivityManager manager = MyActivityManager.getInstance();
		manager.popOneActivity(this);
	}

	@Override
	public void success(AbsObject<LoginResult> result, Response response) {
		// A reply can arrive normally yet carry a failure flag. In that case only result.msg is
		// shown and the screen stays open.
		if (result.isSuccess()) {

			User user = new User(Integer.valueOf(result.data.uid), mAccount,
					mPassword, result.data.name, result.data.head_picture,
					result.data.sex);
			String userStr = new Gson().toJson(user);
			// Stored under MyConfiguration.SIGN_USER as Gson JSON, so any later read must
			// deserialize the same User shape.
			MyApplication.getPreference().put(MyConfiguration.SIGN_USER, userStr);

			Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
			InputMethodManager imm = (InputMethodManager) mLoginButton
					.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard through the login button's window token before the screen
			// finishes.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(
						mLoginButton.getApplicationWindowToken(), 0);
			}

			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putSerializable("user", user);
			intent.putExtras(b);
			// A caller that started this screen for a result gets RESULT_OK and the User under the
			// extra key "user".
			setResult(Activity.RESULT_OK, intent);

			finish();
		} else {
			Toast.makeText(this, result.msg, Toast.LENGTH_SHORT).show();
		}
	}
}
