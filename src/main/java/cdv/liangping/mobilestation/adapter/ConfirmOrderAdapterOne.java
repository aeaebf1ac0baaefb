/*
 * Builds one row per Merchant on the confirm-order screen: the name, the freight text and a block
 * of that merchant's goods. The goods are not shown in a nested list view. For each row, a
 * ConfirmOrderAdapterTwo is made over the merchant's goods, and every view it returns is added to
 * the row's LinearLayout.
 */
package cdv.liangping.mobilestation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.data.Merchant;

import java.util.List;

/**
 * 确认订单界面的商家列表adapter：每行一个商家（名称、运费）及其商品
 */
public class ConfirmOrderAdapterOne extends BaseAdapter {

	private List<Merchant> merchantList;
	private Context mContext;

	public ConfirmOrderAdapterOne(Context mContext, List<Merchant> merchantList) {
		this.mContext = mContext;
		this.merchantList = merchantList;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// The ViewHolder is stored as the row's tag, so recycled rows skip the findViewById
		// lookups.
		ViewHolder mViewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_confirm_order_one, null);
			mViewHolder = new ViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		Merchant merchant = merchantList.get(position);
		mViewHolder.mMerchantName.setText(merchant.getName());
		// The freight text is used as given, e.g. wuliu "12" shows as 运费：￥12.
		mViewHolder.mFreight.setText("运费：￥" + merchant.getWuliu());

		// 商品列表：由ConfirmOrderAdapterTwo生成每个商品的View，依次加入
		mViewHolder.mGoodsLayout.removeAllViews();
		// The goods layout was cleared just above because a recycled row still holds the previous
		// merchant's goods views, which would otherwise pile up.
		ConfirmOrderAdapterTwo goodsAdapter = new ConfirmOrderAdapterTwo(
				mContext, merchant.getMerchandises());
		// Each goods view is requested with a null convertView, so all of them are built again
		// every time the row is shown.
		for (int i = 0; i < goodsAdapter.getCount(); i++) {
			mViewHolder.mGoodsLayout.addView(goodsAdapter.getView(i, null,
					mViewHolder.mGoodsLayout));
		}

		return convertView;
	}

	class ViewHolder {
		TextView mMerchantName;
		TextView mFreight;
		LinearLayout mGoodsLayout;

		ViewHolder(View view) {
			mMerchantName = (TextView) view.findViewById(R.id.textview_merchant_name);
			mFreight = (TextView) view.findViewById(R.id.tv_freight);
			mGoodsLayout = (LinearLayout) view.findViewById(R.id.listview_goods);
		}
	}
}
