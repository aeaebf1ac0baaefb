/*
 * Shows one news column in a pull-to-refresh list, reusing per-column lists cached in
 * ColumnListCache and otherwise fetching them through Api. onAttach reads the column settings from
 * the arguments, then onCreateView runs initData, which starts requests (recommendations first
 * when groups is "1"), and initView, which builds the list. The fragment is itself the Retrofit
 * callback for news and live lists, and success() uses isPulltoDown and downStart to replace,
 * append or first show the list. Item taps fetch details by item type and open a matching
 * activity. ListAdapter and ViewHolder read the fragment's groups, columnType, recommendList and
 * viewHolder fields.
 */
package cdv.liangping.mobilestation.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.adapter.adGallery_Adapt;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.AbsObject;
import cdv.liangping.mobilestation.api.Api;
import cdv.liangping.mobilestation.data.BehaviorRrcord;
import cdv.liangping.mobilestation.data.GraphicResult;
import cdv.liangping.mobilestation.data.News;
import cdv.liangping.mobilestation.data.RecommendResult;
import cdv.liangping.mobilestation.data.User;
import cdv.liangping.mobilestation.data.VideoDetailResult;
import cdv.liangping.mobilestation.ui.HomeActivity;
import cdv.liangping.mobilestation.ui.HomeTypeNewsActivity;
import cdv.liangping.mobilestation.ui.MediaPlayerActivity;
import cdv.liangping.mobilestation.ui.PicturesActivity;
import cdv.liangping.mobilestation.ui.WebActivity;
import cdv.liangping.mobilestation.util.ColumnListCache;
import cdv.liangping.mobilestation.util.Preference;
import cdv.liangping.mobilestation.view.LoadingDialog;
import cdv.liangping.mobilestation.view.UGallery;

import com.google.gson.Gson;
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

/**
 * @ClassName: AbsListFragment
 * @Description: 普通单独页刷新Fragment
 */
@SuppressLint("ValidFragment")
public class AbsListFragment extends Fragment implements Callback<Abs<News>> {
	public static BitmapUtils bitmapUtils;
	/**
	 * Argument keys: onAttach reads all four as strings from the bundle, so CATID must be stored
	 * as a string holding a decimal integer.
	 */
	public static String CATID = "key:catid";
	public static String NAME = "key:name";
	public static String PROGRAMA_TYPE = "key:programa_type";
	public static String GROUPS = "key:groups";

	private Context mContext;
	private View mContainer;
	/**
	 * Column id, sent to every list and detail request and used as the key (as a string) into
	 * ColumnListCache's maps.
	 */
	private int catid;
	private String name;
	private String columnType;
	private String groups;
	/**
	 * Created in onCreateView before initData runs, because initData shows it when nothing is
	 * cached.
	 */
	LoadingDialog dialog;
	private Preference mPreference;
	// 初始化CONTROL
	private PullToRefreshListView mListView;
	/**
	 * Null until initListView finds a usable newsList, so success() checks it before refreshing
	 * and calls initView otherwise.
	 */
	private ListAdapter mListAdapter;;
	private View mLoadingView;
	private News newsData = new News();
	/**
	 * Recommendation items for the gallery row; null means not loaded, while an empty list means
	 * loading failed or returned none, which the adapter shows as a hidden first row.
	 */
	private List<RecommendResult> recommendList = new ArrayList<RecommendResult>();
	private List<News> newsList = new ArrayList<News>();
	protected TextView mloadingTxt;
	/**
	 * First request's page number and page size; the page size is reused for every pull-up page.
	 */
	private int initStart = 0;
	private int initSize = 15;
	/**
	 * Page counter for pull-up loading: 0 after the first load or a pull-down, then 1, 2, ... for
	 * each pull-up.
	 */
	private int downStart = 0;
	/**
	 * Set only by the pull-down listener so that the next success() replaces the list instead of
	 * appending; failure() clears it.
	 */
	private boolean isPulltoDown = false;

	private ProgressBar mProgressBar;

	/**
	 * @Title: getListView
	 * @Description: 获取ListView
	 * @return PullToRefreshListView
	 */
	public PullToRefreshListView getListView() {
		return mListView;
	}

	public ListAdapter getListAdapter() {
		return mListAdapter;
	}

	/**
	 * onAttach assigns the same four fields from the arguments bundle, replacing anything set here
	 * before attachment.
	 */
	public void setter(int catid, String name, String columnType, String groups) {
		this.catid = catid;
		this.name = name;
		this.columnType = columnType;
		this.groups = groups;
	}

	/**
	 * 重写fragment的onAttach方法
	 */
	@Override
	public void onAttach(Activity mActivity) {
		super.onAttach(mActivity);
		Log.e("AbsListFragment", "onAttach");
		mContext = mActivity;
		// Integer.valueOf throws NumberFormatException unless the CATID argument is a decimal
		// integer string, the empty default included.
		catid = Integer.valueOf(getArguments().getString(CATID, ""));
		name = getArguments().getString(NAME, "");
		columnType = getArguments().getString(PROGRAMA_TYPE, "");
		groups = getArguments().getString(GROUPS, "");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("AbsListFragment", "onCreate");
		super.onCreate(savedInstanceState);
	}

	/**
	 * 重写fragment的生命周期函数
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("AbsListFragment", "onCreateView");
		mContainer = inflater.inflate(R.layout.activity_list, container, false);
		mProgressBar = (ProgressBar) mContainer.findViewById(R.id.refresh_loading);
		// dialog must exist before initData, which may show it; initData's requests answer later
		// and then call initView or refresh the adapter.
		dialog = new LoadingDialog(mContext);
		initData();
		initView();
		return mContainer;
	}

	@Override
	public void onStart() {
		Log.e("AbsListFragment", "onStart");
		super.onStart();
	};

	@Override
	public void onResume() {
		Log.e("AbsListFragment", "onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.e("AbsListFragment", "onPause");
		super.onPause();

	}

	@Override
	public void onDestroy() {
		Log.e("AbsListFragment", "onDestroy");
		super.onDestroy();

	}

	/**
	 * @Title: initData
	 * @Description: 初始化数据
	 */
	private void initData() {
		// Looks up cached lists by column id; an empty cached list is turned into null so it is
		// treated the same as no cache.
		recommendList = ColumnListCache.recommendMap.get(String.valueOf(catid));
		newsList = ColumnListCache.newsListMap.get(String.valueOf(catid));
		if (newsList != null && newsList.size() <= 0) {
			newsList = null;
		}
		if (recommendList != null && recommendList.size() <= 0) {
			recommendList = null;
		}
		if (newsList != null) {
			// With cached news, the cache is used as is unless this is a grouped column ("1")
			// whose recommendations are missing; then recommendations are fetched and, on success,
			// the first news page is requested again.
			if (!(recommendList == null && groups.equals("1"))) {
				return;
			} else {
				Api.get().GetRecommendInfo(catid,
						new Callback<Abs<RecommendResult>>() {
							@Override
							public void success(Abs<RecommendResult> result,
									Response arg1) {
								if (result.isSuccess() && result.data.size() > 0) {
									ColumnListCache.recommendMap.put(
											String.valueOf(catid),
											(ArrayList<RecommendResult>) result.data);
									recommendList = (ArrayList<RecommendResult>) result.data;
									if (columnType.equals("live")) {
										Api.get().GetLiveList(AbsListFragment.this);
									} else {
										Api.get().GetNewsList(
												catid,
												initStart,
												initSize,
												AbsListFragment.this);
									}
								}
							}

							@Override
							public void failure(RetrofitError error) {
								// On failure the cached news is still shown without a gallery row:
								// recommendList stays null, so initListView sets no adapter for a
								// grouped column.
								initView();
							}
						});
			}
		} else {
			// No cached news: the loading dialog stays up until success() or failure() dismisses
			// it.
			dialog.show();
			if (groups.equals("1")) {
				Api.get().GetRecommendInfo(catid,
						new Callback<Abs<RecommendResult>>() {
							@Override
							public void success(Abs<RecommendResult> result,
									Response arg1) {
								if (result.isSuccess() && result.data.size() > 0) {
									ColumnListCache.recommendMap.put(
											String.valueOf(catid),
											(ArrayList<RecommendResult>) result.data);
									recommendList = (ArrayList<RecommendResult>) result.data;
									if (columnType.equals("live")) {
										Api.get().GetLiveList(AbsListFragment.this);
									} else {
										Api.get().GetNewsList(
												catid,
												initStart,
												initSize,
												AbsListFragment.this);
									}
								} else {
									// An empty recommendation reply still counts as loaded: the
									// empty list lets the adapter build a hidden first row, and
									// onPullDownToRefresh fetches page 0 of 15 items, which
									// success() handles as a first load because isPulltoDown is
									// false.
									recommendList = new ArrayList<RecommendResult>();
									AbsListFragment.this.onPullDownToRefresh();
								}
							}

							@Override
							public void failure(RetrofitError error) {
								Toast.makeText(mContext,
										"推荐拉取失败", Toast.LENGTH_SHORT).show();
								recommendList = new ArrayList<RecommendResult>();
								AbsListFragment.this.onPullDownToRefresh();
							}
						});
			} else {
				// Ungrouped columns skip recommendations; live columns ask for the live list,
				// others for page initStart of size initSize.
				if (columnType.equals("live")) {
					Api.get().GetLiveList(this);
				} else {
					Api.get().GetNewsList(catid, initStart, initSize, this);
				}
			}
		}
	}

	private void initView() {
		initListView();
	}

	/**
	 * @Title: initListView
	 * @Description: 初始化ListView
	 */
	@SuppressWarnings("unchecked")
	private void initListView() {
		// Runs once from onCreateView and again after a first load, so labels and listeners are
		// set again on the same list each time.
		mListView = (PullToRefreshListView) mContainer.findViewById(R.id.list);
		ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");

		ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开加载...");
		// Live columns keep the list's default pull mode, so only news columns get both pull-down
		// refresh and pull-up paging.
		if (!columnType.equals("live")) {
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
			mListView.setEmptyView(mLoadingView);
		}
		// An adapter is attached only when data can fill it: grouped columns also need
		// recommendList, because the adapter's first row reads it.
		if (newsList != null && groups.equals("1") && recommendList != null) {
			mListView.setAdapter(mListAdapter = new ListAdapter(mContext,
					newsList));
		} else if (newsList != null && groups.equals("0")) {
			mListView.setAdapter(mListAdapter = new ListAdapter(mContext,
					newsList));
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The tapped row's News fields are read through the adapter, so for grouped
				// columns the position is shifted by one inside getItem.
				final String Id = ((News) parent.getAdapter()
						.getItem(position)).id;
				final String Type = ((News) parent.getAdapter()
						.getItem(position)).type;
				final String title = ((News) parent.getAdapter()
						.getItem(position)).title;
				final String imageUrl = ((News) parent
						.getAdapter().getItem(position)).thumb;
				final String des = ((News) parent.getAdapter()
						.getItem(position)).description;
				final BehaviorRrcord behaviorRrcord = new BehaviorRrcord();
				behaviorRrcord.Id = Id;
				behaviorRrcord.title = title;
				int uid = 0;
				if (getUser() != null) {
					uid = getUser().uid;
				}

				// The type checks are separate ifs, not else-ifs: each matching branch runs, so
				// for example a link column item of type vod starts both the video request and the
				// web page.
				if (!(columnType.equals("link")) && Type.equals("article")) {
					Api.get().GetGraphicDetail(Id,
							new Callback<AbsObject<GraphicResult>>() {
								@Override
								public void success(
										AbsObject<GraphicResult> newsResult,
										Response arg1) {
									if (newsResult.isSuccess()) {
										StartNewsActivity(0, position, title,
												newsResult, imageUrl, des,
												behaviorRrcord);
									}
								}

								@Override
								public void failure(RetrofitError error) {
									Toast.makeText(mContext, "网络异常",
											Toast.LENGTH_SHORT).show();
								}
							});
				}

				// Video-on-demand details are requested with both the column id and the item id;
				// only a successful reply opens the player.
				if (Type.equals("vod")) {
					Api.get().GetVodDetail(String.valueOf(catid), Id,
							new Callback<AbsObject<VideoDetailResult>>() {
								@Override
								public void success(
										AbsObject<VideoDetailResult> newsResult,
										Response arg1) {
									if (newsResult.isSuccess()) {
										StartMediaPlayerActivity(Type,
												newsResult, behaviorRrcord);
									}
								}

								@Override
								public void failure(RetrofitError error) {
									Toast.makeText(mContext, "网络异常",
											Toast.LENGTH_SHORT).show();
								}
							});
				}
				if (Type.equals("live")) {
					Api.get().GetLiveDetail(Id,
							new Callback<AbsObject<VideoDetailResult>>() {
								@Override
								public void success(
										AbsObject<VideoDetailResult> newsResult,
										Response arg1) {
									if (newsResult.isSuccess()) {
										Log.e("stream", newsResult.data.getStream());
										StartMediaPlayerActivity(Type,
												newsResult, behaviorRrcord);
									}
								}

								@Override
								public void failure(RetrofitError error) {
								}
							});

				}
				// Link columns open the item's linkUrl directly, with no detail request.
				if (columnType.equals("link")) {
					String webUrl = ((News) parent.getAdapter()
							.getItem(position)).linkUrl;
					StartWebActivity(title, webUrl, behaviorRrcord);
				}
				if (Type.equals("pictures")) {
					News currentNews = ((News) parent.getAdapter()
							.getItem(position));
					StartPicturesActivity(currentNews, behaviorRrcord);
				}
			}
		});

		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Shows the time of this refresh on the pull-down header as an abbreviated
						// date and time.
						String label = DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Must be set before the request so that success() takes the replace
						// branch for this reply.
						isPulltoDown = true;
						AbsListFragment.this.onPullDownToRefresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up requests the next page number with the first page's size, e.g.
						// after the first load downStart becomes 1 and page 1 of 15 is asked for.
						downStart += 1;
						onPullUPToRefresh(downStart, initSize);
					}
				});
	}

	/**
	 * @Title: StartNewsActivity
	 * @Description: 点击新闻item跳转到新闻详情界面
	 * @param LstPosition
	 *            RollingImage的位置
	 * @param THEPosition
	 *            点击item的位置
	 * @param title
	 *            标题
	 * @param newsResult
	 *            封装详情页面的数据
	 * @param imageUrl
	 *            图片的url
	 * @return void
	 */
	private void StartNewsActivity(int LstPosition, int THEPosition,
			String title, AbsObject<GraphicResult> newsResult, String imageUrl,
			String des, BehaviorRrcord behaviorRrcord) {
		// Passes list position, title, thumbnail, description and the fetched detail to
		// HomeTypeNewsActivity; the detail result and the behaviour record travel as Serializable
		// extras.
		Intent newsIntent = new Intent();
		newsIntent.setClass(mContext, HomeTypeNewsActivity.class);
		newsIntent.putExtra("LstPosition", LstPosition);
		newsIntent.putExtra("ThePosition", THEPosition);
		newsIntent.putExtra("title", title);
		newsIntent.putExtra("IMAGEURL", imageUrl);// 图片
		newsIntent.putExtra("DES", des);
		Bundle bundle = new Bundle();
		bundle.putSerializable("GraphicResult", newsResult);
		bundle.putSerializable("behaviorRrcord", behaviorRrcord);
		newsIntent.putExtras(bundle);
		newsIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(newsIntent);
	}

	/**
	 * @Title: StartMediaPlayerActivity
	 * @Description: 启动视频播放界面
	 * @param type
	 *            直播还是录播
	 * @param newsResult
	 *            封装的数据
	 * @return void
	 */
	private void StartMediaPlayerActivity(String type,
			AbsObject<VideoDetailResult> newsResult, BehaviorRrcord behaviorRrcord) {
		Intent intent = new Intent(mContext, MediaPlayerActivity.class);
		intent.putExtra("type", type);
		Bundle bundle = new Bundle();
		bundle.putSerializable("newsResult", newsResult);
		bundle.putSerializable("behaviorRrcord", behaviorRrcord);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void StartPicturesActivity(News currentNews, BehaviorRrcord behaviorRrcord) {
		Intent intent = new Intent(mContext,PicturesActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(PicturesActivity.CURRENT_NEWS, currentNews);
		bundle.putSerializable("behaviorRrcord", behaviorRrcord);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void StartWebActivity(String title, String webUrl, BehaviorRrcord behaviorRrcord) {
		Intent intent = new Intent(mContext, WebActivity.class);
		intent.putExtra("key:load_url", webUrl);// URL
		intent.putExtra("key:cntent_name", title);// 标题
		Bundle bundle = new Bundle();
		bundle.putSerializable("behaviorRrcord", behaviorRrcord);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * @Title: onPullDownToRefresh
	 * @Description: 下拉刷新数据
	 * @return void
	 */
	public void onPullDownToRefresh() {
		// Always reloads the first page: 0 and 15 match initStart and initSize.
		if (columnType.equals("live")) {
			Api.get().GetLiveList(this);
		} else {
			Api.get().GetNewsList(catid, 0, 15, this);
		}
	}

	/**
	 * @Title: onPullUPToRefresh
	 * @Description: 上拉加载数据
	 * @param pageno
	 * @param pageSize
	 * @return void
	 */
	public void onPullUPToRefresh(int pageno, int pageSize) {
		// Live lists are not paged, so pull-up sends no request for them.
		if (!columnType.equals("live")) {
			Api.get().GetNewsList(catid, pageno, pageSize, this);
		}
	}

	/**
	 * @Title: success
	 * @Description: Retrofit请求成功的回调函数
	 * @param result
	 *            封装的数据
	 * @param arg1
	 * @return void
	 */
	@Override
	public void success(Abs<News> result, Response arg1) {
		// mContext is cast to Activity there; the dialog is only dismissed while that activity is
		// neither finishing nor destroyed.
		if (isValidContext(mContext)) {
			dialog.dismiss();
		}
		// Ends the pull animation before looking at the reply, so it stops for failed replies too.
		mListView.onRefreshComplete();
		if (result.isSuccess()) {
			// Pull-down reply: resets paging to 0, replaces the cached and shown list, and builds
			// the list if no adapter exists yet.
			if (isPulltoDown) { // 下拉刷新
				isPulltoDown = false;
				downStart = 0;

					ColumnListCache.newsListMap.put(String.valueOf(catid),
							result.data);
					newsList = result.data;
					if (mListAdapter != null) {
						mListAdapter.refresh(newsList);
					} else {
						initView();
					}

			} else if ("0".equals(result.total)) {// 提示信息
				// A total of "0" outside a pull-down only shows the all-loaded toast and leaves
				// the list unchanged.
				Toast.makeText(mContext, "全部加载完毕", Toast.LENGTH_SHORT).show();
			} else if (downStart > 0 && newsList != null && newsList.size() > 0) {// 上拉加载
				newsList.addAll(result.data);
				if (mListAdapter != null) {
					mListAdapter.refresh(newsList);
				}
			} else { // 初始显示新闻列表
				// Any other successful reply is treated as the first load: cache it and build the
				// list view.
				ColumnListCache.newsListMap.put(String.valueOf(catid),
						result.data);
				newsList = result.data;
				initView();
			}

		} else {
			Toast.makeText(mContext, "拉取错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @Title: failure
	 * @Description: Retrofit请求失败的回调函数
	 * @param error
	 * @return void
	 */
	@Override
	public void failure(RetrofitError error) {
		// Unlike success(), this dismisses the dialog without checking the activity state.
		dialog.dismiss();
		isPulltoDown = false;
		mListView.onRefreshComplete();
		Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
	}

	@SuppressLint("NewApi")
	private boolean isValidContext(Context ctx) {
		// Assumes mContext is the Activity set in onAttach; isDestroyed needs API level 17, which
		// the NewApi suppression covers.
		Activity a = (Activity) ctx;
		if (a.isDestroyed() || a.isFinishing()) {
			Log.i("ContextCheck", "Activity is invalid. isDestoryed-->"
					+ a.isDestroyed() + " isFinishing-->" + a.isFinishing());
			return false;
		} else {
			return true;
		}
	}

	/**
	 * @ClassName: ListAdapter
	 * @Description: 新闻列表适配器，groups为"1"时第一项为推荐图集
	 */
	public class ListAdapter extends BaseAdapter {
		/**
		 * Holds the list handed in or given to refresh, not a copy, so changes to newsList show on
		 * the next notify.
		 */
		private List<News> data = new ArrayList<News>();
		private Context listContext;
		private News itemNews = new News();

		ListAdapter(Context context, List<News> alData) {
			listContext = context;
			data = alData;
		}

		/**
		 * Swaps in the new list, redraws through the fragment's mListAdapter and ends any pull
		 * animation.
		 */
		private void refresh(List<News> data) {
			this.data = data;
			mListAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
		}

		@Override
		public int getCount() {
			// Grouped columns add one leading gallery row, e.g. 15 news items give 16 rows; an
			// empty list gives 0 rows in both modes.
			if (groups.equals("0")) {
				return data.size() == 0 ? 0 : data.size();
			} else {
				return data.size() == 0 ? 0 : data.size() + 1;
			}
		}

		@Override
		public Object getItem(int position) {
			if(groups.equals("0")){
				return data.get(position);
			}else {
				// In grouped columns row 0 returns the first RecommendResult rather than a News,
				// and row n returns news item n-1.
				return groups.equals("1") && position == 0 ? recommendList.get(position)
						: data.get(position - 1);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows through the tag; the holder is stored in the fragment's
			// viewHolder field, which the ViewHolder setters read.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.home_news_item, null);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The gallery row needs mContext to be a HomeActivity, whose news fragment's ViewPager
			// is given to the gallery; a new adapter and click listener are made each time the row
			// is bound.
			if (groups.equals("1") && position == 0) {
				if (recommendList.size() > 0) {
					viewHolder.mRecommendItem.setVisibility(View.VISIBLE);
					viewHolder.mNormalItem.setVisibility(View.GONE);
					viewHolder.mPicturesItem.setVisibility(View.GONE);
					adGallery_Adapt adapt = new adGallery_Adapt(mContext,
							recommendList);
					viewHolder.mRecommendGallery
							.setPager(((HomeActivity) mContext).mNewsFragment.mViewPager);
					viewHolder.mRecommendGallery.setAdapter(adapt);
					viewHolder.mRecommendGallery
							.setOnItemClickListener(new GalleryClickListener());
				} else {
					viewHolder.mRecommendItem.setVisibility(View.GONE);
					viewHolder.mNormalItem.setVisibility(View.GONE);
					viewHolder.mPicturesItem.setVisibility(View.GONE);
				}
			} else {
				String imgStr;
				String type;
				String title;
				String desc;
				String count;
				// Grouped columns shift the index by one to skip the gallery row, e.g. row 1 shows
				// data[0].
				if(groups.equals("1")) {
					imgStr = data.get(position-1).thumb;
					type = data.get(position-1).type;
					title = data.get(position-1).title;
					desc = data.get(position-1).description;
					count = data.get(position-1).commentCount;
					itemNews = data.get(position-1);
				} else {
					imgStr = data.get(position).thumb;
					type = data.get(position).type;
					title = data.get(position).title;
					desc = data.get(position).description;
					count = data.get(position).commentCount;
					itemNews = data.get(position);
				}
				// Pictures items use the three-image layout; every other type uses the normal
				// layout with one thumbnail.
				if(type.equals("pictures")) {
					viewHolder.mNormalItem.setVisibility(View.GONE);
					viewHolder.mRecommendItem.setVisibility(View.GONE);
					viewHolder.mPicturesItem.setVisibility(View.VISIBLE);
					viewHolder.setPicturesAttribute(itemNews);
				} else {
					viewHolder.mNormalItem.setVisibility(View.VISIBLE);
					viewHolder.mRecommendItem.setVisibility(View.GONE);
					viewHolder.mPicturesItem.setVisibility(View.GONE);
					viewHolder.setControlAttribute(imgStr,type,title,desc,count);
				}
			}
			return convertView;
		}
	}

	public class GalleryClickListener implements
			AdapterView.OnItemClickListener {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// position indexes recommendList directly, because the gallery's items come from that
			// list.
			final String Id = recommendList.get(position).getId();
			final String Type = recommendList.get(position).getType();
			final String title = recommendList.get(position).getTitle();
			final String imageUrl = recommendList.get(position).getThumb();
			final BehaviorRrcord behaviorRrcord = new BehaviorRrcord();
			behaviorRrcord.Id = Id;
			behaviorRrcord.title = title;

			// Same type dispatch as the list's item click, but the article screen gets the title
			// again in place of a description.
			if (!(columnType.equals("link")) && Type.equals("article")) {
				Api.get().GetGraphicDetail(Id,
						new Callback<AbsObject<GraphicResult>>() {

							@Override
							public void success(
									AbsObject<GraphicResult> newsResult,
									Response arg1) {
								if (newsResult.isSuccess()) {
									StartNewsActivity(0, position, title,
											newsResult, imageUrl, title,
											behaviorRrcord);
								}
							}

							@Override
							public void failure(RetrofitError error) {
								Toast.makeText(mContext, "网络异常",
										Toast.LENGTH_SHORT).show();
							}
						});
			}

			if (Type.equals("vod")) {
				Api.get().GetVodDetail(String.valueOf(catid), Id,
						new Callback<AbsObject<VideoDetailResult>>() {
							@Override
							public void success(
									AbsObject<VideoDetailResult> newsResult,
									Response arg1) {
								if (newsResult.isSuccess()) {
									StartMediaPlayerActivity(Type, newsResult,
											behaviorRrcord);
								}
							}

							@Override
							public void failure(RetrofitError error) {
								Toast.makeText(mContext, "网络异常",
										Toast.LENGTH_SHORT).show();
							}
						});
			}
			if (Type.equals("live")) {
				Api.get().GetLiveDetail(Id,
						new Callback<AbsObject<VideoDetailResult>>() {
							@Override
							public void success(
									AbsObject<VideoDetailResult> newsResult,
									Response arg1) {
								if (newsResult.isSuccess()) {
									StartMediaPlayerActivity(Type,
											newsResult, behaviorRrcord);
								}
							}

							@Override
							public void failure(RetrofitError error) {
							}
						});

			}

			// For link columns the web URL is read from the gallery item's description field.
			if (columnType.equals("link")) {
				String webUrl = ((News) parent.getAdapter()
						.getItem(position)).description;
				StartWebActivity(title, webUrl, behaviorRrcord);
			}
			if (Type.equals("pictures")) {
				News currentNews = ((News) parent.getAdapter()
						.getItem(position));
				StartPicturesActivity(currentNews, behaviorRrcord);
			}
		}
	}

	/**
	 * Shared by getView and the ViewHolder setters: getView assigns it for each row before calling
	 * setControlAttribute, which reads it instead of its own fields.
	 */
	ViewHolder viewHolder = null;

	/**
	 * @ClassName: ViewHolder
	 * @Description: 列表项控件持有者
	 */
	public class ViewHolder {
		/**
		 * Fields are filled by ViewUtils.inject from the ids of home_news_item; the three
		 * RelativeLayouts are the alternative row layouts, and exactly one is shown per bound row.
		 */
		@ViewInject(R.id.relative_recommend_item)
		RelativeLayout mRecommendItem;
		@ViewInject(R.id.relative_normal_item)
		RelativeLayout mNormalItem;
		@ViewInject(R.id.relative_pictures_item)
		RelativeLayout mPicturesItem;

		// controls of mRecommendItem
		@ViewInject(R.id.recomemd_gallery)
		public UGallery mRecommendGallery;

		// controls of mNormalItem
		@ViewInject(R.id.news_item_img)
		private ImageView mNewsImg;
		@ViewInject(R.id.news_item_title)
		private TextView mNewsTitle;
		@ViewInject(R.id.news_item_desc)
		private TextView mNewsDesc;
		@ViewInject(R.id.news_item_comment)
		private TextView mNewsComment;
		@ViewInject(R.id.new_item_type_img)
		private ImageView mNewsTypeImg;

		// controls of mPicturesItem
		@ViewInject(R.id.item_title)
        private TextView mPicturesTitle;
        @ViewInject(R.id.item_image_0)
        private ImageView mPicturesOneImg;
        @ViewInject(R.id.item_image_1)
        private ImageView mPicturesTwoImg;
        @ViewInject(R.id.item_image_2)
        private ImageView mPicturesThreeImg;
        @ViewInject(R.id.comment_count)
        private TextView mPicturesCommentCount;
        @ViewInject(R.id.publish_time)
        private TextView mPicturesPublishTime;

		private void setControlAttribute(String imgStr, String type, String title, String desc, String count){
			// Thumbnail paths from the server are relative, so a fixed host prefix is added before
			// loading through the shared bitmap loader.
			MyApplication.mbitmapUtils
					.display(viewHolder.mNewsImg,
							"http://media-server.example:8089" + imgStr);
			viewHolder.mNewsTitle.setText(title);
			viewHolder.mNewsDesc.setText(desc);
			if (type.equals("live")) {
				viewHolder.mNewsTypeImg
						.setBackgroundResource(R.drawable.img_type_video);
			} else if (type.equals("vod")) { // 录播
				viewHolder.mNewsTypeImg
						.setBackgroundResource(R.drawable.img_type_video);
			} else {
				// Web icon only in link or wlink columns, and in wlink columns only for
				// non-article items; e.g. a wlink article keeps its icon and comment count.
				if ((!type.equals("article") || columnType.equals("link"))
						&& (columnType.equals("link") || columnType
						.equals("wlink"))) {
					viewHolder.mNewsTypeImg
							.setBackgroundResource(R.drawable.img_type_web);
					viewHolder.mNewsComment.setVisibility(View.GONE);
				}
			}
			// Comment counts stay visible only for articles outside link columns.
			if (!type.equals("article") || columnType.equals("link")) {
				viewHolder.mNewsComment.setVisibility(View.GONE);
			}
		}

		/**
		 * Shows up to three picture thumbnails: with two pictures the third view gets a null URL;
		 * itemNews.pictures must not be null.
		 */
		private void setPicturesAttribute(News itemNews) {
			// 标题
			mPicturesTitle.setText(itemNews.title);
		    mPicturesCommentCount.setText("评论：" + itemNews.commentCount);
			// 发布时间
			mPicturesPublishTime.setText(itemNews.time);
			// 图片
			MyApplication.mbitmapUtils.display(mPicturesOneImg, itemNews.pictures.size() > 0 ?
					"http://media-server.example:8089" + itemNews.pictures.get(0).getThumb() : null);
			// Each image index is checked against the list size before reading, so short picture
			// lists cause no index errors.
			MyApplication.mbitmapUtils.display(mPicturesTwoImg, itemNews.pictures.size() > 1 ?
					"http://media-server.example:8089" + itemNews.pictures.get(1).getThumb() : null);
			MyApplication.mbitmapUtils.display(mPicturesThreeImg, itemNews.pictures.size() > 2 ?
					"http://media-server.example:8089" + itemNews.pictures.get(2).getThumb() : null);
		}
	}
	
	public Preference getPreference() {
		// Created lazily on first use from mContext, so it needs the fragment to be attached.
		if (mPreference == null)
			mPreference = Preference.newInstance(mContext);
		return mPreference;
	}
	
	public User getUser() {
		User user = null;
		try {
			// The signed-in user is stored as JSON under SIGN_USER; any parse or read exception is
			// printed and yields null.
			user = new Gson().fromJson(getPreference().getString(MyConfiguration.SIGN_USER), User.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
	
	public void clearUser() {
		// Overwrites the stored user with an empty string instead of deleting the key.
		getPreference().put(MyConfiguration.SIGN_USER,"");
	}
}
