/*
 * Grid adapter that shows one category button per Home_Button. The icon is loaded through the
 * shared BitmapUtils from GBAPI plus the item's image path, and the label shows its category name.
 * Tapping the icon opens GoodsCategoryUI with the category id and name as extras. Rows reuse
 * inflated views through a ViewHolder stored in the view's tag.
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

import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.data.Home_Button;
import cdv.liangping.mobilestation.ui.GoodsCategoryUI;

import java.util.ArrayList;

public class Button_GirdAdpter extends BaseAdapter {

	private ArrayList<Home_Button> myList;
	private LayoutInflater mInflater;
	private Context mContext;

	public Button_GirdAdpter(Context context, ArrayList<Home_Button> myList) {
		this.myList = myList;
		this.mContext = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Position serves as the id, so ids follow list order rather than the items themselves.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mviewHolder = null;
		// A recycled view already carries its holder in the tag, so view lookups only happen on
		// first inflation.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.home_button_item, null);
			mviewHolder = new ViewHolder(convertView);
			convertView.setTag(mviewHolder);
		} else {
			mviewHolder = (ViewHolder) convertView.getTag();
		}
		
		MyApplication.mbitmapUtils.display(mviewHolder.iv_home_button, MyConfiguration.GBAPI + myList.get(position).getImage_url());
		mviewHolder.tv_home_button.setText(myList.get(position).getCategory_name());
		
		// The listener is replaced on every call because a recycled view may have shown another
		// position, and the captured position is the row's current one.
		mviewHolder.iv_home_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,GoodsCategoryUI.class);
				intent.putExtra("category_id", myList.get(position).getCategory_id());
				intent.putExtra("title", myList.get(position).getCategory_name());
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Its fields are filled by ButterKnife.bind through the matching ViewBinder class.
	 */
	class ViewHolder {
		@Bind(R.id.tv_home_button)
		TextView tv_home_button;
		@Bind(R.id.iv_home_button)
		ImageView iv_home_button;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

}
