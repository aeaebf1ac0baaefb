/*
 * Base list adapter over a List<T> in which subclasses supply only a layout and the binding. For
 * each position, getView passes the recycled view, the layout id from newView and the position to
 * Holder.get, then has the subclass bind the item to the returned Holder and shows that Holder's
 * content view.
 */
package cdv.liangping.mobilestation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cdv.liangping.mobilestation.util.Holder;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器，子类只需给出布局和绑定数据
 */
public abstract class AbsAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mData;

	public AbsAdapter(Context context) {
		this(context, new ArrayList<T>());
	}

	public AbsAdapter(Context context, List<T> data) {
		mContext = context;
		// A null list becomes an empty one, so getCount gives 0 instead of failing.
		mData = data == null ? new ArrayList<T>() : data;
	}

	public abstract int newView(int position);

	public abstract void bindView(Holder holder, T item);

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = Holder.get(mContext, convertView, parent, newView(position), position);
		bindView(holder, getItem(position));
		return holder.getContentView();
	}
}
