/*
 * Lets the user type feedback and send it to the server through Api. The activity is its own click
 * listener and its own Retrofit callback. Tapping submit shows the loading dialog and sends the
 * text with the stored user id, and either callback then dismisses the dialog. The user id is read
 * once in onCreate from the JSON saved in Preference under "key:user". The activity adds itself to
 * MyActivityManager on create and removes itself on destroy.
 */
package cdv.liangping.mobilestation.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cdv.liangping.mobilestation.MyActivityManager;
import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.Api;
import cdv.liangping.mobilestation.data.User;
import cdv.liangping.mobilestation.util.Preference;
import cdv.liangping.mobilestation.view.LoadingDialog;

import com.google.gson.Gson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedbackUI extends Activity implements Callback<Abs>,View.OnClickListener {
	/**
	 * Sent with every feedback request; set to 0 when no stored user could be read.
	 */
	int uid;
	private Button bt_fh;
	private TextView tv_title;
	private TextView tv_tijiao;
	private EditText mEditFeedbackView;
	private Preference mPreference;
	LoadingDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		MyActivityManager  manager = MyActivityManager.getInstance();
		manager.pushOneActivity(this);
		
		bt_fh = (Button) this.findViewById(R.id.home_btn_serach_finish);
		mEditFeedbackView = (EditText) findViewById(R.id.edit_feedback);
		tv_tijiao = (TextView) findViewById(R.id.submit);
		tv_title = (TextView) this.findViewById(R.id.textView1);
		// The optional "name" extra replaces the layout's title; without it the title is left as
		// it is.
		if(getIntent().getStringExtra("name")!=null){
			tv_title.setText(getIntent().getStringExtra("name"));
		}
		tv_tijiao.setOnClickListener(this);
		bt_fh.setOnClickListener(this);
		
		// One dialog is reused for every submission: onClick shows it, and success and failure
		// both dismiss it.
		dialog = new LoadingDialog(this);
		
		if (getLoginUser() != null) {
			uid = getLoginUser().uid;
		} else {
			uid = 0;
		}
		
		// Hide the hint while the field has focus and restore it afterwards
		mEditFeedbackView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				final EditText textView = (EditText) v;
				
				if(hasFocus){
					
					// The hint is kept in the view's tag while the field has focus, so the else
					// branch can put it back on blur.
					final String hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint("");
				}else{
					final String hint = textView.getTag().toString();
					textView.setHint(hint);
				}
			}
		});
	}
	
	/**
	 * Creates the Preference on first use and returns the same instance afterwards.
	 */
	public Preference getPreference() {
		if (mPreference == null) {
			mPreference = Preference.newInstance(this);
		}
		return mPreference;
	}

	/**
	 * Any exception while reading or parsing is caught and printed, and the method returns null,
	 * which onCreate turns into uid 0.
	 */
	public User getLoginUser() {
		User user = null;
		try {
			user = (new Gson()).fromJson(getPreference().getString(MyConfiguration.SIGN_USER), User.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	@Override
	public void failure(RetrofitError arg0) {
		// On failure only the dialog closes, so the typed text stays in the field for another try.
		dialog.dismiss();
	}

	@Override
	public void success(Abs abs, Response arg1) {
		dialog.dismiss();
		// If the response reports no success, the dialog closes but the screen and its text stay
		// as they are.
		if(abs.isSuccess()){//成功
			mEditFeedbackView.setText("");
			Toast.makeText(this, "提交意见成功！", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_btn_serach_finish: 
			finish();
			break;
		case R.id.submit:
			String feedback = mEditFeedbackView.getText().toString();
			// Blank input is not sent; the user gets a toast instead.
			if (!TextUtils.isEmpty(feedback)) {
				dialog.show();
				// The reply arrives in success or failure on this activity.
				Api.get().feedback(uid, feedback, MyConfiguration.clientType, this);
			} else {
				Toast.makeText(this, "亲，不要吝啬语言！", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyActivityManager  manager = MyActivityManager.getInstance();
		manager.popOneActivity(this);
	}

}
