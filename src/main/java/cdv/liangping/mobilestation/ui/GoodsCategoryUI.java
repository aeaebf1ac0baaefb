/*
 * Shows a paged goods list loaded from GbApi, either for a category or for a search condition
 * passed in the intent. Tapping a sort header changes mSortType and mSortMethod, showSort redraws
 * the headers, and load(1) reloads the list. load chooses one of five API calls. Its callback
 * replaces the list for page 1 and appends for later pages, and it moves mPage forward only when a
 * page succeeds and is not empty. Praise and down-vote clicks need a signed-in user; the server's
 * new counts are written back into the goods item and the list is redrawn.
 */
package cdv.liangping.mobilestation.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.GbApi;
import cdv.liangping.mobilestation.data.ListGoods;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 商品列表：某分类的商品或搜索结果，可按价格（升/降）或销量排序，上拉翻页，赞/踩
 */
public class GoodsCategoryUI extends AbsActionUI implements View.OnClickListener {
	public static final String SORT_PRICE = "price";
	public static final String SORT_SALE = "sale";
	public static final String ASC = "asc";
	public static final String DESC = "desc";
	/**
	 * Every request sends this page size; page numbers start at 1.
	 */
	private static final int PAGE_SIZE = 10;
	private static final int SELECTED_COLOR = 0xFFD9343A;
	private static final int NORMAL_COLOR = 0xFF333333;

	private PullToRefreshListView mGoodsList;
	private TextView mSortPrice;
	private TextView mSortSale;
	private View mPriceView;
	private View mSaleView;
	private GoodsAdapter mAdapter;
	private List<ListGoods> mGoods = new ArrayList<ListGoods>();

	private String mCategoryId;
	private String mCondition;
	private String mAreaId;
	private boolean isKjh;
	private String mSortType;// null：默认顺序
	private String mSortMethod;
	/**
	 * This is the last page that loaded successfully; pulling up asks for mPage + 1.
	 */
	private int mPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_category);
		setTitle(getIntent().getStringExtra("title"));
		mCategoryId = getIntent().getStringExtra("category_id");
		mCondition = getIntent().getStringExtra("condition");
		mAreaId = getIntent().getStringExtra("area_id");
		if (TextUtils.isEmpty(mAreaId)) {
			// 没有指定地区时用商城里选择的地区
			mAreaId = getPreference().getString("SelectCountryId");
		}
		// An empty preference value is passed on as null, not as an empty string.
		if (TextUtils.isEmpty(mAreaId)) {
			mAreaId = null;
		}
		// When true, load uses the kjh_ variants of the search and list calls.
		isKjh = "2".equals(StoreMainActivty.id);

		mSortPrice = (TextView) findViewById(R.id.shop_sort_price);
		mSortSale = (TextView) findViewById(R.id.shop_sort_sale);
		mPriceView = findViewById(R.id.price_view);
		mSaleView = findViewById(R.id.sale_view);
		mSortPrice.setOnClickListener(this);
		mSortSale.setOnClickListener(this);

		mGoodsList = (PullToRefreshListView) findViewById(R.id.goods_list);
		// (true, false) selects the pull-down header labels and (false, true) the pull-up footer
		// labels, which are set just below.
		ILoadingLayout startLabels = mGoodsList.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");
		ILoadingLayout endLabels = mGoodsList.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开加载...");
		// BOTH turns on pull-down refresh of page 1 and pull-up loading of the next page.
		mGoodsList.setMode(PullToRefreshBase.Mode.BOTH);
		mGoodsList.setAdapter(mAdapter = new GoodsAdapter(this));
		mGoodsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				load(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				load(mPage + 1);
			}
		});
		mGoodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is taken from the parent's adapter because positions in this list are
				// offset by its header, and a header position gives null, which the check below
				// skips.
				ListGoods goods = (ListGoods) parent.getAdapter().getItem(position);
				if (goods != null) {
					Intent intent = new Intent(GoodsCategoryUI.this, ProductDetailedUI.class);
					intent.putExtra("productId", goods.contentid);
					startActivity(intent);
				}
			}
		});
		showSort();
		load(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The first tap on price, or a tap after sorting by sales, sorts ascending; each further
		// tap on price flips the direction, for example asc, desc, asc.
		case R.id.shop_sort_price:
			// 第一次按价格从低到高，再点一次反过来
			if (SORT_PRICE.equals(mSortType) && ASC.equals(mSortMethod)) {
				mSortMethod = DESC;
			} else {
				mSortMethod = ASC;
			}
			mSortType = SORT_PRICE;
			break;
		case R.id.shop_sort_sale:
			// Sales order is always descending, best sellers first.
			mSortType = SORT_SALE;
			mSortMethod = DESC;
			break;
		// Any other view returns without redrawing the headers or reloading.
		default:
			return;
		}
		showSort();
		load(1);
	}

	private void showSort() {
		boolean byPrice = SORT_PRICE.equals(mSortType);
		boolean bySale = SORT_SALE.equals(mSortType);
		mSortPrice.setText(byPrice ? (ASC.equals(mSortMethod) ? "价格 ↑" : "价格 ↓") : "价格");
		mSortPrice.setTextColor(byPrice ? SELECTED_COLOR : NORMAL_COLOR);
		mSortSale.setTextColor(bySale ? SELECTED_COLOR : NORMAL_COLOR);
		// INVISIBLE rather than GONE keeps the indicator's space, so the header layout does not
		// move when the sort changes.
		mPriceView.setVisibility(byPrice ? View.VISIBLE : View.INVISIBLE);
		mSaleView.setVisibility(bySale ? View.VISIBLE : View.INVISIBLE);
	}

	/** 载入第 page 页（从1开始）；第1页替换列表，其后的页接在后面 */
	private void load(final int page) {
		Callback<Abs<ListGoods>> cb = new Callback<Abs<ListGoods>>() {
			@Override
			public void success(Abs<ListGoods> result, Response response) {
				// The refresh spinner is stopped first in both callbacks, so it ends even when the
				// reply is an error.
				mGoodsList.onRefreshComplete();
				if (!"1".equals(result.status)) {
					if (result.msg != null) {
						makeToast(result.msg);
					}
					return;
				}
				// A null data list is treated as an empty page.
				List<ListGoods> data = result.data == null ? new ArrayList<ListGoods>() : result.data;
				// Page 1 clears the list even when it is empty. The empty message depends on
				// whether this is a search.
				if (page == 1) {
					mGoods.clear();
					if (data.isEmpty()) {
						makeToast(mCondition != null ? "没有找到相关商品" : "暂无商品");
					}
				} else if (data.isEmpty()) {
					makeToast("全部加载完毕");
					return;
				}
				mPage = page;
				mGoods.addAll(data);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void failure(RetrofitError error) {
				mGoodsList.onRefreshComplete();
				makeToast("网络错误");
			}
		};
		GbApi api = GbApi.getGbApi();
		// A search goes to kjh_searchgoods or searchgoods. Otherwise kjh mode uses
		// kjh_refreshGoods, the default order uses goodlist (which takes no sort arguments), and
		// any chosen sort uses refreshGoods.
		if (mCondition != null) {
			if (isKjh) {
				api.kjh_searchgoods(mCondition, mAreaId, "1", mSortType, mSortMethod, page, PAGE_SIZE, cb);
			} else {
				api.searchgoods(mCondition, mAreaId, mSortType, mSortMethod, page, PAGE_SIZE, cb);
			}
		} else if (isKjh) {
			api.kjh_refreshGoods(mAreaId, mCategoryId, mSortType, mSortMethod, page, PAGE_SIZE, cb);
		} else if (mSortType == null) {
			api.goodlist(mCategoryId, mAreaId, page, PAGE_SIZE, cb);
		} else {
			api.refreshGoods(mAreaId, mCategoryId, mSortType, mSortMethod, page, PAGE_SIZE, cb);
		}
	}

	/** 赞（status 1）或踩（status 0），回来的数目写回商品 */
	private void praise(final ListGoods goods, int status) {
		// A user who is not signed in is sent to the login screen and no request is made.
		if (!isSign()) {
			startActivity(new Intent(this, MemberLoginActivity.class));
			return;
		}
		// contentid is parsed as an int, so a non-numeric id throws NumberFormatException before
		// any request is sent.
		GbApi.getGbApi().GotoPraise(getUserId(), Integer.parseInt(goods.contentid), status, new Callback<Abs<String>>() {
			@Override
			public void success(Abs<String> result, Response response) {
				if ("1".equals(result.status)) {
					// The server's counts replace the local ones on the same object that the
					// adapter shows.
					goods.praise_num = result.praise_num;
					goods.down_num = result.down_num;
					mAdapter.notifyDataSetChanged();
				} else if (result.msg != null) {
					makeToast(result.msg);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				makeToast("网络错误");
			}
		});
	}

	class GoodsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		GoodsAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mGoods.size();
		}

		@Override
		public Object getItem(int position) {
			return mGoods.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is just the row position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.goods_list_item, parent, false);
				holder = new ViewHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.goods_img);
				holder.name = (TextView) convertView.findViewById(R.id.goods_name);
				holder.price = (TextView) convertView.findViewById(R.id.goods_price);
				holder.oldPrice = (TextView) convertView.findViewById(R.id.shop_price_old);
				holder.sale = (TextView) convertView.findViewById(R.id.sale_number);
				holder.zan = (LinearLayout) convertView.findViewById(R.id.ll_zan);
				holder.zanNum = (TextView) convertView.findViewById(R.id.tv_zan);
				holder.cai = (LinearLayout) convertView.findViewById(R.id.ll_cai);
				holder.caiNum = (TextView) convertView.findViewById(R.id.tv_cai);
				// Strike-through is set once, when the row is inflated, and stays on reused rows.
				holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ListGoods goods = mGoods.get(position);
			MyApplication.mbitmapUtils.display(holder.img, MyConfiguration.GBAPI + goods.goods_thumb);
			holder.name.setText(goods.goods_name);
			holder.price.setText("￥" + goods.shop_price);
			holder.oldPrice.setText("￥" + goods.market_price);
			holder.sale.setText("已售" + goods.goods_sale_number + "件");
			holder.zanNum.setText(String.valueOf(goods.praise_num));
			holder.caiNum.setText(String.valueOf(goods.down_num));
			// New listeners are made on every bind so that they hold this row's current goods
			// item; a reused row never acts on the item it showed before.
			holder.zan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					praise(goods, 1);
				}
			});
			holder.cai.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					praise(goods, 0);
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView img;
		TextView name;
		TextView price;
		TextView oldPrice;
		TextView sale;
		LinearLayout zan;
		TextView zanNum;
		LinearLayout cai;
		TextView caiNum;
	}
}
