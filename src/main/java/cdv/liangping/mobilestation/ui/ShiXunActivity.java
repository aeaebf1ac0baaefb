/*
 * Shows a paged list of items fetched through WltApi.GetCurrentEvent, with pull-down to reload
 * from the start and pull-up to append the next page. Every request reports back to this
 * activity's success or failure callbacks. They read the isPulltoDown flag and the start offset to
 * decide whether to replace the list, append to it or roll the offset back. The adapter and
 * refresh listeners are set up only when the first non-empty page arrives, in initListView. The
 * adapter reads shixunResult directly, so every change to that list is followed by refresh.
 */
package cdv.liangping.mobilestation.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.WltApi;
import cdv.liangping.mobilestation.data.ShiXunResult;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShiXunActivity extends AbsActionUI implements retrofit.Callback<ShiXunResult>{

	private String title;
	/**
	 * Offset of the last page requested; it moves up by length on each pull-up, is reset to 0
	 * after a pull-down reload and is stepped back when a pull-up fails.
	 */
	private int start=0;
	/**
	 * Page size used with start, e.g. the third page asks for offset 40 and length 20.
	 */
	private int length=20;
	@ViewInject(R.id.shixun_list)
	// 列表及其适配器
	private PullToRefreshListView mListView;
	private ListAdapter mListAdapter;
	/**
	 * Shared with the adapter; success treats a null shixu list here as the first load.
	 */
	private ShiXunResult shixunResult = new ShiXunResult();
	// 用来判断列表是否是下拉刷新
	private boolean isPulltoDown = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shixun);
		ViewUtils.inject(this);
		title=getIntent().getStringExtra("name");
		setTitle(title);
		// Asks for the first page at offset 0; the list view gets its adapter and listeners only
		// after this returns a non-empty result.
		WltApi.getWltApi().GetCurrentEvent(start,length , this);
	}

	@Override
	public void success(ShiXunResult result, Response arg1) {
		// On a pull-down reload the new page replaces the whole list instead of being appended.
		if(isPulltoDown)
		{
			isPulltoDown=false;
			// 刷新数据
			start=0;
			shixunResult.shixu.clear();
			shixunResult.shixu=result.shixu;
			mListAdapter.refresh();
		}
		else {
			//结果为0，提示全部加载完毕
			if(result.shixu.size()==0){
				Toast.makeText(this, "全部加载完毕", Toast.LENGTH_SHORT).show();
				mListView.onRefreshComplete();
			}else{
				// 第一次获得数据
				if (shixunResult.shixu == null) {
					// Takes the response object itself, so from here on the adapter reads
					// result.shixu.
					shixunResult = result;
					initListView();
				}
				//追加数据
				else{
					shixunResult.shixu.addAll(result.shixu);
					mListAdapter.refresh();
				}
			}
		}
	}

	@Override
	public void failure(RetrofitError arg0) {
		Toast.makeText(this, "暂无数据", Toast.LENGTH_SHORT).show();
		// 上拉失败时退回偏移，下拉失败时清除标记
		if (isPulltoDown) {
			isPulltoDown = false;
		} else if (mListView.isRefreshing()) {
			// Example: a pull-up from offset 20 sets start to 40; if that call fails start goes
			// back to 20, so the next pull-up asks for 40 again.
			start -= length;
		}
		// Ends the loading indicator whatever kind of request failed.
		mListView.onRefreshComplete();
	}
		
	/**
	 * 初始化列表
	 * */
	private void initListView() {
		// Header labels for the pull-down side come from getLoadingLayoutProxy(true, false), and
		// footer labels for pull-up come from (false, true).
		ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在载入...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在载入...");// 刷新时
		endLabels.setReleaseLabel("放开加载...");// 上拉达到一定距离时，显示的提示

		// 上拉刷新下拉刷新都可以
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		if (shixunResult != null) {
			mListAdapter = new ListAdapter();
			mListView.setAdapter(mListAdapter);
		}
		// OnRefreshListener2 splits the two directions: pull-down sets the flag that success
		// reads, and pull-up advances start before asking for the next page.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				String label = DateUtils.formatDateTime(ShiXunActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				isPulltoDown = true;
				ShiXunActivity.this.onPullDownToRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 当上拉加载
				start += length;
				onPullUPToRefresh(start);
			}
		});
	}
	
	/**
	 * 下拉刷新
	 * */
	public void onPullDownToRefresh() {
		// Always asks for the first 20 items; success then resets start to 0.
		WltApi.getWltApi().GetCurrentEvent(0,20 ,this);
	}

	/**
	 * 上拉刷新
	 * */
	public void onPullUPToRefresh(int offset) {
		WltApi.getWltApi().GetCurrentEvent(offset,length ,this);
	}
	
	class ViewHolder {
		@ViewInject(R.id.x_TextViewOne)
		TextView _TextViewTitle;
		@ViewInject(R.id.x_TextViewTwo)
		TextView _TextViewTime;
		@ViewInject(R.id.x_TextViewThree)
		TextView _TextViewContent;
	}
	
	/**
	 * 列表适配器
	 * */
	public class ListAdapter extends BaseAdapter {
		/**
		 * 刷新整个列表
		 * */
		public void refresh() {
			// Also ends the pull-to-refresh indicator, which is why success calls it after both a
			// reload and an append.
			mListAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
		}

		@Override
		public int getCount() {
			// Reports 0 rows while there is no result object.
			return shixunResult == null ? 0 : shixunResult.shixu.size();
		}

		@Override
		public Object getItem(int position) {
			return shixunResult.shixu.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Reuses recycled rows: the ViewHolder kept as the view tag spares a new view
			// injection on each bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(ShiXunActivity.this).inflate(R.layout.shixun_item,null);
				viewHolder = new ViewHolder();
				ViewUtils.inject(viewHolder, convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder._TextViewTitle.setText(shixunResult.shixu.get(position).title);
			viewHolder._TextViewContent.setText(shixunResult.shixu.get(position).content);
			viewHolder._TextViewTime.setText(shixunResult.shixu.get(position).time);
			return convertView;
		}
	}
	
}
