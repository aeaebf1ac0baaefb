/*
 * Shows one order's detail and lets the buyer act on it. onCreate reads the order number from the
 * launching Intent and asks GbApi for the detail, with this activity as the Retrofit callback;
 * onResume asks again, so the screen refreshes whenever it becomes visible. success stores the
 * model, and setView fills the text views, sizes the goods list and chooses the visible action
 * buttons from order_tag. Each action sends orderOperation with orderSn and a verb, and closes the
 * screen when the server answers status "1". Paying fetches payment fields, builds a signed order
 * string, runs PayTask on a worker thread and hands its result to mHandler on the main thread.
 */
package cdv.liangping.mobilestation.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.adapter.MineOrderDetailAdapter;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.AbsObject;
import cdv.liangping.mobilestation.api.GbApi;
import cdv.liangping.mobilestation.data.MineOrderDetailedModel;
import cdv.liangping.mobilestation.view.LoadingDialog;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayController;
import com.alipay.sdk.pay.PayResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the Retrofit callback so the activity itself can be passed as the listener for the
 * detail request. success and failure below handle only that response; each action button passes
 * its own anonymous Callback, so their results never reach these two methods.
 */
public class MineOrderDetailUI extends AbsActionUI implements Callback<AbsObject<MineOrderDetailedModel>> {

    /**
     * Every Bind field is filled by ButterKnife.bind in onCreate, which must run after
     * setContentView; before that call these fields are null and any setText on them would throw.
     */
    @Bind(R.id.mine_order_detailed_consignee)
    TextView mDetailedConsigneeView;

    @Bind(R.id.mine_order_detailed_phone)
    TextView mDetailedPhoneView;

    @Bind(R.id.mine_order_detailed_consignee_address)
    TextView mDetailedConsigneeAddressView;

    @Bind(R.id.mine_order_detailed_seller)
    TextView mDetailedSellerView;

    @Bind(R.id.mine_order_detailed_seller_phone)
    TextView mDetailedSellerPhoneView;

    @Bind(R.id.textview_order_status)
    TextView mOrderStatus;

    @Bind(R.id.mine_order_detailed_order_code)
    TextView mDetailedOrderCodeView;

    @Bind(R.id.mine_order_detailed_order_time)
    TextView mDetailedOrderTimeView;

    @Bind(R.id.mine_order_detailed_product_total_price)
    TextView mDetailedProductTotalPriceView;

    @Bind(R.id.mine_order_detailed_pay_total_price)
    TextView mDetailedPayTotalPriceView;

    @Bind(R.id.tv_youfei)
    TextView mYouFeiView;// 邮费

    @Bind(R.id.mine_order_detailed_express_code)
    TextView mDetailedExpressCodeView;

    @Bind(R.id.mine_order_detailed_express_company)
    TextView mDetailedExpressOrgView;

    @Bind(R.id.mine_order_detailed_express_time)
    TextView mDetailedExpressTimeView;

    /**
     * 物流标签
     */
    @Bind(R.id.mine_order_express_company_tip)
    TextView mExpresscompanytipView;
    /**
     * Label beside the express code; setView takes its wording from des_content in the response
     * rather than from a fixed string.
     */
    @Bind(R.id.mine_order_express_code_tip)
    TextView mExpresscodetipView;
    /**
     * Label beside the express time; its text comes from delivery_str in the response.
     */
    @Bind(R.id.mine_order_express_time_tip)
    TextView mExpresstimetipView;

    /**
     * Its height is set to the full height of all rows by setListViewHeightBasedOnChildren each
     * time setView runs.
     */
    @Bind(R.id.listview_goods)
    ListView mGoodsList;

    @Bind(R.id.delay_receive)
    Button mDelayReceiveView;//延迟收货

    @Bind(R.id.confirm_receive)
    Button mConfirmReceiveView;//确认收货

    @Bind(R.id.cancel_product)
    Button mCancelProductView;//确认退货

    @Bind(R.id.cancel_order)
    Button mCancelOrderView;//取消交易

    @Bind(R.id.del_order)
    Button mDeletView;//删除交易

    @Bind(R.id.remind_fahuo)
    Button mRemindfahuoView;//提醒发货

    @Bind(R.id.confirm_cancel_price)
    Button mConfirmCancelPriceView;//确认撤款

    @Bind(R.id.cancel_price)
    Button mCancelPriceView;//确认退款

    @Bind(R.id.pay_now)
    Button mPayNowView;//现在付款

    /**
     * Hidden as a whole for the order_tag values that offer no action and for any tag the switch
     * in setView does not list.
     */
    @Bind(R.id.bottom_layout)
    LinearLayout mBottomLayout;

    @Bind(R.id.yituihuo)
    Button mYituihuoView;//已退货
    /**
     * Intent extra key under which the launching screen passes the order number; if the extra is
     * absent, orderSn starts as null and the first detail request is sent with null.
     */
    public static final String ORDER_Id = "key:order_id";

    /**
     * Latest detail from the server; null until the first response with status "1", then replaced
     * on every refresh.
     */
    private MineOrderDetailedModel mMineOrderDetailedModel;

    /**
     * Created on the first setView call with the model held at that moment and reused on later
     * refreshes; it is set on the ListView again each time.
     */
    private MineOrderDetailAdapter adapter;

    /**
     * Shown while an action request or the payment lookup is pending; every one of those callbacks
     * dismisses it on success and on failure. The detail request does not use it.
     */
    private LoadingDialog mDialog;

    /**
     * Holds order_tag from the latest response; the switch in setView maps it to the set of
     * visible buttons.
     */
    private String statu;// 下面这些按钮显示状态

    /**
     * Starts as the Intent extra, then setView overwrites it with order_sn from the server; every
     * action, the refresh request and the payment lookup send this value.
     */
    private String orderSn;

    /**
     * Values of Message.what that tell handleMessage how to read msg.obj; SDK_PAY_FLAG carries the
     * raw result string returned by PayTask.pay.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * handleMessage shows msg.obj in a toast when a message carries this code.
     */
    private static final int SDK_CHECK_FLAG = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before ButterKnife.bind, which looks up each Bind id in it.
        setContentView(R.layout.activity_order_detail);
        ButterKnife.bind(this);

        setTitle("订单详情");
        // Created once here so every click handler and its callbacks share the same dialog
        // instance.
        mDialog = new LoadingDialog(this);
        // getStringExtra returns null when the key is missing, so orderSn stays null in that case.
        if (getIntent() != null) {
            orderSn = getIntent().getStringExtra(ORDER_Id);
        }
        // Retrofit delivers the answer later to success or failure; views keep their layout
        // defaults until then.
        loadDetailOrder();
    }

    private void loadDetailOrder() {
        // Uses the logged-in user's uid, so a logged-in user must exist before this screen opens;
        // the callback is this activity.
        GbApi.getGbApi().getOrderDetail(MyApplication.getLoginUser().getUid(), orderSn, this);
    }

    /**
     * Requires mMineOrderDetailedModel and its main_msg to be non-null; it is called only from
     * success after a status "1" response.
     */
    private void setView() {
        if (adapter == null) {
            adapter = new MineOrderDetailAdapter(this, mMineOrderDetailedModel);
        }
        mGoodsList.setAdapter(adapter);
        // Must come after setAdapter, because the height routine reads the adapter back from the
        // ListView and returns early when none is set.
        setListViewHeightBasedOnChildren(mGoodsList);

        mDetailedConsigneeView.setText(mMineOrderDetailedModel.main_msg.buyer_name);
        mDetailedPhoneView.setText(mMineOrderDetailedModel.main_msg.buyer_tel);
        mDetailedConsigneeAddressView.setText(mMineOrderDetailedModel.main_msg.buyer_address);

        mDetailedSellerView.setText(mMineOrderDetailedModel.main_msg.business_name);
        mDetailedSellerPhoneView.setText(mMineOrderDetailedModel.main_msg.business_tel);
        mOrderStatus.setText(mMineOrderDetailedModel.main_msg.order_des);

        mDetailedOrderCodeView.setText(mMineOrderDetailedModel.main_msg.order_sn);
        mDetailedOrderTimeView.setText(mMineOrderDetailedModel.main_msg.add_time);

        // The product total shows money_paid; the paid total below adds the postage to it.
        mDetailedProductTotalPriceView.setText("￥:" + mMineOrderDetailedModel.main_msg.money_paid);
        mYouFeiView.setText("￥:" + mMineOrderDetailedModel.main_msg.logistics_paying);
        // Both fields are strings parsed with Double.valueOf, so a value that is not a decimal
        // number throws here. Example: money_paid "10.5" and logistics_paying "6" give 16.5.
        double count = Double.valueOf( mMineOrderDetailedModel.main_msg.money_paid)+ Double.valueOf(mMineOrderDetailedModel.main_msg.logistics_paying);
        // %.2f rounds to two decimals, so 16.5 shows as "￥:16.50" and 16.499 as "￥:16.50"; the
        // decimal separator follows the device's default locale.
        mDetailedPayTotalPriceView.setText("￥:" + String.format("%.2f", count));

        // Three label/value pairs for shipping; both the labels and the values come from the
        // response.
        mExpresscompanytipView.setText(mMineOrderDetailedModel.main_msg.des_name);
        mDetailedExpressOrgView.setText(mMineOrderDetailedModel.main_msg.shipping_name);
        mExpresscodetipView.setText(mMineOrderDetailedModel.main_msg.des_content);
        mDetailedExpressCodeView.setText(mMineOrderDetailedModel.main_msg.invoice_number);
        mExpresstimetipView.setText(mMineOrderDetailedModel.main_msg.delivery_str);
        mDetailedExpressTimeView.setText(mMineOrderDetailedModel.main_msg.delivery_time);

        // A switch on a String uses equals on the value, so a null order_tag throws a
        // NullPointerException at the switch.
        statu = mMineOrderDetailedModel.main_msg.order_tag;
        // Replaces the number from the Intent with the server's copy, which later requests then
        // use.
        orderSn = mMineOrderDetailedModel.main_msg.order_sn;

        // Every listed case sets the bar and all ten buttons explicitly and returns, so a refresh
        // that changes the tag leaves nothing visible from the previous state.
        switch (statu) {
            case "0001":// 未支付 去支付，撤销订单
                mBottomLayout.setVisibility(View.VISIBLE);
                mPayNowView.setVisibility(View.VISIBLE);
                mCancelOrderView.setVisibility(View.VISIBLE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.GONE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);
                return;
            case "0002":// 已取消
                mBottomLayout.setVisibility(View.VISIBLE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.VISIBLE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);

                return;
            case "0003":// 已支付未发货 催货
                mBottomLayout.setVisibility(View.VISIBLE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.GONE);
                mRemindfahuoView.setVisibility(View.VISIBLE);
                mYituihuoView.setVisibility(View.GONE);
                return;
            case "0004":// 已发货 退货，确认收货
                mBottomLayout.setVisibility(View.VISIBLE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.VISIBLE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.VISIBLE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.GONE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);
                return;
            case "0005":// 已退货
                mBottomLayout.setVisibility(View.VISIBLE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.VISIBLE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);
                return;
            // Tags 0006, 0007, 0011 and 0012 hide the bar and every button, leaving the order
            // read-only.
            case "0006":
                mBottomLayout.setVisibility(View.GONE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.GONE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);
                return;
            case "0007":
                mBottomLayout.setVisibility(View.GONE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.GONE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);
                return;
            // Only the confirm-cancel-price button shows, which sends the refundok operation.
            case "0008":
                mBottomLayout.setVisibility(View.VISIBLE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.VISIBLE);
                mDeletView.setVisibility(View.GONE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);
                return;
            // Only the delete button shows, as for tags 0002 and 0005.
            case "0009":
                mBottomLayout.setVisibility(View.VISIBLE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.VISIBLE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);
                return;
            // Only the yituihuo button shows, which sends the return operation.
            case "0010":
                mBottomLayout.setVisibility(View.VISIBLE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.GONE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.VISIBLE);
                return;
            case "0011":
                mBottomLayout.setVisibility(View.GONE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.GONE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);
                return;
            case "0012":
                mBottomLayout.setVisibility(View.GONE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.GONE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.GONE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);
                return;
            // Tags 0013 and 0014 show only the cancel_price button, which opens RefundUI in refund
            // mode.
            case "0013":
                mBottomLayout.setVisibility(View.VISIBLE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.VISIBLE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.GONE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);
                return;
            case "0014":
                mBottomLayout.setVisibility(View.VISIBLE);
                mPayNowView.setVisibility(View.GONE);
                mCancelOrderView.setVisibility(View.GONE);
                mCancelProductView.setVisibility(View.GONE);
                mCancelPriceView.setVisibility(View.VISIBLE);
                mDelayReceiveView.setVisibility(View.GONE);
                mConfirmReceiveView.setVisibility(View.GONE);
                mConfirmCancelPriceView.setVisibility(View.GONE);
                mDeletView.setVisibility(View.GONE);
                mRemindfahuoView.setVisibility(View.GONE);
                mYituihuoView.setVisibility(View.GONE);
                return;
            // An unlisted tag falls out of the switch, so only the bar is hidden below; the
            // buttons keep whatever visibility they had before.
            default:
                break;
        }
        // 未知状态不显示底部操作栏
        mBottomLayout.setVisibility(View.GONE);
    }

    /**
     * Runs on the main thread, as Retrofit delivers callbacks there on Android, so setView may
     * touch views directly.
     */
    @Override
    public void success(AbsObject<MineOrderDetailedModel> result, Response response) {
        // Any status other than "1" leaves the screen unchanged and shows no message.
        if (result.status.equals("1")) {
            mMineOrderDetailedModel = result.data;
            setView();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        // No loading dialog is shown for the detail request, so this path has nothing to dismiss.
        makeToast("网络异常");
        System.out.println("1");
    }

    /**
     * Makes the ListView as tall as all its rows together by measuring every row and setting the
     * sum as the list's layout height. Example: three rows of 120 px and a 2 px divider give 360 +
     * 2 × 2 = 364 px.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Passing null as the convertView makes the adapter build a fresh row for each
            // position; these rows are used only for measuring and are not kept.
            View listItem = listAdapter.getView(i, null, listView);
            // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so each row reports the size it
            // wants with no limit from the parent.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        // getLayoutParams needs the list to sit inside a parent layout, which holds here because
        // it comes from the inflated activity layout.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height =
                totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    // 延迟收货
    @OnClick(R.id.delay_receive)
    void delayReceiveClick(View view) {
        // Nothing is sent unless the user presses the positive button; the request uses the verb
        // "delay" with an empty note.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("确定延迟收货吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Shown before the request starts; both callbacks dismiss it, so it cannot stay on
                // screen after a failed request.
                mDialog.show();
                GbApi.getGbApi().orderOperation(MyApplication.getLoginUser().uid, orderSn, "delay", "", new Callback<Abs>() {
                    @Override
                    public void success(Abs abs, Response response) {
                        if (abs.status.equals("1")) {
                            makeToast("申请延迟收货成功");
                            // finish only schedules the activity's teardown, so the dismiss call
                            // after it still runs in this same callback.
                            finish();
                        } else {
                            makeToast(abs.msg);
                        }
                        // Placed after both branches, so the dialog closes whether the server
                        // accepted or rejected the request.
                        mDialog.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialog.dismiss();
                        makeToast("网络异常");
                    }
                });
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling only closes the prompt; no request is sent.
                dialog.dismiss();
            }
        }).show();

    }

    // 撤销款
    @OnClick(R.id.confirm_cancel_price)
    void confirmCancelPriceClick(View view) {
        // Unlike the other actions there is no confirmation prompt: a single tap sends "refundok"
        // with a fixed note text.
        mDialog.show();
        GbApi.getGbApi().orderOperation(MyApplication.getLoginUser().uid, orderSn, "refundok", "确认已收款", new Callback<Abs>() {
            @Override
            public void success(Abs abs, Response response) {
                if (abs.status.equals("1")) {
                    makeToast("操作完成");
                    // On success the screen closes; on a rejected request it stays open and shows
                    // the server's msg.
                    finish();
                } else {
                    makeToast(abs.msg);
                }
                mDialog.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                mDialog.dismiss();
                makeToast("网络异常");
            }
        });
    }

    // 申请退款或退货
    @OnClick({R.id.cancel_price, R.id.cancel_product})
    void cancelProductClick(View view) {
        // One handler serves both buttons, and the clicked view's id picks the mode. Example:
        // tapping cancel_price gives msg "确认退款", while cancel_product gives "确认退货".
        boolean iscancelPrice = view.getId() == R.id.cancel_price;
        String msg = iscancelPrice ? "确认退款" : "确认退货";
        Intent it = new Intent(this, RefundUI.class);
        // RefundUI must read the order number under this exact key, spelled "orlder_id".
        it.putExtra("orlder_id", orderSn);
        it.putExtra("msg", msg);
        // This screen stays open; when RefundUI closes, onResume reloads the detail so the buttons
        // match the new order_tag.
        startActivity(it);
    }

    // 取消交易
    @OnClick(R.id.cancel_order)
    void cancelOrderClick(View view) {
        // Only the positive button sends the "cancel" operation; on success the screen closes.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("确定撤销订单吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.show();
                GbApi.getGbApi().orderOperation(MyApplication.getLoginUser().uid, orderSn, "cancel", "", new Callback<Abs>() {
                    @Override
                    public void success(Abs abs, Response response) {
                        if (abs.status.equals("1")) {
                            makeToast("撤销订单成功");
                            finish();
                        } else {
                            makeToast(abs.msg);
                        }
                        mDialog.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialog.dismiss();
                        makeToast("网络异常");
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

    // 删除订单
    @OnClick(R.id.del_order)
    void delet_order(View view) {

        // Only the positive button sends the "del" operation; on success the screen closes.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("确定删除订单吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.show();
                GbApi.getGbApi().orderOperation(MyApplication.getLoginUser().uid, orderSn, "del", "", new Callback<Abs>() {
                    @Override
                    public void success(Abs abs, Response response) {
                        if (abs.status.equals("1")) {
                            makeToast("删除订单成功");
                            finish();
                        } else {
                            makeToast(abs.msg);
                        }
                        mDialog.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialog.dismiss();
                        makeToast("网络异常");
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

    // 确认收货
    @OnClick(R.id.confirm_receive)
    void confirmReceiveClick(View view) {
        // Only the positive button sends the "confirm" operation; on success a completion message
        // is shown and the screen closes.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("确定收货吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.show();
                GbApi.getGbApi().orderOperation(MyApplication.getLoginUser().uid, orderSn, "confirm", "", new Callback<Abs>() {
                    @Override
                    public void success(Abs abs, Response response) {
                        if (abs.status.equals("1")) {
                            makeToast("确认收货成功，该笔订单交易完成。");
                            finish();
                        } else {
                            makeToast(abs.msg);
                        }
                        mDialog.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialog.dismiss();
                        makeToast("网络异常");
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

    // 已退货
    @OnClick(R.id.yituihuo)
    void yituihuo_order(View view) {

        // Only the positive button sends the "return" operation.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("确定已经退货了吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.show();
                GbApi.getGbApi().orderOperation(MyApplication.getLoginUser().uid, orderSn, "return", "", new Callback<Abs>() {
                    @Override
                    public void success(Abs abs, Response response) {
                        if (abs.status.equals("1")) {
                            // The only action that closes without a success toast.
                            finish();
                        } else {
                            makeToast(abs.msg);
                        }
                        mDialog.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialog.dismiss();
                        makeToast("网络异常");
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

    // 催货
    @OnClick(R.id.remind_fahuo)
    void remind_fahuo(View view) {
        // Only the positive button sends the "remind" operation; on success the screen closes.
        new AlertDialog.Builder(this).setTitle("催货").setMessage("快点发货啊！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDialog.show();
                GbApi.getGbApi().orderOperation(MyApplication.getLoginUser().uid, orderSn, "remind", "", new Callback<Abs>() {
                    @Override
                    public void success(Abs abs, Response response) {
                        if (abs.status.equals("1")) {
                            makeToast("催货成功，静等发货");
                            finish();
                        } else {
                            makeToast(abs.msg);
                        }
                        mDialog.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialog.dismiss();
                        makeToast("网络异常");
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

    // 现在支付
    @OnClick(R.id.pay_now)
    void payNowClick(View view) {
        // Shown while the payment fields are fetched; the PayTask step afterwards runs without it.
        mDialog.show();
        // Asks the server for the order name, detail, amount, number and notify URL that pay needs
        // to build the payment request.
        GbApi.getGbApi().gotoPayWithSdk(MyApplication.getLoginUser().getUid(), orderSn, new Callback<AbsObject<cdv.liangping.mobilestation.data.PayResult>>() {

            @Override
            public void success(AbsObject<cdv.liangping.mobilestation.data.PayResult> result, Response response) {
                // Only status "1" leads to payment; any other status just dismisses the dialog and
                // shows nothing.
                if (result.status.equals("1") && result.status.equals("1")) {
                    // Written with the full package name because the simple name PayResult is
                    // taken by the imported SDK class used in mHandler.
                    cdv.liangping.mobilestation.data.PayResult payResult = result.data;
                    pay(payResult);
                }
                mDialog.dismiss();
            }


            @Override
            public void failure(RetrofitError error) {
                mDialog.dismiss();
                makeToast("网络异常");
                System.out.println("1");
            }
        });
    }

    //支付宝支付
    public void pay(cdv.liangping.mobilestation.data.PayResult payResult) {

        // Builds the payment request string from the five server fields; the sign computed next
        // covers exactly this string.
        String orderInfo = PayController.getOrderInfo(payResult.getOrder_name(), payResult.getOrder_detail(), payResult.getOrder_paid(),
                payResult.getOrder_sn(), payResult.getNotify_url());

        /**
         * 特别注意，这里的签名逻辑需要放在服务端，切勿将私钥泄露在代码中！
         */
        String sign = PayController.sign(orderInfo);
        // UTF-8 is a charset every Java platform must support, so the catch is not reached in
        // practice; if it were, sign would stay unencoded.
        try {
            /**
             * 仅需对sign 做URL编码
             */
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + PayController.getSignType();

        // PayTask.pay blocks until the payment flow ends and then returns the result string, so it
        // runs off the main thread; the full request has the form orderInfo&sign="…"&signType.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(MineOrderDetailUI.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                // The result goes back through mHandler because the Toast calls in handleMessage
                // have to run on the main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created with the no-argument constructor during activity construction on the main thread, so
     * it binds to the main Looper and handleMessage runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Parses the raw string from PayTask.pay, which arrives as msg.obj.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();
                    // Each branch only shows a toast; the order detail is not reloaded here and is
                    // refreshed only by onResume.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(MineOrderDetailUI.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(MineOrderDetailUI.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(MineOrderDetailUI.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                // Shows msg.obj in a toast after the fixed prefix.
                case SDK_CHECK_FLAG: {
                    Toast.makeText(MineOrderDetailUI.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Reloads the detail whenever the screen becomes visible, so returning from RefundUI or the
     * payment flow shows the server's current state. onResume also follows onCreate, so a fresh
     * launch sends the detail request from both methods.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadDetailOrder();
    }
}
