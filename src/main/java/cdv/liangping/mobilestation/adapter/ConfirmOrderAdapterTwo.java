/*
 * List adapter for the order confirmation rows, one row per Merchandise showing its image, name,
 * shop price and quantity. The image is loaded through the shared BitmapUtils from GBAPI plus the
 * item's image path. The quantity is prefixed with a multiplication sign, so a number of 3
 * displays as ×3. Views are reused through a ViewHolder kept in the row's tag.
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
import cdv.liangping.mobilestation.data.Merchandise;

import java.util.List;

public class ConfirmOrderAdapterTwo extends BaseAdapter {

	private List<Merchandise> merchandiseList;

	private Context mContext;

	/**
	 * Package-private, so only code in the adapter package can construct it; the given list is
	 * held, not copied.
	 */
	ConfirmOrderAdapterTwo(Context mContext,
			List<Merchandise> merchandiseList) {
		this.mContext = mContext;
		this.merchandiseList = merchandiseList;
	}

	@Override
	public int getCount() {
		return merchandiseList.size();
	}

	@Override
	public Object getItem(int position) {
		return merchandiseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position serves as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			// Inflating with a null parent means the root layout parameters from the row XML are
			// not applied.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_confirm_order_two, null);
			mViewHolder = new ViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		MyApplication.mbitmapUtils.display(mViewHolder.mGoodsImg,
				MyConfiguration.GBAPI
						+ merchandiseList.get(position).getImgUrl());
		mViewHolder.mGoodsName.setText(merchandiseList.get(position).getName());
		mViewHolder.mGoodsPrice.setText(merchandiseList.get(position)
				.getShopPrice());
		mViewHolder.mGoodsNumber
				.setText("×" + merchandiseList.get(position).getNumber());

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
