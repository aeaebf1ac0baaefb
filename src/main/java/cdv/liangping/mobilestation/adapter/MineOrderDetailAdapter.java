/*
 * Lists the goods of one order detail, taking each row's thumbnail, name, price and amount from
 * detailedModel.goods_msg at that position. Each row is inflated once and reused through a
 * ButterKnife-bound ViewHolder kept in the view's tag. The model is fixed at construction and the
 * adapter has no refresh method, so showing new data takes a new adapter. It uses the same row
 * layout as MineOrderAdapterTwo, but its rows carry no click handling.
 */
package cdv.liangping.mobilestation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.data.MineOrderDetailedModel;

public class MineOrderDetailAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * goods_msg must be non-null, because the count and every row read it directly.
	 */
	private MineOrderDetailedModel detailedModel;

	public MineOrderDetailAdapter(Context mCon,
			MineOrderDetailedModel detailedModel) {
		this.mContext = mCon;
		this.detailedModel = detailedModel;

	}

	@Override
	public int getCount() {
		return detailedModel.goods_msg.size();
	}

	@Override
	public Object getItem(int position) {
		return detailedModel.goods_msg.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_confirm_order_two, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The image address is MyConfiguration.GBAPI with the item's goods_thumb appended.
		MyApplication.mbitmapUtils.display(viewHolder.mGoodsImg, MyConfiguration.GBAPI
						+ detailedModel.goods_msg.get(position).goods_thumb);
		viewHolder.mGoodsName
				.setText(detailedModel.goods_msg.get(position).goods_name);
		// The price text is set exactly as stored, without the yuan sign that MineOrderAdapterTwo
		// adds.
		viewHolder.mGoodsPrice
				.setText(detailedModel.goods_msg.get(position).shop_price);
		// The amount gets a multiplication-sign prefix, so an amount of 3 shows as ×3.
		viewHolder.mGoodsNumber.setText("×"
				+ detailedModel.goods_msg.get(position).goods_amount);

		return convertView;
	}

	class ViewHolder {
		@Bind(R.id.imgview_goods)
		ImageView mGoodsImg;
		@Bind(R.id.textview_goods_title)
		TextView mGoodsName;
		@Bind(R.id.textview_goods_price)
		TextView mGoodsPrice;
		@Bind(R.id.textview_goods_number)
		TextView mGoodsNumber;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}

	}

}
