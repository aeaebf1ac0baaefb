/*
 * Feeds a list with the goods of one order, taking each row's thumbnail, name, price and amount
 * from goodsList.data at that position. Each row is inflated once and then reused through a
 * ViewHolder kept as the view's tag, with its fields bound by ButterKnife. Tapping a row opens
 * MineOrderDetailUI with the order number of the single order passed to the constructor, so every
 * row leads to the same order. refresh swaps in a new item list and redraws the rows.
 */
package cdv.liangping.mobilestation.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.data.MineOrderResult;
import cdv.liangping.mobilestation.ui.MineOrderDetailUI;

public class MineOrderAdapterTwo extends BaseAdapter {

	private Context mContext;

	/*
	 * 在主页的状态
	 */
	private int adapterInNumber;

	/**
	 * The order whose order_sn every row click passes on to the detail screen.
	 */
	private MineOrderResult mineOrderResult;

	/**
	 * Must be non-null with a non-null data list before the list first asks for the count, because
	 * getCount and getView read data directly.
	 */
	private MineOrderResult.Item goodsList;

	public MineOrderAdapterTwo(Context mCon, MineOrderResult model,
			MineOrderResult.Item goodsList) {
		this.mContext = mCon;
		this.mineOrderResult = model;
		this.goodsList = goodsList;
	}

	public MineOrderAdapterTwo(Context mCon, int adapterInNumber,
			MineOrderResult model, MineOrderResult.Item goodsList) {
		this.mContext = mCon;
		this.adapterInNumber = adapterInNumber;
		this.mineOrderResult = model;
		this.goodsList = goodsList;
	}

	public void refresh(MineOrderResult.Item goodsList) {
		this.goodsList = goodsList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The row count is the number of goods in this order, so an empty data list shows no rows.
		return goodsList.data.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// A null convertView means there is no recycled row, so one is inflated and its holder is
		// stored in the tag for later reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_confirm_order_two, null);
			viewHolder = new ViewHolder(convertView);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The image address is MyConfiguration.GBAPI with the goods thumbnail path appended, and
		// mbitmapUtils loads it into the row image.
		MyApplication.mbitmapUtils.display(viewHolder.mGoodsImg,MyConfiguration.GBAPI+ goodsList.data.get(
						position).getGoods_thumb());
		viewHolder.mGoodsName.setText(goodsList.data.get(position)
				.getGoods_name());
		// The price is shown with a yuan sign in front, so a shop_price of 12.50 displays as
		// ¥12.50.
		viewHolder.mGoodsPrice.setText("¥"
				+ goodsList.data.get(position).getShop_price());
		viewHolder.mGoodsNumber.setText("×"
				+ goodsList.data.get(position).getGoods_amount());

		return convertView;
	}

	class ViewHolder {
		@Bind(R.id.imgview_goods)
		ImageView mGoodsImg;
		@Bind(R.id.textview_goods_number)
		TextView mGoodsNumber;
		@Bind(R.id.textview_goods_title)
		TextView mGoodsName;
		@Bind(R.id.textview_goods_price)
		TextView mGoodsPrice;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}

		// 跳转到详情
		@OnClick(R.id.ll_goods_item)
		public void onClick() {
			Intent intent = new Intent(mContext, MineOrderDetailUI.class);
			// The order number comes from the order given at construction and not from the tapped
			// item, so all rows send the same value.
			intent.putExtra(MineOrderDetailUI.ORDER_Id, mineOrderResult.getOrder_sn());
			mContext.startActivity(intent);
		}
		
	}

}
