/*
 * Runs the "我的" profile screen: it shows the signed-in user's avatar, name, sex and order and
 * address counts, and lets the user edit name, sex and avatar. On every view creation and resume,
 * mUser is parsed from the JSON stored under MyConfiguration.SIGN_USER, and usercenter fetches
 * fresh details from GbApi to fill the views. A name or sex edit goes to MineProfileEditUI with
 * request code 1001 and comes back into mUser. An avatar change chains gallery pick (FROM_ALBUM),
 * then crop (FROM_CATE), then an FTP upload on a background thread, then the handler, which calls
 * changeuser; only a successful server reply writes mUser back to preferences.
 */
package cdv.liangping.mobilestation.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.GbApi;
import cdv.liangping.mobilestation.data.User;
import cdv.liangping.mobilestation.data.Userdata;
import cdv.liangping.mobilestation.ui.MineAddressActivity;
import cdv.liangping.mobilestation.ui.MineOrderUI;
import cdv.liangping.mobilestation.ui.MineProfileEditUI;
import cdv.liangping.mobilestation.ui.Service_MessageUI;
import cdv.liangping.mobilestation.upload.FTPUpload;
import cdv.liangping.mobilestation.util.Preference;
import cdv.liangping.mobilestation.view.RoundedImageView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * "我的"头部页面Fragment
 * */
public class MineFragment extends Fragment implements View.OnClickListener {
	private View mContainer;
	private Context mContext;
	private TextView user_name,oder_number,add_number,profile_gender,profile_name;
	private RoundedImageView mUserImg ,mProfileHead;
	private LinearLayout  ll_mine_order,ll_mine_address,ll_service,ll_profile_gender_frame,ll_profile_name_frame;
	private ImageView iv_sex ;
	private RelativeLayout rl_user_frame ;
	private Preference mPreference;
	/**
	 * Shared by the edit results, the upload thread, the handler and changeuser. It is replaced
	 * from stored JSON on each create and resume, which discards any in-memory change not yet
	 * saved.
	 */
	User mUser;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("AbsListFragment", "onCreateView");
		mContainer = inflater.inflate(R.layout.activity_user, container, false);
		// Can be null when nothing is stored; usercenter checks for that before calling the
		// server.
		mUser = new Gson().fromJson(getPreference().getString(
				MyConfiguration.SIGN_USER), User.class);
		initView();
		usercenter();
		return mContainer;
	}
	@Override
	public void onResume() {
		super.onResume();
		mUser = new Gson().fromJson(getPreference().getString(
				MyConfiguration.SIGN_USER), User.class);
		usercenter();
	}
	/** 
	 * 初始化控件
	 * */
	private void initView() {
		mUserImg=(RoundedImageView)mContainer.findViewById(R.id.user_img);
		mProfileHead=(RoundedImageView)mContainer.findViewById(R.id.profile_head);
		iv_sex = (ImageView) mContainer.findViewById(R.id.iv_sex);
		user_name= (TextView)mContainer.findViewById(R.id.user_name);
		oder_number= (TextView)mContainer.findViewById(R.id.oder_number);
		add_number= (TextView)mContainer.findViewById(R.id.add_number);
		profile_gender= (TextView)mContainer.findViewById(R.id.profile_gender);
		profile_name= (TextView)mContainer.findViewById(R.id.profile_name);
		ll_profile_gender_frame=(LinearLayout)mContainer.findViewById(R.id.profile_gender_frame);
		ll_profile_name_frame =(LinearLayout)mContainer.findViewById(R.id.profile_name_frame);
		ll_mine_order=(LinearLayout)mContainer.findViewById(R.id.mine_order);
		ll_mine_address=(LinearLayout)mContainer.findViewById(R.id.mine_address);
		ll_service=(LinearLayout)mContainer.findViewById(R.id.service);
		rl_user_frame = (RelativeLayout) mContainer.findViewById(R.id.user_frame);
	    // MATCH_PARENT is -1, so the width is left alone, and the height scales 550 against a 1920
	    // base. On a 1280-high screen that gives 1280*550/1920 = 366 px.
	    setViewWH(rl_user_frame, RelativeLayout.LayoutParams.MATCH_PARENT, 550);
		
		mProfileHead.setOnClickListener(this);
		ll_profile_name_frame .setOnClickListener(this);
		ll_profile_gender_frame.setOnClickListener(this);
		ll_mine_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mContext, MineOrderUI.class));
			}
		});
		ll_mine_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mContext, MineAddressActivity.class));
			}
		});
		ll_service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(mContext, Service_MessageUI.class));
			}
		});
	}
	public Preference getPreference() {
		if (mPreference == null)
			mPreference = Preference.newInstance(mContext);
		return mPreference;
	}
	public int getScreenWidth() {
		if (mPreference == null)
			mPreference = Preference.newInstance(mContext);
		return mPreference.getScreenWidth();
	}

	public int getScreenHeight() {
		if (mPreference == null)
			mPreference = Preference.newInstance(mContext);
		return mPreference.getScreenHeight();
	}

	/**
	 * Scales a size from a 1080-wide base to the real width. On a 720-wide screen,
	 * adapterSize(100) = 720*100/1080 = 66.
	 */
	public int adapterSize(float size) {
		return (int) (getScreenWidth() * size / 1080);
	}

	/**
	 * -1 means leave that dimension unchanged. If the view has no layout params yet, wrap-content
	 * params are created first.
	 */
	public void setViewWH(View view, int width, int height) {
		ViewGroup.LayoutParams vp = view.getLayoutParams();
		if (vp == null) {
			vp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (width != -1)
			vp.width = getScreenWidth() * width / 1080;
		if (height != -1)
			vp.height = getScreenHeight() * height / 1920;
		view.setLayoutParams(vp);
	}
	@Override
	public void onClick(View v) {
		// Built before the switch; the avatar case returns early, so this intent is only used for
		// the name and sex frames.
		Intent intent = new Intent(mContext, MineProfileEditUI.class);

		switch (v.getId()) {
		case R.id.profile_name_frame:
			// TYPE 0 marks a name edit and 1 a sex edit; onActivityResult switches on the same
			// values.
			intent.putExtra(MineProfileEditUI.TYPE, 0);
			intent.putExtra(MineProfileEditUI.VALUE, mUser.name);
			intent.putExtra(MineProfileEditUI.TITLE, "昵称");
			break;
		case R.id.profile_gender_frame:
			intent.putExtra(MineProfileEditUI.TYPE, 1);
			// Sex travels as text and is turned back into an int with Integer.parseInt when the
			// result returns.
			intent.putExtra(MineProfileEditUI.VALUE, mUser.sex + "");
			intent.putExtra(MineProfileEditUI.TITLE, "性别");
			break;

		case R.id.profile_head:
			Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
			albumIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(albumIntent, FROM_ALBUM);
			return;
		}
		// 1001 is the request code onActivityResult checks for profile edits.
		startActivityForResult(intent, 1001);
	}

	/**
	 * Same values as Activity.RESULT_CANCELED, RESULT_OK and RESULT_FIRST_USER; onActivityResult
	 * compares against RESULT_OK.
	 */
	public static final int RESULT_CANCELED = 0;
	public static final int RESULT_OK = -1;
	public static final int RESULT_FIRST_USER = 1;
	/**
	 * Request codes for the two steps of the avatar chain: gallery pick, then crop.
	 */
	public int FROM_ALBUM = 1002;
	public int FROM_CATE = 1003;

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		// A 1:1 ratio makes the crop square.
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", getScreenWidth() * 100 / 720);
		// Output side scales 100 against a 720 base: 100 px on a 720-wide screen, 150 px on 1080.
		intent.putExtra("outputY", getScreenWidth() * 100 / 720);
		// Asks the crop screen to return the bitmap itself in the "data" extra, which the
		// FROM_CATE branch reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, FROM_CATE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without an intent are ignored for every request code.
		if (data != null && resultCode == RESULT_OK) {
			if (requestCode == 1001) {
				int type = data.getIntExtra(MineProfileEditUI.TYPE, 0);
				String value = data
						.getStringExtra(MineProfileEditUI.VALUE);

				switch (type) {
				case 0:
					mUser.name = value;
					profile_name.setText(mUser.name);
					user_name.setText(mUser.name);
					break;

				case 1:
					// Throws NumberFormatException if the returned value is not an integer.
					mUser.sex = Integer.parseInt(value);
					// Only 1 shows 男 and the boy icon; any other value shows 女 and the girl icon.
					profile_gender.setText(mUser.sex == 1 ? "男" : "女");
					if(mUser.sex==1){
						iv_sex.setImageResource(R.drawable.boy);
					}else{
						iv_sex.setImageResource(R.drawable.girl);
					}
					break;
				}
			}
			else if (requestCode == FROM_ALBUM) {
				// Feeds the picked image's URI straight into the crop step.
				startPhotoZoom(data.getData());
			} else if (requestCode == FROM_CATE) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					final Bitmap photo = extras.getParcelable("data");
					// The upload runs off the main thread. Its outcome reaches the handler as what
					// = 1 with the returned path in obj, or as what = 0.
					new Thread(new Runnable() {
						@Override
						public void run() {
							String url = null;
							Message msg = handler.obtainMessage();
							try {
								url = FTPUpload.ftpUpload(mUser.uid + "",
										FTPUpload.Type.IMAGE, bitmap2Stream(photo));
							} catch (Exception e) {
								e.printStackTrace();
							}
							// An exception leaves url null, so it is reported the same way as an
							// empty result: what = 0 and a failure toast.
							if (TextUtils.isEmpty(url)) {
								msg.what = 0;
							} else {
								msg.what = 1;
								msg.obj = url;
							}
							handler.sendMessage(msg);
						}
					}).start();
				}
			}
		}
	}

	/**
	 * The no-argument Handler uses the looper of the thread that built the fragment, so
	 * handleMessage updates views there rather than on the upload thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// The path returned by the upload is stored relative; both image views load it
				// with the server base prefixed.
				mUser.head_picture = msg.obj + "";
				Picasso.with(mContext).load("http://app.example:8090" +mUser.head_picture)
						.placeholder(R.drawable.video_default)
						.into(mProfileHead);
				Picasso.with(mContext).load("http://app.example:8090" +mUser.head_picture)
						.placeholder(R.drawable.video_default)
						.into(mUserImg);
				// Sends the new avatar path with the current name and sex to the server.
				// Preferences change only if the server accepts.
				changeuser(mUser.uid, mUser.name, mUser.sex,
						mUser.head_picture);

			} else {
				Toast.makeText(mContext, "上传失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	private InputStream bitmap2Stream(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so Bitmap.compress ignores the quality value 70 here.
		bm.compress(Bitmap.CompressFormat.PNG, 70, baos);
		// The whole compressed image is held in memory and wrapped in a stream for FTPUpload.
		return new ByteArrayInputStream(baos.toByteArray());
	}

	// 修改用户资料
	public void changeuser(int uid, String name, int sex, String head_pic) {
		GbApi.getGbApi().userprofile(uid, name, sex, head_pic, new Callback<Abs>() {
					@Override
					public void success(Abs result, Response response) {
						// Success is the string "true" in status; any other value shows the
						// failure toast and leaves preferences untouched.
						if (result.status.equals("true")) {
							Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
							// Saves all of mUser as JSON, so the next create or resume reads the
							// new avatar path.
							getPreference().put(MyConfiguration.SIGN_USER,
									new Gson().toJson(mUser));
						} else {
							Toast.makeText(mContext, "修改失败", Toast.LENGTH_LONG).show();
						}
					}
					@Override
					public void failure(RetrofitError error) {
						Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG).show();
					}
				});
	}

	// 登录用户信息

	public void usercenter() {
		// With no stored user, no request is made and the views keep their layout defaults.
		if(mUser!=null){
		GbApi.getGbApi().usercenter(mUser.uid, new Callback<Userdata>() {
					@Override
					public void success(Userdata result, Response response) {
						
						// Status 1 means success. The counts are shown in parentheses, so 3 orders
						// display as "(3)".
						if (result.status==1) {
							oder_number.setText("("+result.data.ordercount+")");
							add_number.setText("("+result.data.adcount+")");
							Picasso.with(mContext).load("http://app.example:8090" +result.data.head_picture)
							.placeholder(R.drawable.video_default)
							.into(mProfileHead);
					     Picasso.with(mContext).load("http://app.example:8090" +result.data.head_picture)
							.placeholder(R.drawable.video_default)
							.into(mUserImg);
				         user_name.setText(result.data.name);
				         profile_name.setText(result.data.name);
				         profile_gender.setText(result.data.sex==1?"男":"女");
							if(result.data.sex==1){
								iv_sex.setImageResource(R.drawable.boy);
							}else{
								iv_sex.setImageResource(R.drawable.girl);
							}
						} else {
							Toast.makeText(mContext, "erro", Toast.LENGTH_LONG).show();
						}
					}
					@Override
					public void failure(RetrofitError error) {
						Toast.makeText(mContext, "网络异常", Toast.LENGTH_LONG).show();
					}
				});
		}
	}
}
