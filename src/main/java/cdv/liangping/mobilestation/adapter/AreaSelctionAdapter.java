/*
 * Shows a list of Area objects as one text row each, using the area name; refresh swaps in a whole
 * new list and tells the attached view to redraw.
 */
package cdv.liangping.mobilestation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.data.Area;

import java.util.List;

/**
 * 地区选择列表adapter
 */
public class AreaSelctionAdapter extends BaseAdapter {

	private List<Area> areaList;
	private Context mContext;

	public AreaSelctionAdapter(Context context, List<Area> areaList) {
		this.mContext = context;
		this.areaList = areaList;
	}

	/** 刷新数据 */
	public void refresh(List<Area> areaList) {
		// The list must not be null, because getCount and getView call it without a check; it is
		// kept by reference, not copied.
		this.areaList = areaList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return areaList.size();
	}

	@Override
	public Object getItem(int position) {
		return areaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is given; a recycled row keeps its layout
		// and only its text is reset.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_areaselection, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_area_name);
		name.setText(areaList.get(position).getName());
		return convertView;
	}
}
