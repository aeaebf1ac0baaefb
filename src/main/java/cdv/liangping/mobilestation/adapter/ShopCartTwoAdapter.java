/*
 * Backs one group's list of shopping-cart items, drawing each item's check mark, image, name,
 * price, quantity and error text. The check-mark and plus/minus taps change the shared Merchandise
 * objects directly, and the host's cart fragment is then told to recompute its totals.
 * isAllChecked is shared by all rows: while true, every row is drawn as checked whatever its own
 * flag says. Group-wide changes come back in through ClickChange, which applies one checked state
 * to every item. Quantity changes also post a "numberchanged" event on the default EventBus.
 */
package cdv.liangping.mobilestation.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.data.Merchandise;
import cdv.liangping.mobilestation.listener.ClickChangeListener;
import cdv.liangping.mobilestation.ui.ShopCartUI;
import cdv.liangping.mobilestation.ui.StoreMainActivty;
import cdv.liangping.mobilestation.util.Preference;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ShopCartTwoAdapter extends BaseAdapter implements ClickChangeListener{
	private Context mContext;
	private boolean isAllChecked = true;
	private ClickChangeListener mChangeListener;
	/**
	 * Passed back unchanged to the listener so it can tell which group's adapter reported the
	 * change.
	 */
	private int adapterInNumber;
	private List<Merchandise> merchandiseList;

	/**
	 * Package-private, so adapters are built only from inside this package.
	 */
	ShopCartTwoAdapter(Context mContext, int adapterInNumber,
			List<Merchandise> merchandiseList, ClickChangeListener mChangeListener) {
		this.mContext = mContext;
		this.adapterInNumber = adapterInNumber;
		this.merchandiseList = merchandiseList;
		this.mChangeListener = mChangeListener;
	}

	/**
	 * Swaps in the new list, then scans it: the first unchecked item clears isAllChecked and stops
	 * the loop.
	 */
	public void refresh(List<Merchandise> childDatas){
		merchandiseList = childDatas;
		for (Merchandise merchandise : merchandiseList) {
			if(!merchandise.isChecked){
				isAllChecked = false;
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return merchandiseList.size();
	}

	public Object getItem(int position) {
		return merchandiseList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_shopcart_item_two, null);
			viewHolder = new ViewHolder();
			viewHolder.imgview_merchant_choose = (ImageView) convertView
					.findViewById(R.id.imgview_merchant_choose);

			viewHolder.imgview_mechant_goods = (ImageView) convertView
					.findViewById(R.id.imgview_mechant_goods);
			viewHolder.txtview_goods_name = (TextView) convertView
					.findViewById(R.id.txtview_goods_name);

			viewHolder.txtview_goods_price = (TextView) convertView
					.findViewById(R.id.txtview_goods_price);

			viewHolder.product_count = (TextView) convertView
					.findViewById(R.id.product_count);

			viewHolder.product_minus = (ImageView) convertView
					.findViewById(R.id.product_minus);

			viewHolder.product_plus = (ImageView) convertView
					.findViewById(R.id.product_plus);
			
			viewHolder.textiew_errormsg = (TextView) convertView
					.findViewById(R.id.textiew_errormsg);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Listeners are set again on every bind so that the position they capture matches the row
		// now reusing this view.
		viewHolder.initonClick(position);

		// An all-checked group draws every row selected without reading each item's flag.
		if (isAllChecked) {
			viewHolder.imgview_merchant_choose
					.setBackgroundResource(R.drawable.cart_select);
		} else {
			if (merchandiseList.get(position).isChecked) {
				viewHolder.imgview_merchant_choose
						.setBackgroundResource(R.drawable.cart_select);
			} else {
				viewHolder.imgview_merchant_choose
						.setBackgroundResource(R.drawable.cart_normal);
			}
		}

		// The image view's tag holds the path last loaded into it, so a recycled row showing the
		// same item skips a reload.
		if (!TextUtils.equals((String) viewHolder.imgview_mechant_goods.getTag(), merchandiseList.get(position).getImgUrl())) {
			viewHolder.imgview_mechant_goods.setTag(merchandiseList.get(position)
					.getImgUrl());
			MyApplication.mbitmapUtils.display(
					viewHolder.imgview_mechant_goods, "http://shop-server.example:8090"
							+ merchandiseList.get(position).getImgUrl());
		}

		viewHolder.txtview_goods_name.setText(merchandiseList.get(position)
				.getName());

		viewHolder.txtview_goods_price.setText("￥"
				+ merchandiseList.get(position).getShopPrice());

		viewHolder.product_count.setText(merchandiseList.get(position)
				.getNumber());
		// Both counters start from the item's quantity string; a value that is not a whole number
		// makes Integer.valueOf throw NumberFormatException.
		viewHolder.originalProductCount = Integer.valueOf(merchandiseList.get(
				position).getNumber());
		viewHolder.productCount = Integer.valueOf(merchandiseList.get(position)
				.getNumber());

		// Quantities below 2 show the inactive minus icon, because the minus handler stops at 1.
		if (viewHolder.productCount < 2) {
			viewHolder.product_minus
					.setBackgroundResource(R.drawable.icon_product_minus_normal);
		}
		
		if (!TextUtils.isEmpty(merchandiseList.get(position)
				.getErroMsg())) {
			viewHolder.textiew_errormsg.setText(merchandiseList.get(position)
				.getErroMsg());
			viewHolder.textiew_errormsg.setVisibility(View.VISIBLE);
		} else {
			viewHolder.textiew_errormsg.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Keeps the row's views plus two counters: originalProductCount is the quantity at the last
	 * bind, productCount the value the taps change.
	 */
	class ViewHolder {
		ImageView imgview_merchant_choose;

		ImageView imgview_mechant_goods;
		TextView txtview_goods_name;
		TextView txtview_goods_price;

		TextView product_count;
		ImageView product_minus;
		ImageView product_plus;
		
		TextView textiew_errormsg;

		int originalProductCount;
		int productCount;

		void initonClick(final int position) {
			imgview_merchant_choose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Checking an item recounts every checked item: with 3 items of which 2 are
					// checked, checking the third gives 3 == 3, so isAllChecked becomes true and
					// is reported.
					if (!merchandiseList.get(position).isChecked) {
						merchandiseList.get(position).isChecked = true;
						int checkednumber = 0;
						for (final Merchandise item : merchandiseList) {
							if (item.isChecked) {
								checkednumber++;
							}
						}
						if (checkednumber == merchandiseList.size()) {
							isAllChecked = true;
						} else {
							isAllChecked = false;
						}
						mChangeListener.ClickChange(adapterInNumber, isAllChecked);
					} else {
						// Unchecking any one item always makes the group not-all-checked and
						// reports false.
						isAllChecked = false;
						merchandiseList.get(position).isChecked = false;
						mChangeListener.ClickChange(adapterInNumber, merchandiseList.get(position).isChecked);
					}

				}
			});

			product_plus.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 加数量
					product_plus.setSelected(true);
					// No upper limit is applied; the new count is written back to the item as a
					// string so totals and rebinding see it.
					productCount++;
					merchandiseList.get(position).setNumber(
							String.valueOf(productCount));
					if (productCount >= 2) {
						product_minus
								.setBackgroundResource(R.drawable.icon_product_minus_selected);
					}
					// The event is posted only when the count differs from its value at bind time.
					if (productCount != originalProductCount) {
						// 表示有变化
						EventBus.getDefault()
								.post(new Preference.ChangeEvent("numberchanged"));
					}
					refreshView();
				}
			});

			product_minus.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The count never drops below 1: from 2 a tap gives 1 and switches to the
					// inactive icon, and a further tap changes nothing.
					if (productCount < 2) {
						// 不能再减下去了
						product_minus.setSelected(false);
					} else {
						product_minus.setSelected(true);

						if (productCount == 2) {
							product_minus.setSelected(false);
						}

						productCount--;

						if (productCount < 2) {
							product_minus
									.setBackgroundResource(R.drawable.icon_product_minus_normal);
						}
						merchandiseList.get(position).setNumber(
								String.valueOf(productCount));
					}

					if (productCount != originalProductCount) {
						// 表示有变化
						EventBus.getDefault()
								.post(new Preference.ChangeEvent("numberchanged"));
					}

					refreshView();

				}
			});
		}

		/**
		 * The total refresh is reached through the host's cart fragment, so it only runs when the
		 * context is a StoreMainActivty or a ShopCartUI.
		 */
		private void refreshView() {// 更新当前商品的当前选择数量
			product_count.setText(String.valueOf(productCount));

			if (mContext instanceof StoreMainActivty) {
				StoreMainActivty.mShopCartFragment.refreshTotalCount();
			}
			if (mContext instanceof ShopCartUI) {
				((ShopCartUI) mContext).mShopCartFragment.refreshTotalCount();
			}
		}
	}

	/**
	 * Applies the given state to every item in this group, redraws, and refreshes the host's
	 * totals.
	 */
	@Override
	public void ClickChange(int position, boolean merchantIsChecked) {
		this.isAllChecked = merchantIsChecked;
		for (Merchandise item : merchandiseList) {
			item.isChecked = isAllChecked;
		}
		notifyDataSetChanged();
		
		if (mContext instanceof StoreMainActivty) {
			StoreMainActivty.mShopCartFragment.refreshTotalCount();
		}
		if (mContext instanceof ShopCartUI) {
			((ShopCartUI) mContext).mShopCartFragment.refreshTotalCount();
		}
	}
}
