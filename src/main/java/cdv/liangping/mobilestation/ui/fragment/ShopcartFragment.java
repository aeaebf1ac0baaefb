/*
 * Shows the logged-in user's shopping cart grouped by merchant and lets the user select items, see
 * the selected total, delete items or go on to order confirmation. Each resume requests the cart
 * from GbApi with this fragment as callback; a successful reply replaces merchantList, then
 * initAdapter draws it and refreshTotalCount sums it. The checked flags on the Merchant and
 * Merchandise objects in merchantList are shared state: the adapter, the select-all toggle,
 * checkout and delete all read or write them. The edit label switches the bottom bar between the
 * checkout panel and the delete panel.
 */
package cdv.liangping.mobilestation.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.adapter.ShopCartSAdapter;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.GbApi;
import cdv.liangping.mobilestation.data.ErrorMsg;
import cdv.liangping.mobilestation.data.Merchandise;
import cdv.liangping.mobilestation.data.Merchant;
import cdv.liangping.mobilestation.ui.ConfirmOrderUI;
import cdv.liangping.mobilestation.ui.MineOrderUI;
import cdv.liangping.mobilestation.ui.ShopCartUI;
import cdv.liangping.mobilestation.ui.StoreMainActivty;
import cdv.liangping.mobilestation.util.Preference;
import cdv.liangping.mobilestation.util.Utils;
import cdv.liangping.mobilestation.view.LoadingDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShopcartFragment extends Fragment implements Callback<Abs<Merchant>> , View.OnClickListener{

	private View mContainer; 
	
	private int userId;
	
	public LinearLayout mBottomLiearLayout;
	public ListView mCartListView;
	public ImageView mImgChoose;
	public RelativeLayout mRelativeShowNull;
	
	private TextView mEdit;
	private TextView mChoose;

	private Button mBack;
	private Button mDeleteButton;
	
	private RelativeLayout mGotoAcount,mGotoEdit;
	private LinearLayout mGotoBalance;
	
	private TextView mTotalNumber, mTotalCount,mTotalSecondCount;
	
	private Button mGotoMallBtn,mGotoMineorder;
	
	private Context mContext ;
	private LoadingDialog mLoadingDialog;
	private boolean isShowBack = false;
	
	ShopCartSAdapter listAdapter;
	
	private List<Merchant> merchantList = new ArrayList<Merchant>();
	private List<ErrorMsg> msgsList = new ArrayList<ErrorMsg>();
	private final static int ConfirmOrder_RequestCode = 1;
	
	/**
	 * Stores the flag in the arguments bundle, which onAttach reads back, so the back button
	 * setting is kept when Android recreates the fragment.
	 */
	public static ShopcartFragment get(boolean isShowBack) {
		ShopcartFragment shopcartFragment = new ShopcartFragment();

		Bundle bundle = new Bundle();		
		bundle.putBoolean("isShowBack", isShowBack);
		shopcartFragment.setArguments(bundle);

		return shopcartFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mContext = activity;
		// Registration here pairs with the unregister in onDestroy, so Preference.ChangeEvent
		// posts reach onEvent for the whole attached lifetime.
		EventBus.getDefault().register(this);		
		// Needs the fragment to have been built through get(); otherwise getArguments() is null
		// and this line throws.
		isShowBack = getArguments().getBoolean("isShowBack");
		mLoadingDialog = new LoadingDialog(mContext);
	}
	
	public ShopcartFragment getSelfFragment(){
		return this;
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContainer = inflater.inflate(R.layout.fragment_shop_cart, null);

		initView();		

		return mContainer;
	}
	@Override
	public void onResume() {
		super.onResume();		
		// Reloads on every resume, so returning from login, confirmation or the order list always
		// shows the server's current cart.
		initData();
	}
	
	public void refreshData(){
		initData();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);	
	}
	/**
	 * Static, so the flag is shared by all instances; checkout reads it to decide whether
	 * quantities are pushed to the server first.
	 */
	public static boolean isChanged=false;
	
	public void onEvent(Preference.ChangeEvent events){
		if (events.equals("numberchanged")) {
			isChanged = true;
		}
		
	}
	private void initData(){		
		// Resetting the label keeps it consistent with initAdapter, which shows the checkout panel
		// and hides the delete panel after each load.
		mEdit.setText("编辑");
		// With no logged-in user no request is made and the view keeps whatever it showed before.
		if (MyApplication.getLoginUser() != null) {
			GbApi.getGbApi().GetShopCartData(MyApplication.getLoginUser().getUid(), this);
		}
	}
	
	private void initView(){
		
		mBottomLiearLayout = (LinearLayout)mContainer.findViewById(R.id.ll_goto_account);
		
		mRelativeShowNull = (RelativeLayout)mContainer.findViewById(R.id.relative_show_null);
		
		mTotalNumber = (TextView)mContainer.findViewById(R.id.textview_total_number);
		mTotalCount = (TextView)mContainer.findViewById(R.id.txt_acount);
		mTotalSecondCount = (TextView)mContainer.findViewById(R.id.txt_acount_second);
		
		mBack = (Button)mContainer.findViewById(R.id.action_bar_back_shop);
		mEdit = (TextView)mContainer.findViewById(R.id.txt_actionbar_edit);
		
		mCartListView = (ListView)mContainer.findViewById(R.id.list_cart_content);
		
		mGotoAcount = (RelativeLayout)mContainer.findViewById(R.id.relative_goto_acount);
		mGotoEdit = (RelativeLayout)mContainer.findViewById(R.id.relative_delete_goods);
		mChoose = (TextView)mContainer.findViewById(R.id.txt_edit_choose);
		mImgChoose = (ImageView)mContainer.findViewById(R.id.imgview_choose);
		mDeleteButton = (Button)mContainer.findViewById(R.id.btn_delete_goods);
		mGotoBalance = (LinearLayout)mContainer.findViewById(R.id.ll_account);
		
		mGotoMallBtn = (Button)mContainer.findViewById(R.id.btn_gotomall);
		mGotoMineorder=(Button)mContainer.findViewById(R.id.goto_mineoder);
		mGotoMallBtn.setOnClickListener(this);
		mGotoMineorder.setOnClickListener(this);
		mGotoBalance.setOnClickListener(this);
		mDeleteButton.setOnClickListener(this);
		mImgChoose.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mEdit.setOnClickListener(this);
		
		if (isShowBack) {
			mBack.setVisibility(View.VISIBLE);
		}
		
	}
	
	private boolean flag=false;
	/**
	 * Creates the adapter only on the first non-empty load and afterwards hands it the new list,
	 * setting isAllChecked to true to match the select icon. An empty or null list hides the list,
	 * bottom bar and edit label and shows the empty-cart view instead.
	 */
	private void initAdapter(){
		if (merchantList != null && merchantList.size() > 0 ) {
			mCartListView.setVisibility(View.VISIBLE);
			mBottomLiearLayout.setVisibility(View.VISIBLE);
			mRelativeShowNull .setVisibility(View.GONE);
			mEdit.setVisibility(View.VISIBLE);
			mGotoAcount.setVisibility(View.VISIBLE);
			mGotoEdit.setVisibility(View.GONE);
			mImgChoose.setBackgroundResource(R.drawable.cart_select);
			if (listAdapter == null) {
				listAdapter = new ShopCartSAdapter(mContext, merchantList);
				mCartListView.setAdapter(listAdapter);
			}else {								
				listAdapter.isAllChecked = true;
				listAdapter.refresh(merchantList);
			}
			
		}else {
			mCartListView.setVisibility(View.GONE);
			mBottomLiearLayout.setVisibility(View.GONE);
			mEdit.setVisibility(View.GONE);
			mRelativeShowNull .setVisibility(View.VISIBLE);
		}
		
		refreshTotalCount();
		
	}
	
	public void refreshCartList(){
		initData();
	}
	/**
	 * 刷新所选商品的总价格
	 */
	
	private double totalCount ;
	private int totalMerchandiseCount ;
	/**
	 * Sums price times quantity and the quantities over checked items only, parsing the string
	 * fields, so a non-numeric value throws NumberFormatException. Example: checked items "12.5" ×
	 * "2" and "3" × "1" give 28.0, formatted to "28.00", parsed back and shown as "￥28.0" with
	 * "(3)".
	 */
	public void refreshTotalCount() {
	
		
		for (Merchant merchant : merchantList) {
			for (Merchandise merchandise : merchant.getMerchandises()) {
				if (merchandise.isChecked) {
					totalCount += Double.valueOf(merchandise.getShopPrice()) * Integer.valueOf(merchandise.getNumber());
					totalMerchandiseCount += Integer.valueOf(merchandise.getNumber());
				}
			}
		}
		
		DecimalFormat df=new DecimalFormat("######0.00");
		totalCount=Double.valueOf(df.format(totalCount));
		
		mTotalCount.setText("￥" + totalCount);
		// The totals are fields that accumulate across the loop, so they are zeroed after display;
		// otherwise each call would add onto the previous result.
		totalCount = 0;
		mTotalNumber.setText("(" + totalMerchandiseCount + ")");
		totalMerchandiseCount = 0;
	}
	
	@Override
	public void success(Abs<Merchant> result, Response response) {
		// Only status "1" replaces the list; any other status leaves the current list and view
		// unchanged.
		if (result.status.equals("1")) {
			merchantList = result.data;
			initAdapter();
		}
	}
	@Override
	public void failure(RetrofitError error) {
		// A failed request is only logged; the screen keeps its previous contents.
		Log.e("a", "a");
	}
	
	private int FROM_LOGIN = 1000;
	
	/**
	 * Kept as a field so the dialog button callbacks created below can read and clear it after
	 * onClick returns.
	 */
	private String ids = "";
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back_shop:
			((Activity) mContext).finish();
			break;
		case R.id.txt_actionbar_edit: //切换编辑模式
			if(Utils.isFastClick()) {
				break;
			}
			if (mEdit.getText().equals("编辑")) {
				mEdit.setText("完成");
				mGotoAcount.setVisibility(View.GONE);
				mGotoEdit.setVisibility(View.VISIBLE);
			}else {
				mEdit.setText("编辑");
				mGotoAcount.setVisibility(View.VISIBLE);
				mGotoEdit.setVisibility(View.GONE);
			}
			// Leaving or entering edit mode also flips every item's checked state, which redraws
			// the list and recalculates the totals.
			changeAllChecked();
			break;

		case R.id.btn_gotomall://跳转到主页
			// Inside StoreMainActivty the home tab's click handler is reused; inside ShopCartUI
			// the main activity is started and the cart screen closed.
			if(mContext instanceof StoreMainActivty){
				((StoreMainActivty)mContext).onClick(((StoreMainActivty)mContext).mHomeBar);
			}
			
			if(mContext instanceof ShopCartUI){
				startActivity(new Intent(mContext, StoreMainActivty.class));
				getActivity().finish();
			}
			break;
		case R.id.goto_mineoder:
			if(mContext instanceof StoreMainActivty){
				startActivity(new Intent(mContext,MineOrderUI.class));
			}
			
			if(mContext instanceof ShopCartUI){
				startActivity(new Intent(mContext,MineOrderUI.class));
				getActivity().finish();
			}
			break;

		case R.id.imgview_choose:
			changeAllChecked();
			break;
			
		case R.id.ll_account: //去结算，传参数到Confirmorder页面的listview	
			if(Utils.isFastClick()) {
				break;
			}
			String str = "";
			// After a quantity change, the quantity of every item, checked or not, is sent as
			// "id*number" pairs joined by commas, e.g. "5*2,7*1". The reply is ignored and
			// checkout continues without waiting for it.
			if (isChanged) {
				for (Merchant merchant : merchantList) {
					for (Merchandise merchandise : merchant.getMerchandises()) {
						str += merchandise.getId() + "*" + merchandise.getNumber() + ",";
					}
				}
				str = str.substring(0, str.length() - 1);
				GbApi.getGbApi().UpdateCartData(MyApplication.getLoginUser().getUid(), str, new Callback<Abs<String>>() {
					@Override
					public void success(Abs<String> result, Response response) {
						System.out.println("1");
					}
					@Override
					public void failure(RetrofitError error) {
						System.out.println("1");
					}
				});
			}
            
    		// Builds new Merchant holders that carry only the checked items and drops merchants
    		// with none. The Merchandise objects themselves are added as they are, not rebuilt.
    		List<Merchant> list = new ArrayList<Merchant>();
    		for (Merchant merchant : merchantList) {
    			Merchant tmpMerchant = new Merchant();
    			tmpMerchant.setId(merchant.getId());
    			tmpMerchant.setName(merchant.getName());
    			tmpMerchant.setMerchandises(new ArrayList<Merchandise>());
				for (Merchandise merchandise : merchant.getMerchandises()) {
					if (merchandise.isChecked) {
						tmpMerchant.getMerchandises().add(merchandise);
					}
				}
				if (tmpMerchant.getMerchandises() != null && tmpMerchant.getMerchandises().size() > 0) {
					list.add(tmpMerchant);
				}
			}
            
    		if (list.size() <= 0) {
				Toast.makeText(mContext, "亲，购物车未选中商品噢", Toast.LENGTH_SHORT).show();
			}else {
				Intent intent = new Intent(mContext,ConfirmOrderUI.class);
				intent.putExtra("merchantList", (Serializable) list);
				// The result comes back through onActivityResult under ConfirmOrder_RequestCode.
				startActivityForResult(intent,ConfirmOrder_RequestCode);
			}
			break;
			
		case R.id.btn_delete_goods://编辑模式下，删除操作
			// Collects the ids of checked items as a comma list such as "5,7"; the trailing comma
			// is cut off only after the empty check.
			ids = "";
			for (Merchant item : merchantList) {
				for (int i = 0; i < item.getMerchandises().size(); i++) {
					if (item.getMerchandises().get(i).isChecked) {
						ids += item.getMerchandises().get(i).getId() + ",";
					}
				}
			}
			if (TextUtils.isEmpty(ids)) {
				Toast.makeText(mContext, "亲，您还没有选择商品噢",1000).show();
				break;
			}
			ids = ids.substring(0, ids.length() - 1);
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("确认要删除该商品吗？");
			// The positive button, labelled "取消", only dismisses and clears ids; the negative
			// button, labelled "确定", sends the deletion.
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					ids = "";
				}
			});
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					GbApi.getGbApi().DeletCartData(MyApplication.getLoginUser().getUid(), ids.toString(), new Callback<Abs<String>>() {
						@Override
						public void success(Abs<String> result, Response response) {
							// On success the cart is fetched again, so the list and totals show
							// what the server holds after the deletion.
							refreshCartList();
						}
						@Override
						public void failure(RetrofitError error) {
							System.out.println("false");
						}
					});
				}
			});
			builder.show();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK reply carrying msgsList attaches each message to the merchandise whose id
		// equals its cart id and redraws the list. A RESULT_OK reply with no data opens the order
		// list and closes a ShopCartUI host.
		if (requestCode == ConfirmOrder_RequestCode && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				msgsList = (List<ErrorMsg>) data.getSerializableExtra("msgsList");
				for (ErrorMsg errorMsg : msgsList) {
					for (Merchant merchant : merchantList) {
						for (Merchandise merchandise : merchant.getMerchandises()) {
							if (errorMsg.getCart_id() == merchandise.getId()) {
								merchandise.setErroMsg(errorMsg.getMsg());
							}
						}
					}
				}
				// The adapter exists here because checkout opens confirmation only when the list
				// had checked items, which means initAdapter already created it.
				listAdapter.refresh(merchantList);
			}else {				
				startActivity(new Intent(mContext,MineOrderUI.class));
				if (mContext instanceof ShopCartUI) {
					((Activity)mContext).finish();
				}
			}
		}
		
	}
	
	/**
	 * Flips the adapter's select-all flag, sets every merchandise and merchant to the new state
	 * and swaps the icon to match, then redraws and recalculates totals. It does nothing before
	 * the first non-empty load has created the adapter.
	 */
	private void changeAllChecked(){
		if (listAdapter != null) {
			if (listAdapter.isAllChecked) {
				listAdapter.isAllChecked = false;
				mImgChoose.setBackgroundResource(R.drawable.cart_normal);
				for (Merchant item: merchantList) {
					for (int i = 0; i < item.getMerchandises().size(); i++) {
						item.getMerchandises().get(i).isChecked = false;
					}
					item.isChecked = false;
				}
			}else {				
				listAdapter.isAllChecked = true;
				mImgChoose.setBackgroundResource(R.drawable.cart_select);
				for (Merchant item: merchantList) {
					for (int i = 0; i < item.getMerchandises().size(); i++) {
						item.getMerchandises().get(i).isChecked = true;
					}	
					item.isChecked = true;
				}
			}
			listAdapter.refresh(merchantList);
			refreshTotalCount();
		}
	}
}
