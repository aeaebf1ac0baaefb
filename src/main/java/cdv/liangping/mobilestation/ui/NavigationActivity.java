/*
 * Shows the first screen the app opens with, then passes control to MainUI. On a first start it
 * shows a swipeable welcome pager whose dot indicators follow the page, and reports device
 * statistics. On later starts it fetches a start-up advert and, after showing it, listens for
 * connectivity changes to choose between a mobile-data prompt, an update check and a no-network
 * dialog. Both paths first fetch FTP credentials into static FTPUpload fields. The activity is
 * pushed to MyActivityManager in onCreate and popped in onDestroy, and it finishes itself whenever
 * it stops.
 */
package cdv.liangping.mobilestation.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cdv.liangping.mobilestation.MyActivityManager;
import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.AbsObject;
import cdv.liangping.mobilestation.api.Api;
import cdv.liangping.mobilestation.data.FtpData;
import cdv.liangping.mobilestation.data.QiDongTu;
import cdv.liangping.mobilestation.listener.OnViewChangeListener;
import cdv.liangping.mobilestation.upload.FTPUpload;
import cdv.liangping.mobilestation.util.NewDialog;
import cdv.liangping.mobilestation.util.Preference;
import cdv.liangping.mobilestation.util.SimpleCrypto;
import cdv.liangping.mobilestation.util.UpdateManager;
import cdv.liangping.mobilestation.view.NavigationLayout;

import com.squareup.picasso.Picasso;
import com.ta.utdid2.android.utils.Base64;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NavigationActivity extends Activity implements
		OnViewChangeListener {
	private ImageView mStartUpImg;
	private ImageView mSkipImg;
	private SharedPreferences sp;
	/**
	 * Static, so it is shared by every instance; getAdvert reads the screen size from it.
	 */
	private static Preference mPreference;
	private ThisConnectionChangeReceiver netReceiver;
	private NavigationLayout mScrollLayout;
	/**
	 * One dot per welcome page, indexed like the pages; the disabled dot marks the current page.
	 */
	private ImageView[] imgs;
	private LinearLayout pointLLayout;

	/**
	 * Number of welcome pages, taken from the pager's children.
	 */
	private int count;
	private int currentItem;
	private Button startBtn;
	private Map<String, String> params = new HashMap<String, String>();
	private String mNetWorkImg;
	private int i = 0;
	private Timer timer;

	/**
	 * Device details sent with the download statistics; they are fixed once, when the class loads.
	 */
	private static int clientType = MyConfiguration.clientType;
	private static String phoneModel = Build.MODEL;
	private static String platformType = Build.VERSION.RELEASE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyActivityManager manager = MyActivityManager.getInstance();
		manager.pushOneActivity(this);
		mPreference = Preference.newInstance(this);
		sp = this.getSharedPreferences(MyConfiguration.PREFS_SETTING, Activity.MODE_PRIVATE);
		// A missing key reads as the empty default, so a fresh install takes the welcome path.
		String key = sp.getString(MyConfiguration.PREFS_FIRST_START_KEY, "");
		if (key.equals("")) {
			setContentView(R.layout.welcome);
			load();
			statisticsPhone();
			initView();
		} else {
			setContentView(R.layout.nai_main);
			load();
			/**
			 * 有广告图显示广告图
			 */
			getAdvert();
		}
	}
	/**
	 * Reports a download using the Wi-Fi MAC address as the unique id, plus the phone model and OS
	 * release. Both callbacks only log, so a failed report changes nothing on screen.
	 */
	private void statisticsPhone(){
		WifiManager wifi = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String uniqueId = info.getMacAddress();
		Api.get().statisticalDownloads(clientType, uniqueId, phoneModel, platformType, new Callback<Abs<String>>() {

			@Override
			public void failure(RetrofitError error) {
				Log.e("failure", "failure");			
			}

			@Override
			public void success(Abs<String> result, Response response) {
				Log.e("success", "success");
			}
			
		});
	}
	/**
	 * Assumes the dot layout has at least as many ImageView children as the pager has pages, since
	 * dot i is fetched by the same index as page i.
	 */
	private void initView() {

		mScrollLayout = (NavigationLayout) findViewById(R.id.ScrollLayout);
		pointLLayout = (LinearLayout) findViewById(R.id.llayout);
		startBtn = (Button) findViewById(R.id.startBtn);

		startBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(NavigationActivity.this,MainUI.class));
				finish();
			}
		});

		count = mScrollLayout.getChildCount();
		imgs = new ImageView[count];
		for (int i = 0; i < count; i++) {
			imgs[i] = (ImageView) pointLLayout.getChildAt(i);
			imgs[i].setEnabled(true);
			imgs[i].setTag(i);
		}

		// Page 0 starts as current, so its dot is disabled while all others stay enabled.
		currentItem = 0;
		imgs[currentItem].setEnabled(false);
		mScrollLayout.SetOnViewChangeListener(this);
	}

	/**
	 * Moves the disabled state from the old dot to the new one. Out-of-range or unchanged
	 * positions are ignored. For example, with 3 pages, going from 0 to 2 re-enables dot 0,
	 * disables dot 2 and sets currentItem to 2.
	 */
	@Override
	public void OnViewChange(int position) {
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}
		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);
		currentItem = position;
	}
	
	/**
	 * Requests the advert list with argument 1. If the first item has a thumbnail, it shows the
	 * image and a skip button, then registers the connectivity receiver after 3 seconds. With an
	 * empty or unsuccessful result it goes straight to MainUI. On a network failure it registers
	 * the receiver at once.
	 */
	private void getAdvert() {
		
		Api.get().getAdvert(1, new Callback<Abs<QiDongTu>>() {
			@Override
			public void success(Abs<QiDongTu> result, Response response) {
					
				if (result.isSuccess() && !result.data.isEmpty()) {
					
				    // Only the first advert is used; its thumbnail path is appended to a fixed
				    // media host.
				    mNetWorkImg = "http://media.example:8089"+ result.data.get(0).getThumb();
				    mStartUpImg = (ImageView)findViewById(R.id.imgview_startUp);
				    mSkipImg = (ImageView)findViewById(R.id.imgview_skip);
				    mSkipImg.setBackgroundResource(R.drawable.navigateui_skip_item);
					mStartUpImg.setScaleType(ImageView.ScaleType.FIT_XY);
					Picasso.with(NavigationActivity.this).load(mNetWorkImg).into(mStartUpImg);
					int height = mPreference.getScreenHeight();
					int width = mPreference.getScreenWidth();
					ViewGroup.LayoutParams para;
					para = mStartUpImg.getLayoutParams();
					// The image takes 80% of the screen height, cast down to an int: a
					// 1280-pixel-tall screen gives 1024, a 1920 one gives 1536. The width matches
					// the screen.
					para.height = (int) (height * 0.8);
					para.width = width;
					mStartUpImg.setLayoutParams(para);
				    Animation animation = AnimationUtils.loadAnimation(NavigationActivity.this, R.anim.alpha_in);
				    mStartUpImg.startAnimation(animation);
				    mSkipImg.startAnimation(animation);
					 timer = new Timer();
				     // run executes on the Timer's own background thread, not the UI thread.
				     final  TimerTask task=new TimerTask() { 
					
						@Override
						public void run() {
							registRecive();
					
						} 
			
			        }; 
			        
			        mSkipImg.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Cancelling the timer before leaving stops the delayed receiver
							// registration from firing after the user skips.
							if((timer!=null)&&(task!=null)){
								timer.cancel();
								NavigationActivity.this.startActivity(new Intent(NavigationActivity.this, MainUI.class));
								NavigationActivity.this.finish();
								
							}
						}
					});
		       
			     timer.schedule(task, 3000); 
				} else {
					NavigationActivity.this.startActivity(new Intent(NavigationActivity.this, MainUI.class));
					NavigationActivity.this.finish();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				registRecive();

				System.out.println("1");
			}
		});
		
	}
	/**
	 * Registers on the application context, so onStop must unregister through the same context.
	 * Each call replaces netReceiver, so only the latest receiver is kept for unregistering.
	 */
	private void registRecive(){
		netReceiver = new ThisConnectionChangeReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getApplicationContext().registerReceiver(netReceiver, mFilter);
	}
	
	/**
	 * Handles connectivity broadcasts. Mobile data asks before checking for updates, Wi-Fi checks
	 * at once, no active network offers a retry dialog, and other network types do nothing.
	 */
	public class ThisConnectionChangeReceiver extends BroadcastReceiver {
		@Override
        public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			 if (activeNetInfo != null) {  
				 int nType = activeNetInfo.getType();
				 if(nType == ConnectivityManager.TYPE_MOBILE){
					 Show3GDialog(NavigationActivity.this.getResources().getString(R.string.Net_statu_3g));
				 }else if(nType == ConnectivityManager.TYPE_WIFI){
					 // The flag is cleared before each check, marking it as not started from the
					 // left menu.
					 UpdateManager.checkUpdateFromLeftMenu = false;
				     UpdateManager manager = new UpdateManager(NavigationActivity.this);
				     // 检查软件更新
				     try {
						manager.checkUpdate();
					} catch (IOException e) {
						NewDialog.ShowErrorDialog(NavigationActivity.this,NavigationActivity.this.getResources().getString(R.string.Version_detection_fail));
					}
				 }
             }else{
            	 ShowDialog(NavigationActivity.this.getResources().getString(R.string.Net_not_load));
             }
			
		}
	}
	/**
	 * "Exit" closes this activity. "OK" runs the same update check the Wi-Fi branch runs, and
	 * shows an error dialog if it throws IOException.
	 */
	public void Show3GDialog(String message){  
		
		 AlertDialog.Builder builder=new AlertDialog.Builder(this);  
		
		 builder.setIcon(android.R.drawable.ic_dialog_alert);  
		    
		 builder.setTitle("提示");  
		    
		 builder.setMessage(message);
		 builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {  
			 
			 public void onClick(DialogInterface dialog, int whichButton) {  
			 NavigationActivity.this.finish();
				 dialog.dismiss();
			 }  
		 });  
		    
		 builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			 
			 public void onClick(DialogInterface dialog, int whichButton) {  
			     UpdateManager.checkUpdateFromLeftMenu = false;
			     UpdateManager manager = new UpdateManager(NavigationActivity.this);
			     // 检查软件更新
			     try {
					manager.checkUpdate();
				} catch (IOException e) {
					NewDialog.ShowErrorDialog(NavigationActivity.this,NavigationActivity.this.getResources().getString(R.string.Version_detection_fail));
				}
			     dialog.dismiss();
		 }
		 });  
		 builder.create().show();  
	 }

	/**
	 * "Cancel" closes the activity. "OK" opens MainUI without finishing this one.
	 */
	public void ShowDialog(String str) {
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("提示").setMessage(str)
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					NavigationActivity.this.finish();
				}
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent1 = new Intent();
					intent1.setClass(NavigationActivity.this, MainUI.class);
					startActivity(intent1);
				}
			}).create().show();
	}
		/**
		 * Stops the pending advert timer and drops the receiver. The IllegalArgumentException
		 * catch covers a receiver that is no longer registered. Calling finish means the screen is
		 * never resumed after it leaves the foreground.
		 */
		@Override
		protected void onStop() {
			super.onStop();
			if (timer != null) {
				timer.cancel();
			}
			try {
				if (netReceiver != null) {
					getApplicationContext().unregisterReceiver(netReceiver);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			finish();
		}
		@Override
		protected void onDestroy() {
			// Pairs with the push in onCreate so the manager's activity list stays balanced.
			super.onDestroy();
			MyActivityManager manager = MyActivityManager.getInstance();
			manager.popOneActivity(this);
		}
		
		/**
		 * Static and needs no instance, so both start paths can call it. Only status "1" updates
		 * the credentials, and a failed request is ignored.
		 */
		public static void load() {
			Api.get().postFtp(new Callback<AbsObject<FtpData>>() {
				@Override
				public void success(AbsObject<FtpData> result, Response arg1) {
						if(result.status.equals("1")){
						FTPUpload.link = result.data.getLink();
						FTPUpload.username = result.data.getUsername();
						try {
							// The password arrives Base64-encoded (flags 0), is read as UTF-8
							// text, then decrypted with the configured key. If any step throws,
							// the trace is printed and FTPUpload.password keeps its earlier value,
							// while link and username are already updated.
							String encrypted = new String(
									Base64.decode(result.data.getPassword(), 0), "UTF-8");  
							FTPUpload.password = SimpleCrypto.decrypt(MyConfiguration.key,encrypted);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void failure(RetrofitError arg0) {
				}
			});
		}
		
}
