/*
 * Shows the pictures of one News item in a swipeable pager, with the current picture's description
 * below it, and reports the view through Api.get().PostBehaviorRecord when created. The News and
 * the BehaviorRrcord arrive as serializable intent extras under CURRENT_NEWS and "behaviorRrcord".
 * onCreate injects views, reads the extras, then calls initView and postBehaviorRecord, and each
 * later step uses what the earlier ones set.
 */
package cdv.liangping.mobilestation.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cdv.liangping.mobilestation.MyActivityManager;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.Api;
import cdv.liangping.mobilestation.data.BehaviorRrcord;
import cdv.liangping.mobilestation.data.News;
import cdv.liangping.mobilestation.util.Holder;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PicturesActivity extends Activity implements ViewPager.OnPageChangeListener {
	/**
	 * Extra key under which callers pass the News whose pictures are shown.
	 */
	public static String CURRENT_NEWS = "key:currentNews";
	@ViewInject(R.id.action_bar_back)
	private Button mBack;
	@ViewInject(R.id.action_bar_title)
	private TextView mTitle;
	@ViewInject(R.id.viewpage_imgs)
	private ViewPager mViewPage;
	@ViewInject(R.id.txt_picture_desc)
	private TextView mPictureDesc;
	private News mNews;
	private BehaviorRrcord behaviorRrcord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pictures_show);
		MyActivityManager manager = MyActivityManager.getInstance();
		manager.pushOneActivity(this);
		// Must follow setContentView so the annotated fields can be found in the inflated layout.
		ViewUtils.inject(this);
		if (getIntent() != null) {
			mNews = (News) getIntent().getSerializableExtra(CURRENT_NEWS);
			behaviorRrcord = (BehaviorRrcord) getIntent().getSerializableExtra(
					"behaviorRrcord");
		}
		initView();
		postBehaviorRecord();
	}

	private void initView() {
		mTitle.setText("新闻");
		// Reads the first picture's description, so the News needs at least one picture.
		mPictureDesc.setText(mNews.pictures.get(0).getDescription());
		mViewPage.setAdapter(new ImgageAdapter());
		mViewPage.setOnPageChangeListener(this);
		mViewPage.setCurrentItem(0);

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PicturesActivity.this.finish();
			}
		});
	}

	/**
	 * Sends the id and title from the received record; a success needs no action and a failure
	 * shows a network error toast.
	 */
	private void postBehaviorRecord() {
		Api.get().PostBehaviorRecord(behaviorRrcord.Id, behaviorRrcord.title,
				new Callback<Abs>() {
					@Override
					public void success(Abs result, Response response) {
						if (result.isSuccess()) {

						}
					}

					@Override
					public void failure(RetrofitError error) {
						Toast.makeText(PicturesActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the caption in step with the pager: selecting page 2 shows the description of
		// pictures.get(2).
		mPictureDesc.setText(mNews.pictures.get(position).getDescription());
	}

	public class ImgageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mNews.pictures.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
			// and rebuild it.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Builds the page from pager_item_pictures through Holder, loads its thumbnail, and
			// returns the page view itself as its key, which isViewFromObject compares by identity
			// and destroyItem removes.
			View view = null;
			Holder newHolder = Holder.get(PicturesActivity.this, view,
					container, R.layout.pager_item_pictures, position);

			String imgUrl = mNews.pictures.get(position).getThumb();
			newHolder.setImageBitmapXutil(R.id.item_img, "http://img.example:8089" + imgUrl);
			view = newHolder.getContentView();
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyActivityManager manager = MyActivityManager.getInstance();
		// Matches pushOneActivity in onCreate, so the manager stops tracking this screen.
		manager.popOneActivity(this);
	}
}
