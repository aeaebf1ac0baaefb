/*
 * Shows the about text fetched through Api and registers the activity with MyActivityManager from
 * onCreate until onDestroy. onCreate binds the views, starts loaddata and makes the finish button
 * close the screen. The callback writes the returned content into the text view only when the
 * response reports success.
 */
package cdv.liangping.mobilestation.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cdv.liangping.mobilestation.MyActivityManager;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.AbsObject;
import cdv.liangping.mobilestation.api.Api;
import cdv.liangping.mobilestation.data.About;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AboutUsUI extends Activity{

	private Button bt_fh;
	private TextView aboutInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		MyActivityManager manager = MyActivityManager.getInstance();
		manager.pushOneActivity(this);
		aboutInfo = (TextView) findViewById(R.id.about_info);
		bt_fh = (Button) findViewById(R.id.home_btn_serach_finish);
		loaddata();
		bt_fh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	public void loaddata() {
		
		// Retrofit calls this callback asynchronously, and onCreate has already bound aboutInfo
		// before the request starts.
		Api.get().aboutus(new Callback<AbsObject<About>>() {

			@SuppressLint("ShowToast")
			@Override
			public void failure(RetrofitError arg0) {
				// Any transport or parsing failure only shows a toast, and the text view keeps
				// whatever text its layout gave it.
				Toast.makeText(AboutUsUI.this, "erro", 3000).show();
				
			}

			@Override
			public void success(AbsObject<About> abs, Response response) {
				// A reply that the server marks as unsuccessful is silently ignored.
				if (abs.isSuccess()) {
					aboutInfo.setText(abs.data.getContent());
				}
				
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyActivityManager manager = MyActivityManager.getInstance();
		manager.popOneActivity(this);
	}
	

}
