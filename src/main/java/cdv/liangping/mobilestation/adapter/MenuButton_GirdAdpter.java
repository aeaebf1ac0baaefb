/*
 * Grid adapter for MenuButton items: each cell shows an icon loaded through the shared
 * MyApplication.mbitmapUtils, with the button name below it. Cells are recycled through a
 * ViewHolder kept in the view's tag.
 */
package cdv.liangping.mobilestation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.data.MenuButton;

import java.util.ArrayList;

/**
 * 首页/更多 菜单按钮的网格adapter (图标+名称)
 */
public class MenuButton_GirdAdpter extends BaseAdapter {

	private ArrayList<MenuButton> myList;
	private Context mContext;

	public MenuButton_GirdAdpter(Context context, ArrayList<MenuButton> myList) {
		this.myList = myList;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public Object getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mviewHolder = null;
		// Only a missing convertView is inflated; otherwise the tag already holds the ViewHolder
		// set when the cell was first built.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_main_item, null);
			mviewHolder = new ViewHolder(convertView);
			convertView.setTag(mviewHolder);
		} else {
			mviewHolder = (ViewHolder) convertView.getTag();
		}

		MenuButton button = myList.get(position);
		// thumb is a relative path joined to a fixed server address; a null thumb would be
		// appended as the text null.
		MyApplication.mbitmapUtils.display(mviewHolder.iv_home_button, "http://media.example:8089" + button.thumb);
		mviewHolder.tv_home_button.setText(button.name);

		return convertView;
	}

	class ViewHolder {
		TextView tv_home_button;
		ImageView iv_home_button;

		ViewHolder(View view) {
			tv_home_button = (TextView) view.findViewById(R.id.tv_home_button);
			iv_home_button = (ImageView) view.findViewById(R.id.iv_home_button);
		}
	}

}
