/*
 * Shows the signed-in user's orders in a pull-to-refresh list with paging, per-order checking and
 * a combined payment step. onResume reloads every page fetched so far in one request, pull-down
 * asks for the first page, and pull-up asks for the next one. All three requests report to this
 * activity's success and failure, which use isPulltoDown and whether the list is empty to decide
 * between replacing and appending. After each load, success reapplies the checks in
 * checkedOrderSns and refreshes the adapter. EventBus events toggle the combined-submit bar, and
 * submitting joins the checked order numbers and opens a payment page.
 */
package cdv.liangping.mobilestation.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cdv.liangping.mobilestation.MyActivityManager;
import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.adapter.MineOrderAdapterOne;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.AbsObject;
import cdv.liangping.mobilestation.api.GbApi;
import cdv.liangping.mobilestation.data.MineOrderResult;
import cdv.liangping.mobilestation.data.PayModel;
import cdv.liangping.mobilestation.util.Preference;
import cdv.liangping.mobilestation.view.LoadingDialog;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MineOrderUI extends Activity implements Callback<Abs<MineOrderResult>> {

    @Bind(R.id.lisetivew_orders)
    PullToRefreshListView mGoodsList;
    @Bind(R.id.ll_nodata_tips)
    LinearLayout ll_nodata_tips;
    @Bind(R.id.relayout_submit_duoge)
    RelativeLayout mReSubmit;
    @Bind(R.id.txt_data_tips)
    TextView txt_data_tips;

    /**
     * Shown on every resume and dismissed in each request callback.
     */
    private LoadingDialog mDialog;
    private View mLoadingView;

    private int initSize = 15; // 一次拉取15条数据
    /**
     * Also the multiplier loadOrders uses to reload all pages at once: with initSize 15 and
     * downStart 3, it asks for offset 0 with size 45.
     */
    private int downStart = 1; // 第几次拉取
    /**
     * Marks that the pending response answers a pull-down, so success replaces the list instead of
     * appending to it.
     */
    private boolean isPulltoDown = false;

    private List<MineOrderResult> orderResultsList = new ArrayList<>();
    private MineOrderAdapterOne adapterMain;
    /**
     * Only read here, in onEvent, where two or more shows the combined-submit bar.
     */
    public int selectedMerchantCount = 0;
    /**
     * Order numbers whose isChecked flag is set again after each load, so checks survive a reload
     * that brings new result objects.
     */
    public Set<String> checkedOrderSns = new HashSet<String>();
    /**
     * When set, the next full reload calls setAdapter instead of initview, and the flag is then
     * cleared.
     */
    public boolean isDeleteFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_order);
        // Must run before any bound view is touched; it fills the four @Bind fields.
        ButterKnife.bind(this);
        mDialog = new LoadingDialog(this);
        MyActivityManager.getInstance().pushOneActivity(this);
        // Lets onEvent receive change events; onDestroy unregisters it.
        EventBus.getDefault().register(this);

    }

    public void initview() {
        // The flags pick the header (pull-down) labels only; the next block sets the footer
        // labels.
        ILoadingLayout startLabels = mGoodsList.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = mGoodsList.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开加载...");// 上拉达到一定距离时，显示的提示

        // BOTH enables pull-down refresh and pull-up paging on the same list.
        mGoodsList.setMode(PullToRefreshBase.Mode.BOTH);
        mGoodsList.setEmptyView(mLoadingView);
        // Assigning adapterMain here makes later setAdapter calls take the refresh path.
        mGoodsList.setAdapter(adapterMain = new MineOrderAdapterOne(this, orderResultsList));

        mGoodsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(MineOrderUI.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Set before the request so success knows to replace the list and reset paging.
                isPulltoDown = true;
                MineOrderUI.this.onPullDownToRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // The page number is advanced before the request; failure steps it back if the
                // list is still refreshing.
                onPullUPToRefresh(++downStart, initSize);
            }
        });
    }

    //上拉加载更多，加载更早的数据
    protected void onPullUPToRefresh(int page, int size) {
        GbApi.getGbApi().getMineOrders(MyApplication.getLoginUser().getUid(), page, size, this);
    }

    //下拉刷新，加载最近的数据
    protected void onPullDownToRefresh() {
        GbApi.getGbApi().getMineOrders(MyApplication.getLoginUser().getUid(), 0, initSize, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start too, so the initial load happens here rather than in onCreate.
        mDialog.show();
        loadOrders();
    }

    public void loadOrders() {
        // Keeps the requested size at least initSize, since the size is downStart times initSize.
        if (downStart == 0) {
            downStart = 1;
        }
        // Emptying the list sends the response into success's empty-list branch, which replaces
        // the list instead of appending.
        orderResultsList.clear();
        GbApi.getGbApi().getMineOrders(MyApplication.getLoginUser().getUid(), 0, downStart * initSize, this);
    }

    @Override
    public void success(Abs<MineOrderResult> result, Response response) {
        mDialog.dismiss();
        // Any status other than "1" leaves the list and indicator untouched.
        if (result.status.equals("1")) {
            if (isPulltoDown) {
                isPulltoDown = false;
                // A pull-down fetches only the first initSize orders, so paging restarts from page
                // 1.
                downStart = 1;
                orderResultsList.clear();
                // This swaps in a new list object; the adapter sees it only after setAdapter
                // passes it on through refresh.
                orderResultsList = result.data != null ? result.data : new ArrayList<MineOrderResult>();
                // Each stored order number is matched against every loaded order, so the cost is
                // checked count times list size.
                if (checkedOrderSns.size() != 0) {
                    for (String sn : checkedOrderSns) {
                        for (MineOrderResult mor : orderResultsList) {
                            if (mor.getOrder_sn().equals(sn)) {
                                mor.isChecked = true;
                            }
                        }
                    }
                }
                setAdapter();
            } else {
                // An empty list here means this answers loadOrders, which cleared it.
                if (orderResultsList.size() <= 0) {
                    if (result.data == null) {
                        // A null result on a full reload means the user has no orders, so the
                        // no-data tips are shown.
                        ll_nodata_tips.setVisibility(View.VISIBLE);
                        orderResultsList.clear();
                        setAdapter();
                    } else {
                        orderResultsList = result.data;
                        if (checkedOrderSns.size() != 0) {
                            for (String sn : checkedOrderSns) {
                                for (MineOrderResult mor : orderResultsList) {
                                    if (mor.getOrder_sn().equals(sn)) {
                                        mor.isChecked = true;
                                    }
                                }
                            }
                        }
                        if (isDeleteFlag) {
                            isDeleteFlag = false;
                            setAdapter();
                        } else {
                            // Without isDeleteFlag, each full reload runs initview again, which
                            // builds a fresh adapter and listener around the new list.
                            initview();
                        }

                    }
                } else {
                    // A non-empty list here means the response answers a pull-up page; null data
                    // means no further pages.
                    if (result.data == null) {
                        Toast.makeText(this, "全部加载完毕", Toast.LENGTH_SHORT).show();
                        mGoodsList.onRefreshComplete();
                    } else {
                        orderResultsList.addAll(result.data);
                        if (checkedOrderSns.size() != 0) {
                            for (String sn : checkedOrderSns) {
                                for (MineOrderResult mor : orderResultsList) {
                                    if (mor.getOrder_sn().equals(sn)) {
                                        mor.isChecked = true;
                                    }
                                }
                            }
                        }
                        setAdapter();
                    }
                }
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {
        mDialog.dismiss();
        // 上拉失败时退回页码，下拉失败时清除标记
        if (isPulltoDown) {
            isPulltoDown = false;
        } else if (mGoodsList.isRefreshing()) {
            downStart--;
        }
        // Ends the pull indicator whichever request failed.
        mGoodsList.onRefreshComplete();
        Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
        System.out.println("1");
    }

    private void setAdapter() {
        // adapterMain is still null only if initview never ran.
        if (adapterMain == null) {
            adapterMain = new MineOrderAdapterOne(this, orderResultsList);
            mGoodsList.setAdapter(adapterMain);
        } else {
            // The current list is passed on because success may have replaced the list object the
            // adapter was built with.
            adapterMain.refresh(orderResultsList);
            mGoodsList.onRefreshComplete();
        }
    }

    //EventBus收听
    public void onEvent(Preference.ChangeEvent event) {
        if (event.equals("mineorderUIchanged")) {
            // Two or more merchants among the checked orders shows the combined-submit bar; fewer
            // hides it.
            if (selectedMerchantCount >= 2) {
                //接收到合并多个商家订单到时候
                mReSubmit.setVisibility(View.VISIBLE);
            } else {
                mReSubmit.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(R.id.action_bar_back)
    public void onClick(View v) {
        finish();
    }

    @OnClick(R.id.btn_submit_duoge)
    public void onSubmitDuoge() {
        //collect all the checked orders
        String order_sn = "";
        // Scans only the loaded orders, so checked orders not in the list are left out; checking A
        // and C builds "A,C," and the trim below gives "A,C".
        for (MineOrderResult orderResult : orderResultsList) {
            if (orderResult.isChecked) {
                order_sn = order_sn + orderResult.getOrder_sn() + ",";
            }
        }
        //去掉最后那个分隔号
        if (!order_sn.isEmpty()) {
            order_sn = order_sn.substring(0, order_sn.length() - 1);
        }

        GbApi.getGbApi().gotoPay(MyApplication.getLoginUser().getUid(), order_sn, new Callback<AbsObject<PayModel>>() {
            @Override
            public void success(AbsObject<PayModel> result, Response response) {
                mDialog.dismiss();
                if (result.status.equals("1")) {
                    Intent intent = new Intent(MineOrderUI.this, WebActivity.class);
                    intent.putExtra("key:cntent_name", "支付宝");
                    // The payment page address is the returned URL with its parameter string
                    // appended directly.
                    intent.putExtra("key:load_url", result.data.getUrl() + result.data.getParam());
                    intent.putExtra("key:bootm_visible", false);
                    startActivity(intent);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mDialog.dismiss();
                Toast.makeText(MineOrderUI.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sums the measured height of a fresh view for each adapter item plus one divider between each
     * pair: three 100px items with a 2px divider give 300 + 4 = 304.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // Passing 0 for both measure specs measures each item with no size constraint.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so EventBus no longer holds this finished
        // activity.
        EventBus.getDefault().unregister(this);
        MyActivityManager.getInstance().popOneActivity(this);
    }
}
