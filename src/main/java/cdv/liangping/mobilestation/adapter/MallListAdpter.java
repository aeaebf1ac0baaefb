/*
 * Fills a list of mall categories; each row shows a category title and up to three goods from that
 * category's data list. getItemViewType parses each Home_Goods type string, and getView uses that
 * value to pick one of two row layouts, reusing recycled rows through a holder stored as the
 * view's tag. Thumbnail paths are appended to a fixed server base and loaded through
 * MyApplication.mbitmapUtils. A tap on a category header opens GoodsCategoryUI with the category
 * id, a fixed area id and the category name as title. A tap on a goods slot opens
 * ProductDetailedUI with that goods entry's content id.
 */
package cdv.liangping.mobilestation.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.data.Home_Goods;
import cdv.liangping.mobilestation.ui.GoodsCategoryUI;
import cdv.liangping.mobilestation.ui.ProductDetailedUI;

import java.util.List;

/**
 * Keeps the list reference it is given rather than a copy, so later changes to that list appear
 * once the list view redraws.
 */
public class MallListAdpter extends BaseAdapter {
	private Context listContext;
	private LayoutInflater mInflater;
    private List<Home_Goods> myList;
    /**
     * Values that Home_Goods.getType() parses to and that getView switches on: 1 selects the
     * mall_item1 layout and 2 selects mall_item2.
     */
    public final static int TRAVEL=1;
    public final static int FOODS=2;
    /**
     * Fetches the inflater once so getView does not look it up for every row; the same context
     * later starts the activities opened by taps.
     */
    public MallListAdpter(Context context, List<Home_Goods> itemList) {
        myList = itemList;
        this.listContext = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The row count follows the list's size at the moment of each call.
     */
    public int getCount() {
        return (myList.size());
    }

    public Object getItem(int position) {
        return myList.get(position);
    }

    /**
     * Uses the position as the id, so an id is unique only within the current list order.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or refills one row. A null convertView is inflated and its children are looked up
     * once, while a recycled one returns its holder through getTag. The list view hands back only
     * views whose type matches the one getItemViewType returned, so the cast to that type's holder
     * fits.
     */
    public View getView(final int  position, View convertView, ViewGroup parent) {
    Home_Goods goods=myList.get(position);
	int type=getItemViewType(position);
    ViewHolderTravel holdertravel=null;
    ViewHolderFoods holderfoods=null;
	
            switch (type) {
			case TRAVEL:
				if (convertView == null) {
				holdertravel=new ViewHolderTravel();
				convertView = mInflater.inflate(R.layout.mall_item1, null);
				 holdertravel.ll_1 = (LinearLayout)convertView.findViewById(R.id.ll_1);
		         holdertravel.ll_tourism = (LinearLayout)convertView.findViewById(R.id.ll_tourism);
		         holdertravel.tv_tourism= (TextView) convertView.findViewById(R.id.tv_tourism);
		         holdertravel.rl_1 = (RelativeLayout)convertView.findViewById(R.id.rl_1);
		         holdertravel.rl_2 = (RelativeLayout)convertView.findViewById(R.id.rl_2);
		         holdertravel.rl_3 = (RelativeLayout)convertView.findViewById(R.id.rl_3);
		         holdertravel.iv_1= (ImageView) convertView.findViewById(R.id.iv_1);
		         holdertravel.iv_2= (ImageView) convertView.findViewById(R.id.iv_2);
		         holdertravel.iv_3= (ImageView) convertView.findViewById(R.id.iv_3);
		         holdertravel.tv_name1= (TextView) convertView.findViewById(R.id.tv_name1);
		         holdertravel.tv_name2= (TextView) convertView.findViewById(R.id.tv_name2);
		         holdertravel.tv_name3= (TextView) convertView.findViewById(R.id.tv_name3);
				} else {
					holdertravel=(ViewHolderTravel) convertView.getTag();
				}
		         // A recycled row may have had ll_1 or rl_1 hidden by an earlier row with fewer
		         // goods, so both are shown again before the branches below hide whatever this row
		         // does not use.
		         holdertravel.ll_1.setVisibility(View.VISIBLE);
		         holdertravel.rl_1.setVisibility(View.VISIBLE);
		         holdertravel.tv_tourism.setText(myList.get(position).getCategory_name());
		         // Listeners capture the final position and read myList when clicked, so a tap
		         // uses the list contents at that moment, not at bind time.
		         holdertravel.ll_tourism.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent= new Intent(listContext,GoodsCategoryUI.class);
							intent.putExtra("category_id", myList.get(position).getCategory_id());
							// Both category listeners in this adapter send the same fixed area id
							// string.
							intent.putExtra("area_id", "61");
							intent.putExtra("title", myList.get(position).getCategory_name());
							listContext.startActivity(intent);
						}
					});
		        
				// Slots are chosen by goods count: one good fills slot 1 and hides ll_1; two goods
				// fill slots 2 and 3 and hide rl_1; three or more fill all three slots. If the
				// data list is empty, no branch runs and no slot is filled or hidden here.
				if (myList.get(position).getData().size()==1) {
					holdertravel.tv_name1.setText(myList.get(position).getData().get(0).getGoods_name());
					// The thumb path from the data is appended to a fixed server base to form the
					// image address.
					MyApplication.mbitmapUtils.display(holdertravel.iv_1, "http://gbapp.cbg.cn:8090"+myList.get(position).getData().get(0).getGoods_thumb());
					holdertravel.ll_1.setVisibility(View.GONE);
					holdertravel.rl_1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String goods_id =null;
							goods_id=myList.get(position).getData().get(0).getContentid();
							Intent intent=new Intent(listContext,ProductDetailedUI.class);
							intent.putExtra("productId", goods_id);
							listContext.startActivity(intent);
						}
					});
				} else if (myList.get(position).getData().size()==2) {
					MyApplication.mbitmapUtils.display(holdertravel.iv_2, "http://gbapp.cbg.cn:8090"+myList.get(position).getData().get(0).getGoods_thumb());
					MyApplication.mbitmapUtils.display(holdertravel.iv_3, "http://gbapp.cbg.cn:8090"+myList.get(position).getData().get(1).getGoods_thumb());
					holdertravel.tv_name2.setText(myList.get(position).getData().get(0).getGoods_name());
					holdertravel.tv_name3.setText(myList.get(position).getData().get(1).getGoods_name());
					holdertravel.rl_1.setVisibility(View.GONE);
					holdertravel.rl_2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String goods_id =null;
							goods_id=myList.get(position).getData().get(0).getContentid();
							Intent intent=new Intent(listContext,ProductDetailedUI.class);
							intent.putExtra("productId", goods_id);
							listContext.startActivity(intent);
						}
					});
					holdertravel.rl_3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String goods_id =null;
							goods_id=myList.get(position).getData().get(1).getContentid();
							Intent intent=new Intent(listContext,ProductDetailedUI.class);
							intent.putExtra("productId", goods_id);
							listContext.startActivity(intent);
						}
					});
					
					
				} else if (myList.get(position).getData().size()>=3) {
					MyApplication.mbitmapUtils.display(holdertravel.iv_1, "http://gbapp.cbg.cn:8090"+myList.get(position).getData().get(0).getGoods_thumb());
					MyApplication.mbitmapUtils.display(holdertravel.iv_2, "http://gbapp.cbg.cn:8090"+myList.get(position).getData().get(1).getGoods_thumb());
					MyApplication.mbitmapUtils.display(holdertravel.iv_3, "http://gbapp.cbg.cn:8090"+myList.get(position).getData().get(2).getGoods_thumb());
					holdertravel.tv_name1.setText(myList.get(position).getData().get(0).getGoods_name());
					holdertravel.tv_name2.setText(myList.get(position).getData().get(1).getGoods_name());
					holdertravel.tv_name3.setText(myList.get(position).getData().get(2).getGoods_name());
					
					holdertravel.rl_1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String goods_id =null;
							goods_id=myList.get(position).getData().get(0).getContentid();
							Intent intent=new Intent(listContext,ProductDetailedUI.class);
							intent.putExtra("productId", goods_id);
							listContext.startActivity(intent);
						}
					});
					holdertravel.rl_2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String goods_id =null;
							goods_id=myList.get(position).getData().get(1).getContentid();
							Intent intent=new Intent(listContext,ProductDetailedUI.class);
							intent.putExtra("productId", goods_id);
							listContext.startActivity(intent);
						}
					});
					holdertravel.rl_3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String goods_id =null;
							goods_id=myList.get(position).getData().get(2).getContentid();
							Intent intent=new Intent(listContext,ProductDetailedUI.class);
							intent.putExtra("productId", goods_id);
							listContext.startActivity(intent);
						}
					});
					
				}
				// Setting the tag here attaches the holder to a freshly inflated view; for a
				// recycled view it stores the same holder again.
				convertView.setTag(holdertravel);
				
				break;
			// Specialty rows use mall_item2: a header plus three fixed slots numbered 1 to 3.
			case FOODS:
				if (convertView == null) {
				holderfoods=new ViewHolderFoods();
				convertView = mInflater.inflate(R.layout.mall_item2, null);
				holderfoods.ll_specialty = (LinearLayout)convertView.findViewById(R.id.ll_specialty);
				holderfoods.tv_specialty= (TextView) convertView.findViewById(R.id.tv_specialty);
				holderfoods.rl_specialty_1= (RelativeLayout) convertView.findViewById(R.id.rl_specialty_1);
				holderfoods.rl_specialty_2= (RelativeLayout) convertView.findViewById(R.id.rl_specialty_2);
				holderfoods.rl_specialty_3= (RelativeLayout) convertView.findViewById(R.id.rl_specialty_3);
				holderfoods.iv_specialty_1= (ImageView) convertView.findViewById(R.id.iv_specialty_1);
				holderfoods.iv_specialty_2= (ImageView) convertView.findViewById(R.id.iv_specialty_2);
				holderfoods.iv_specialty_3= (ImageView) convertView.findViewById(R.id.iv_specialty_3);
				holderfoods.tv_specialty_1= (TextView) convertView.findViewById(R.id.tv_specialty_1);
				holderfoods.tv_specialty_2= (TextView) convertView.findViewById(R.id.tv_specialty_2);
				holderfoods.tv_specialty_3= (TextView) convertView.findViewById(R.id.tv_specialty_3);
				} else {
					holderfoods=(ViewHolderFoods) convertView.getTag();
				}
				// Slots 2 and 3 are shown again because a recycled row may have hidden them for a
				// shorter data list.
				holderfoods.rl_specialty_2.setVisibility(View.VISIBLE);
				holderfoods.rl_specialty_3.setVisibility(View.VISIBLE);
				holderfoods.tv_specialty.setText(myList.get(position).getCategory_name());
				holderfoods.ll_specialty.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent= new Intent(listContext,GoodsCategoryUI.class);
						intent.putExtra("category_id", myList.get(position).getCategory_id());
						intent.putExtra("area_id", "61");
						intent.putExtra("title", myList.get(position).getCategory_name());
						listContext.startActivity(intent);
					}
				});
				// All three slot listeners are set whatever the goods count. The count branches
				// below hide slots 2 and 3 when there are fewer goods, and views set to GONE
				// receive no taps.
				holderfoods.rl_specialty_1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String goods_id =null;
						goods_id=myList.get(position).getData().get(0).getContentid();
						Intent intent=new Intent(listContext,ProductDetailedUI.class);
						intent.putExtra("productId", goods_id);
						listContext.startActivity(intent);
						
					}
				});
				holderfoods.rl_specialty_2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String goods_id =null;
						goods_id=myList.get(position).getData().get(1).getContentid();
						Intent intent=new Intent(listContext,ProductDetailedUI.class);
						intent.putExtra("productId", goods_id);
						listContext.startActivity(intent);
						
					}
				});
				holderfoods.rl_specialty_3.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String goods_id =null;
						goods_id=myList.get(position).getData().get(2).getContentid();
						Intent intent=new Intent(listContext,ProductDetailedUI.class);
						intent.putExtra("productId", goods_id);
						listContext.startActivity(intent);
						
					}
				});
				
				// Example: one good fills slot 1 and hides slots 2 and 3; two goods fill slots 1
				// and 2 and hide slot 3; three or more fill all three and ignore the rest.
				if (myList.get(position).getData().size()==1) {
		        	MyApplication.mbitmapUtils.display(holderfoods.iv_specialty_1, "http://gbapp.cbg.cn:8090"+myList.get(position).getData().get(0).getGoods_thumb());
		        	holderfoods.tv_specialty_1.setText(myList.get(position).getData().get(0).getGoods_name());
		        	holderfoods.rl_specialty_2.setVisibility(View.GONE);
			        holderfoods.rl_specialty_3.setVisibility(View.GONE);
		         } else if (myList.get(position).getData().size()==2) {
					MyApplication.mbitmapUtils.display(holderfoods.iv_specialty_1, "http://gbapp.cbg.cn:8090"+myList.get(position).getData().get(0).getGoods_thumb());
					MyApplication.mbitmapUtils.display(holderfoods.iv_specialty_2, "http://gbapp.cbg.cn:8090"+myList.get(position).getData().get(1).getGoods_thumb());
					holderfoods.tv_specialty_1.setText(myList.get(position).getData().get(0).getGoods_name());
					holderfoods.tv_specialty_2.setText(myList.get(position).getData().get(1).getGoods_name());
			        holderfoods.rl_specialty_3.setVisibility(View.GONE);
				}else if (myList.get(position).getData().size()>=3) {
					MyApplication.mbitmapUtils.display(holderfoods.iv_specialty_1, "http://gbapp.cbg.cn:8090"+myList.get(position).getData().get(0).getGoods_thumb());
					MyApplication.mbitmapUtils.display(holderfoods.iv_specialty_2, "http://gbapp.cbg.cn:8090"+myList.get(position).getData().get(1).getGoods_thumb());
					MyApplication.mbitmapUtils.display(holderfoods.iv_specialty_3, "http://gbapp.cbg.cn:8090"+myList.get(position).getData().get(2).getGoods_thumb());
					holderfoods.tv_specialty_1.setText(myList.get(position).getData().get(0).getGoods_name());
					holderfoods.tv_specialty_2.setText(myList.get(position).getData().get(1).getGoods_name());
					holderfoods.tv_specialty_3.setText(myList.get(position).getData().get(2).getGoods_name());
				}
				
				// Same tag step as the travel case: a new view gets its holder, and a reused one
				// keeps it.
				convertView.setTag(holderfoods);
				
				break;
			// Any other type value leaves convertView exactly as passed in and returns it.
			default:
				break;
			}
		
		return convertView;
	}
    
	//获取不同的类型
		@Override
		public int getItemViewType(int position) {
			// Parses the item's type string on every call, so a non-numeric type throws
			// NumberFormatException. The list view uses the returned value to pick the recycle
			// pool, and getView switches on it.
			Home_Goods msg = myList.get(position);
			int type = Integer.parseInt(msg.getType());
			Log.e("TYPE:",type+"");
			return type;
		}

		/**
		 * Item类型的总数 
		 */
		@Override
		public int getViewTypeCount() {
			// view types are 1 and 2, so the count must cover index 2
			return 3;
		}

	   /**
	    * Holds the child views of a mall_item1 row so a recycled row skips the findViewById
	    * lookups; fields with the same number are filled from the same goods entry in getView.
	    */
	   class ViewHolderTravel{//旅游
		   private LinearLayout ll_1;
		   private LinearLayout ll_tourism;
		    private TextView tv_tourism;
		    private RelativeLayout rl_1;
		    private RelativeLayout rl_2;
		    private RelativeLayout rl_3;
		    private ImageView iv_1;
		    private ImageView iv_2;
		    private ImageView iv_3;
		    private TextView tv_name1;
		    private TextView tv_name2;
		    private TextView tv_name3;
	    }
	   /**
	    * Holds the child views of a mall_item2 row; each numbered image, name and container trio
	    * is filled from the goods entry at index number minus one.
	    */
	   class ViewHolderFoods{//特产
		   private LinearLayout ll_specialty;
		    private TextView tv_specialty;
		    private RelativeLayout rl_specialty_1;
		    private RelativeLayout rl_specialty_2;
		    private RelativeLayout rl_specialty_3;
		    private ImageView iv_specialty_1;
		    private ImageView iv_specialty_2;
		    private ImageView iv_specialty_3;
		    private TextView tv_specialty_1;
		    private TextView tv_specialty_2;
		    private TextView tv_specialty_3;
	    }

}
