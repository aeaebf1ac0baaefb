/*
 * Shows an order and sends a refund request for it. onCreate reads the order id and button text
 * from the intent, binds the views, and starts init, which fetches the order detail and fills the
 * list and labels through setView. Tapping submit sends the typed reason with the "refund"
 * operation and closes the screen on success. Both requests share one LoadingDialog, shown before
 * each call and dismissed in every callback path.
 */
package cdv.liangping.mobilestation.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.adapter.MineOrderDetailAdapter;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.AbsObject;
import cdv.liangping.mobilestation.api.GbApi;
import cdv.liangping.mobilestation.data.MineOrderDetailedModel;
import cdv.liangping.mobilestation.view.LoadingDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RefundUI extends AbsActionUI {
    @Bind(R.id.mine_order_detailed_product_total_price) TextView mDetailedProductTotalPriceView;
    @Bind(R.id.submit) TextView mSubmitView;
    @Bind(R.id.mine_order_detailed_pay_total_price) TextView mDetailedPayTotalPriceView;
    @Bind(R.id.mine_order_detailed_order_time) TextView mDetailedOrderTimeView;
    @Bind(R.id.mine_order_detailed_order_code) TextView mDetailedOrderCodeView;
    @Bind(R.id.listview_goods) ListView mGoodsList;
    @Bind(R.id.edit_feedback) EditText mEditView;
    /**
     * Button text taken from the launching intent's "msg" extra.
     */
    private String msg;
    private MineOrderDetailAdapter adapter;
    /**
     * Order id from the intent; both getOrderDetail and orderOperation send it.
     */
    private String mOrderId;
    private MineOrderDetailedModel mMineOrderDetailedModel;
    private LoadingDialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refund);
        // Binding has to follow setContentView so the ids can be found, and has to precede the
        // mSubmitView and init calls that use the bound fields.
        ButterKnife.bind(this);
        setTitle(R.string.order_refund);
        mDialog = new LoadingDialog(this);
        mOrderId = getIntent().getStringExtra("orlder_id");
        msg=getIntent().getStringExtra("msg");
        mSubmitView.setText(msg);
        init();
    }
    @OnClick(R.id.submit)
    void refund(View v){
        // Only a zero-length reason is rejected; a reason made only of spaces passes and is sent.
        if (mEditView.getText().toString().isEmpty()){
            makeToast("亲，请仔细填写退款理由！");
        }else{
            mDialog.show();
            // The typed reason is read again here and passed as the operation's text along with
            // the user id, order id and the "refund" action.
            GbApi.getGbApi().orderOperation(getUserId(), mOrderId, "refund", mEditView.getText().toString(), new Callback<Abs>() {
                @Override
                public void success(Abs abs, Response response) {
                    // Status "1" means success and closes the screen; any other status shows the
                    // server's msg and keeps the screen open so the user can retry.
                    if(abs.status.equals("1")){
                        makeToast("操作成功！");
                        finish();
                    }else{
                        makeToast(abs.msg);
                    }
                    // Dismissing after finish still runs, so the dialog is closed on both
                    // outcomes.
                    mDialog.dismiss();
                }
    
                @Override
                public void failure(RetrofitError error) {
                    mDialog.dismiss();
                    makeToast("网络异常");
                }
            });
        }
    }
    private void init(){
        mDialog.show();
        GbApi.getGbApi().getOrderDetail(getUserId(), mOrderId, new Callback<AbsObject<MineOrderDetailedModel>>() {
            @Override
            public void success(AbsObject<MineOrderDetailedModel> abs, Response response) {
                // Any status other than "1", or missing data, leaves the layout as it is and only
                // closes the dialog.
                if (abs.status.equals("1")&&abs.data!=null) {
                    mMineOrderDetailedModel = abs.data;
                    setView();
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
    private void setView(){
        if(adapter==null){
            // The adapter is built once from the first loaded model and reused if setView runs
            // again.
            adapter=new MineOrderDetailAdapter(this,mMineOrderDetailedModel);
        }
        mGoodsList.setAdapter(adapter);
        // Must come after setAdapter, because the height helper reads the adapter back from the
        // list.
        setListViewHeightBasedOnChildren(mGoodsList);
        mDetailedOrderCodeView.setText(mMineOrderDetailedModel.main_msg.order_sn);
        mDetailedOrderTimeView.setText(mMineOrderDetailedModel.main_msg.add_time);
        mDetailedProductTotalPriceView.setText("￥" + mMineOrderDetailedModel.main_msg.money_paid);
        // Both price labels show money_paid, prefixed with the yuan sign.
        mDetailedPayTotalPriceView.setText("￥" + mMineOrderDetailedModel.main_msg.money_paid);
    }
    /**
     * Fixes the list height to the sum of its rows so every item shows at once. For example, 3
     * rows measuring 100 px each with a 2 px divider give 300 + 2 × (3 − 1) = 304 px.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes an unspecified spec, so each row reports its natural height,
            // independent of the list's width.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
