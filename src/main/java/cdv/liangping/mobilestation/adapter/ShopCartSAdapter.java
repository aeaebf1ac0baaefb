/*
 * Drives the shopping cart list with one merchant per row. Each row shows a selection mark, the
 * merchant name and a nested ListView of that merchant's goods, fed by the ShopCartTwoAdapter
 * stored in adapters at the same index. Selection lives in each Merchant.isChecked plus the
 * isAllChecked flag. Both the row mark and the child adapters call ClickChange, which recounts the
 * checked merchants and updates the select-all mark and totals on the hosting StoreMainActivty or
 * ShopCartUI fragment. refresh rebuilds the child adapters and switches the host to its empty view
 * when no merchants remain.
 */
package cdv.liangping.mobilestation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.data.Merchant;
import cdv.liangping.mobilestation.listener.ClickChangeListener;
import cdv.liangping.mobilestation.ui.ShopCartUI;
import cdv.liangping.mobilestation.ui.StoreMainActivty;

import java.util.ArrayList;
import java.util.List;

public class ShopCartSAdapter extends BaseAdapter implements
		ClickChangeListener {

	private Context mContext;
	private List<Merchant> merchantList = new ArrayList<Merchant>();

	/**
	 * Index i holds the goods adapter for merchant i, and getView reads adapters.get(position), so
	 * entries must exist at least up to the last merchant index.
	 */
	private List<ShopCartTwoAdapter> adapters = new ArrayList<ShopCartTwoAdapter>();

	/**
	 * While this is true, every row shows the selected mark whatever its merchant's isChecked
	 * says.
	 */
	public boolean isAllChecked = true;

	public ShopCartSAdapter(Context mCon, List<Merchant> merchantList) {
		mContext = mCon;
		// The list must be non-null, because refresh reads its size in the loop before any null
		// test.
		refresh(merchantList);
	}

	public void refresh(List<Merchant> merchantList) {
		this.merchantList = merchantList;

		// Clearing before the rebuild keeps each adapter's index equal to its merchant's index.
		adapters.clear();

		for (int i = 0; i < merchantList.size(); i++) {
			// Each child adapter gets its merchant index and this adapter as its listener, so
			// checks on goods report back to ClickChange.
			ShopCartTwoAdapter adapter = new ShopCartTwoAdapter(mContext, i,
					merchantList.get(i).getMerchandises(), this);
			adapters.add(adapter);
			adapters.get(i).refresh(merchantList.get(i).getMerchandises());
		}

		this.notifyDataSetChanged();

		// An empty list switches the host screen to its empty state by hiding the cart list and
		// the bottom bar and showing the empty-cart view. A non-empty list leaves those views as
		// they are.
		if (merchantList != null && merchantList.size() == 0) {
			if (mContext instanceof StoreMainActivty) {
				((StoreMainActivty) mContext).mShopCartFragment.mCartListView
						.setVisibility(View.GONE);
				((StoreMainActivty) mContext).mShopCartFragment.mBottomLiearLayout
						.setVisibility(View.GONE);
				((StoreMainActivty) mContext).mShopCartFragment.mRelativeShowNull
						.setVisibility(View.VISIBLE);
			}

			if (mContext instanceof ShopCartUI) {
				((ShopCartUI) mContext).mShopCartFragment.mCartListView
						.setVisibility(View.GONE);
				((ShopCartUI) mContext).mShopCartFragment.mBottomLiearLayout
						.setVisibility(View.GONE);
				((ShopCartUI) mContext).mShopCartFragment.mRelativeShowNull
						.setVisibility(View.VISIBLE);
			}

		}

	}

	@Override
	public int getCount() {
		return merchantList.size();
	}

	@Override
	public Object getItem(int position) {
		return merchantList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_shopcart_item_one, null);
			viewHolder = new ViewHolder();
			viewHolder.chooseImg = (ImageView) convertView
					.findViewById(R.id.imgview_merchant_choose);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.txtview_merchant_name);
			viewHolder.goodsListView = (ListView) convertView
					.findViewById(R.id.listview_merchandise);
			
			// A freshly inflated row appends one more child adapter after the ones refresh built.
			// For example, with 2 merchants refresh fills indexes 0 and 1, the first inflation
			// adds index 2, and row 0 still uses adapters.get(0).
			ShopCartTwoAdapter adapter = new ShopCartTwoAdapter(mContext,
					position, merchantList.get(position).getMerchandises(), this);
			adapters.add(adapter);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The listener is attached again on every call, so a recycled row toggles the merchant at
		// its current position.
		viewHolder.onClick(position, adapters.get(position));
		
		if (isAllChecked) {
			viewHolder.chooseImg
					.setBackgroundResource(R.drawable.cart_select);
		} else {

			if (merchantList.get(position).isChecked) {
				viewHolder.chooseImg
						.setBackgroundResource(R.drawable.cart_select);
			} else {
				viewHolder.chooseImg
						.setBackgroundResource(R.drawable.cart_normal);
			}

		}
		

		viewHolder.nameText.setText(merchantList.get(position).getName());

		// The inner list is given the adapter for this merchant each time the row is shown,
		// whether the row is new or reused.
		viewHolder.goodsListView.setAdapter(adapters.get(position));
		// The inner list is stretched to the full height of its items, so all goods show inside
		// the outer row.
		setListViewHeightBasedOnChildren(viewHolder.goodsListView);
		viewHolder.goodsListView.setVerticalScrollBarEnabled(true);

		return convertView;
	}

	class ViewHolder {

		ImageView chooseImg;

		TextView nameText;

		ListView goodsListView;

		private void onClick(final int position, final ShopCartTwoAdapter adapter) {
			chooseImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Flips this merchant's check state.
					if (merchantList.get(position).isChecked) {
						merchantList.get(position).isChecked = false;
					} else {
						merchantList.get(position).isChecked = true;
					}

					// The row is redrawn first, then the state is reported to ClickChange for the
					// select-all mark and totals, then to the child adapter so it can match its
					// goods to the merchant's state.
					notifyDataSetChanged();
					ClickChange(position,
							merchantList.get(position).isChecked);
					
					adapters.get(position).ClickChange(
							position,
							merchantList.get(position).isChecked);
					
				}
			});
		}
	}

	/**
	 * Measures each child of the list with no size limits, because measure(0, 0) passes
	 * UNSPECIFIED specs. It then sets the list height to the sum of those heights plus one divider
	 * between each pair. For example, 3 items of 100 px with 2 px dividers give 300 + 2 × 2 = 304
	 * px.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}

	@Override
	public void ClickChange(int position, boolean isAllChecked) {

		if (isAllChecked) {
			merchantList.get(position).isChecked = true;
		} else {
			merchantList.get(position).isChecked = false;
		}

		// Counts the checked merchants. For example, with 3 merchants and 2 checked, the count is
		// 2, so isAllChecked becomes false and the select-all mark shows as normal.
		int checkNumber = 0;

		for (Merchant merchant : merchantList) {
			if (merchant.isChecked) {
				checkNumber++;
			}
		}

		// An empty merchant list also meets this test, since 0 equals 0, and is treated as all
		// checked.
		if (checkNumber == merchantList.size()) {

			this.isAllChecked = true;

			if (mContext instanceof StoreMainActivty) {
				((StoreMainActivty) mContext).mShopCartFragment.mImgChoose
						.setBackgroundResource(R.drawable.cart_select);
			} else {
				((ShopCartUI) mContext).mShopCartFragment.mImgChoose
						.setBackgroundResource(R.drawable.cart_select);
			}

		} else {

			this.isAllChecked = false;

			if (mContext instanceof StoreMainActivty) {
				((StoreMainActivty) mContext).mShopCartFragment.mImgChoose
						.setBackgroundResource(R.drawable.cart_normal);
			} else {
				((ShopCartUI) mContext).mShopCartFragment.mImgChoose
						.setBackgroundResource(R.drawable.cart_normal);
			}

		}

		notifyDataSetChanged();

		// The host recomputes its totals only after the flags and rows have been updated.
		if (mContext instanceof StoreMainActivty) {
			((StoreMainActivty) mContext).mShopCartFragment.refreshTotalCount();
		} else {
			((ShopCartUI) mContext).mShopCartFragment.refreshTotalCount();
		}
	}

}
