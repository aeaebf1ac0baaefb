/*
 * Lets the user type a keyword, runs a paged search through Api.get().GetSearch, and shows the
 * returned News items in a pull-to-refresh list; tapping an item loads its detail and opens the
 * screen that matches its type. The activity itself is the callback for every search request.
 * success and failure therefore tell a new search, a pull-down refresh and a pull-up page apart
 * only through the shared fields isPulltoDown, downStart and newsList. The list view and its
 * adapter are built by initView only when a result arrives while newsList is empty, and
 * ListAdapter shares that list with the activity.
 */
package cdv.liangping.mobilestation.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import cdv.liangping.mobilestation.data.News;
import cdv.liangping.mobilestation.data.VideoDetailResult;
import cdv.liangping.mobilestation.util.BitmapHelp;
import cdv.liangping.mobilestation.view.LoadingDialog;
import cdv.liangping.mobilestation.view.UGallery;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewUserSearchActivity extends Activity implements
		Callback<Abs<News>>, View.OnClickListener {

	private ImageButton ibSearch;
	private AutoCompleteTextView  actvSearch;
	private boolean ClickSearch = false;
	private News newsData = new News();
	private ProgressBar mProgressBar;
	private PullToRefreshListView mListView;
	private ListAdapter mListAdapter;
	private View mLoadingView;
	public PullToRefreshListView getListView() {
		return mListView;
	}

	public ListAdapter getListAdapter() {
		return mListAdapter;
	}

	/**
	 * Shared with ListAdapter by reference after initView; appended pages mutate it in place,
	 * while a pull-down swaps in a new list and hands it to the adapter through refresh.
	 */
	private List<News> newsList = new ArrayList<News>();
	
	private int initStart = 0;
	private int initSize = 15;
	/**
	 * Paging counter for pull-up loads; a new search or a completed pull-down resets it to 0, and
	 * it is incremented before each pull-up request, so the first pull-up after a search asks for
	 * start 1.
	 */
	private int downStart = 0;
	/**
	 * Set only by the pull-down listener and cleared in success or failure; it is what makes the
	 * next response replace the list instead of appending to it.
	 */
	private boolean isPulltoDown = false;
	private Button home_btn_serach_finish;
    private String search;
	private int start;
	private int length;
	LoadingDialog dialog;//加载中
	/**
	 * Holder of the row currently being bound; getView assigns it before calling
	 * setControlAttribute, which reads this field rather than its own instance.
	 */
	ViewHolder viewHolder = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_new);
		MyActivityManager manager = MyActivityManager.getInstance();
		manager.pushOneActivity(this);
		dialog = new LoadingDialog(this);
		initBitMapUtil();
		mProgressBar = (ProgressBar) findViewById(R.id.refresh_loading);
		ibSearch = (ImageButton) findViewById(R.id.ibSearch);
		actvSearch = (AutoCompleteTextView) findViewById(R.id.actvSearch);
		home_btn_serach_finish = (Button) findViewById(R.id.home_btn_serach_finish);
		home_btn_serach_finish.setOnClickListener(this);
		// mListView is not looked up here; it stays null until the first search returns results,
		// which is why both callbacks check it for null.
		ibSearch.setOnClickListener(this);
	}
	private void initView(){
		initListView();
	}
	/**
	 * Sets labels for both pull directions, routes item clicks to type-specific detail loading,
	 * routes pull gestures to the search methods, and creates a new ListAdapter over the current
	 * newsList. It runs on every result that lands on an empty list, so each new search gets a
	 * fresh adapter and freshly registered listeners.
	 */
	private void initListView() {
		mListView = (PullToRefreshListView) this.findViewById(R.id.list);
		ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开加载...");// 上拉达到一定距离时，显示的提示
		// BOTH enables pull-down, which reloads the first page, and pull-up, which loads the next
		// page, on the same list.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setEmptyView(mLoadingView);
		mListAdapter = new ListAdapter(NewUserSearchActivity.this, newsList);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Each value is read from the adapter's item at the tapped position; the
				// BehaviorRrcord built from id and title travels with the intent so the opened
				// screen can report the view.
				final String Id = ((News) parent.getAdapter()
						.getItem(position)).id;
				final String catid = ((News) parent.getAdapter()
						.getItem(position)).catid;
				final String Type = ((News) parent.getAdapter()
						.getItem(position)).type;
				final String title = ((News) parent.getAdapter()
						.getItem(position)).title;
				final BehaviorRrcord behaviorRrcord=new BehaviorRrcord();
				behaviorRrcord.Id=Id;
				behaviorRrcord.title=title;
				// Articles need their graphic detail fetched first; the news screen opens only if
				// the server reports success, with 0 as the list position and the tapped position
				// passed along.
				if (Type.equals("article")) {
				    Api.get().GetGraphicDetail(Id, new Callback<AbsObject<GraphicResult>>() {
						@Override
						public void success(AbsObject<GraphicResult> result,Response response) {
							if (result.isSuccess()) {
								StartNewsActivity(0, position,title, result,behaviorRrcord);
							}
						}
						@Override
						public void failure(RetrofitError error) {
							Toast.makeText(NewUserSearchActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
						}
				   });
				}
				// Videos on demand are looked up by category id and item id, live items by id
				// alone; both open the media player with the original type string so it can tell
				// them apart.
				if (Type.equals("vod")) {
				    Api.get().GetVodDetail(String.valueOf(catid), Id,new Callback<AbsObject<VideoDetailResult>>() {
						@Override
						public void success(AbsObject<VideoDetailResult> result,Response response) {
							if (result.isSuccess()) {
								StartMediaPlayerActivity(Type, result,behaviorRrcord);
							}
						}
						@Override
						public void failure(RetrofitError error) {
							Toast.makeText(NewUserSearchActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
						}
					});
				}
				if (Type.equals("live")) {
				    Api.get().GetLiveDetail(Id, new Callback<AbsObject<VideoDetailResult>>() {
						@Override
						public void success(AbsObject<VideoDetailResult> result,Response response) {
							if (result.isSuccess()) {
								StartMediaPlayerActivity(Type, result,behaviorRrcord);
							}
						}
						@Override
						public void failure(RetrofitError error) {
						}
				   });
				}
				// Picture sets need no request, since the News already holds its pictures, so it
				// is passed whole to PicturesActivity.
				if (Type.equals("pictures")) {
					News currentNews = ((News) parent.getAdapter().getItem(position));
					StartPicturesActivity(currentNews,behaviorRrcord);
				}
			}

		});

		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								NewUserSearchActivity.this, System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Setting the flag before the request lets success know that this response
						// replaces the list and resets paging.
						isPulltoDown = true;
						NewUserSearchActivity.this.onPullDownToRefresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The increment comes first, so the request uses the new value: after a
						// search (downStart 0), the first pull-up sends start 1 with size
						// initSize, 15.
						downStart ++;
						onPullUPToRefresh(downStart, initSize);
					}

				});
	}
	
	private void StartNewsActivity(int LstPosition, int THEPosition,
			String title, AbsObject<GraphicResult> result,BehaviorRrcord behaviorRrcord) {
		Intent newsIntent = new Intent();
		newsIntent.setClass(this, HomeTypeNewsActivity.class);
		newsIntent.putExtra("LstPosition", LstPosition);
		newsIntent.putExtra("ThePosition", THEPosition);
		newsIntent.putExtra("title", title);
		Bundle bundle = new Bundle();
		bundle.putSerializable("GraphicResult", result);
		bundle.putSerializable("behaviorRrcord", behaviorRrcord);
		newsIntent.putExtras(bundle);
		newsIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(newsIntent);
	}

	private void StartMediaPlayerActivity(String type,
			AbsObject<VideoDetailResult> newsResult,BehaviorRrcord behaviorRrcord) {
		Intent intent = new Intent(this, MediaPlayerActivity.class);
		intent.putExtra("type", type);
		Bundle bundle = new Bundle();
		bundle.putSerializable("newsResult",
				newsResult);
		bundle.putSerializable("behaviorRrcord", behaviorRrcord);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private void StartPicturesActivity(News currentNews,BehaviorRrcord behaviorRrcord) {
		Intent intent = new Intent(this, PicturesActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(PicturesActivity.CURRENT_NEWS, currentNews);
		bundle.putSerializable("behaviorRrcord", behaviorRrcord);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Requests start 0 and size 15 for the current keyword, the same window a new search asks for.
	 */
	public void onPullDownToRefresh() {
		Api.get().GetSearch(3, search, 0, 15,this);
	}

	public void onPullUPToRefresh(int start, int size) {
		Api.get().GetSearch(3, search, start, size,this);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.home_btn_serach_finish:
			this.finish();
			break;
		case R.id.ibSearch:
			// Trims and then removes every space, so "news today" becomes "newstoday"; input made
			// only of spaces ends up empty and only shows a prompt.
			search = actvSearch.getText().toString().trim().replaceAll(" ","");
			if(search.length()==0){
				Toast.makeText(this, "请输入要搜索的关键字", 3000).show();
			}else{
				// Resets paging so that later pull-ups count from this search.
				downStart=0;
				length=15;
				ClickSearch=true;
				dialog.show();
				// Clearing the list empties the visible rows at once and makes success take the
				// empty-list branch, which rebuilds the list view for the new results.
				newsList.clear();
				if (mListAdapter != null) {
					mListAdapter.notifyDataSetChanged();
				}
				Api.get().GetSearch(3,search,0,15,this);
			}
			break;
		}
	}
	public static  BitmapUtils bitmapUtils;
	private void initBitMapUtil() {
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_movie_post);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration( 800);
	}
	/**
	 * Shared by all search requests: hides the loading dialog, ends any pull animation and drops
	 * the pull-down flag, so the next response is not taken for a refresh.
	 */
	@Override
	public void failure(RetrofitError error) {
		dialog.dismiss();
		isPulltoDown = false;
		if (mListView != null) {
			mListView.onRefreshComplete();
		}
		Toast.makeText(NewUserSearchActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
	}
	/**
	 * A pull-down response replaces the list and resets downStart. Otherwise a total of "0" only
	 * reports that everything is loaded and leaves the list as it is. An empty newsList takes the
	 * data and builds the list view, and a non-empty one gets the page appended before the adapter
	 * refreshes. An unsuccessful result shows a no-results message.
	 */
	@Override
	public void success(Abs<News> result, Response response) {
		dialog.dismiss();
		if (mListView != null) {
			mListView.onRefreshComplete();
		}
		if (result.isSuccess()) {
			if (isPulltoDown) {
				isPulltoDown = false;
				downStart = 0;
				// Clears the old list, which the adapter still holds, before newsList switches to
				// the new data that refresh then hands over.
				newsList.clear();
				newsList = result.data;
				mListAdapter.refresh(newsList);
				
			} else {
				if ("0".equals(result.total)) {
					Toast.makeText(NewUserSearchActivity.this, "全部加载完毕", Toast.LENGTH_SHORT).show();
				} else {
					if (newsList.size() <= 0) {
						newsList = result.data;
						initView();
					} else {
						newsList.addAll(result.data);

						mListAdapter.refresh(newsList);
					}
				}
			}
		} else {
			Toast.makeText(NewUserSearchActivity.this, "对不起，没有搜索到相关内容！", Toast.LENGTH_SHORT)
					.show();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyActivityManager manager = MyActivityManager.getInstance();
		// Matches pushOneActivity in onCreate, so MyActivityManager stops tracking this screen.
		manager.popOneActivity(this);
	}
	
	/**
	 * Adapter over a News list shared with the activity; refresh swaps in a new list, notifies the
	 * view and ends the pull animation.
	 */
	public class ListAdapter extends BaseAdapter {
		private List<News> data = new ArrayList<News>();
		private News itemNews = new News();
		private Context listContext;

		ListAdapter(Context context, List<News> data1) {
			listContext = context;
			data = data1;
		}

		private void refresh(List<News> data1) {
			data = data1;
			mListAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
		}

		@Override
		public int getCount() {
			return (data == null) ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// Rows are recycled: a new view gets a ViewHolder injected by ViewUtils and stored as
			// its tag, and a reused view returns its holder from the tag.
			if (view == null) {
				view = LayoutInflater.from(NewUserSearchActivity.this).inflate(
						R.layout.home_news_item, null);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, view);
				view.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) view.getTag();
			}
			String imgStr = data.get(position).thumb;
			String type = data.get(position).type;
			String title = data.get(position).title;
			String desc = data.get(position).description;
			String commentCount = data.get(position).commentCount;
			itemNews = data.get(position);

			// Picture sets use the three-image layout and every other type uses the normal layout;
			// the recommend layout is hidden in both cases.
			if (type.equals("pictures")) {
				viewHolder.mNormalItem.setVisibility(View.GONE);
				viewHolder.mRecommendItem.setVisibility(View.GONE);
				viewHolder.mPicturesItem.setVisibility(View.VISIBLE);
				viewHolder.setPicturesAttribute(itemNews);
			} else {
				viewHolder.mNormalItem.setVisibility(View.VISIBLE);
				viewHolder.mRecommendItem.setVisibility(View.GONE);
				viewHolder.mPicturesItem.setVisibility(View.GONE);
				viewHolder.setControlAttribute(imgStr,
						title, desc, type, commentCount);
			}

			return view;
		}
	}

	/**
	 * ViewUtils.inject fills these fields from their R.id annotations against one inflated
	 * home_news_item row, which contains all three layouts.
	 */
	public class ViewHolder {
		@ViewInject(R.id.news_item_img)
		private ImageView mNewsImg;

		@ViewInject(R.id.new_item_type_img)
		private ImageView mNewsTypeImg;

		@ViewInject(R.id.news_item_title)
		private TextView mNewsTitle;

		@ViewInject(R.id.news_item_desc)
		private TextView mNewsDesc;

		@ViewInject(R.id.news_item_comment)
		private TextView mNewsComment;

		// recommended news
		@ViewInject(R.id.recomemd_gallery)
		public UGallery mRecommendGallery;

		// pictures news
		@ViewInject(R.id.item_title)
		private TextView mPicturesTitle;

		@ViewInject(R.id.comment_count)
		private TextView mPicturesCommentCount;

		@ViewInject(R.id.publish_time)
		private TextView mPicturesPublishTime;

		@ViewInject(R.id.item_image_0)
		private ImageView mPicturesOneImg;

		@ViewInject(R.id.item_image_1)
		private ImageView mPicturesTwoImg;

		@ViewInject(R.id.item_image_2)
		private ImageView mPicturesThreeImg;

		@ViewInject(R.id.relative_normal_item)
		RelativeLayout mNormalItem;

		@ViewInject(R.id.relative_recommend_item)
		RelativeLayout mRecommendItem;

		@ViewInject(R.id.relative_pictures_item)
		RelativeLayout mPicturesItem;

		/**
		 * Binds the thumbnail, type icon, title, description and comment count through the outer
		 * viewHolder field, so it binds the right row only while getView has just assigned that
		 * field to this holder.
		 */
		private void setControlAttribute(String imgStr,
				String strTitle, String strDesc, String type,
				String commentCount) {

			MyApplication.mbitmapUtils.display(viewHolder.mNewsImg, "http://img.example:8089"+imgStr);
			// Only article and vod items set a type icon here.
			if (type.equals("article")) {
				viewHolder.mNewsTypeImg
						.setBackgroundResource(R.drawable.img_type_page);
			} else if (type.equals("vod")) {
				viewHolder.mNewsTypeImg
						.setBackgroundResource(R.drawable.img_type_video);
			} 

			viewHolder.mNewsTitle.setText(strTitle);

			viewHolder.mNewsDesc.setText(strDesc);

			viewHolder.mNewsComment.setText(commentCount + "评论");
		}

		private void setPicturesAttribute(News itemNews) {
			mPicturesTitle.setText(itemNews.title);
			mPicturesCommentCount.setText("评论：" + itemNews.commentCount);
			mPicturesPublishTime.setText(itemNews.time);

			// Shows up to three picture thumbnails; with two pictures, for example, the third
			// image gets a null URL.
			MyApplication.mbitmapUtils.display(mPicturesOneImg, itemNews.pictures.size() > 0 ? "http://img.example:8089"+itemNews.pictures.get(0).getThumb() : null);
			MyApplication.mbitmapUtils.display(mPicturesTwoImg, itemNews.pictures.size() > 1 ? "http://img.example:8089"+itemNews.pictures.get(1).getThumb() : null);
			MyApplication.mbitmapUtils.display(mPicturesThreeImg,itemNews.pictures.size() > 2 ? "http://img.example:8089"+itemNews.pictures.get(2).getThumb() : null);

		}

	}

}
