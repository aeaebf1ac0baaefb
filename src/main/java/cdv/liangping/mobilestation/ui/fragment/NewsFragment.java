/*
 * Channel news page: a horizontal tab strip over a ViewPager, with one AbsListFragment per
 * channel. Channels come from ColumnListCache.userChannelList. onCreate wraps the cache's current
 * listener so that a network update first rebuilds tabs and pages, then forwards goOn to the
 * previous listener. showChannels copies the list into channels, which both the tab handlers and
 * ChannelPagerAdapter read. selectTab keeps tab colours and scroll position in step with the
 * pager. onViewCreated always rebuilds from the cache; onStart rebuilds only when the cache
 * differs from the shown copy.
 */
package cdv.liangping.mobilestation.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.data.ChannelItem;
import cdv.liangping.mobilestation.listener.GotoLitener;
import cdv.liangping.mobilestation.util.ColumnListCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻栏目页：顶部栏目标签，下面每个栏目一页 AbsListFragment。
 * 栏目来自 ColumnListCache（updateNetWork 取 /home/getMenu 并存库后回调 goOn）。
 */
public class NewsFragment extends Fragment {

	public ViewPager mViewPager;
	private HorizontalScrollView mColumnHorizontalScrollView;
	private LinearLayout mRadioGroup_content;
	/**
	 * Held as a copy, so the equals check in onStart compares what is on screen with the cache's
	 * current contents.
	 */
	private List<ChannelItem> channels = new ArrayList<ChannelItem>();

	public NewsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 栏目更新后先刷新标签和页面，再交给原来的监听（HomeActivity）
		final GotoLitener host = ColumnListCache.gotoLitener;
		ColumnListCache.setListener(new GotoLitener() {
			@Override
			public void goOn() {
				// If the update lands before the view exists, showChannels returns early and
				// onViewCreated builds from the cache instead.
				showChannels(ColumnListCache.userChannelList);
				if (host != null) {
					host.goOn();
				}
			}
		});
		// Starts the fetch; the wrapped goOn above runs when it completes.
		ColumnListCache.updateNetWork();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news_main, container, false);
		mColumnHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) view.findViewById(R.id.mRadioGroup_content);
		mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
		// Swiping pages moves the tab highlight; tapping a tab moves the pager, so both stay in
		// sync.
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showChannels(ColumnListCache.userChannelList);
	}

	@Override
	public void onStart() {
		super.onStart();
		// 栏目在页面不可见时更新了（那时 HomeActivity.onStop 已清掉监听）
		if (!channels.equals(ColumnListCache.userChannelList)) {
			showChannels(ColumnListCache.userChannelList);
		}
	}

	/**
	 * 按栏目重建标签和页面
	 */
	private void showChannels(List<ChannelItem> list) {
		// Nothing to rebuild when there is no view, whether the update arrived before onCreateView
		// or after onDestroyView, or when there are no channels. onViewCreated and onStart catch
		// up later.
		if (getView() == null || list == null) {
			return;
		}
		channels = new ArrayList<ChannelItem>(list);
		mRadioGroup_content.removeAllViews();
		int padding = getResources().getDimensionPixelSize(R.dimen.top_category_scroll_text_padding);
		for (int i = 0; i < channels.size(); i++) {
			TextView tab = new TextView(getActivity());
			tab.setText(channels.get(i).name);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, 0, padding, 0);
			// A final copy of the index for the listener; each tab jumps to its own page.
			final int position = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			mRadioGroup_content.addView(tab, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// A fresh adapter makes the pager requery getCount and the pages for the new channel list.
		mViewPager.setAdapter(new ChannelPagerAdapter(getChildFragmentManager()));
		// The tabs were just recreated unselected, so the highlight and scroll are reapplied for
		// the pager's current page.
		selectTab(mViewPager.getCurrentItem());
	}

	/**
	 * Highlights only the tab at position, then scrolls the strip so that tab's centre sits
	 * mid-strip. For example, a tab at left 400 and width 120 in a 720-wide strip gives 400 + 60 -
	 * 360 = 100.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			TextView tab = (TextView) mRadioGroup_content.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(getResources().getColor(i == position
					? R.color.top_category_scroll_view_text_selected_day
					: R.color.top_category_scroll_view_text_normal_day));
		}
		// getChildAt returns null for an index with no tab, in which case no scrolling happens.
		View selected = mRadioGroup_content.getChildAt(position);
		if (selected != null) {
			mColumnHorizontalScrollView.smoothScrollTo(selected.getLeft() + selected.getWidth() / 2
					- mColumnHorizontalScrollView.getWidth() / 2, 0);
		}
	}

	private class ChannelPagerAdapter extends FragmentPagerAdapter {

		ChannelPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			ChannelItem item = channels.get(position);
			Bundle args = new Bundle();
			// The channel id is passed as a string; the page's list fragment reads it back under
			// CATID.
			args.putString(AbsListFragment.CATID, String.valueOf(item.id));
			args.putString(AbsListFragment.NAME, item.name);
			args.putString(AbsListFragment.PROGRAMA_TYPE, item.type);
			args.putString(AbsListFragment.GROUPS, item.groups);
			AbsListFragment fragment = new AbsListFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return channels.size();
		}

		// 按栏目id区分页面，栏目顺序变化后不会拿错Fragment
		@Override
		public long getItemId(int position) {
			return channels.get(position).id;
		}
	}
}
