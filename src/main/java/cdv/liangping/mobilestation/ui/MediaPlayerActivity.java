/*
 * Plays one video with an optional pre-roll ad, for three sources chosen by the intent's "type"
 * extra: "vod" and "live" streams described by a serialized detail object, or a "local" file path.
 * onCreate makes the stream URLs absolute, then must call initView and initMeadiaControlView
 * before switchTypeShow, because switchTypeShow labels and hides views that those two look up.
 * initVideoLisener wires the prepare, completion and error callbacks before play picks the first
 * path to load. After a prepare, a Handler loop refreshes the seek bar every second. A
 * GestureDetector on the root layout turns horizontal drags into seeking and vertical drags at the
 * screen edges into volume or brightness changes, while network calls post view records, fetch and
 * send praise counts, and queue downloads.
 */
package cdv.liangping.mobilestation.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cdv.liangping.mobilestation.MyActivityManager;
import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.AbsObject;
import cdv.liangping.mobilestation.api.Api;
import cdv.liangping.mobilestation.data.BehaviorRrcord;
import cdv.liangping.mobilestation.data.DownVideoResult;
import cdv.liangping.mobilestation.data.PraiseResult;
import cdv.liangping.mobilestation.data.User;
import cdv.liangping.mobilestation.data.VideoDetailResult;
import cdv.liangping.mobilestation.down.DownloadManager;
import cdv.liangping.mobilestation.down.DownloadService;
import cdv.liangping.mobilestation.manage.PraiseManage;
import cdv.liangping.mobilestation.util.BitMapUtil;
import cdv.liangping.mobilestation.util.DensityUtil;
import cdv.liangping.mobilestation.util.TimeFormate;
import cdv.liangping.mobilestation.util.ToolBox;
import cdv.liangping.mobilestation.view.NewVideoView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.exception.DbException;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerActivity extends Activity implements
		View.OnClickListener, GestureDetector.OnGestureListener,
		View.OnTouchListener, IMediaPlayer.OnVideoSizeChangedListener {
	/**
	 * Message codes for myHandler. Only PROGRESS_CHANGED has a case in handleMessage;
	 * HIDE_CONTROLER is queued by hideControllerDelay and removed by cancelDelayHide.
	 */
	private static final int PROGRESS_CHANGED = 0;
	private static final int HIDE_CONTROLER = 1;
	/**
	 * Delay in milliseconds given to sendEmptyMessageDelayed for HIDE_CONTROLER, both from
	 * hideControllerDelay and when a seek bar drag ends.
	 */
	private static final int TIME = 6868;
	private static final int SCREEN_FULL = 0; // 全屏
	private static final int SCREEN_DEFAULT = 1; // 默认比例
	RelativeLayout surfaceview_layout_title;
	RelativeLayout surfaceview_layout_controls;
	TextView textview_course_name;
	TextView textview_time_start;
	TextView textview_time_end;
	Button button_start;
	LinearLayout layout_tabs;
	Button button_back;
	/**
	 * Static fields that start at 0 and are filled only by the vertical branch of onScroll from
	 * the default display size.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static int totleTime;
	private RelativeLayout root_layout;
	private GestureDetector gestureDetector;
	/**
	 * Seek bar drags only seek while this is false; it starts false and onError sets it false
	 * again.
	 */
	private boolean isOnline = false;
	/**
	 * When true, onResume skips restoring and restarting the saved position once, then clears the
	 * flag.
	 */
	private boolean isChangedVideo = false;
	RelativeLayout surfaceview_layout_loadinglogo;
	private AbsObject<VideoDetailResult> mVideoObject;
	private BehaviorRrcord behaviorRrcord;
	private LinearLayout play_controller_down;
	private String loaclFilePath, localTitle;
	String downPath, videName;
	private DownloadManager downloadManager;
	private LinearLayout play_controller_vodpraise;
	private boolean isPaused = false; // 是否暂停
	/**
	 * Holds PLAY_TYPE_Ad or PLAY_TYPE_NOAd. play sets it, onCompletion moves it from ad to main,
	 * and onPrepared reads it to hide the timeline during ads.
	 */
	private int mCureentPlayType;
	private String VideoType;
	private RelativeLayout play_title_right;
	public static ImageView play_controller_vodpraise_img;
	public static TextView txt_praisecount;
	public int praiseCount;
	private ImageView adimage;
	private RelativeLayout adv_relative;
	private Button closebtn;

	private NewVideoView custom_VideoPlay;
	private SeekBar skbProgress;
	private boolean firstScroll = false;
	/**
	 * 0 means no gesture mode. The first scroll of a touch sets one of the GESTURE_MODIFY_*
	 * values, and ACTION_UP in onTouch resets it, so one touch never switches mode midway.
	 */
	private int GESTURE_FLAG = 0;
	private static final int GESTURE_MODIFY_PROGRESS = 1;
	private static final int GESTURE_MODIFY_VOLUME = 2;
	private static final int GESTURE_MODIFY_LIGHTNESS = 3;
	private static final float STEP_PROGRESS = 2f;// 设定进度滑动时的步长，避免每次滑动都改变，导致改变过快
	private static final float STEP_VOLUME = 4f;// 设定音量滑动时的步长，避免每次滑动都改变，导致改变过快
	private static final float STEP_BRIGHTNESS = 4f;// 设定亮度滑动时的步长，避免每次滑动都改变，导致改变过快
	/**
	 * Seek target in milliseconds that progress gestures move in steps; each progress-mode first
	 * scroll reloads it from the player.
	 */
	private long palyerCurrentPosition = 0;// 播放器当前的位置
	/**
	 * Set only by startVideoPlayback from getDuration; progress gestures clamp against it.
	 */
	private long playerDuration = 0;// 播放器的DURATION
	private RelativeLayout gesture_progress_layout;// 进度提示布局
	private FrameLayout operation_volume_brightness;// 滑动的亮度和声音布局
	private TextView geture_tv_progress_time;// 显示当前进度/总时长
	private ImageView gesture_iv_progress;// 左滑显示快退按钮，右滑显示快进按钮
	private ImageView mOperationPercent;// 亮度和声音时显示百分比背景
	private ImageView operation_bg;
	/**
	 * Position saved in onPause and sought back to in onResume.
	 */
	private int playedTime;
	private AudioManager audiomanager;
	private int maxVolume, currentVolume;
	/**
	 * Negative means the window brightness has not been read yet. Once onScroll reads it, the
	 * value persists across gestures for the life of the activity.
	 */
	private float mBrightness = -1f; // 亮度
	private float maxBrightness = 1f;
	private int PLAY_TYPE_Ad = 1; // 现在播放为广告
	private int PLAY_TYPE_NOAd = 2;
	public static LinearLayout play_controller_share;
	private boolean isPraised = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_video_play);
		MyActivityManager manager = MyActivityManager.getInstance();
		manager.pushOneActivity(this);
		Intent intent = getIntent();
		if (intent != null) {
			mVideoObject = (AbsObject<VideoDetailResult>) intent
					.getSerializableExtra("newsResult");
			behaviorRrcord = (BehaviorRrcord) intent
					.getSerializableExtra("behaviorRrcord");
			VideoType = intent.getStringExtra("type");
		}
		// With a detail object, both URLs are made absolute here, before play reads them: "vod"
		// streams and ad streams get the vod host, and any other type gets the live host. An empty
		// ad stream stays empty, so play falls through to the main stream. Without a detail
		// object, the intent is read as a local file.
		if (mVideoObject != null) {

			// The "type" extra must be present, because VideoType is dereferenced here and again
			// after setup.
			if (VideoType.equals("vod")) {
				mVideoObject.data.setStream("http://vod.example"+mVideoObject.data.getStream());
			} else {
				mVideoObject.data.setStream("http://live.example"+mVideoObject.data.getStream());
			}
			if (!TextUtils.isEmpty(mVideoObject.data.getAdstream())) {
				mVideoObject.data.setAdstream("http://vod.example"+mVideoObject.data.getAdstream());
			}
		} else {
			localTitle = intent.getStringExtra("localTitle");
			loaclFilePath = intent.getStringExtra("loaclFilePath");
			VideoType = intent.getStringExtra("type");
		}
		setLandScape();
		initView();
		initMeadiaControlView();
		switchTypeShow();
		initVideoLisener();
		play();
		// Only "vod" and "live" report a view to the server; local files post nothing.
		if (!VideoType.equals("local")) {
			postBehaviorRecord();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		// The position is read before pausing so onResume can seek back to it.
		playedTime = custom_VideoPlay.getCurrentPosition();
		custom_VideoPlay.pause();
		button_start.setBackgroundResource(R.drawable.video_player);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// The loading logo is shown on every resume; onPrepared and startVideoPlayback are where
		// it is hidden again.
		surfaceview_layout_loadinglogo.setVisibility(View.VISIBLE);
		if (!isChangedVideo) {
			custom_VideoPlay.seekTo(playedTime);
			custom_VideoPlay.start();
		} else {
			isChangedVideo = false;
		}
		if (custom_VideoPlay.isPlaying()) {
			button_start.setBackgroundResource(R.drawable.video_pauseer);
			hideControllerDelay();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Removing both codes stops the PROGRESS_CHANGED loop, which otherwise keeps rescheduling
		// itself every second and reading the video view after the activity is gone.
		myHandler.removeMessages(PROGRESS_CHANGED);
		myHandler.removeMessages(HIDE_CONTROLER);
		if (custom_VideoPlay.isPlaying()) {
			custom_VideoPlay.stopPlayback();
		}
		MyActivityManager manager = MyActivityManager.getInstance();
		manager.popOneActivity(this);

		super.onDestroy();
	}

	private void setLandScape() {
		// In landscape the status bar is hidden with SYSTEM_UI_FLAG_FULLSCREEN; portrait only
		// logs.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_FULLSCREEN);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("info", "portrait");
		}
	}

	private void initView() {
		surfaceview_layout_loadinglogo = (RelativeLayout) findViewById(R.id.course_surfaceview_layout_loadinglogo);
		surfaceview_layout_title = (RelativeLayout) findViewById(R.id.course_surfaceview_layout_title);
		surfaceview_layout_controls = (RelativeLayout) findViewById(R.id.course_surfaceview_layout_controls);
		textview_course_name = (TextView) findViewById(R.id.course_textView_time_coursename);
		textview_time_start = (TextView) findViewById(R.id.course_textView_time_start);
		textview_time_end = (TextView) findViewById(R.id.course_textView_time_end);
		button_start = (Button) findViewById(R.id.course_surfaceview_button_start);
		button_back = (Button) findViewById(R.id.course_button_time_back);
		custom_VideoPlay = (NewVideoView) findViewById(R.id.course_custom_videoplay);
		skbProgress = (SeekBar) findViewById(R.id.course_skbProgress);
		root_layout = (RelativeLayout) findViewById(R.id.course_surfaceview_layout__md);
		// root_layout receives both clicks, which toggle the overlays in onClick, and touches,
		// which are fed to the gesture detector below.
		root_layout.setOnClickListener(this);
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		button_start.setOnClickListener(this);
		custom_VideoPlay.setOnClickListener(this);
		button_back.setOnClickListener(this);
		mOperationPercent = (ImageView) findViewById(R.id.operation_percent);
		operation_volume_brightness = (FrameLayout) findViewById(R.id.operation_volume_brightness);
		gesture_progress_layout = (RelativeLayout) findViewById(R.id.gesture_progress_layout);
		geture_tv_progress_time = (TextView) findViewById(R.id.geture_tv_progress_time);
		gesture_iv_progress = (ImageView) findViewById(R.id.gesture_iv_progress);
		operation_bg = (ImageView) findViewById(R.id.operation_bg);
		// 实例化手势检测
		// 参数: 上下文 和 一个检测手势的对象
		gestureDetector = new GestureDetector(this, this);
		// Because root_layout is clickable and long-clickable, its own touch handling claims
		// ACTION_DOWN after onTouch returns false. Later move events therefore still reach onTouch
		// and the detector, even though onDown returns false.
		root_layout.setLongClickable(true);
		gestureDetector.setIsLongpressEnabled(true);
		root_layout.setOnTouchListener(this);

		audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The maximum volume is read once here. onScroll rereads the current volume on every
		// volume step, so changes made with hardware keys are picked up.
		maxVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = audiomanager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// 广告图片
		adimage = (ImageView) findViewById(R.id.adimage);
		closebtn = (Button) findViewById(R.id.closebtn);
		closebtn.setOnClickListener(this);
		adv_relative = (RelativeLayout) findViewById(R.id.adv_relative);
		// The ad overlay starts hidden; onClick shows it on pause only when an ad image has
		// loaded.
		adv_relative.setVisibility(View.GONE);
	}

	private void switchTypeShow() {
		// "local" hides the title-bar actions. "vod" loads the ad image and shows praise state.
		// "live" loads the ad image but hides download, praise and share. Any other type value
		// leaves the layout defaults.
		if (VideoType.equals("local")) {
			textview_course_name.setText(localTitle);
			play_title_right.setVisibility(View.GONE);
		} else if (VideoType.equals("vod")) {
			textview_course_name.setText(mVideoObject.data.getTitle());
			MyApplication.mbitmapUtils.display(adimage,MyConfiguration.API
					+ mVideoObject.data.getApic());
			switchPraise();
		} else if (VideoType.equals("live")) {
			textview_course_name.setText(mVideoObject.data.getTitle());
			MyApplication.mbitmapUtils.display(adimage,MyConfiguration.API
					+ mVideoObject.data.getApic());
			play_controller_down.setVisibility(View.GONE);
			play_controller_vodpraise.setVisibility(View.GONE);
			play_controller_share.setVisibility(View.GONE);
		}
	}

	private void initMeadiaControlView() {
		play_controller_down = (LinearLayout) findViewById(R.id.play_controller_down);
		play_controller_share = (LinearLayout) findViewById(R.id.play_controller_share);
		play_controller_vodpraise = (LinearLayout) findViewById(R.id.play_controller_vodpraise);
		play_controller_vodpraise_img = (ImageView) findViewById(R.id.play_controller_vodpraise_img); // 点赞图片
		txt_praisecount = (TextView) findViewById(R.id.txt_praisecount); // 点赞数目
		play_title_right = (RelativeLayout) findViewById(R.id.play_title_right);
		play_controller_down.setOnClickListener(this);
		play_controller_share.setOnClickListener(this);
		play_controller_vodpraise.setOnClickListener(this);
	}

	/** 处理点赞的逻辑 */
	private void switchPraise() {
		// The local database decides whether this device has already praised the video. It also
		// supplies a cached count that is used only if the server request fails.
		isPraised = PraiseManage
				.getPraiseManage(MyApplication.getApp().getSQLHelper())
				.isHasInfors(mVideoObject.data.getId());
		final int count = PraiseManage
				.getPraiseManage(MyApplication.getApp().getSQLHelper())
				.queryPraiseCount(mVideoObject.data.getId());
		if (!VideoType.equals("live")) {
			Api.get().GetPraiseCount(mVideoObject.data.getId(),
					new Callback<AbsObject<PraiseResult>>() {
						@Override
						public void success(
								AbsObject<PraiseResult> result,
								Response response) {
							if (result.isSuccess()) {
								// The server count replaces praiseCount. The praised state shows
								// the pressed icon and red text; otherwise the normal icon and
								// gray text are shown. A result that is not successful leaves the
								// view unchanged.
								praiseCount = result.data.praiseCount;
								if (isPraised) {
									play_controller_vodpraise_img
											.setBackgroundResource(R.drawable.clicksupport_btn_selector_press);
									txt_praisecount.setText("(" + praiseCount
											+ ")");
									txt_praisecount.setTextColor(Color.RED);
								} else {
									play_controller_vodpraise_img
											.setBackgroundResource(R.drawable.clicksupport_btn_selector_nomal);
									txt_praisecount.setText("(" + praiseCount
											+ ")");
									txt_praisecount.setTextColor(getResources()
											.getColor(R.color.tv_gray2));
								}
							}
						}

						@Override
						public void failure(RetrofitError error) {
							// On network failure the count read from the database is shown
							// instead, with the same pressed or normal styling, followed by a
							// toast.
							praiseCount = count;
							if (isPraised) {
								play_controller_vodpraise_img
										.setBackgroundResource(R.drawable.clicksupport_btn_selector_press);
								txt_praisecount.setText("(" + praiseCount + ")");
								txt_praisecount.setTextColor(Color.RED);
							} else {
								play_controller_vodpraise_img
										.setBackgroundResource(R.drawable.clicksupport_btn_selector_nomal);
								txt_praisecount.setText("(" + praiseCount + ")");
								txt_praisecount.setTextColor(getResources()
										.getColor(R.color.tv_gray2));
							}
							Toast.makeText(MediaPlayerActivity.this,
									"拉取点赞异常", Toast.LENGTH_SHORT).show();
						}
					});
		}

	}

	public void initVideoLisener() {
		// 获取视频资源错误的监听
		custom_VideoPlay.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				// Any player error stops playback and shows a dialog that can't be cancelled. Its
				// only button closes the activity.
				custom_VideoPlay.stopPlayback();
				isOnline = false;
				new AlertDialog.Builder(MediaPlayerActivity.this)
						.setTitle("错误")
						.setMessage("视频播放已停止,请重新播放")
						.setPositiveButton("知道了",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										custom_VideoPlay.stopPlayback();
										finish();
									}
								}).setCancelable(false).show();
				return false;
			}
		});

		// 播放器准备完毕的监听
		custom_VideoPlay
				.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(IMediaPlayer mp) {
						surfaceview_layout_loadinglogo
								.setVisibility(View.VISIBLE);
						// 如果是广告,进度条隐藏,
						if (mCureentPlayType == PLAY_TYPE_Ad) {
							textview_time_start.setVisibility(View.GONE);
							skbProgress.setVisibility(View.GONE);
							textview_time_end.setVisibility(View.GONE);
						} else {
							textview_time_start.setVisibility(View.VISIBLE);
							skbProgress.setVisibility(View.VISIBLE);
							textview_time_end.setVisibility(View.VISIBLE);
						}
						setVideoScale(SCREEN_DEFAULT);
						// Registering the size listener here means startVideoPlayback runs once
						// the video's dimensions are known. It sets the seek bar maximum and the
						// end-time label from the duration available at that point.
						mp.setOnVideoSizeChangedListener(MediaPlayerActivity.this);
						custom_VideoPlay.start();
						button_start
								.setBackgroundResource(R.drawable.video_pauseer);
						hideControllerDelay();
						// Starts the progress loop in myHandler, which reschedules itself every
						// 1000 ms.
						myHandler.sendEmptyMessage(PROGRESS_CHANGED);
						surfaceview_layout_loadinglogo.setVisibility(View.GONE);
					}
				});

		// 播放器播放完毕的监听
		custom_VideoPlay.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				// 如果当前播放的是广告
				if (mCureentPlayType == PLAY_TYPE_Ad) {
					mCureentPlayType = PLAY_TYPE_NOAd;
					custom_VideoPlay
							.setVideoPath(mVideoObject.data.getStream());
				} else {
					System.out.println("播放结束");
					custom_VideoPlay.stopPlayback();
					finish();
				}
			}
		});

	}

	// 进行播放;
	public void play() {
		if (mVideoObject != null && !TextUtils.isEmpty(mVideoObject.data.getAdstream())
				&& mVideoObject.data.getAdstream().startsWith("http://")) {
			mCureentPlayType = PLAY_TYPE_Ad;
			custom_VideoPlay.setVideoPath(mVideoObject.data.getAdstream());
		}else if (mVideoObject!=null && !TextUtils.isEmpty(mVideoObject.data.getStream()) && mVideoObject.data.getStream().startsWith("http://")) {
			mCureentPlayType = PLAY_TYPE_NOAd;
			custom_VideoPlay.setVideoPath(mVideoObject.data.getStream());
		}else {
			// loaclFilePath must be non-null here, since new File(null) throws
			// NullPointerException.
			File vFile = new File(loaclFilePath);
			// On mounted external storage a missing file is created empty. An empty file still
			// fails the length check below, so a missing file always ends in the "does not exist"
			// dialog.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				if (vFile.exists() == false) {
					try {
						vFile.createNewFile();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if (vFile.isFile() && vFile.length() > 0) {
				custom_VideoPlay.setVideoPath(loaclFilePath);
				// For local files the timeline is filled right away, and again from
				// onVideoSizeChanged once the player reports the video size.
				startVideoPlayback();
			} else {
				new AlertDialog.Builder(this).setTitle("错误")
						.setMessage("您所播的视频不存在")
						.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								custom_VideoPlay.stopPlayback();
							}
						}).setCancelable(false).show();

			}
		}
	}

	/** 视频点播量记录上传 */
	private void postBehaviorRecord() {
		// Uses the behaviorRrcord extra, which must be present for "vod" and "live". The success
		// result is not otherwise used, and failure shows a network toast.
		Api.get().PostBehaviorRecord(behaviorRrcord.Id,
				behaviorRrcord.title, new Callback<Abs>() {
					@Override
					public void success(Abs result, Response response) {
						if (result.isSuccess()) {

						}
					}

					@Override
					public void failure(RetrofitError error) {
						Toast.makeText(MediaPlayerActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@SuppressLint("SdCardPath")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.course_surfaceview_layout__md:
			// Title and controls are toggled together: both are shown only if both were INVISIBLE,
			// and any other mix hides both. play_title_right is shown only for non-local videos.
			if (surfaceview_layout_title.getVisibility() == View.INVISIBLE
					&& surfaceview_layout_controls.getVisibility() == View.INVISIBLE) {
				surfaceview_layout_title.setVisibility(View.VISIBLE);
				surfaceview_layout_controls.setVisibility(View.VISIBLE);
				if(!VideoType.equals("local")){
					play_title_right.setVisibility(RelativeLayout.VISIBLE);
				}
			} else {
				surfaceview_layout_title.setVisibility(View.INVISIBLE);
				surfaceview_layout_controls.setVisibility(View.INVISIBLE);
				play_title_right.setVisibility(RelativeLayout.GONE);
			}
			break;
		case R.id.course_button_time_back:
			finish();
			break;
		case R.id.play_controller_down:
			// Long.valueOf below throws NumberFormatException if the id is not a decimal number.
			if (!TextUtils.isEmpty(mVideoObject.data.getId())) {
				downloadManager = DownloadService.getDownloadManager(MyApplication.getApp());
				// Each request gets a new file name from the current time in milliseconds, for
				// example /sdcard/cdv/download/123456789.mp4.
				String target = "/sdcard/cdv/download/"
						+ System.currentTimeMillis() + ".mp4";
				// An id the download manager already knows is refused with a toast. Otherwise the
				// server is asked for the stream, which is made absolute with MyConfiguration.API
				// and queued under the same numeric id.
				if (downloadManager.isHasInfo(Long.valueOf(mVideoObject.data.getId()))) {
					Toast.makeText(this, "视频已添加到离线下载",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					Api.get().downVideo(mVideoObject.data.getId(),
							new Callback<AbsObject<DownVideoResult>>() {

								@Override
								public void success(
										AbsObject<DownVideoResult> result,
										Response response) {
									if (result.isSuccess()) {
										try {
											ShowTosDialog("开始下载");
											downloadManager.addNewDownload(
													Long.valueOf(mVideoObject.data.getId()),
													MyConfiguration.API + result.data.stream,
													result.data.thumb, result.data.title, target,
													true, false, null);
										} catch (DbException e) {
											e.printStackTrace();
										}
									}

								}

								@Override
								public void failure(RetrofitError error) {
									Toast.makeText(
											MediaPlayerActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
								}
							});
				}
			} else {
				Toast.makeText(this, "视频不存在", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.play_controller_share:
		     showShare();   	
			break;
		case R.id.play_controller_vodpraise:
			// isPraised blocks repeat praise from this device, and anonymous users send uid "0".
			// After success, praiseCount + 1 is stored in the database and switchPraise fetches
			// again, so the icon and count refresh.
			if (isPraised) {
				ToolBox.showToast(this, "不能重复点赞", 200);
			} else {
				User user = MyApplication.getLoginUser();
				String uid = user == null ? "0" : String.valueOf(user.uid);
				Api.get().GoToPraise(mVideoObject.data.getId(), 1, uid,
						new Callback<Abs<PraiseResult>>() {
							@Override
							public void success(Abs result, Response response) {
								Toast.makeText(MediaPlayerActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
								isPraised = true;
								PraiseManage.getPraiseManage(
										MyApplication.getApp().getSQLHelper())
										.insert(mVideoObject.data.getId(),
												praiseCount + 1);
								switchPraise();
							}
							@Override
							public void failure(RetrofitError error) {
								Toast.makeText(MediaPlayerActivity.this,
										"网络异常", Toast.LENGTH_SHORT).show();
							}
						});
			}
			break;
		case R.id.course_surfaceview_button_start:
			// Cancelling first stops a pending hide from an earlier tap from firing just after
			// this one; resuming queues a fresh one.
			cancelDelayHide();
			if (isPaused) { // 暂停 点击继续播放
				custom_VideoPlay.start();
				button_start.setBackgroundResource(R.drawable.video_pauseer);
				hideControllerDelay();
				adv_relative.setVisibility(View.GONE);
			} else {// 处于播放状态
				custom_VideoPlay.pause();
				button_start.setBackgroundResource(R.drawable.video_player);
				// The pause overlay appears only if the ad image loaded a drawable; resuming
				// always hides it.
				if (adimage.getDrawable() != null) {
				    adv_relative.setVisibility(View.VISIBLE);
				}
			}
			// isPaused is flipped after the branch, so it records the state just entered.
			isPaused = !isPaused;
			break;

		case R.id.closebtn:
			adv_relative.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	public void ShowTosDialog(String message) {
		Activity activity = MediaPlayerActivity.this;
		// When the activity is embedded in a parent, the dialog is attached to the parent's
		// window.
		if (activity.getParent() != null)
			activity = activity.getParent();
		new AlertDialog.Builder(activity)
				.setIcon(android.R.drawable.ic_dialog_alert).setTitle("提示")
				.setMessage(message)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void hideControllerDelay() {
		myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
	}

	private void cancelDelayHide() {
		myHandler.removeMessages(HIDE_CONTROLER);
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:
				// Progress is in milliseconds because startVideoPlayback set the seek bar maximum
				// to the duration.
				skbProgress.setProgress(custom_VideoPlay.getCurrentPosition());

				// 按当前播放位置占总时长的比例进行换算
				if (custom_VideoPlay.getDuration() != 0) {
					float ratio = (float) custom_VideoPlay.getCurrentPosition()
							/ (float) custom_VideoPlay.getDuration();
					// 设置第二进度
					skbProgress.setSecondaryProgress((int) (skbProgress
							.getMax()
							* ratio + 100));
				}
				// Live streams hide the seek bar and end time on every tick, which overrides what
				// onPrepared made visible.
				if (VideoType.equals("live")) {
					skbProgress.setVisibility(View.INVISIBLE);
					textview_time_end.setVisibility(View.INVISIBLE);
				}
				textview_time_start.setText(new TimeFormate(
						custom_VideoPlay.getCurrentPosition()).formatetime());
				// Rescheduling inside the handler keeps the loop running every 1000 ms until
				// onDestroy removes it.
				sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 设置播放比例
	private void setVideoScale(int flag) {
		// SCREEN_FULL adds FLAG_FULLSCREEN. SCREEN_DEFAULT, the mode onPrepared uses, clears it so
		// the status bar shows.
		switch (flag) {
		case SCREEN_FULL:
			custom_VideoPlay.setVideoScale(screenWidth, screenHeight);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 不显示状态条
			break;
		case SCREEN_DEFAULT:
			int videoWidth = custom_VideoPlay.getVideoWidth();
			int videoHeight = custom_VideoPlay.getVideoHeight();
			int mWidth = screenWidth;
			int mHeight = screenHeight - 25;
			if (videoWidth > 0 && videoHeight > 0) {
				if (videoWidth * mHeight > mWidth * videoHeight) {
					mHeight = mWidth * videoHeight / videoWidth;
				} else if (videoWidth * mHeight < mWidth * videoHeight) {
					mWidth = mHeight * videoWidth / videoHeight;
				}
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 显示状态条
			break;
		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back key-down finishes the activity. Repeats from a held key are ignored,
		// and any other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			flag = true;
		}
		return flag;
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekbar, int progress,
				boolean fromUser) {
			// Only user drags seek, so the once-a-second setProgress from myHandler never feeds
			// back into seekTo. The dragged position is also kept in palyerCurrentPosition.
			if (fromUser && !isOnline) {
				custom_VideoPlay.seekTo(progress);
				palyerCurrentPosition = progress;
			}
		}

		/**
		 * Dragging cancels the pending hide, and releasing queues a new one after TIME ms.
		 */
		public void onStartTrackingTouch(SeekBar seekBar) {
			myHandler.removeMessages(HIDE_CONTROLER);
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
		}
	}

	// 手势处理：左右滑动调节进度，右侧上下滑动调节音量，左侧上下滑动调节亮度
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Lifting the finger ends any gesture mode and hides both overlays; the event is still
		// passed to the detector.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GESTURE_FLAG = 0;// 手指离开屏幕后，重置调节音量或进度的标志
			operation_volume_brightness.setVisibility(View.INVISIBLE);
			gesture_progress_layout.setVisibility(View.INVISIBLE);
		}
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * 手指落在屏幕上时的回调
	 * 
	 * Parameters: e 手指按下的位置的MotionEvent对象
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		// Marks the next onScroll as the first of this touch, which is where the gesture mode is
		// chosen.
		firstScroll = true;// 设定是触摸屏幕后第一次scroll的标志
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	/**
	 * 手指离开屏幕时的回调
	 * 
	 * Parameters: e 手指离开屏幕时的MotionEvent对象. 只有手指离开屏幕的那个动作会触发这个回调
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * 手指在屏幕上滑动时的回调
	 * 
	 * Parameters: e1 手指按下屏幕的 MotionEvent对象
	 * e2 当前手指所处的 MotionEvent. distanceX 本次调用该回调距离上次调用该回调 X 轴的位置偏移
	 * distanceY 本次调用该回调距离上次调用该回调 当Y 轴的位置偏移
	 * 
	 * Returns: true if the event is consumed, else false
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (firstScroll) {// 以触摸屏幕后第一次滑动为标准，避免在屏幕上操作切换混乱
			// 横向的距离变化大则调整进度，纵向的变化大则调整音量
			if (Math.abs(distanceX) >= Math.abs(distanceY)) {
				if (VideoType.equals("live")) {
					return true;
				}
				operation_volume_brightness.setVisibility(View.INVISIBLE);
				gesture_progress_layout.setVisibility(View.VISIBLE);
				GESTURE_FLAG = GESTURE_MODIFY_PROGRESS;
				palyerCurrentPosition = custom_VideoPlay.getCurrentPosition();
			} else {
				Display screenDisplay = this.getWindowManager()
						.getDefaultDisplay();
				// The screen size is read on every vertical first scroll. With a width of 1920, a
				// touch starting at x ≥ 1280 controls volume and one at x ≤ 640 controls
				// brightness. The middle third sets no mode, so the rest of that touch does
				// nothing.
				screenWidth = screenDisplay.getWidth();
				screenHeight = screenDisplay.getHeight();

				if (e1.getX() >= screenWidth * 2 / 3) {
					operation_volume_brightness.setVisibility(View.VISIBLE);
					gesture_progress_layout.setVisibility(View.INVISIBLE);
					GESTURE_FLAG = GESTURE_MODIFY_VOLUME;
				}
				// 如果每次触摸屏幕后第一次scroll是调节亮度, 那之后的scroll事件都处理亮度调节, 直到离开屏幕执行下一次操作
				else if (e1.getX() <= screenWidth / 3) {
					operation_volume_brightness.setVisibility(View.VISIBLE);
					gesture_progress_layout.setVisibility(View.INVISIBLE);
					GESTURE_FLAG = GESTURE_MODIFY_LIGHTNESS;
				}
			}
		}

		// 如果每次触摸屏幕后第一次scroll是调节进度, 那之后的scroll事件都处理音量进度调节, 直到离开屏幕执行下一次操作
		if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS) {
			// distanceX=lastScrollPositionX-currentScrollPositionX，因此为正时是快退
			surfaceview_layout_controls.setVisibility(View.GONE);// 禁止滑动调节进度的时候显示控制条
			// Each scroll event past the pixel threshold moves the target 3 s back or 2 s forward.
			// Rewind never goes below 3000 ms: from 2000 it is set to 3000. Forward stops near the
			// end: with duration 120000, any position at or above 104000 is set to 110000.
			if (Math.abs(distanceX) > Math.abs(distanceY)) {// 横向移动大于纵向移动
				if (distanceX >= DensityUtil.dip2px(this, STEP_PROGRESS)) {// 快退，用步长控制改变速度，可微调
					gesture_iv_progress
							.setImageResource(R.drawable.souhu_player_backward);
					if (palyerCurrentPosition > 3 * 1000) {// 避免为负
						palyerCurrentPosition -= 3 * 1000;// scroll方法执行一次快退3秒
					} else {
						palyerCurrentPosition = 3 * 1000;
					}
				} else if (distanceX <= -DensityUtil.dip2px(this, STEP_PROGRESS)) {// 快进
					gesture_iv_progress
							.setImageResource(R.drawable.souhu_player_forward);
					if (palyerCurrentPosition < playerDuration - 16 * 1000) {// 避免超过总时长
						palyerCurrentPosition += 2 * 1000;// scroll执行一次快进2秒
					} else {
						palyerCurrentPosition = playerDuration - 10 * 1000;
					}
				}
			}
			geture_tv_progress_time.setText(TimeFormate
					.converLongTimeToStr(palyerCurrentPosition)
					+ "/"
					+ TimeFormate.converLongTimeToStr(playerDuration));
			// seekTo runs on every scroll event in this mode, even when no step was taken.
			custom_VideoPlay.seekTo((int) palyerCurrentPosition);
			gesture_progress_layout.setVisibility(View.VISIBLE);
		}
		// 如果每次触摸屏幕后第一次scroll是调节音量, 那之后的scroll事件都处理音量调节, 直到离开屏幕执行下一次操作
		else if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME) {
			currentVolume = audiomanager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (Math.abs(distanceY) > Math.abs(distanceX)) {// 纵向移动大于横向移动
				// distanceY is the previous Y minus the current Y, so an upward swipe is positive
				// and raises the volume one step. The volume stays within 0..maxVolume.
				if (distanceY >= DensityUtil.dip2px(this, STEP_VOLUME)) {// 音量调大,注意横屏时的坐标体系,尽管左上角是原点，但横向向上滑动时distanceY为正
					if (currentVolume < maxVolume) {// 为避免调节过快，distanceY应大于一个设定值
						currentVolume++;
					}
					operation_bg
							.setImageResource(R.drawable.video_volumn_bg);
				} else if (distanceY <= -DensityUtil.dip2px(this, STEP_VOLUME)) {// 音量调小
					if (currentVolume > 0) {
						currentVolume--;
						operation_bg
								.setImageResource(R.drawable.video_volumn_bg);
					}
				}
				// The bar width follows the volume fraction: with volume 7 of 15 and an
				// operation_full width of 200 px, the bar is 93 px.
				float percentage = (float) currentVolume / (float) maxVolume;
				ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
				lp.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width
						* percentage);
				mOperationPercent.setLayoutParams(lp);
				audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,
						currentVolume, 0);
			}
		}
		// 亮度
		else if (GESTURE_FLAG == GESTURE_MODIFY_LIGHTNESS) {
			operation_bg.setImageResource(R.drawable.video_brightness_bg);
			// The first brightness gesture reads the window's screenBrightness. A value of 0 or
			// below, where negative means the window follows the system setting, starts at 0.5.
			if (mBrightness < 0) {
				mBrightness = getWindow().getAttributes().screenBrightness;// 以亮度的数值进行调节
				if (mBrightness <= 0.00f) {
					mBrightness = 0.50f;
				}
				if (mBrightness < 0.00f)
					mBrightness = 0.00f;
			}
			if (distanceY >= DensityUtil.dip2px(this, STEP_BRIGHTNESS)
					|| distanceY <= -DensityUtil.dip2px(this, STEP_BRIGHTNESS)) {// 亮度调节幅度不宜太过频繁，设定一个步长
				// Each scroll past the threshold moves brightness by 0.05 in the swipe direction,
				// clamped to 0..1; from 0.5, one upward step gives 0.55. The bar width follows the
				// same fraction.
				float percent = distanceY > 0 ? 0.05f : -0.05f;
				WindowManager.LayoutParams lpa = getWindow().getAttributes();
				mBrightness = mBrightness + percent;
				if (mBrightness > 1.0f)
					mBrightness = 1.0f;// 如果上滑超过满格则为满格，重置
				else if (mBrightness <= 0.00f)
					mBrightness = 0.00f;// 如果下滑超过无则为无重置
				lpa.screenBrightness = mBrightness;
				ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
				lp.width = (int) (findViewById(R.id.operation_full)
						.getLayoutParams().width * lpa.screenBrightness);
				mOperationPercent.setLayoutParams(lp);
				getWindow().setAttributes(lpa);
			}
		}
		// After the first scroll the mode is fixed, and later scrolls of the same touch skip the
		// selection block. Scrolls are never reported as consumed.
		firstScroll = false;// 第一次scroll执行完成，修改标志
		return false;
	}

	// 长时间按着的回调
	@Override
	public void onLongPress(MotionEvent e) {
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	// 毫秒转为时间字符串
	private String converLongTimeToStr(long time) {
		int ss = 1000;
		int mi = ss * 60;
		int hh = mi * 60;
		long hour = time / hh;
		long minute = (time - hh * hour) / mi;
		long second = (time - hh * hour - mi * minute) / ss;
		String strHour = hour < 10 ? "0" + hour : "" + hour;
		String strMinute = minute < 10 ? "0" + minute : "" + minute;
		String strSecond = second < 10 ? "0" + second : "" + second;
		if (hour > 0) {
			return strHour + ":" + strMinute + ":" + strSecond;
		} else if (minute > 0) {
			return strMinute + ":" + strSecond;
		} else {
			return "00:00:" + strSecond;
		}
	}

	private void startVideoPlayback() {
		// The duration feeds both the progress-gesture clamp and the seek bar maximum, which makes
		// seek bar units milliseconds.
		playerDuration = custom_VideoPlay.getDuration();
		surfaceview_layout_loadinglogo.setVisibility(View.GONE);
		skbProgress.setMax(custom_VideoPlay.getDuration());
		textview_time_end.setText(new TimeFormate(custom_VideoPlay
				.getDuration()).formatetime());
	}

	/** 分享 */
	private void showShare() {
		// The thumbnail is fetched, compressed and saved on a background thread, then the share
		// sheet is built through runOnUiThread. Save failures are only printed, and the share
		// sheet still opens.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = BitMapUtil.returnBitMap( "http://client.example:8089/upload/cmsupload" + mVideoObject.data.getThumb());
				Bitmap bmm =BitMapUtil.compressImage(bm);
				try {
					BitMapUtil.saveBitmapToSD("share",bmm);
				} catch (Exception e) {
					e.printStackTrace();
			    }
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ShareSDK.initSDK(MediaPlayerActivity.this);
						OnekeyShare oks = new OnekeyShare();
						oks.setTitle(mVideoObject.data.getTitle());
						oks.setText(mVideoObject.data.getDescription());
						oks.setImagePath("/sdcard/quxian/share.jpg");// 确保SDcard下面存在此张图片
						oks.setUrl(mVideoObject.data.getShare());
						oks.show(MediaPlayerActivity.this);
					}
				});
			}
		});
		thread.start();
	}

	@Override
	public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
			int sar_num, int sar_den) {
		// Each size change rereads the duration and refreshes the end-time label.
		startVideoPlayback();

	}
}
