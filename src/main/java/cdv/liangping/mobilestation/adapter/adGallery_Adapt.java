/*
 * Feeds a gallery of recommended entries, each showing a thumbnail, a title, a type icon and a row
 * of position dots. Views are bound into RecommondViewHolder by xUtils annotation injection and
 * reused through the view's tag. Thumbnails load through the shared bitmap utility from a fixed
 * server prefix plus the entry's thumb path. The dot row has one dot per entry, with the dot at
 * the entry's own position drawn as selected.
 */
package cdv.liangping.mobilestation.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.data.RecommendResult;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class adGallery_Adapt extends BaseAdapter {

	private List<RecommendResult> recommendList = new ArrayList<RecommendResult>();
	private Context mContext;

	public adGallery_Adapt(Context context,
			List<RecommendResult> recommendList) {
		this.mContext = context;
		this.recommendList = recommendList;
	}

	public int getCount() {
		// A null list reports zero entries instead of throwing.
		return recommendList == null ? 0 : recommendList.size();
	}

	// 取得数据源
	public Object getItem(int position) {
		return recommendList.get(position);
	}

	// 得到这个条目对应的索引
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		RecommondViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new RecommondViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_recommend_item, null);
			// Fills the @ViewInject fields of the holder from the views inflated in this layout.
			ViewUtils.inject(viewHolder, convertView);
			convertView.setTag(viewHolder); // 将viewHolder与convertView进行关联
		} else {
			viewHolder = (RecommondViewHolder) convertView.getTag();
		}
		viewHolder.initDynamicPoint(position);

		 MyApplication.mbitmapUtils.display(
				 viewHolder.mRecommendImg, "http://recommend-server.example:8089" + recommendList.get(position).getThumb());

		viewHolder.mRecommendTitle.setText(recommendList.get(position)
				.getTitle());
		// "vod" gets the video icon; "article" and every other type get the page icon.
		if (recommendList.get(position).getType().equals("vod")) {
			viewHolder.mRecommendTitleImg
					.setBackgroundResource(R.drawable.img_type_video);
		} else if(recommendList.get(position).getType().equals("article")){
			viewHolder.mRecommendTitleImg
					.setBackgroundResource(R.drawable.img_type_page);
		} else {
			viewHolder.mRecommendTitleImg
					.setBackgroundResource(R.drawable.img_type_page);
		}
		return convertView;
	}

	public class RecommondViewHolder {
		@ViewInject(R.id.imgview_recommend_img)
		ImageView mRecommendImg;
		@ViewInject(R.id.txt_title)
		TextView mRecommendTitle;
		@ViewInject(R.id.imgview_title_img)
		ImageView mRecommendTitleImg;
		@ViewInject(R.id.point_layout)
		LinearLayout layout;

		public ImageView[] imgs;

		
		/**
		 * The dots are rebuilt on every bind: with 4 entries and position 1, four dots are added
		 * and only the second uses the selected image.
		 */
		private void initDynamicPoint(int selectedPoint) {
			// 初始化多个点
			imgs = new ImageView[recommendList.size()];
			// 设置点距离父控件layout居中
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			// 保证加载内容时先清空数据，否则数据又在上次上累加
			layout.removeAllViews();
			for (int i = 0; i < recommendList.size(); i++) {
				imgs[i] = new ImageView(mContext);
				// 选中当前位置对应的点
				if (i == selectedPoint) {
					imgs[i].setBackgroundResource(R.drawable.selectedflag);
				} else {
					imgs[i].setBackgroundResource(R.drawable.unselectedflag);
				}
				layout.addView(imgs[i]);
			}
		}
	}
}
