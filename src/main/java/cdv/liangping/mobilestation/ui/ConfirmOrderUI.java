/*
 * Shows the merchants and goods passed in the Intent, sets a delivery address, fetches shipping
 * fees, totals the order, submits it and then pays through the payment SDK. Start-up loads the
 * user's addresses and prefers the one marked as default. A chosen address triggers computeWuLiu,
 * whose callback writes each merchant's fee and calls initView to render the list and the split
 * total. Submitting follows one of two paths chosen by the fromShopCart extra: a cart order by
 * merchandise ids, or a single buy-now order. Both paths hand an order number to gotoPay, which
 * fetches pay parameters and runs pay on a worker thread whose result comes back through mHandler.
 */
package cdv.liangping.mobilestation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cdv.liangping.mobilestation.MyActivityManager;
import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.R;
import cdv.liangping.mobilestation.adapter.ConfirmOrderAdapterOne;
import cdv.liangping.mobilestation.api.Abs;
import cdv.liangping.mobilestation.api.AbsObject;
import cdv.liangping.mobilestation.api.GbApi;
import cdv.liangping.mobilestation.data.Address;
import cdv.liangping.mobilestation.data.ErrorMsg;
import cdv.liangping.mobilestation.data.Merchandise;
import cdv.liangping.mobilestation.data.Merchant;
import cdv.liangping.mobilestation.data.WuLiuResult;
import cdv.liangping.mobilestation.util.Utils;
import cdv.liangping.mobilestation.view.LoadingDialog;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayController;
import com.alipay.sdk.pay.PayResult;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 确认订单界面
 *
 */
public class ConfirmOrderUI extends AbsUI{

    /**
     * Filled from the Intent and later changed in place with shipping fees; initView, computeWuLiu
     * and submit all read it.
     */
    private List<Merchant> merchantList = new ArrayList<>(); //商家列表
    private List<ErrorMsg> msgsList = new ArrayList<>(); //错误信息列表

    /**
     * Shown while a cart submit is running, and dismissed by gotoPay or on the cart error paths.
     */
    LoadingDialog loadingDialog ;
    private ConfirmOrderAdapterOne adapterMain;
    /**
     * Intent extra keys: DATA carries the serialized merchant list in, and DATAONE carries the
     * Address returned by the address picker.
     */
    public static final String DATA = "merchantList";
    public static final String DATAONE = "address";
    public static final String KEY_HAS_CAT_ID =  "key:catid";
    public static final int address_requestCode = 1; // 请求码 - 地址
    public static final int gotoPay_requestCode = 2; // 请求码 - 支付
    /**
     * Picks the shipping and submit endpoints: true uses the cart calls over all merchants, false
     * uses only the first merchant's first item.
     */
    private boolean fromShopCart = true; // 是否是从购物车过来的
    @Bind(R.id.textview_address)  TextView mConsigneeAdress; // 地址
    @Bind(R.id.textview_consignee) TextView mConsigneeName; // 收货人
    @Bind(R.id.textview_phoneNumber) TextView mConsigneePhoneNumber; // 收货人电话
    @Bind(R.id.textview_decimal) TextView mDecimal; // 总价格的十进制小数
    @Bind(R.id.textview_integer) TextView mInteger; // 总价格的整数
    @Bind(R.id.btn_submit) Button mSubmitBtn; // 提交按钮
    @Bind(R.id.lisetivew_goods) ListView mGoodsList; // 商品列表

    private Address mAddress; // 地址实体类
    /**
     * Sum of fees and checked item prices, rounded to two places in initView.
     */
    private double account;//总数
    /**
     * Set at the start of submit and cleared on the paths that allow a retry, so further taps are
     * ignored while an order is pending.
     */
    private boolean isClicked = false; //是否已经点击提交订单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comfirm_order);
        MyActivityManager mam = MyActivityManager.getInstance();
        mam.pushOneActivity(this);
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(this);
        // 数据初始化
        if (getIntent() != null) {
            // The cast expects an ArrayList under DATA; a missing extra leaves null, which
            // computeWuLiu and submit check before use.
            merchantList = (ArrayList<Merchant>) getIntent().getSerializableExtra(DATA); // 商家列表
            // Without the flag the cart path is taken.
            fromShopCart = getIntent().getBooleanExtra(KEY_HAS_CAT_ID, true);
            loadConsignee();
        }
    }

    /**
     * 自动载入默认收货人信息
     */
    private void loadConsignee(){
        // The address list arrives asynchronously, so everything that depends on mAddress happens
        // inside this callback.
        int userId = MyApplication.getLoginUser().getUid();
        GbApi.getGbApi().GetAddress(String.valueOf(userId), new retrofit.Callback<Abs<Address>>() {
            @Override
            public void success(Abs<Address> result, Response response) {
                if (result.status.equals("1")) {
                    if(result.data != null && result.data.size() > 0){ // 地址已有数据
                        // The first address with moren equal to 1 wins; if none has it, the first
                        // entry of the list is used.
                        for (Address address : result.data) { // 单独查询默认地址
                            if(address.getMoren() == 1){ // 默认地址
                                mAddress = address;
                                break;
                            }
                        }
                        if(mAddress == null){ // 如果没有默认地址，那就取得第一个地址
                            mAddress = result.data.get(0);
                        }
                        // Shipping needs mAddress, so it is requested only after an address is
                        // set. With no addresses, initView runs at once using whatever fees the
                        // merchants already carry.
                        computeWuLiu();
                        setAddressUI();
                    }else{ // 地址未有数据
                        initView();
                    }
                }
            }

            // A failed lookup leaves the screen with neither an address nor a goods list; submit
            // then reports that no address is chosen.
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * 设置收货人地址相关UI
     */
    private void setAddressUI(){
        mConsigneeName.setText(mAddress.getUserName()); // 收货人
        mConsigneePhoneNumber.setText(mAddress.getTel()); // 电话
        mConsigneeAdress.setText("收货地址："+mAddress.getDetailContent()); // 地址
    }

    /**
     * 统计物流总费用
     */
    private void computeWuLiu(){
        if(fromShopCart){
            if(merchantList != null){
                // Each merchant id is followed by its item ids joined by '*', and groups are
                // separated by ','. For example, merchant 5 with items 11 and 12 plus merchant 7
                // with item 13 gives "5*11*12,7*13,".
                String cart_id = "";
                for (Merchant merchant : merchantList) {
                    cart_id += merchant.getId(); // 加企业id
                    for (int i = 0; i < merchant.getMerchandises().size(); i++) { //加商品id
                        if(i < merchant.getMerchandises().size()-1) { //不是最后一个商品的规格
                            cart_id += "*" + merchant.getMerchandises().get(i).getId();
                        }else{ // 是最后一个商品的规格
                            cart_id += "*" + merchant.getMerchandises().get(i).getId() + ",";
                        }
                    }
                }
                // Cuts the comma left after the last merchant's group, giving "5*11*12,7*13" in
                // the example above.
                cart_id = cart_id.substring(0, cart_id.length()-1);
                GbApi.getGbApi().getWuLiuFromCart(String.valueOf(getUserId()), String.valueOf(mAddress.getId()), cart_id, new retrofit.Callback<Abs<WuLiuResult>>() {
                    @Override
                    public void success(Abs<WuLiuResult> result, Response response) {
                        if(result.status.equals("1")){
                            for (Merchant merchant : merchantList) {
                                for (WuLiuResult wuLiuResult : result.data) {
                                    // Fees are matched to merchants by parsing business_id as an
                                    // int; a merchant with no matching entry keeps its previous
                                    // fee.
                                    if(merchant.getId() == Integer.parseInt(wuLiuResult.getBusiness_id())){
                                        merchant.setWuliu(wuLiuResult.getTotal_pay());
                                    }
                                }
                            }
                            initView();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        System.out.println("1");
                    }
                });
            }
        }else {
            if (merchantList != null){
                // Buy-now sends only the first item's number and the address id, and the fee comes
                // back in msg rather than data.
                GbApi.getGbApi().getWuLiuFromBuy(merchantList.get(0).getId(), merchantList.get(0).getMerchandises().get(0).getNumber(), mAddress.getId(), new retrofit.Callback<Abs<String>>() {
                    @Override
                    public void success(Abs<String> result, Response response) {
                        if (result.status.equals("1")) {
                            merchantList.get(0).setWuliu(result.msg);
                            initView();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        System.out.println("1");
                    }
                });
            }
        }
    }

    /**
     * 数据初始化
     */
    public void initView() {
        // ListView 加载
        if (adapterMain == null) {
            // The ListView height is measured only when the adapter is first created; later calls
            // just notify the adapter of changed data.
            adapterMain = new ConfirmOrderAdapterOne(ConfirmOrderUI.this, merchantList);
            mGoodsList.setAdapter(adapterMain);
            setListViewHeightBasedOnChildren(mGoodsList);
        }else{
            adapterMain.notifyDataSetChanged();
        }
        // 总金额计算
        account = 0;
        // Fees and prices are strings parsed here. For example, fee "5" plus one checked item at
        // "3.75" × 2 gives 12.5.
        for (Merchant merchant : merchantList) { //加物流费用
            account += Double.valueOf(merchant.getWuliu());
            for(Merchandise merchandise : merchant.getMerchandises()){
                if(merchandise.isChecked){
                    account = account + Double.valueOf(merchandise.getShopPrice()) * Integer.valueOf(merchandise.getNumber());
                }
            }
        }
        DecimalFormat  df   = new DecimalFormat("######0.00");
        // Rounding through the two-place format before splitting keeps double noise out of the
        // fraction.
        account = Double.valueOf(df.format(account));
        int money = (int) account;
        double decimal = account - money;
        String decimalStr = df.format(decimal);
        mInteger.setText(String.valueOf(money));
        // For 12.5: money is 12, decimal 0.5 formats as "0.50", and dropping its first character
        // shows ".50" beside "12".
        mDecimal.setText(decimalStr.substring(1,decimalStr.length()));
    }

    /**
     * 提交
     */
    @OnClick(R.id.btn_submit)
    public void submit(View view){
        // Both guards must pass: isFastClick filters taps close in time, and isClicked blocks a
        // second submit until a retry path clears it.
        if(!Utils.isFastClick() && !isClicked){ // 过滤频繁点击
            isClicked = true;
            if(mAddress == null) // 如果地址为空
            {
                // Cleared so that a later tap can submit once an address has been picked.
                isClicked = false;
                Toast.makeText(this, "亲 还未选中地址.", Toast.LENGTH_SHORT).show();
                return;
            }
            if(merchantList != null){
                if(fromShopCart){ // 来自购物车
                    loadingDialog.show();
                    // Every merchandise id of every merchant is joined with commas; items 11, 12
                    // and 13 give "11,12,13" after the last comma is cut.
                    String ids = ""; // 商品规格的id群
                    for (Merchant merchant : merchantList) {
                        for(Merchandise merchandise : merchant.getMerchandises()){
                            ids = ids + merchandise.getId() + ","; // 拼成字符串
                        }
                    }
                    String cart_ids = ids.substring(0,ids.length()-1); // 去掉末尾的逗号
                    GbApi.getGbApi().submit(MyApplication.getLoginUser().getUid(), mAddress.getId(), cart_ids, new retrofit.Callback<Abs>() {
                        @Override
                        public void success(Abs result, Response response) {
                            if (result.status.equals("1")) {
                                // RESULT_OK is set as soon as the order exists, whatever the
                                // outcome of the payment step.
                                gotoPay(result.order_sn_nums);
                                setResult(RESULT_OK);
                            }else{
                                loadingDialog.dismiss();
                                isClicked = false;
                                // When the server lists cart errors, they go back to the caller as
                                // the serialized msgsList extra and this screen closes. Otherwise
                                // only the dialog is dismissed and another submit is allowed.
                                if(result.cart_err != null && result.cart_err.size() > 0){ // 错误数据显示相关界面
                                    msgsList = result.cart_err;
                                    Intent intent = new Intent();
                                    intent.putExtra("msgsList",(Serializable)msgsList);
                                    setResult(RESULT_OK,intent);
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            loadingDialog.dismiss();
                            isClicked = false;
                            makeToast("网络异常");
                            System.out.println("1");
                        }
                    });
                }else{ // 来自立即购买
                    if (merchantList != null && merchantList.size()>0){
                        // Uses the first merchant's first item; the amount is number × paid price
                        // rounded to two places, e.g. 3 × 9.99 gives 29.97.
                        int id = merchantList.get(0).getMerchandises().get(0).getId();
                        int number =  Integer.valueOf(merchantList.get(0).getMerchandises().get(0).getNumber());
                        double price =  Double.valueOf(merchantList.get(0).getMerchandises().get(0).getPaidPrice());
                        // This local total shadows the account field and does not change the total
                        // shown on screen.
                        double account = number * price;
                        DecimalFormat  df   = new DecimalFormat("######0.00");
                        account = Double.valueOf(df.format(account));
                        GbApi.getGbApi().singleOrderSubmit(MyApplication.getLoginUser().getUid(), mAddress.getId(), id, number, account, new retrofit.Callback<Abs<String>>() {
                            @Override
                            public void success(Abs<String> result, Response response) {
                                if (result.status.equals("1")) {
                                    // 调找去支付界面
                                    gotoPay(result.order_sn);
                                }else{ // 错误数据显示相关界面
                                    makeToast(result.msg);
                                    mSubmitBtn.setBackgroundResource(R.color.gray);
                                }
                            }
                            @Override
                            public void failure(RetrofitError error) {
                                // Clearing the flag lets the user tap submit again after a network
                                // failure.
                                isClicked = false;
                                makeToast("网络异常");
                                System.out.println("1");
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 获取支付参数并发起支付
     */
    private void gotoPay(String order_sn_num){
        // The dialog from a cart submit closes before the pay parameters are fetched; the returned
        // PayResult goes straight to pay.
        loadingDialog.dismiss();
        GbApi.getGbApi().gotoPayWithSdk(MyApplication.getLoginUser().getUid(), order_sn_num, new retrofit.Callback<AbsObject<cdv.liangping.mobilestation.data.PayResult>>() {
            @Override
            public void success(AbsObject<cdv.liangping.mobilestation.data.PayResult> result, Response response) {
                if(result.status.equals("1") && result.status.equals("1")){
                    cdv.liangping.mobilestation.data.PayResult payResult = result.data;
                    pay(payResult);
                }
            }
            @Override
            public void failure(RetrofitError error) {
                makeToast("网络异常");
                System.out.println("1");
            }
        });
    }

    /**
     * Values for msg.what on mHandler; SDK_PAY_FLAG carries the raw pay result string from the
     * worker thread.
     */
    private static final int SDK_PAY_FLAG = 1; //调用快捷支付SDK的请求码
    private static final int SDK_CHECK_FLAG = 2;//检查快捷支付SDK的请求码

    /**
     * Back finishes the screen. The address row opens MineAddressActivity with IS_MANAGER false
     * and waits for its result under address_requestCode.
     */
    @OnClick({R.id.ll_address_main,R.id.action_bar_back})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.action_bar_back: // 返回
                finish();
                break;
            case R.id.ll_address_main:
                Intent intent = new Intent(ConfirmOrderUI.this,MineAddressActivity.class);
                intent.putExtra(MineAddressActivity.IS_MANAGER,false);
                startActivityForResult(intent,address_requestCode);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked Address arrives under DATAONE; the UI updates first, then shipping is
        // recomputed, which redraws the total through initView.
        if(requestCode == address_requestCode && resultCode == RESULT_OK){ // 选择地址的返回结果
            mAddress = (Address) data.getSerializableExtra(DATAONE);
            setAddressUI(); // 设置地址相关UI
            computeWuLiu(); // 计算物流费用
        }
        // A completed pay screen and a cancelled one both report RESULT_OK to this screen's caller
        // and close it.
        if(requestCode == gotoPay_requestCode && resultCode == RESULT_OK){ // 调到支付界面中完成返回
            setResult(RESULT_OK);
            finish();
        }
        if(requestCode == gotoPay_requestCode && resultCode == RESULT_CANCELED){ // 调到支付界面中取消返回
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takes this activity off the manager stack it was pushed onto in onCreate.
        MyActivityManager manager = MyActivityManager.getInstance();
        manager.popOneActivity(this);
    }

    /**
     * 根据ListView每个Item项的高度获取ListView的高度
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // Each row is measured with measure(0, 0), which is an unspecified size, and the row
        // heights plus the dividers are summed. This lets the list be laid out at full height; for
        // example, three rows of 100 px with 2 px dividers give 304.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * A Handler built without a Looper binds to the thread that creates it, here the activity's
     * thread. Results sent from the pay thread are therefore handled where Toasts can be shown.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The raw result string is parsed, and resultStatus decides which of the three
                    // toasts appears.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) { //支付成功
                        Toast.makeText(ConfirmOrderUI.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else { //判断resultStatus 为非"9000"则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "8000")) { // "8000"代表支付结果确认中
                            Toast.makeText(ConfirmOrderUI.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else { // 其他值判断为支付失败
                            Toast.makeText(ConfirmOrderUI.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(ConfirmOrderUI.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    public void pay(cdv.liangping.mobilestation.data.PayResult payResult) {
        Runnable payRunnable;
        // Builds the order string from the server's PayResult and signs it. Only the signature is
        // URL-encoded before the sign and sign type are appended; if encoding throws, the
        // unencoded signature is kept.
        String orderInfo = PayController.getOrderInfo(payResult.getOrder_name(), payResult.getOrder_detail(), payResult.getOrder_paid(), payResult.getOrder_sn(),payResult.getNotify_url());
        // 对订单做签名
        String sign = PayController.sign(orderInfo);
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + PayController.getSignType();

        // PayTask.pay blocks until the payment flow returns, so it runs on a new thread and passes
        // its result string to mHandler as SDK_PAY_FLAG.
        payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(ConfirmOrderUI.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
