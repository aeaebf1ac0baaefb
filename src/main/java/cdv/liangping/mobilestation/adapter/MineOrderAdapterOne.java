/*
 * Renders one row per order in the user's order list: a header with merchant name, item count,
 * amount and status text, a nested goods list backed by that order's own MineOrderAdapterTwo, and
 * a bar of action buttons whose visibility depends on the order's tag. Button clicks either open
 * RefundUI with the order number, or send an orderOperation request through GbApi (after a
 * confirmation dialog for most of them). On success the MineOrderUI host is asked to reload its
 * orders. Pay-now fetches payment parameters, builds and signs an Alipay order string, and runs
 * PayTask on a worker thread; the result comes back through mHandler as a toast. The adapters list
 * stays index-aligned with ordersList, so new data must go through refresh. The selection image
 * toggles the order's isChecked flag, updates the host's counters and posts a ChangeEvent on
 * EventBus.
 */
package cdv.liangping.mobilestation.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.AbsObject;
import cdv.liangping.mobilestation.api.GbApi;
import cdv.liangping.mobilestation.data.MineOrderResult;
import cdv.liangping.mobilestation.ui.MineOrderUI;
import cdv.liangping.mobilestation.ui.RefundUI;
import cdv.liangping.mobilestation.util.Preference;
import cdv.liangping.mobilestation.util.Preference.ChangeEvent;
import cdv.liangping.mobilestation.view.LoadingDialog;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayController;
import com.alipay.sdk.pay.PayResult;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

// 我的订单
public class MineOrderAdapterOne extends BaseAdapter {

	/**
	 * Created lazily by getPreference on its first call and reused after that.
	 */
	private Preference mPreference;

	/**
	 * The host screen serves as the Context for views, dialogs and toasts. The click handlers also
	 * call its loadOrders and change its isDeleteFlag, selectedMerchantCount and checkedOrderSns.
	 */
	private MineOrderUI mContext; // 上下文
	/**
	 * Rows are read directly by position in getView and in every click handler, so this list must
	 * have the same length and order as adapters.
	 */
	private List<MineOrderResult> ordersList = new ArrayList<>(); // 商家list
	/**
	 * Holds one goods adapter per order, built in the same order as ordersList, so
	 * adapters.get(position) belongs to ordersList.get(position). It is rebuilt by the constructor
	 * and by refresh.
	 */
	private List<MineOrderAdapterTwo> adapters = new ArrayList<>(); // 商品List的adapter

	/**
	 * These are the message codes handled by mHandler; pay() sends SDK_PAY_FLAG from its worker
	 * thread with the raw payment result string as obj.
	 */
	private final static int SDK_PAY_FLAG = 1;
	private final static int SDK_CHECK_FLAG = 2;

	/**
	 * A single loading dialog is shared by every row; each request shows it before the call and
	 * dismisses it in both the success and the failure callbacks.
	 */
	private LoadingDialog mDialog;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the adapter. So
	 * results posted from pay()'s worker thread are shown as toasts on that thread rather than on
	 * the payment thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the raw string returned by PayTask.pay; only its result status
				// decides which toast appears.
				PayResult payResult = new PayResult((String) msg.obj);

				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();

				// TextUtils.equals accepts null, so a missing status falls through both checks to
				// the failure toast.
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// The message object is concatenated into the toast text as is.
				Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * The passed list is stored by reference, not copied, and one goods adapter is built per
	 * order, in the list's own order. A null list throws in the loop below.
	 */
	public MineOrderAdapterOne(MineOrderUI mContext, List<MineOrderResult> ordersList) {
		this.mContext = mContext;
		this.ordersList = ordersList;
		// The loading dialog is created once here, with the host as its context.
		mDialog = new LoadingDialog(this.mContext);
		// 初始化商家list的adapter
		for (MineOrderResult mineOrderResult : ordersList) {
			MineOrderAdapterTwo mineOrderAdapterTwo = new MineOrderAdapterTwo(mContext, mineOrderResult, mineOrderResult.getGoods());
			adapters.add(mineOrderAdapterTwo);
		}
	}

	/** 刷新数据 */
	public void refresh(List<MineOrderResult> ordersList) {
		// The list reference is replaced first, and then every goods adapter is rebuilt before the
		// notify. Without the rebuild, getView would pair new orders with stale adapters or index
		// past the end of adapters.
		this.ordersList = ordersList;

		// Clearing first restarts the adapter indices at zero, so they match the positions in the
		// new list.
		adapters.clear();
		for (MineOrderResult mineOrderResult : ordersList) {
			MineOrderAdapterTwo mineOrderAdapterTwo = new MineOrderAdapterTwo(mContext, mineOrderResult, mineOrderResult.getGoods());
			adapters.add(mineOrderAdapterTwo);
		}

		// This makes the ListView call getView again for the visible rows, which rebinds text,
		// buttons and listeners from the new data.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The row count follows ordersList only; adapters has the same size after the constructor
		// or refresh.
		return ordersList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the MineOrderResult at the position, which is the same object the row and its
		// listeners read.
		return ordersList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot, not a particular order, and can
		// point to another order after refresh.
		return position;
	}

	/**
	 * Binds one order row in this order: reuse or create the holder, fill the header texts, attach
	 * and size the nested goods list, set button visibility from the order tag, then reattach
	 * every click listener so it captures this position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		String statu = null;
		// A recycled view keeps its ViewHolder in the tag; a new view is inflated and bound once
		// through ButterKnife.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_mine_order_one, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The order tag drives the switch below; a null tag would throw there, because a switch on
		// a null String raises NullPointerException.
		statu = ordersList.get(position).getOrder_tag();
		ordersList.get(position).getPay_back_status();

		viewHolder.mMerChantName.setText(ordersList.get(position).getBusiness_name()); // 商家名
		viewHolder.mMerchantNumber.setText("当前合计商品" + ordersList.get(position).getGoods_amount() + "件");
		viewHolder.mMerchantPrice.setText("商品总价￥:" + ordersList.get(position).getMoney_paid() + "元");
		viewHolder.morder_statu.setText(ordersList.get(position).getOrder_des());
		// The row's nested list gets the adapter prebuilt for this position, so goods adapters are
		// not recreated while scrolling.
		viewHolder.mMerChantList.setAdapter(adapters.get(position));

		// 因为是listview嵌套listview，所以子listview的高度需要重新设置，单独计算
		setListViewHeightBasedOnChildren(viewHolder.mMerChantList);

		viewHolder.mMerChantList.setEnabled(false); // 取消子listview的滑动事件，响应父级

		// 根据订单的相应tag显示不同的按钮
		switch (statu) {
		// Each listed tag sets the bar and all ten buttons explicitly. Rows are recycled, so a
		// view last used for a different tag would otherwise keep its old visibility. For example,
		// "0004" shows return and confirm-receive, while both "0013" and "0014" show the refund
		// button.
		case "0001": // 未付款
			viewHolder.mBottomLayout.setVisibility(View.VISIBLE);
			viewHolder.mPayNowView.setVisibility(View.VISIBLE); // 立即支付
			viewHolder.mCancelOrderView.setVisibility(View.VISIBLE); // 取消订单
			viewHolder.mCancelProductView.setVisibility(View.GONE); // 退货
			viewHolder.mCancelPriceView.setVisibility(View.GONE); // 退款
			viewHolder.mDelayReceiveView.setVisibility(View.GONE); // 延迟收货
			viewHolder.mConfirmReceiveView.setVisibility(View.GONE);// 确认收货
			viewHolder.mConfirmCancelPriceView.setVisibility(View.GONE); // 确认已退款
			viewHolder.mDeletView.setVisibility(View.GONE); // 删除
			viewHolder.mRemindfahuoView.setVisibility(View.GONE); // 提醒发货
			viewHolder.mYituihuoView.setVisibility(View.GONE); // 已退货
			break;
		case "0002": // 已付款
			viewHolder.mBottomLayout.setVisibility(View.VISIBLE);
			viewHolder.mPayNowView.setVisibility(View.GONE); // 立即支付
			viewHolder.mCancelOrderView.setVisibility(View.GONE); // 取消订单
			viewHolder.mCancelProductView.setVisibility(View.GONE); // 退货
			viewHolder.mCancelPriceView.setVisibility(View.GONE); // 退款
			viewHolder.mDelayReceiveView.setVisibility(View.GONE); // 延迟收货
			viewHolder.mConfirmReceiveView.setVisibility(View.GONE);// 确认收货
			viewHolder.mConfirmCancelPriceView.setVisibility(View.GONE); // 确认已退款
			viewHolder.mDeletView.setVisibility(View.VISIBLE); // 删除
			viewHolder.mRemindfahuoView.setVisibility(View.GONE); // 提醒发货
			viewHolder.mYituihuoView.setVisibility(View.GONE); // 已退货
			break;
		case "0003": // 已审核
			viewHolder.mBottomLayout.setVisibility(View.VISIBLE);
			viewHolder.mPayNowView.setVisibility(View.GONE); // 立即支付
			viewHolder.mCancelOrderView.setVisibility(View.GONE); // 取消订单
			viewHolder.mCancelProductView.setVisibility(View.GONE); // 退货
			viewHolder.mCancelPriceView.setVisibility(View.GONE); // 退款
			viewHolder.mDelayReceiveView.setVisibility(View.GONE); // 延迟收货
			viewHolder.mConfirmReceiveView.setVisibility(View.GONE);// 确认收货
			viewHolder.mConfirmCancelPriceView.setVisibility(View.GONE); // 确认已退款
			viewHolder.mDeletView.setVisibility(View.GONE); // 删除
			viewHolder.mRemindfahuoView.setVisibility(View.VISIBLE); // 提醒发货
			viewHolder.mYituihuoView.setVisibility(View.GONE); // 已退货
			break;

		case "0004": // 已发货
			viewHolder.mBottomLayout.setVisibility(View.VISIBLE);
			viewHolder.mPayNowView.setVisibility(View.GONE); // 立即支付
			viewHolder.mCancelOrderView.setVisibility(View.GONE); // 取消订单
			viewHolder.mCancelProductView.setVisibility(View.VISIBLE); // 退货
			viewHolder.mCancelPriceView.setVisibility(View.GONE); // 退款
			viewHolder.mDelayReceiveView.setVisibility(View.GONE); // 延迟收货
			viewHolder.mConfirmReceiveView.setVisibility(View.VISIBLE);// 确认收货
			viewHolder.mConfirmCancelPriceView.setVisibility(View.GONE); // 确认已退款
			viewHolder.mDeletView.setVisibility(View.GONE); // 删除
			viewHolder.mRemindfahuoView.setVisibility(View.GONE); // 提醒发货
			viewHolder.mYituihuoView.setVisibility(View.GONE); // 已退货
			break;

		case "0005": // 已收货
			viewHolder.mBottomLayout.setVisibility(View.VISIBLE);
			viewHolder.mPayNowView.setVisibility(View.GONE); // 立即支付
			viewHolder.mCancelOrderView.setVisibility(View.GONE); // 取消订单
			viewHolder.mCancelProductView.setVisibility(View.GONE); // 退货
			viewHolder.mCancelPriceView.setVisibility(View.GONE); // 退款
			viewHolder.mDelayReceiveView.setVisibility(View.GONE); // 延迟收货
			viewHolder.mConfirmReceiveView.setVisibility(View.GONE);// 确认收货
			viewHolder.mConfirmCancelPriceView.setVisibility(View.GONE); // 确认已退款
			viewHolder.mDeletView.setVisibility(View.VISIBLE); // 删除
			viewHolder.mRemindfahuoView.setVisibility(View.GONE); // 提醒发货
			viewHolder.mYituihuoView.setVisibility(View.GONE); // 已退货
			break;

		// Tags "0006", "0007", "0011" and "0012" hide the whole bottom bar as well as each button.
		case "0006": // 交易成功
			viewHolder.mBottomLayout.setVisibility(View.GONE);
			viewHolder.mPayNowView.setVisibility(View.GONE); // 立即支付
			viewHolder.mCancelOrderView.setVisibility(View.GONE); // 取消订单
			viewHolder.mCancelProductView.setVisibility(View.GONE); // 退货
			viewHolder.mCancelPriceView.setVisibility(View.GONE); // 退款
			viewHolder.mDelayReceiveView.setVisibility(View.GONE); // 延迟收货
			viewHolder.mConfirmReceiveView.setVisibility(View.GONE);// 确认收货
			viewHolder.mConfirmCancelPriceView.setVisibility(View.GONE); // 确认已退款
			viewHolder.mDeletView.setVisibility(View.GONE); // 删除
			viewHolder.mRemindfahuoView.setVisibility(View.GONE); // 提醒发货
			viewHolder.mYituihuoView.setVisibility(View.GONE); // 已退货
			break;

		case "0007": // 其它约定
			viewHolder.mBottomLayout.setVisibility(View.GONE);
			viewHolder.mPayNowView.setVisibility(View.GONE); // 立即支付
			viewHolder.mCancelOrderView.setVisibility(View.GONE); // 取消订单
			viewHolder.mCancelProductView.setVisibility(View.GONE); // 退货
			viewHolder.mCancelPriceView.setVisibility(View.GONE); // 退款
			viewHolder.mDelayReceiveView.setVisibility(View.GONE); // 延迟收货
			viewHolder.mConfirmReceiveView.setVisibility(View.GONE);// 确认收货
			viewHolder.mConfirmCancelPriceView.setVisibility(View.GONE); // 确认已退款
			viewHolder.mDeletView.setVisibility(View.GONE); // 删除
			viewHolder.mRemindfahuoView.setVisibility(View.GONE); // 提醒发货
			viewHolder.mYituihuoView.setVisibility(View.GONE); // 已退货
			break;
		case "0008": // 已申请退货退款
			viewHolder.mBottomLayout.setVisibility(View.VISIBLE);
			viewHolder.mPayNowView.setVisibility(View.GONE); // 立即支付
			viewHolder.mCancelOrderView.setVisibility(View.GONE); // 取消订单
			viewHolder.mCancelProductView.setVisibility(View.GONE); // 退货
			viewHolder.mCancelPriceView.setVisibility(View.GONE); // 退款
			viewHolder.mDelayReceiveView.setVisibility(View.GONE); // 延迟收货
			viewHolder.mConfirmReceiveView.setVisibility(View.GONE);// 确认收货
			viewHolder.mConfirmCancelPriceView.setVisibility(View.VISIBLE); // 确认已退款
			viewHolder.mDeletView.setVisibility(View.GONE); // 删除
			viewHolder.mRemindfahuoView.setVisibility(View.GONE); // 提醒发货
			viewHolder.mYituihuoView.setVisibility(View.GONE); // 已退货
			break;
		case "0009": // 退货或未退货退款交易关闭
			viewHolder.mBottomLayout.setVisibility(View.VISIBLE);
			viewHolder.mPayNowView.setVisibility(View.GONE); // 立即支付
			viewHolder.mCancelOrderView.setVisibility(View.GONE); // 取消订单
			viewHolder.mCancelProductView.setVisibility(View.GONE); // 退货
			viewHolder.mCancelPriceView.setVisibility(View.GONE); // 退款
			viewHolder.mDelayReceiveView.setVisibility(View.GONE); // 延迟收货
			viewHolder.mConfirmReceiveView.setVisibility(View.GONE);// 确认收货
			viewHolder.mConfirmCancelPriceView.setVisibility(View.GONE); // 确认已退款
			viewHolder.mDeletView.setVisibility(View.VISIBLE); // 删除
			viewHolder.mRemindfahuoView.setVisibility(View.GONE); // 提醒发货
			viewHolder.mYituihuoView.setVisibility(View.GONE); // 已退货
			break;
		case "0010": // 已退货
			viewHolder.mBottomLayout.setVisibility(View.VISIBLE);
			viewHolder.mPayNowView.setVisibility(View.GONE); // 立即支付
			viewHolder.mCancelOrderView.setVisibility(View.GONE); // 取消订单
			viewHolder.mCancelProductView.setVisibility(View.GONE); // 退货
			viewHolder.mCancelPriceView.setVisibility(View.GONE); // 退款
			viewHolder.mDelayReceiveView.setVisibility(View.GONE); // 延迟收货
			viewHolder.mConfirmReceiveView.setVisibility(View.GONE);// 确认收货
			viewHolder.mConfirmCancelPriceView.setVisibility(View.GONE); // 确认已退款
			viewHolder.mDeletView.setVisibility(View.GONE); // 删除
			viewHolder.mRemindfahuoView.setVisibility(View.GONE); // 提醒发货
			viewHolder.mYituihuoView.setVisibility(View.VISIBLE); // 已退货
			break;
		case "0011": // 交易关闭
			viewHolder.mBottomLayout.setVisibility(View.GONE);
			viewHolder.mPayNowView.setVisibility(View.GONE); // 立即支付
			viewHolder.mCancelOrderView.setVisibility(View.GONE); // 取消订单
			viewHolder.mCancelProductView.setVisibility(View.GONE); // 退货
			viewHolder.mCancelPriceView.setVisibility(View.GONE); // 退款
			viewHolder.mDelayReceiveView.setVisibility(View.GONE); // 延迟收货
			viewHolder.mConfirmReceiveView.setVisibility(View.GONE);// 确认收货
			viewHolder.mConfirmCancelPriceView.setVisibility(View.GONE); // 确认已退款
			viewHolder.mDeletView.setVisibility(View.GONE); // 删除
			viewHolder.mRemindfahuoView.setVisibility(View.GONE); // 提醒发货
			viewHolder.mYituihuoView.setVisibility(View.GONE); // 已退货
			break;
		case "0012": // 其它约定
			viewHolder.mBottomLayout.setVisibility(View.GONE);
			viewHolder.mPayNowView.setVisibility(View.GONE); // 立即支付
			viewHolder.mCancelOrderView.setVisibility(View.GONE); // 取消订单
			viewHolder.mCancelProductView.setVisibility(View.GONE); // 退货
			viewHolder.mCancelPriceView.setVisibility(View.GONE); // 退款
			viewHolder.mDelayReceiveView.setVisibility(View.GONE); // 延迟收货
			viewHolder.mConfirmReceiveView.setVisibility(View.GONE);// 确认收货
			viewHolder.mConfirmCancelPriceView.setVisibility(View.GONE); // 确认已退款
			viewHolder.mDeletView.setVisibility(View.GONE); // 删除
			viewHolder.mRemindfahuoView.setVisibility(View.GONE); // 提醒发货
			viewHolder.mYituihuoView.setVisibility(View.GONE); // 已退货
			break;
		case "0013": // 申请退款
			viewHolder.mBottomLayout.setVisibility(View.VISIBLE);
			viewHolder.mPayNowView.setVisibility(View.GONE); // 立即支付
			viewHolder.mCancelOrderView.setVisibility(View.GONE); // 取消订单
			viewHolder.mCancelProductView.setVisibility(View.GONE); // 退货
			viewHolder.mCancelPriceView.setVisibility(View.VISIBLE); // 退款
			viewHolder.mDelayReceiveView.setVisibility(View.GONE); // 延迟收货
			viewHolder.mConfirmReceiveView.setVisibility(View.GONE);// 确认收货
			viewHolder.mConfirmCancelPriceView.setVisibility(View.GONE); // 确认已退款
			viewHolder.mDeletView.setVisibility(View.GONE); // 删除
			viewHolder.mRemindfahuoView.setVisibility(View.GONE); // 提醒发货
			viewHolder.mYituihuoView.setVisibility(View.GONE); // 已退货
			break;
		case "0014": // 申请退货
			viewHolder.mBottomLayout.setVisibility(View.VISIBLE);
			viewHolder.mPayNowView.setVisibility(View.GONE); // 立即支付
			viewHolder.mCancelOrderView.setVisibility(View.GONE); // 取消订单
			viewHolder.mCancelProductView.setVisibility(View.GONE); // 退货
			viewHolder.mCancelPriceView.setVisibility(View.VISIBLE); // 退款
			viewHolder.mDelayReceiveView.setVisibility(View.GONE); // 延迟收货
			viewHolder.mConfirmReceiveView.setVisibility(View.GONE);// 确认收货
			viewHolder.mConfirmCancelPriceView.setVisibility(View.GONE); // 确认已退款
			viewHolder.mDeletView.setVisibility(View.GONE); // 删除
			viewHolder.mRemindfahuoView.setVisibility(View.GONE); // 提醒发货
			viewHolder.mYituihuoView.setVisibility(View.GONE); // 已退货
			break;
		// An unlisted tag only hides the bar and leaves each button's visibility as the recycled
		// view had it; none of them can be seen while their parent bar is gone.
		default:
			viewHolder.mBottomLayout.setVisibility(View.GONE);
			break;
		}

		// 延迟收货点击
		viewHolder.mDelayReceiveView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定延迟收货吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDialog.show();
						// The orderOperation arguments are the user's uid, the order number, an
						// operation code and a remark. Here the code is "delay" with an empty
						// remark.
						GbApi.getGbApi().orderOperation(MyApplication.getLoginUser().uid, ordersList.get(position).getOrder_sn(), "delay", "", new Callback<Abs>() {
							@Override
							public void failure(RetrofitError error) {
								mDialog.dismiss();
								Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void success(Abs abs, Response response) {
								// A status of "1" counts as success: show a toast and have the
								// host reload. Otherwise the server's msg is shown. The dialog is
								// dismissed after either branch.
								if (abs.status.equals("1")) {
									Toast.makeText(mContext, "申请延迟收货成功。", 3000).show();
									// The host reloads its orders so that this row is rebuilt with
									// the order's new tag.
									mContext.loadOrders();
								} else {
									Toast.makeText(mContext, abs.msg, 3000).show();
								}
								mDialog.dismiss();
							}
						});
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});

		// 确认已经退款
		viewHolder.mConfirmCancelPriceView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other operations, this one sends at once without a confirmation
				// dialog. It uses the "refundok" code and a fixed remark text.
				mDialog.show();
				GbApi.getGbApi().orderOperation(MyApplication.getLoginUser().uid, ordersList.get(position).getOrder_sn(), "refundok", "确认已收款", new Callback<Abs>() {

					@Override
					public void failure(RetrofitError error) {
						mDialog.dismiss();
						Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void success(Abs abs, Response response) {
						if (abs.status.equals("1")) {
							Toast.makeText(mContext, "操作完成", 3000).show();
							mContext.loadOrders();
						} else {
							Toast.makeText(mContext, abs.msg, 3000).show();
						}
						mDialog.dismiss();
					}
				});
			}
		});

		// 退款点击
		viewHolder.mCancelPriceView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The refund and return buttons both open RefundUI with the order number under the
				// key "orlder_id" and a prompt under "msg"; the receiving screen must read these
				// exact keys.
				String msg = "确认退款";
				Intent it = new Intent(mContext, RefundUI.class);
				it.putExtra("orlder_id", ordersList.get(position).getOrder_sn());
				it.putExtra("msg", msg);
				mContext.startActivity(it);
			}
		});

		// 退货点击
		viewHolder.mCancelProductView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = "确认退货";
				Intent it = new Intent(mContext, RefundUI.class);
				// The return button differs from the refund button only in its prompt text.
				it.putExtra("orlder_id", ordersList.get(position).getOrder_sn());
				it.putExtra("msg", msg);
				mContext.startActivity(it);
			}
		});

		// 点击取消订单
		viewHolder.mCancelOrderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定撤销订单吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDialog.show();
						// This sends the "cancel" operation code once the user confirms.
						GbApi.getGbApi().orderOperation(MyApplication.getLoginUser().uid, ordersList.get(position).getOrder_sn(), "cancel", "", new Callback<Abs>() {
							@Override
							public void failure(RetrofitError error) {
								mDialog.dismiss();
								Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void success(Abs abs, Response response) {
								if (abs.status.equals("1")) {
									Toast.makeText(mContext, "撤销订单成功", 3000).show();
									mContext.loadOrders();
								} else {
									Toast.makeText(mContext, abs.msg, 3000).show();
								}
								mDialog.dismiss();
							}
						});
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});

		// 删除订单
		viewHolder.mDeletView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定删除订单吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDialog.show();
						// This sends the "del" operation code once the user confirms.
						GbApi.getGbApi().orderOperation(MyApplication.getLoginUser().uid, ordersList.get(position).getOrder_sn(), "del", "", new Callback<Abs>() {
							@Override
							public void failure(RetrofitError error) {
								mDialog.dismiss();
								Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();

							}

							@Override
							public void success(Abs abs, Response response) {
								if (abs.status.equals("1")) {
									Toast.makeText(mContext, "删除订单成功", 3000).show();
									// The host's isDeleteFlag is set before loadOrders is called,
									// so the flag is already in place when that reload runs.
									mContext.isDeleteFlag = true;
									mContext.loadOrders();
								} else {
									Toast.makeText(mContext, abs.msg, 3000).show();
								}
								mDialog.dismiss();
							}
						});
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});

		// 确认收货
		viewHolder.mConfirmReceiveView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定收货吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDialog.show();
						// This sends the "confirm" operation code. Here success is declared before
						// failure, but the handling matches the other operations.
						GbApi.getGbApi().orderOperation(MyApplication.getLoginUser().uid, ordersList.get(position).getOrder_sn(), "confirm", "", new Callback<Abs>() {
							@Override
							public void success(Abs abs, Response response) {
								if (abs.status.equals("1")) {
									Toast.makeText(mContext, "确认收货成功，该笔订单交易完成。", 3000).show();
									mContext.loadOrders();
								} else {
									Toast.makeText(mContext, abs.msg, 3000).show();
								}
								mDialog.dismiss();
							}

							@Override
							public void failure(RetrofitError error) {
								mDialog.dismiss();
								Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});

		// 已退货点击
		viewHolder.mYituihuoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定已经退货了吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDialog.show();
						// This sends the "return" operation code; on success the orders reload
						// without a toast.
						GbApi.getGbApi().orderOperation(MyApplication.getLoginUser().uid, ordersList.get(position).getOrder_sn(), "return", "", new Callback<Abs>() {
							@Override
							public void failure(RetrofitError error) {
								mDialog.dismiss();
								Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void success(Abs abs, Response response) {
								if (abs.status.equals("1")) {
									mContext.loadOrders();
								} else {
									Toast.makeText(mContext, abs.msg, 3000).show();
								}
								mDialog.dismiss();
							}
						});
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});

		// 催发货
		viewHolder.mRemindfahuoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext).setTitle("催货").setMessage("快点发货啊！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDialog.show();
						// This sends the "remind" operation code once the user confirms.
						GbApi.getGbApi().orderOperation(MyApplication.getLoginUser().uid, ordersList.get(position).getOrder_sn(), "remind", "", new Callback<Abs>() {
							@Override
							public void failure(RetrofitError error) {
								mDialog.dismiss();
								Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();

							}

							@Override
							public void success(Abs abs, Response response) {
								if (abs.status.equals("1")) {
									Toast.makeText(mContext, "催货成功，静等发货", 3000).show();
									mContext.loadOrders();
								} else {
									Toast.makeText(mContext, abs.msg, 3000).show();
								}
								mDialog.dismiss();
							}
						});
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});

		// 立即支付
		viewHolder.mPayNowView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The payment parameters for this order come from the server. Only status "1"
				// leads to pay(); any other status just closes the dialog, with no message.
				mDialog.show();
				GbApi.getGbApi().gotoPayWithSdk(MyApplication.getLoginUser().getUid(), ordersList.get(position).getOrder_sn(), new Callback<AbsObject<cdv.liangping.mobilestation.data.PayResult>>() {
					@Override
					public void success(AbsObject<cdv.liangping.mobilestation.data.PayResult> result, Response response) {
						cdv.liangping.mobilestation.data.PayResult payResult = null;
						if (result.status.equals("1")) {
							if (result.status.equals("1")) {
								payResult = result.data;
								// pay() returns as soon as its worker thread starts, so the
								// dismiss below does not wait for the payment flow.
								pay(payResult);
							}
						}
						mDialog.dismiss();
					}

					@Override
					public void failure(RetrofitError error) {
						mDialog.dismiss();
						Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
						System.out.println("1");
					}
				});
			}
		});

		// 商家选择按钮 按订单的选中状态显示，监听回调
		viewHolder.mChooseImg.setBackgroundResource(ordersList.get(position).isChecked ? R.drawable.cart_select : R.drawable.cart_normal);
		// A final copy of the holder lets the anonymous listener change this row's image.
		final ViewHolder holder = viewHolder;
		viewHolder.mChooseImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling keeps the host's count and its set of order numbers in step. For
				// example, with a count of 2, clicking an unchecked order makes it 3 and adds its
				// order number; clicking it again brings the count back to 2 and removes the
				// number.
				if (ordersList.get(position).isChecked) {
					ordersList.get(position).isChecked = false;
					mContext.selectedMerchantCount--;
					mContext.checkedOrderSns.remove(ordersList.get(position).getOrder_sn());
					holder.mChooseImg.setBackgroundResource(R.drawable.cart_normal);
				} else {
					ordersList.get(position).isChecked = true;
					mContext.selectedMerchantCount++;
					mContext.checkedOrderSns.add(ordersList.get(position).getOrder_sn());
					holder.mChooseImg.setBackgroundResource(R.drawable.cart_select);
				}

				// 通知选择状态变化
				EventBus.getDefault().post(new ChangeEvent("mineorderUIchanged"));
			}
		});

		return convertView;
	}

	/**
	 * Holds the views of one row, bound by ButterKnife from the row layout's ids. It is created
	 * once per inflated view and stored in that view's tag.
	 */
	class ViewHolder {
		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}

		@Bind(R.id.bottom_layout)
		LinearLayout mBottomLayout;

		@Bind(R.id.del_order)
		Button mDeletView;
		@Bind(R.id.pay_now)
		Button mPayNowView; // 立即支付
		@Bind(R.id.cancel_order)
		Button mCancelOrderView; // 撤销订单
		@Bind(R.id.confirm_receive)
		Button mConfirmReceiveView; // 确认收货
		@Bind(R.id.delay_receive)
		Button mDelayReceiveView; // 延迟收货
		@Bind(R.id.remind_fahuo)
		Button mRemindfahuoView; // 提醒发货
		@Bind(R.id.cancel_price)
		Button mCancelPriceView; // 退款
		@Bind(R.id.cancel_product)
		Button mCancelProductView; // 退货
		@Bind(R.id.confirm_cancel_price)
		Button mConfirmCancelPriceView; // 确认退款
		@Bind(R.id.yituihuo)
		Button mYituihuoView; // 已退货

		@Bind(R.id.order_statu)
		TextView morder_statu;

		@Bind(R.id.imgview_merchant_choose)
		ImageView mChooseImg;
		@Bind(R.id.imgview_merchant)
		ImageView mMerChantImg;
		@Bind(R.id.textview_merchant_name)
		TextView mMerChantName;
		@Bind(R.id.listview_goods)
		ListView mMerChantList;

		@Bind(R.id.textview_goods_number)
		TextView mMerchantNumber;
		@Bind(R.id.textview_goods_price)
		TextView mMerchantPrice;

	}

	/**
	 * 手动设置子的listview的高度
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// Measures every goods item plus the dividers between them and fixes the list to that
		// height, so the nested list lays out all its items inside the outer row.
		ListAdapter listAdapter = listView.getAdapter();
		// With no adapter attached, the list keeps its current height.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// A fresh item view is built for each position, with no recycled view, so each item is
			// measured on its own.
			View listItem = listAdapter.getView(i, null, listView);
			// Zero is MeasureSpec.UNSPECIFIED with size 0, so each item reports its natural size
			// with no constraint.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// One divider falls between each pair of items. For example, three items of 100 px with a
		// 2 px divider give 300 + 2 × 2 = 304 px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	// --------------------------------Preference部分--------------------------------------

	public Preference getPreference() {
		// The Preference is created on the first call with the host as context; later calls return
		// the same instance.
		if (mPreference == null) {
			mPreference = Preference.newInstance(mContext);
		}
		return mPreference;
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay(final cdv.liangping.mobilestation.data.PayResult payResult) {
		// 订单
		String orderInfo = PayController.getOrderInfo(payResult.getOrder_name(), payResult.getOrder_detail(), payResult.getOrder_paid(), payResult.getOrder_sn(), payResult.getNotify_url());

		// 对订单做签名
		String sign = PayController.sign(orderInfo);
		// The signature is URL-encoded as UTF-8 before it is quoted into payInfo. UTF-8 is a
		// standard charset in every Java runtime, so the catch is not expected to run.
		try {
			// 对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 支付订单
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + PayController.getSignType();

		// payInfo is orderInfo, then &sign="<encoded signature>"&, then PayController's sign-type
		// string. PayTask.pay blocks until the payment flow ends, which is why it runs in this
		// Runnable off the calling thread.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(mContext);
				// 调用支付接口
				String result = alipay.pay(payInfo);
				// The raw result string travels in obj and is parsed by PayResult in mHandler's
				// SDK_PAY_FLAG branch.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 在子线程中调用支付
		Thread payThread = new Thread(payRunnable);
		// Each call starts a new thread and keeps no reference to it; the result only returns
		// through mHandler.
		payThread.start();
	}

}
