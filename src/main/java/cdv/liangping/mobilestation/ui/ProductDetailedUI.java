/*
 * Shows one product's details (image pager, prices, properties, seller and a grid of recommended
 * goods) from either a ProductDetailModel passed in the intent or one fetched by product id
 * through GbApi. initPanicBuy and init fill the same views in the same order; init also runs again
 * when a recommended item is tapped, which swaps productId and reloads the page in place. The buy
 * and add-to-cart buttons need a logged-in user and open a quantity popup that reads goodsDetail,
 * so the popup depends on one of the two loaders having stored it. Submitting the popup either
 * posts the quantity to the cart or sends a one-item order to ConfirmOrderUI, whose OK result
 * closes this screen as well.
 */
package cdv.liangping.mobilestation.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.AbsObject;
import cdv.liangping.mobilestation.api.GbApi;
import cdv.liangping.mobilestation.data.Merchandise;
import cdv.liangping.mobilestation.data.Merchant;
import cdv.liangping.mobilestation.data.ProductDetailModel;
import cdv.liangping.mobilestation.data.SellerDetailModel;
import cdv.liangping.mobilestation.util.Preference;
import cdv.liangping.mobilestation.util.Utils;
import cdv.liangping.mobilestation.view.LoadingDialog;
import cdv.liangping.mobilestation.view.NoScrollGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProductDetailedUI extends AbsActionUI implements ViewPager.OnPageChangeListener {
	@Bind(R.id.view_pager) ViewPager mViewPager;
	@Bind(R.id.ll_company) LinearLayout mLLCompany;
	@Bind(R.id.pager_size) TextView mPagerSize;
	@Bind(R.id.product_flag) ImageView mProductFlagView;
	@Bind(R.id.product_name) TextView mProductNameView;
	@Bind(R.id.product_company) TextView mProductCompanyView;
	@Bind(R.id.product_price) TextView mProductPrice;
	@Bind(R.id.product_price_old) TextView mProductPriceOld;
	@Bind(R.id.product_deposit) TextView mProductDepositView;
	@Bind(R.id.divider_line)    View mDividerLineView;
	@Bind(R.id.property) TextView mProductPropertyView;
	@Bind(R.id.shop) NoScrollGridView shop;
	@Bind(R.id.buy_product) Button bt_buy_product;
	@Bind(R.id.impor_car) Button bt_impor_car;
	@Bind(R.id.ll_01) LinearLayout ll_01;
	@Bind(R.id.sl_01) ScrollView sl_01;
	private Goods_GirdAdpter madpter;
	/**
	 * Recommended goods from the latest loaded detail, shared with the grid adapter built over it.
	 */
	private ArrayList<ProductDetailModel.goods> data;
	private PopupWindow window;
	private ImagePagerAdapter mAdapter;
	/**
	 * Image pages built from goods_images on each load; ImagePagerAdapter and onPageScrolled both
	 * read this field live, so replacing it changes what they see.
	 */
	private ArrayList<SellerDetailModel.Media> objects;
	private Preference mPreference;
	private String productId;
	private String companyId;
	private LoadingDialog dialog;
	/**
	 * Last loaded product; the popup, addCart and gotoConfirm all read it, and it stays null until
	 * a loader has run.
	 */
	private ProductDetailModel goodsDetail;
	private int FROM_LOGIN = 1000;//登录的requesCode,
	/**
	 * Chosen quantity; it starts at 1 and is a field, so the value left by one popup carries into
	 * the next popup opened in the same activity.
	 */
	int productCount = 1;
	/**
	 * Recomputed from single_quota each time the popup opens.
	 */
	int limitCount;
	private int FROM_Confirm_RequesCode = 2;//确认订单的requesCode
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detailed);
		ButterKnife.bind(this);
		setViewWH(mViewPager, -1, 662);
		setActionViewVisibility(View.GONE);
		// May be null when the goodsDetail extra is supplied; a tap on a recommended item sets it
		// before init runs.
		productId=getIntent().getStringExtra("productId");
		dialog=new LoadingDialog(this);
		dialog.setTxt("正在加载...");
		// Whichever loader runs dismisses this dialog; init dismisses it on success, on a non-"1"
		// status and on network failure.
		dialog.show();
		if (getIntent().getSerializableExtra("goodsDetail")!=null){
			//使用传入的商品详情
			initPanicBuy();
		}else {
			//重新请求 详情
			init();
		}
		shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid adapter's items are ProductDetailModel.goods, so the tapped item's
				// contentid becomes the new productId and init reloads this same activity rather
				// than starting a new one.
				productId=((ProductDetailModel.goods)parent.getAdapter().getItem(position)).contentid;
				init();
			}
		});
	}

	public void initPanicBuy(){
		ProductDetailModel goodsDetail = (ProductDetailModel) getIntent().getSerializableExtra("goodsDetail");
		this.goodsDetail=goodsDetail;
		// is_show 2 shows both buttons and any other value hides both; the is_real check below
		// then overrides the cart button alone, e.g. is_show 1 with is_real "1" leaves buy hidden
		// but cart visible.
		if (goodsDetail.is_show==2){
			bt_buy_product.setVisibility(View.VISIBLE);
			bt_impor_car.setVisibility(View.VISIBLE);
		}else {
			bt_buy_product.setVisibility(View.GONE);
			bt_impor_car.setVisibility(View.GONE);
		}
		if (goodsDetail.is_real!=null){
			if (goodsDetail.is_real.equals("2")){
				bt_impor_car.setVisibility(View.GONE);
			}else {
				bt_impor_car.setVisibility(View.VISIBLE);
			}
		}
		mProductNameView.setText(goodsDetail.goods_name);
		mProductPrice.setText("￥"+goodsDetail.shop_price);
		// setFlags replaces the whole flag set with strike-through only, so other paint flags on
		// the old price are dropped.
		mProductPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		mProductPriceOld.setText("￥"+goodsDetail.market_price);
		String string="";
		// One "name：desc" line per property; with no properties the divider and the property text
		// are hidden instead.
		if (goodsDetail.nature != null && goodsDetail.nature.data.size()>0) {
			ArrayList<ProductDetailModel.Property> propertiesArray = goodsDetail.nature.data;
			for (ProductDetailModel.Property property: propertiesArray){
				string+=property.name+"："+property.desc+"\n";
			}
			mProductPropertyView.setText(string);
		}else{
			mDividerLineView.setVisibility(View.GONE);
			mProductPropertyView.setVisibility(View.GONE);
		}
		MyApplication.mbitmapUtils.display(mProductFlagView, MyConfiguration.GBAPI+goodsDetail.provider_thumb);
		mProductCompanyView.setText(goodsDetail.provider_name);
		mProductDepositView.setText(goodsDetail.goods_desc);
		companyId = goodsDetail.provider_id;
		// Each image URL becomes a Media of type "1"; with no images the pager keeps no adapter
		// and the page label is left as is.
		objects = new ArrayList<>();
		if(goodsDetail.goods_images!=null&&goodsDetail.goods_images.data.size()>0){
			objects.clear();
			ArrayList<String> imageList = goodsDetail.goods_images.data;
			for (String image : imageList) {
				SellerDetailModel.Media media = new SellerDetailModel.Media();
				media.MEDIA_TYPE = "1";
				media.IMG_URL = image;
				objects.add(media);
			}
		}
		if(objects.size() > 0) {
			mViewPager.setAdapter(mAdapter = new ImagePagerAdapter());
			mPagerSize.setText("1/" + objects.size());
			mViewPager.setOnPageChangeListener(this);
		}
		//是否有推荐的商品
		if (goodsDetail.recommend.data!=null&&goodsDetail.recommend.data.size()>0){
			// recommend itself must be non-null here; the grid is replaced only when it has at
			// least one item, and scrollToTop then resets the scroll view.
			data = goodsDetail.recommend.data;
			madpter = new Goods_GirdAdpter(this,data);
			shop.setAdapter(madpter);
			scrollToTop(sl_01, ll_01);
		}
		dialog.dismiss();
	}

	public void init(){
		GbApi.getGbApi().goodsDetail(productId, new Callback<AbsObject<ProductDetailModel>>() {
			@Override
			public void success(AbsObject<ProductDetailModel> productDetailModelAbsObject, Response response) {
				// Status "1" means success; otherwise the server message, when present, is shown
				// as a toast and no view changes.
				if(productDetailModelAbsObject.status.equals("1")) {
					ProductDetailModel goodsDetail =productDetailModelAbsObject.data;
					ProductDetailedUI.this.goodsDetail=goodsDetail;
					if (goodsDetail.is_show==2){
						bt_buy_product.setVisibility(View.VISIBLE);
						bt_impor_car.setVisibility(View.VISIBLE);
					}else {
						bt_buy_product.setVisibility(View.GONE);
						bt_impor_car.setVisibility(View.GONE);
					}
					if (goodsDetail.is_real!=null){
						if (goodsDetail.is_real.equals("2")){
							bt_impor_car.setVisibility(View.GONE);
						}else {
							bt_impor_car.setVisibility(View.VISIBLE);
						}
					}
					mProductNameView.setText(goodsDetail.goods_name);
					                            mProductPrice.setText("￥"+goodsDetail.shop_price);
					mProductPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					                 mProductPriceOld.setText("￥"+goodsDetail.market_price);
					String string="";
					if (goodsDetail.nature != null && goodsDetail.nature.data.size()>0) {
						ArrayList<ProductDetailModel.Property> propertiesArray = goodsDetail.nature.data;
						for (ProductDetailModel.Property property: propertiesArray){
								string+=property.name+"："+property.desc+"\n";
						}
						mProductPropertyView.setText(string);
						// Both views are shown again here because a previous load in this activity
						// may have hidden them.
						mDividerLineView.setVisibility(View.VISIBLE);
						mProductPropertyView.setVisibility(View.VISIBLE);
					}else{
						mDividerLineView.setVisibility(View.GONE);
						mProductPropertyView.setVisibility(View.GONE);
					}
					MyApplication.mbitmapUtils.display(mProductFlagView, MyConfiguration.GBAPI+goodsDetail.provider_thumb);
					mProductCompanyView.setText(goodsDetail.provider_name);
					mProductDepositView.setText(goodsDetail.goods_desc);
					companyId = goodsDetail.provider_id;
					objects = new ArrayList<SellerDetailModel.Media>();
					if(goodsDetail.goods_images!=null&&goodsDetail.goods_images.data.size()>0){
						objects.clear();
						ArrayList<String> imageList = goodsDetail.goods_images.data;
						for (String image : imageList) {
							SellerDetailModel.Media media = new SellerDetailModel.Media();
							media.MEDIA_TYPE = "1";
							media.IMG_URL = image;
							objects.add(media);
						}
					}
					if(objects.size() > 0) {
						mViewPager.setAdapter(mAdapter = new ImagePagerAdapter());
						mPagerSize.setText("1/" + objects.size());
						mViewPager.setOnPageChangeListener(ProductDetailedUI.this);
					}
					//是否有推荐的商品
					if (goodsDetail.recommend.data!=null&&goodsDetail.recommend.data.size()>0){
						data = goodsDetail.recommend.data;
						madpter = new Goods_GirdAdpter(ProductDetailedUI.this,data);
						shop.setAdapter(madpter);
						scrollToTop(sl_01, ll_01);
					}
				}else{
					if(productDetailModelAbsObject.msg!=null) {
						makeToast(productDetailModelAbsObject.msg);
					}
				}
				dialog.dismiss();
			}

			@Override
			public void failure(RetrofitError error) {
				dialog.dismiss();
			}
		});
	}

	@OnClick({R.id.action_bar_back_sp,R.id.iv_car, R.id.iv_home,R.id.impor_car,R.id.buy_product})
	public void onClick(final View v) {
		// Back finishes, home opens the store main screen and finishes; the rest depend on a
		// logged-in user.
		switch (v.getId()) {
			case R.id.action_bar_back_sp:
				finish();
				break;
			case R.id.iv_home:
				startActivity(new Intent(this, StoreMainActivty.class));
				finish();
				break;
			case R.id.iv_car:
				// Without a user, login opens with FROM_LOGIN; onActivityResult does nothing for
				// that code, so the user taps again after logging in.
				if (getLoginUser()!=null){
					startActivity(new Intent(this,ShopCartUI.class));
				}else {
					Intent intent=new Intent(this,MemberLoginActivity.class);
					startActivityForResult(intent,FROM_LOGIN);
				}
				break;
			//加入购物车
			case R.id.impor_car:
				// Only the cart button is guarded by isFastClick; the buy button is not.
				if(!Utils.isFastClick()) {
					if (getLoginUser() != null) {
						showPopwindow(v);
					} else {
						Intent intent = new Intent(this, MemberLoginActivity.class);
						startActivityForResult(intent, FROM_LOGIN);
					}
				}
			break;
			//立即购买
			case R.id.buy_product:
				if (getLoginUser()!=null){
					showPopwindow(v);
				}else {
					Intent intent = new Intent(this, MemberLoginActivity.class);
					startActivityForResult(intent, FROM_LOGIN);
				}
			break;
		}
	}

	private void showPopwindow(final  View fromview) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.view_buynow, null);
		// A new popup is built on every open and kept in the field so the close button and the
		// dismiss listener can reach it.
		window = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
		//popupwindow获取焦点
		window.setFocusable(true);
		//popup的背景
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);
		//popup动画播放的模式
		window.setAnimationStyle(R.style.mypopwindow_anim_style);

		//屏幕渐暗
		WindowManager.LayoutParams params=getWindow().getAttributes();
		// Dims the activity to half alpha while the popup shows; the dismiss listener restores
		// 1.0.
		params.alpha=0.5f;
		getWindow().setAttributes(params);
		// Anchored through the cart button's window at the bottom, whichever button opened it.
		window.showAtLocation((View) findViewById(R.id.impor_car), Gravity.BOTTOM, 0, 0);
		//商品价格
		TextView textview_goods_price= (TextView) view.findViewById(R.id.textview_goods_price);
		textview_goods_price.setText(goodsDetail.shop_price);
		//商品名称
		TextView textview_goods_name= (TextView) view.findViewById(R.id.textview_goods_name);
		textview_goods_name.setText(goodsDetail.goods_name);
		//商户/店铺名称
		TextView textview_goods_merchant= (TextView) view.findViewById(R.id.textview_goods_merchant);
		textview_goods_merchant.setText(goodsDetail.provider_name);
		//商品图片
		ImageView imgview_goods= (ImageView) view.findViewById(R.id.imgview_goods);
		MyApplication.mbitmapUtils.display(imgview_goods, MyConfiguration.GBAPI+goodsDetail.goods_thumb);
		//返回按钮
		ImageView btn_close= (ImageView) view.findViewById(R.id.btn_close);
		if (btn_close!=null){
			btn_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});
		}
		//购买数量
		final TextView product_count= (TextView) view.findViewById(R.id.product_count);
		product_count.setText(productCount+"");
		//添加按钮
		final ImageView product_plus= (ImageView) view.findViewById(R.id.product_plus);
		//减少按钮
		final ImageView product_minus= (ImageView) view.findViewById(R.id.product_minus);
		// single_quota must be a decimal integer string, or Integer.valueOf throws; 0 means no
		// limit and is replaced by 99999.
		limitCount=Integer.valueOf(goodsDetail.single_quota);
		//0表示没有限购
		if (limitCount==0){
			//如果0则默认为一个很大的数字
			limitCount=99999;
		}
		product_plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With limit 3 and count 1: first tap gives 2 and highlights minus, second gives
				// 3, equals the limit and greys plus; further taps take the else branch and keep
				// it grey.
				if (productCount<limitCount){
					product_plus.setSelected(true);
					//数量+
					productCount++;
					product_count.setText(productCount + "");
					if (productCount >= 2) {
						product_minus.setBackgroundResource(R.drawable.icon_product_minus_selected);
					}
					//数量达到限购数 -> 添加按钮置灰
					if (productCount == limitCount) {
						product_plus.setSelected(false);
						product_plus.setBackgroundResource(R.drawable.icon_product_add_cancel);
					}
				}else {
					product_plus.setSelected(false);
					product_plus.setBackgroundResource(R.drawable.icon_product_add_cancel);
				}
			}
		});

		product_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//数量为1 不能再减
				if (productCount < 2) {
					product_minus.setSelected(false);
				} else {
					// From 3, minus stays selected and count becomes 2; from 2, it is deselected,
					// count becomes 1 and the normal icon returns; at 1 nothing changes.
					product_minus.setSelected(productCount == 2 ? false : true);
					productCount--;
					if (productCount < 2) {
						product_minus.setBackgroundResource(R.drawable.icon_product_minus_normal);
					}
					product_count.setText(productCount + "");
				}
			}
		});
		//提交按钮
		Button submit= (Button) view.findViewById(R.id.btn_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//加入购物车
				if (fromview.getId()==R.id.impor_car){
					addCart(window);
				//立即购买
				}else if(fromview.getId()==R.id.buy_product){
					// The plus button cannot pass limitCount, but productCount can carry over from
					// a popup opened for an earlier product with a higher limit, which this check
					// catches.
					if (productCount<=limitCount){
						gotoConfirm();
					}else {
						makeToast("购买数量不对,购买数量不能多余"+limitCount+"个");
					}
				}
			}
		});
		// Clears the field and restores full alpha; the null check limits the restore to one pass
		// per popup.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				System.out.println("popWindow消失");
				if (window != null) {
					window.dismiss();
					window = null;
					//去除屏幕渐暗
					WindowManager.LayoutParams params = getWindow().getAttributes();
					params.alpha = 1.0f;
					getWindow().setAttributes(params);
				}
			}
		});
	}

	/**
	 * The parameter shadows the window field; on status "1" the popup is dismissed, which runs its
	 * dismiss listener, while any other status leaves it open with the server message shown.
	 */
	private void addCart(final PopupWindow window) {
		if (getLoginUser()==null){
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, MemberLoginActivity.class));
		}else {
			// Sends the user's uid, the product's contentid and the chosen quantity.
			GbApi.getGbApi().addShopCart(getLoginUser().getUid(), goodsDetail.contentid, productCount, new Callback<Abs<String>>() {
				@Override
				public void success(Abs<String> stringAbs, Response response) {
					if (stringAbs.status.equals("1")) {
						Toast.makeText(ProductDetailedUI.this, "添加成功，商品在购物车等您", Toast.LENGTH_SHORT).show();
						window.dismiss();
					} else {
						Toast.makeText(ProductDetailedUI.this, stringAbs.msg, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					// On network failure only a line is printed; no toast appears and the popup
					// stays open.
					System.out.println("1");
				}
			});
		}
	}
	/**
	 * Wraps the product as one Merchandise under one Merchant; contentid must parse as an int, the
	 * merchant id is also taken from contentid, and paid price equals shop price.
	 */
	public void gotoConfirm(){
		List<Merchant> merchantList = new ArrayList<Merchant>();
		ArrayList<Merchandise> list = new ArrayList<>();
		Merchandise merchandise = new Merchandise();
		merchandise.setId(Integer.valueOf(goodsDetail.contentid));
		merchandise.setImgUrl(goodsDetail.goods_thumb);
		merchandise.setName(goodsDetail.goods_name);
		merchandise.setNumber(String.valueOf(productCount));
		merchandise.setShopPrice(goodsDetail.shop_price);
		merchandise.setPaidPrice(goodsDetail.shop_price);
		list.add(merchandise);
		Merchant merchant = new Merchant();
		merchant.setId(Integer.valueOf(goodsDetail.contentid));
		merchant.setName(goodsDetail.provider_name);
		merchant.setMerchandises(list);
		merchantList.add(merchant);
		Intent intent_order = new Intent(this , ConfirmOrderUI.class);
		// The list is an ArrayList, so the cast to Serializable holds and it goes through the
		// intent as a single extra.
		intent_order.putExtra("merchantList",(Serializable)merchantList);
		intent_order.putExtra("key:catid",false);
		//key:catid false 表示订单来自商品详情
		startActivityForResult(intent_order, FROM_Confirm_RequesCode);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//订单确认完成后关闭当前页面
		if(requestCode==FROM_Confirm_RequesCode&&resultCode==RESULT_OK){
			// Passes the OK result on, so the screen that started this one also learns the order
			// was confirmed.
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Posts to a Handler on the calling thread's looper, so the scroll happens in a later message
	 * rather than inside the current layout changes.
	 */
	public static void scrollToTop(final View scroll,final View inner) {
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			public void run() {
				if(scroll == null || inner == null) {
					return;
				}
				int offset = scroll.getHeight() - inner.getMeasuredHeight();
				// Any non-zero offset is reset to 0, so the scroll always lands at y 0, e.g.
				// height 800 and inner 1200 gives -400, then 0.
				if (offset < 0 || offset > 0) {
					offset = 0;
				}
				scroll.scrollTo(0, offset);
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The label is updated while paging; position is the leftmost visible page, so position 0
		// with 5 images shows "1/5".
		mPagerSize.setText((position + 1) + "/" + objects.size());
	}

	@Override
	public void onPageSelected(int position) {

	}

	public class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Counts the outer objects list at call time, giving 0 when no load has built it.
			return objects == null ? 0 : objects.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(final ViewGroup view, final int position) {
			// Each page is inflated from pager_item_video and added to the container; the returned
			// root view is the key isViewFromObject compares against.
			final View rootView = getLayoutInflater().inflate(R.layout.pager_item_video, view, false);
			ImageView imageView = (ImageView) rootView.findViewById(R.id.video_image_view);
			imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			// Image paths are relative and are prefixed with MyConfiguration.GBAPI, as everywhere
			// else in this activity.
			MyApplication.mbitmapUtils.display(imageView, MyConfiguration.GBAPI+objects.get(position).IMG_URL);
			view.addView(rootView);
			return rootView;
		}

		//返回POSITION_NONE，数据变化时重新创建页面
		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}
	}

	//商品gridview适配器
	public class Goods_GirdAdpter extends BaseAdapter {

		private ArrayList<ProductDetailModel.goods> myList;
		private Context mContext;
		private LayoutInflater mInflater;

		class ViewHolder{
			@Bind(R.id.shop_image) ImageView shop_image;
			@Bind(R.id.shop_name) TextView shop_name;//名字
			@Bind(R.id.shop_price) TextView shop_price;//新价格
			@Bind(R.id.shop_price_old) TextView shop_price_old;//旧价格
			/**
			 * Field initializers run before the constructor body, so these are ready there; on a
			 * 1080-pixel-wide screen width is 297, on 720 it is 198, and height always equals
			 * width, giving a square image.
			 */
			int width=getScreenWidth()*297/1080;
			int height=width*297/297;
			public ViewHolder(View rootView) {
				ButterKnife.bind(this, rootView);
				// The item layout must place shop_image inside a RelativeLayout, or this cast
				// throws.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)shop_image.getLayoutParams();
				params.width = width;
				params.height = height;
				shop_image.setLayoutParams(params);
			}
		}

		public Goods_GirdAdpter(Context context, ArrayList<ProductDetailModel.goods> myList) {
			this.myList = myList;
			this.mContext = context;
			this.mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		}

		// 获取总数
		@Override
		public int getCount() {
			// myList is never null here because both loaders build the adapter only over a
			// non-empty recommend list.
			return myList.size();
		}

		@Override
		public Object getItem(int position) {
			return myList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is just the position; the click listener reads the item itself for its
			// contentid.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mviewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_shop, null);
				mviewHolder = new ViewHolder(convertView);
				// These lookups reassign the same views ButterKnife already bound in the holder's
				// constructor.
				mviewHolder.shop_image = (ImageView) convertView.findViewById(R.id.shop_image);
				mviewHolder.shop_name= (TextView) convertView.findViewById(R.id.shop_name);
				mviewHolder.shop_price= (TextView) convertView.findViewById(R.id.shop_price);
				convertView.setTag(mviewHolder);
			} else {
				mviewHolder = (ViewHolder) convertView.getTag();
			}
			//复用的视图也要按当前位置重新设置数据
			MyApplication.mbitmapUtils.display(mviewHolder.shop_image, MyConfiguration.GBAPI+myList.get(position).goods_thumb);
			mviewHolder.shop_name.setText(myList.get(position).goods_name);
			mviewHolder.shop_price.setText("￥"+myList.get(position).shop_price);
			mviewHolder.shop_price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			mviewHolder.shop_price_old.setText("￥"+myList.get(position).market_price);
			return convertView;
		}
	}
}
