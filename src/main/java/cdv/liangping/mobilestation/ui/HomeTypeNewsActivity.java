/*
 * Shows one article from the home feed, taken from the GraphicResult extra passed in the Intent,
 * and handles praise, sharing and comments for it. onCreate binds the views, then calls
 * switchPraise, init and mPostBehaviorRecord in that order. switchPraise reads the local praise
 * record and asks the server for the count, which fills praiseCount and isPraised. The click
 * handler reads that shared state to block a second praise, and afterwards calls switchPraise
 * again to refresh it. Sharing downloads the cover image on a worker thread, then opens the
 * OnekeyShare dialog on the UI thread.
 */
package cdv.liangping.mobilestation.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cdv.liangping.mobilestation.MyActivityManager;
import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.AbsObject;
import cdv.liangping.mobilestation.api.Api;
import cdv.liangping.mobilestation.data.BehaviorRrcord;
import cdv.liangping.mobilestation.data.GraphicResult;
import cdv.liangping.mobilestation.data.NewsDetail;
import cdv.liangping.mobilestation.data.PraiseResult;
import cdv.liangping.mobilestation.data.User;
import cdv.liangping.mobilestation.manage.PraiseManage;
import cdv.liangping.mobilestation.share.ShareToWx;
import cdv.liangping.mobilestation.util.BitMapUtil;
import cdv.liangping.mobilestation.util.DateUtil;
import cdv.liangping.mobilestation.util.ToolBox;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 首页稿件
 * 
 */
@SuppressLint("HandlerLeak")
public class HomeTypeNewsActivity extends Activity implements
		View.OnClickListener, Callback<NewsDetail> {
	/**
	 * imageUrl is appended to a fixed host to fetch the share image, and des becomes the share
	 * text.
	 */
	private String newsUrl, cannlId, des,imageUrl;
	private int position;
	private String wonderId;
	private WebView NewsWebView;
	private LinearLayout home_news_back;
	private TextView home_news_Title, home_news_time;
	private Button home_news_up, home_news_next;
	private ScrollView home_news_scrollView;
	private View layout_top_title;
	/**
	 * The article payload. Its data supplies the id for praise calls, the HTML content, the
	 * publish time and the share link, so it must be present in the Intent.
	 */
	private AbsObject<GraphicResult> mGraphic;
	/**
	 * These static views are reassigned in every onCreate, so they always point at the views of
	 * the most recently created instance.
	 */
	public static LinearLayout home_news_praise;
	private ImageView iv_zan;
	public static TextView txt_praisecount;
	public static LinearLayout home_news_share, home_news_pinglun;
	private String newsTitle;

	private String uid;
	private int temp;

	private int newposition;
	private String mpath,Itemurl,urlString;
	/**
	 * Holds the last known praise count, from the server or from the local fallback. After a
	 * successful praise, this value plus one is written locally.
	 */
	public int praiseCount;
	private BehaviorRrcord behaviorRrcord;

	/**
	 * Background colours for the title bar; init and success each pick one at random.
	 */
	private int[] color = new int[] { 0xFFFF6633, 0xFFCC3333, 0xFF3399FF,
			0xFF228FBD };
	
	private boolean isPraised = false;//是否已经点过赞
	private boolean IsFirst =true;
	private String clickType="article";

	private ShareToWx sharetowx = new ShareToWx(HomeTypeNewsActivity.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_type_article);
		MyActivityManager manager = MyActivityManager
				.getInstance();
		// Registered here and removed in onDestroy, so the manager's stack stays paired with this
		// activity's lifetime.
		manager.pushOneActivity(this);
		layout_top_title = findViewById(R.id.layout_top_title);
		Intent intent = getIntent();
		// The GraphicResult and behaviorRrcord extras are required, because switchPraise, init and
		// mPostBehaviorRecord dereference them without null checks.
		if (intent != null) {
			newposition = intent.getIntExtra("LstPosition", 0);
			position = intent.getIntExtra("THEPosition", 0);
			newsTitle = intent.getStringExtra("title");
			mGraphic = (AbsObject) intent
					.getSerializableExtra("GraphicResult");
			behaviorRrcord=(BehaviorRrcord)intent.getSerializableExtra("behaviorRrcord");
			imageUrl = intent.getStringExtra("IMAGEURL");
			des = intent.getStringExtra("DES");
		}
		NewsWebView = (WebView) findViewById(R.id.webView1);
		home_news_Title = (TextView) findViewById(R.id.home_news_Title);
		home_news_time = (TextView) findViewById(R.id.home_news_time);
		home_news_back = (LinearLayout) findViewById(R.id.home_news_back);
		home_news_scrollView = (ScrollView) findViewById(R.id.home_news_scrollView);
		home_news_praise = (LinearLayout) findViewById(R.id.home_news_praise);
		txt_praisecount = (TextView) findViewById(R.id.txt_praisecount);
		home_news_share = (LinearLayout) findViewById(R.id.home_news_share);
		home_news_pinglun = (LinearLayout) findViewById(R.id.home_news_pinglun);
		iv_zan = (ImageView) findViewById(R.id.iv_zan);
		NewsWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		NewsWebView.setWebViewClient(new WebViewClient() {

			// 拦截页面内链接，不做跳转
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView the load is handled, so tapped links never
				// navigate away from the article.
				return true;
			}
		});
		home_news_back.setOnClickListener(this);
		home_news_praise.setOnClickListener(this);
		home_news_share.setOnClickListener(this);
		home_news_pinglun.setOnClickListener(this);

		// switchPraise must come after the praise views are bound, because its callbacks write to
		// them.
		switchPraise();

		init();
		mPostBehaviorRecord();	
	}
	
	/**
	 * 设置点赞
	 */
	private void switchPraise(){
		// A stored row for this article id means the user has already praised it on this device.
		isPraised = PraiseManage.getPraiseManage(MyApplication.getApp().getSQLHelper())
				.isHasInfors(mGraphic.data.getId());
		// This is final so the failure callback can capture it and fall back to the locally stored
		// count.
		final int count = PraiseManage.getPraiseManage(MyApplication.getApp().getSQLHelper()).queryPraiseCount(mGraphic.data.getId());
		//请求网络获取点赞次数
		Api.get().GetPraiseCount(mGraphic.data.getId(), new Callback<AbsObject<PraiseResult>>() {

			@Override
			public void failure(RetrofitError error) {
				
				// When the network fails, the locally stored count is shown instead, and the
				// button state still reflects isPraised.
				praiseCount=count;
				if (isPraised) {
					home_news_praise
					.setBackgroundResource(R.drawable.clicksupport_btn_selector_press);
					txt_praisecount.setText("点赞：(" + praiseCount + ")");
					txt_praisecount.setTextColor(Color.RED);
				} else {
					home_news_praise
					.setBackgroundResource(R.drawable.clicksupport_btn_selector_nomal);
					txt_praisecount.setText("点赞：(" + praiseCount + ")");
					txt_praisecount.setTextColor(getResources().getColor(R.color.tv_gray2));					
				}
				Toast.makeText(HomeTypeNewsActivity.this, "拉取点赞异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void success(AbsObject<PraiseResult> result,
					Response response) {

				// If the server reports no success, praiseCount and the views keep their previous
				// values.
				if(result.isSuccess()){
					praiseCount=result.data.praiseCount;
					
					if (isPraised) {
						iv_zan
						.setBackgroundResource(R.drawable.clicksupport_btn_selector_press);
						txt_praisecount.setText("点赞：(" + praiseCount + ")");
						txt_praisecount.setTextColor(Color.RED);
					} else {
						iv_zan
						.setBackgroundResource(R.drawable.clicksupport_btn_selector_nomal);
						txt_praisecount.setText("点赞：(" + praiseCount + ")");
						txt_praisecount.setTextColor(getResources().getColor(R.color.tv_gray2));						
					}

				}
				
			}
			
			
		});
		
	}


	private void init() {
		home_news_scrollView.scrollTo(0, 0);
		String newss = mGraphic.data.getContent();
		// Math.random() is in [0,1), so the index lands in 0..3. For example, 0.8 * 4 = 3.2, which
		// truncates to 3, the last colour.
		int s = (int) (color.length * Math.random());
		layout_top_title.setBackgroundColor(color[s]);
		home_news_Title.setText(newsTitle);
		home_news_time.setText(DateUtil.parseTimestamp(mGraphic.data
				.getPublished()));
		// Loads the HTML string directly, with no base URL, as UTF-8 text.
		NewsWebView.loadDataWithBaseURL(null, newss, "text/html", "utf-8", null);// 加载内容
	}

	/**
	 * 行为追踪
	 */
	private void mPostBehaviorRecord() {
		// Reports that this article was viewed. Only a failure is visible to the user, and a
		// success has no effect here.
		Api.get().PostBehaviorRecord(behaviorRrcord.Id, behaviorRrcord.title, new Callback<Abs>(){

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(HomeTypeNewsActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void success(Abs result, Response response) {
				if(result.isSuccess()){
					
				}

			}
			
		});
		
	}

	/**
	 * Renders the article from a NewsDetail response. It also replaces newsTitle, so later comment
	 * and share actions use the server's title.
	 */
	@Override
	public void success(NewsDetail result, Response response) {
		home_news_scrollView.scrollTo(0, 0);
		String newss = result.content;
		int s = (int) (color.length * Math.random());
		layout_top_title.setBackgroundColor(color[s]);
		home_news_Title.setText(result.title);
		newsTitle = result.title;
		home_news_time.setText(result.published);
		NewsWebView.loadDataWithBaseURL(null, newss, "text/html", "utf-8", null);// 加载内容

	}

	@Override
	public void failure(RetrofitError retrofitError) {
		Toast.makeText(HomeTypeNewsActivity.this, "网络连接出错，请稍后重试！",
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.home_news_back:
			finish();
			break;
		case R.id.home_news_praise:
			// isPraised comes from the local record, so the block holds across visits on this
			// device.
			if(isPraised){
				ToolBox.showToast(HomeTypeNewsActivity.this,"不能重复点赞", 200);
			}else{
				User user = MyApplication.getLoginUser();
				// Users who are not logged in praise under uid "0".
				String mUid="0";
				if(user==null){
					mUid="0";
				}else{
					mUid=String.valueOf(user.uid);					
				}
				Api.get().GoToPraise(mGraphic.data.getId(),1, mUid, new Callback<Abs<PraiseResult>>() {

					@Override
					public void failure(RetrofitError error) {
						Toast.makeText(HomeTypeNewsActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void success(Abs result, Response response) {
						
						Toast.makeText(HomeTypeNewsActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
						isPraised=true;
						// Stores the incremented count locally, for example 12 becomes 13.
						// switchPraise then re-reads isPraised from that row and fetches the
						// server count again.
						PraiseManage.getPraiseManage(MyApplication.getApp().getSQLHelper()).insert(mGraphic.data.getId(), praiseCount + 1);
						switchPraise();

					}
				});

			}
			break;

		case R.id.home_news_share:
			showShare();
			break;
		case R.id.home_news_pinglun:
			Intent newsIntent = new Intent();
			newsIntent.setClass(this, PinglunActivity.class);
			newsIntent.putExtra("title", newsTitle);
			Bundle bundle = new Bundle();
			bundle.putSerializable("GraphicResult", mGraphic);
			newsIntent.putExtras(bundle);
			// Passes the title and the same GraphicResult on to the comment screen.
			newsIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(newsIntent);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on the back key's ACTION_DOWN, and the event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// 分享
	private void showShare() {
	
		// The image download runs off the UI thread, since Android does not allow network calls on
		// the main thread.
		Thread thread = new Thread(new Runnable() {
            /**
             * 下载分享图片并保存到SD卡
             */ 
            @Override
            public void run() {
            	Bitmap mbitmap = BitMapUtil.returnBitMap("http://news.example:8089"+imageUrl);
            	// The bitmap is compressed before being saved as "share". A failed save is only
            	// logged, and the share still opens.
            	mbitmap=BitMapUtil.compressImage(mbitmap);
                    try {
                    	BitMapUtil.saveBitmapToSD("share",mbitmap);
                    } catch (Exception e) {
                            e.printStackTrace();
                    }
                    // The share dialog is built on the UI thread, and only after the save step, so
                    // the image file exists when the dialog reads it.
                    runOnUiThread(new Runnable() {
                    	@Override
                    	public void run() {
                    		ShareSDK.initSDK(HomeTypeNewsActivity.this);  
                    		OnekeyShare oks = new OnekeyShare();
                    		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用  
                    		oks.setTitle(newsTitle);  
                    		// text是分享文本，所有平台都需要这个字段  
                    		oks.setText(des);  
                    		// imagePath是图片的本地路径，Linked-In以外的平台都支持此参数  
                    		oks.setImagePath("/sdcard/quxian/share.jpg");// 确保SDcard下面存在此张图片  
                    		// url在微信、豆瓣、Linked-In中使用  
                    		oks.setUrl(mGraphic.data.getShare());
                    		// 启动分享GUI  
                    		oks.show(HomeTypeNewsActivity.this);
                    	}
                    });
            }
        });
		thread.start();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyActivityManager manager = MyActivityManager
				.getInstance();
		// Removes this activity from the manager, undoing the push made in onCreate.
		manager.popOneActivity(this);
	}
}
