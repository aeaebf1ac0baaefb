/*
 * Shows the comment list for one article and lets a logged-in user post a new comment. onCreate
 * reads the article from the launching intent, then loadpinglun fetches the first 15 comments. The
 * activity is the Retrofit callback for every fetch, and success decides from isPulltoDown and
 * from whether newsList is empty whether to build the list, replace it or append to it. Pulling
 * down reloads from start 0, while pulling up advances downStart and asks for the next batch.
 * Posting from the send button or the keyboard's send action clears the list and reloads it, so
 * the new comment appears.
 */
package cdv.liangping.mobilestation.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cdv.liangping.mobilestation.MyActivityManager;
import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.AbsObject;
import cdv.liangping.mobilestation.api.Api;
import cdv.liangping.mobilestation.data.GraphicResult;
import cdv.liangping.mobilestation.data.Pinglun;
import cdv.liangping.mobilestation.data.User;
import cdv.liangping.mobilestation.util.DateUtil;
import cdv.liangping.mobilestation.util.Preference;
import cdv.liangping.mobilestation.view.LoadingDialog;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PinglunActivity extends Activity implements View.OnClickListener, Callback<Abs<Pinglun>>,
		TextView.OnEditorActionListener

{
	private ImageView iv_tijiao;
	private Button bt_fh;
	private EditText et_content;
	private String pl_content;
	private String newsTitle;
	private TextView tv_news_title;
	private TextView tv_news_time;
	private TextView tv_news_pl_number;
	private AbsObject<GraphicResult> mGraphic;
	private String contentid;
	/**
	 * Sent with every fetch and post, with 0 meaning no logged-in user. onResume reads it again,
	 * so a login made in MemberLoginActivity takes effect on return.
	 */
	int uid;
	LoadingDialog dialog;
	private ListAdapter mListAdapter;
	private ProgressBar mProgressBar;
	private View mLoadingView;
	private Preference mPreference;
	ViewHolder viewHolder = null;
	private PullToRefreshListView mListView;
	/**
	 * Request code used when opening MemberLoginActivity for a user who is not logged in.
	 */
	private int FROM_LOGIN = 1000;
	private int initStart = 0;
	/**
	 * Batch size for pull-up loads. The initial load and pull-down loads pass 15 directly.
	 */
	private int initSize = 15;
	/**
	 * Start argument for pull-up loads. It is raised before each pull-up request, reset to 0 by a
	 * successful pull-down and lowered by a failed pull-up. Example: after two pull-ups it is 2,
	 * so the next pull-up requests start 3 with size 15.
	 */
	private int downStart = 0;

	/**
	 * Set only by the pull-down listener, so the shared success and failure callbacks can tell a
	 * refresh apart from an initial or paging load.
	 */
	private boolean isPulltoDown = false;

	/**
	 * Backing list shared with the adapter. In success, an empty list means the list view has not
	 * been set up yet.
	 */
	private List<Pinglun> newsList = new ArrayList<Pinglun>();
	/**
	 * Comment total from the latest successful fetch, shown by initListView.
	 */
	private int pinglunNumber=0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinglun);
		MyActivityManager manager = MyActivityManager.getInstance();
		// Registers with the activity manager. onDestroy removes this entry again.
		manager.pushOneActivity(this);
		dialog = new LoadingDialog(this);
		initView();
		// Must run after initView, because the request uses the contentid and uid set there.
		loadpinglun();
	}

	/**
	 * Called from success when comments arrive while newsList is empty, so the count label shows
	 * the total from that response. It sets up both pull directions and creates a new adapter over
	 * the current newsList, which replaces any earlier adapter after a post.
	 */
	public void initListView()
	{
		tv_news_pl_number.setText(pinglunNumber+"评论");
		mListView = (PullToRefreshListView) findViewById(R.id.list);
		ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");

		ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开加载...");

		// BOTH enables pull-down refresh at the top and pull-up loading at the bottom.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setEmptyView(mLoadingView);
		mListAdapter = new ListAdapter(this, newsList);
		mListView.setAdapter(mListAdapter);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				String label = DateUtils.formatDateTime(PinglunActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				isPulltoDown = true;
				PinglunActivity.this.onPullDownToRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Raised before the request, so a failed pull-up has to lower it again in failure.
				downStart = downStart + 1;
				onPullUPToRefresh(downStart, initSize);
			}
		});
	}

	public void initView()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			newsTitle = intent.getStringExtra("title");
			// The caller must supply this extra, because mGraphic.data is read below without a
			// null check.
			mGraphic = (AbsObject<GraphicResult>) intent.getSerializableExtra("GraphicResult");
		}
		mProgressBar = (ProgressBar) findViewById(R.id.refresh_loading);
		mListView = (PullToRefreshListView) findViewById(R.id.list);
		bt_fh = (Button) findViewById(R.id.home_btn_serach_finish);
		et_content = (EditText) findViewById(R.id.chat_content);
		iv_tijiao = (ImageView) findViewById(R.id.chat_add);
		tv_news_title = (TextView) findViewById(R.id.home_news_Title);
		tv_news_time = (TextView) findViewById(R.id.home_news_time);
		tv_news_pl_number = (TextView) findViewById(R.id.home_news_plnumber);
		et_content.setImeActionLabel("发送", EditorInfo.IME_ACTION_SEND);
		iv_tijiao.setOnClickListener(this);
		et_content.setOnEditorActionListener(this);
		bt_fh.setOnClickListener(this);
		tv_news_title.setText(newsTitle);
		tv_news_time.setText(DateUtil.parseTimestamp(mGraphic.data.getPublished()));
		contentid = mGraphic.data.getId();
		// getLoginUser parses the stored JSON again on each call.
		if (getLoginUser() != null)
		{
			uid = getLoginUser().uid;
		} else
		{
			uid = 0;
		}
	}

	@Override
	protected void onResume()
	{
		if (getLoginUser() != null)
		{
			uid = getLoginUser().uid;
		} else
		{
			uid = 0;
		}
		super.onResume();
	}

	public void loadpinglun()
	{
		dialog.show();
		// Always the first 15 comments, with this activity as the callback that builds or
		// refreshes the list.
		Api.get().GetPinglun(contentid, uid, 0, 15, this);
	}

	public void onPullDownToRefresh()
	{
		// Shows no dialog, since the pull-to-refresh header shows progress.
		Api.get().GetPinglun(contentid, uid, 0, 15, this);
	}

	public void onPullUPToRefresh(int start, int size)
	{
		Api.get().GetPinglun(contentid, uid, start, size, this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.home_btn_serach_finish:
			finish();
			break;
		case R.id.chat_add:
			pl_content = et_content.getText().toString();
			// Only a completely empty field is refused. Text made only of spaces is still posted.
			if (pl_content.length() == 0)
			{
				Toast.makeText(PinglunActivity.this, "请输入内容", 3000).show();
			} else
			{
				if (getLoginUser() != null)
				{
					dialog.show();
					// On success the list is cleared before reloading, so the reload goes through
					// the empty-list branch of success and rebuilds the view with the new total.
					Api.get().PostPinglun(contentid, pl_content, MyConfiguration.clientType, uid, new Callback<Abs>()
					{

						@Override
						public void failure(RetrofitError error)
						{
							dialog.dismiss();
						}

						@Override
						public void success(Abs result, Response response)
						{
							if (result.isSuccess())
							{
								dialog.dismiss();
								Toast.makeText(PinglunActivity.this, "评论成功", 3000).show();
								et_content.setText("");
								newsList.clear();
								loadpinglun();
							} else
							{
								dialog.dismiss();
								Toast.makeText(PinglunActivity.this, result.msg, Toast.LENGTH_LONG).show();
							}
						}
					});

				} else
				{
					// 未登录
					Toast.makeText(PinglunActivity.this, "亲，请先登录！", 3000).show();
					Intent intent = new Intent(this, MemberLoginActivity.class);
					// onResume reads uid again when the user comes back from the login screen.
					startActivityForResult(intent, FROM_LOGIN);
				}
			}
			break;
		}

	}

	public Preference getPreference()
	{
		if (mPreference == null)
		{
			mPreference = Preference.newInstance(this);
		}
		return mPreference;
	}

	/**
	 * A parse exception is logged and gives null, so callers treat null as no usable login.
	 */
	public User getLoginUser()
	{
		User user = null;
		try
		{
			String userJson = getPreference().getString(MyConfiguration.SIGN_USER);
			user = new Gson().fromJson(userJson, User.class);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return user;
	}

	public class ViewHolder
	{
		@ViewInject(R.id.pl_username)
		private TextView tv_username;
		@ViewInject(R.id.pl_time)
		private TextView tv_time;
		@ViewInject(R.id.pl_content)
		private TextView tv_content;
		@ViewInject(R.id.tv_pinlun_state)
		private TextView tv_pinlun_state;

		/**
		 * Writes through the activity's viewHolder field, which getView points at this holder just
		 * before the call.
		 */
		private void setValue(String username, String time, String content, String name)
		{
			viewHolder.tv_username.setText(username);
			viewHolder.tv_time.setText(DateUtil.parseTimestamp(time));
			viewHolder.tv_content.setText(content);
			viewHolder.tv_pinlun_state.setText(name);
		}
	}

	public class ListAdapter extends BaseAdapter
	{
		private Context listContext;

		// 传递进来的数据源
		private List<Pinglun> data = new ArrayList<Pinglun>();

		private Pinglun itemNews = new Pinglun();

		ListAdapter(Context context, List<Pinglun> data)
		{
			this.listContext = context;
			this.data = data;
		}

		/**
		 * Swaps in the new list, redraws the rows and stops the pull animation.
		 */
		private void refresh(List<Pinglun> data)
		{
			this.data = data;
			mListAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
		}

		public int getCount()
		{
			return data == null ? 0 : data.size(); // 返回数据源的长度
		}

		public Object getItem(int position)
		{
			return data.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Reuses recycled rows through the holder stored in the view tag and inflates and injects
		 * a new one only when convertView is null.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// 获取一行XML的的view
			if (convertView == null)
			{
				convertView = LayoutInflater.from(PinglunActivity.this).inflate(R.layout.pinglun_item, null);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String username = data.get(position).getUsername();
			String time = data.get(position).getCreate_time();
			String content = data.get(position).getContent();
			String status = data.get(position).getStatus();
			viewHolder.setValue(username, time, content, status);
			return convertView;
		}
	}

	/**
	 * Shared by the initial load, pull-down and pull-up requests. isRefreshing separates a pull-up
	 * from an initial load, which has no page to take back.
	 */
	@Override
	public void failure(RetrofitError error)
	{
		dialog.dismiss();
		// 上拉失败时退回页码，下拉失败时清除标记
		if (isPulltoDown)
		{
			isPulltoDown = false;
		} else if (mListView.isRefreshing())
		{
			downStart = downStart - 1;
		}
		mListView.onRefreshComplete();
	}

	@Override
	public void success(Abs<Pinglun> model, Response response)
	{
		dialog.dismiss();
		if (model.isSuccess())
		{
			// The total arrives as a string and is parsed here, before initListView shows it.
			pinglunNumber=Integer.valueOf(model.total);
			if (isPulltoDown)
			{
				isPulltoDown = false;
				// A refresh restarts paging, so the next pull-up asks for start 1 again.
				downStart = 0;
				newsList.clear();
				// The adapter gets the new list through refresh, so later appends reach the list
				// it displays.
				newsList = model.data;
				mListAdapter.refresh(newsList);
			} else
			{
				// On an initial or pull-up load, a total of "0" counts as nothing more to load.
				if ("0".equals(model.total))
				{
					Toast.makeText(PinglunActivity.this, "全部加载完毕", Toast.LENGTH_SHORT).show();
					mListView.onRefreshComplete();
				} else
				{
					// Empty means either the first load or a reload after a post, so the list view
					// is built now.
					if (newsList.size() <= 0)
					{
						newsList = model.data;
						initListView();
					} else
					{
						// 不是下拉刷新
						newsList.addAll(model.data);
						mListAdapter.refresh(newsList);
					}
				}
			}
		} else
		{
			// Any unsuccessful response is reported as no comments yet.
			Toast.makeText(PinglunActivity.this, "还没有评论，赶快评论一个吧", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// Repeats the send-button path for the keyboard's send action.
		if (actionId == EditorInfo.IME_ACTION_SEND)
		{
			pl_content = et_content.getText().toString();
			if (pl_content.length() == 0)
			{
				Toast.makeText(PinglunActivity.this, "请输入内容", 3000).show();
			} else
			{
				if (getLoginUser() != null)
				{
					dialog.show();
					Api.get().PostPinglun(contentid, pl_content, MyConfiguration.clientType, uid, new Callback<Abs>()
					{

						@Override
						public void failure(RetrofitError error)
						{
							dialog.dismiss();
						}

						@Override
						public void success(Abs result, Response response)
						{
							if (result.isSuccess())
							{
								dialog.dismiss();
								Toast.makeText(PinglunActivity.this, "评论成功", 3000).show();
								et_content.setText("");
								newsList.clear();
								loadpinglun();
							} else
							{
								dialog.dismiss();
								Toast.makeText(PinglunActivity.this, result.msg, Toast.LENGTH_LONG).show();
							}
						}
					});
				} else
				{
					// 未登录
					Toast.makeText(PinglunActivity.this, "亲，请先登录！", 3000).show();
					Intent intent = new Intent(this, MemberLoginActivity.class);
					startActivityForResult(intent, FROM_LOGIN);
				}
			}
		}
		// Returning false leaves the event unconsumed, so the editor's default handling still
		// runs.
		return false;
	}
    //重新加载文章评论数量,没用
	public void loadpinglunnumber()
	{
		Api.get().GetGraphicDetail(contentid, new Callback<AbsObject<GraphicResult>>()
		{

			@Override
			public void success(AbsObject<GraphicResult> result, Response response)
			{
				if (result.isSuccess())
				{
					tv_news_pl_number.setText(result.data.getCommentCount() + "评论");

				}

			}

			@Override
			public void failure(RetrofitError error)
			{

			}
		});
	}

	@Override
	protected void onDestroy()
	{
		// Removes the entry added to the activity manager in onCreate.
		super.onDestroy();
		MyActivityManager manager = MyActivityManager.getInstance();
		manager.popOneActivity(this);
	}
}
