/*
 * Client for the shop backend. getKjhApi lazily creates a shared KjhApi, and its constructor has
 * Retrofit build an implementation of the nested GbServer interface against one base URL. Each
 * public method passes its arguments unchanged to the GbServer method of the same name. Each
 * GbServer method turns its annotations into an HTTP request, either a GET with query parameters
 * or a form-encoded POST. Retrofit 1 runs such void methods asynchronously and gives the parsed
 * response or the failure to the Callback passed last. The only state is the generated proxy, so
 * calls need no particular order.
 */
package cdv.liangping.mobilestation.api;

import cdv.liangping.mobilestation.data.Address;
import cdv.liangping.mobilestation.data.Area;
import cdv.liangping.mobilestation.data.Country;
import cdv.liangping.mobilestation.data.Feed_Service;
import cdv.liangping.mobilestation.data.Home_Address;
import cdv.liangping.mobilestation.data.Home_Button;
import cdv.liangping.mobilestation.data.Home_Goods;
import cdv.liangping.mobilestation.data.ListGoods;
import cdv.liangping.mobilestation.data.Merchant;
import cdv.liangping.mobilestation.data.MineOrderDetailedModel;
import cdv.liangping.mobilestation.data.MineOrderResult;
import cdv.liangping.mobilestation.data.PayModel;
import cdv.liangping.mobilestation.data.ProductDetailModel;
import cdv.liangping.mobilestation.data.Userdata;
import cdv.liangping.mobilestation.data.WuLiuResult;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Kjh Server 实例
 */
public class KjhApi {

    /**
     * Holds the shared instance returned by getKjhApi. The field has the same name as the class;
     * inside this class, a plain KjhApi in an expression means this field.
     */
    private static KjhApi KjhApi;
    /**
     * Retrofit-generated implementation that every wrapper method below calls. The field has the
     * same name as the nested interface, so in the method bodies GbServer.x(...) calls the field's
     * instance, not a static member.
     */
    private GbServer GbServer;

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static KjhApi getKjhApi() {
        if (KjhApi == null) {
            KjhApi = new KjhApi();
        }
        return KjhApi;
    }

    /**
     * The constructor is public, so a caller can also create a separate instance with its own
     * adapter and proxy, apart from the one held by getKjhApi.
     */
    public KjhApi() {

        RestAdapter.Builder builder = new RestAdapter.Builder();
        // Every GbServer path begins with "/" and is resolved against this base. For example,
        // "/praise/add" and "/front/logistics/..." go to the same host as the "/qxgoods/..."
        // paths.
        builder.setEndpoint("https://shop-api.example:8090");
        // FULL asks Retrofit to log headers and bodies of every request and response. The Log set
        // on the next step drops each message, so nothing is written anywhere.
        builder.setLogLevel(RestAdapter.LogLevel.FULL);
        builder.setLog(new RestAdapter.Log() {
            @Override
            public void log(String message) {
            }
        });

        // Here GbServer.class is the interface's class literal. create returns a dynamic proxy
        // that maps each annotated method call to a request.
        GbServer = builder.build().create(GbServer.class);
    }

    /**
     * area_id goes in the "area_id" query string of /qxgoods/front/index/top.
     */
    public void home_address(String area_id, Callback<Abs<Home_Address>> cb) {
        GbServer.home_address(area_id, cb);
    }

    /**
     * home_goods, goodlist and refreshGoods all call /qxgoods/front/mall/list, and differ only in
     * which query parameters they send.
     */
    public void home_goods(String area_id, Callback<Abs<Home_Goods>> cb) {
        GbServer.home_goods(area_id, cb);
    }

    /**
     * Posts to the /quxian prefix, not /qxgoods. The reply is read into the raw Abs type with no
     * element type.
     */
    public void userprofile(int user_id, String name, int sex, String head_picture, Callback<Abs> cb) {
        GbServer.userprofile(user_id, name, sex, head_picture, cb);
    }

    /**
     * page and pagesize are sent under the query keys "Pages" and "PageNum". getMineOrders uses
     * "Page" and "PageSize" instead.
     */
    public void goodlist(String category_id, String area_id, int page, int pagesize, Callback<Abs<ListGoods>> cb) {
        GbServer.goodlist(category_id, area_id, page, pagesize, cb);
    }

    /**
     * Sends the same paging keys as goodlist, plus sortType and sortMethod. It passes area_id
     * first here, while goodlist passes category_id first.
     */
    public void refreshGoods(String area_id, String category_id, String sortType, String sortMethod, int page,
            int pagesize, Callback<Abs<ListGoods>> cb) {
        GbServer.refreshGoods(area_id, category_id, sortType, sortMethod, page, pagesize, cb);
    }

    /**
     * user_id is sent as an int query parameter to /qxgoods/goodscart/list.
     */
    public void GetShopCartData(int user_id, Callback<Abs<Merchant>> cb) {
        GbServer.GetShopCartData(user_id, cb);
    }

    /**
     * id is a String form field, so the server receives exactly the text the caller builds.
     */
    public void DeletCartData(int user_id, String id, Callback<Abs<String>> cb) {
        GbServer.DeletCartData(user_id, id, cb);
    }

    /**
     * ids is posted as one String form field named "ids" to the multi-update endpoint.
     */
    public void UpdateCartData(int user_id, String ids, Callback<Abs<String>> cb) {
        GbServer.UpdateCartData(user_id, ids, cb);
    }

    /**
     * Unlike most calls, this one takes user_id as a String, and Retrofit sends it as given.
     */
    public void GetAddress(String user_id, Callback<Abs<Address>> cb) {
        GbServer.GetAddress(user_id, cb);
    }

    /**
     * Calls the /front/area/user/list endpoint, which is the province/city/county address variant
     * of GetAddress.
     */
    public void GetNewAddress(String user_id, Callback<Abs<Address>> cb) {
        GbServer.GetNewAddress(user_id, cb);
    }

    /**
     * Sends only the address id. No user_id goes with the delete request.
     */
    public void DeleteAddress(int id, Callback<Abs<String>> cb) {
        GbServer.DeleteAddress(id, cb);
    }

    /**
     * The moren argument is posted under the form key "default".
     */
    public void AddAddress(int user_id, String user_name, String tel, String area, String address_content, int moren,
            Callback<Abs<String>> cb) {
        GbServer.AddAddress(user_id, user_name, tel, area, address_content, moren, cb);
    }

    /**
     * Same form as AddAddress, plus three numeric region ids. It posts to
     * /qxgoods/front/area/add/address.
     */
    public void AddNewAddress(int province_id, int city_id, int county_id, int user_id, String user_name, String tel,
            String area, String address_content, int moren, Callback<Abs<String>> cb) {
        GbServer.AddNewAddress(province_id, city_id, county_id, user_id, user_name, tel, area, address_content, moren,
                cb);
    }

    /**
     * id picks the address to edit. moren is posted as "default", as in AddAddress.
     */
    public void updateAddress(int user_id, int id, String user_name, String tel, String area, String address_content,
            int moren, Callback<Abs<String>> cb) {
        GbServer.updateAddress(user_id, id, user_name, tel, area, address_content, moren, cb);
    }

    /**
     * Adds province, city and county ids to the updateAddress fields. It posts to the
     * /front/area/update/address endpoint.
     */
    public void updateNewAddress(int province_id, int city_id, int county_id, int user_id, int id, String user_name,
            String tel, String area, String address_content, int moren, Callback<Abs<String>> cb) {
        GbServer.updateNewAddress(province_id, city_id, county_id, user_id, id, user_name, tel, area, address_content,
                moren, cb);
    }

    /**
     * The response body is parsed straight into Userdata, with no Abs or AbsObject wrapper.
     */
    public void usercenter(int user_id, Callback<Userdata> cb) {
        GbServer.usercenter(user_id, cb);
    }

    /**
     * Creates an order from cart entries given as the cart_id String. The reply comes back as the
     * raw Abs type.
     */
    public void submit(int user_id, int address_id, String cart_id, Callback<Abs> cb) {
        GbServer.submit(user_id, address_id, cart_id, cb);
    }

    /**
     * Posts user_id and order_sn to the alipay request endpoint. The reply is parsed as
     * AbsObject<PayModel>.
     */
    public void gotoPay(int user_id, String order_sn, Callback<AbsObject<PayModel>> cb) {
        GbServer.gotoPay(user_id, order_sn, cb);
    }

    /**
     * page and pagesize are sent as "Page" and "PageSize", not the "Pages" and "PageNum" keys the
     * goods list calls use.
     */
    public void getMineOrders(int userId, int page, int pagesize, Callback<Abs<MineOrderResult>> callback) {
        GbServer.getMineOrders(userId, page, pagesize, callback);
    }

    /**
     * orderId is sent under the query key "order_sn".
     */
    public void getOrderDetail(int userId, String orderId, Callback<AbsObject<MineOrderDetailedModel>> callback) {
        GbServer.getOrderDetail(userId, orderId, callback);
    }

    /**
     * The product id is a String here, while getWuLiuFromBuy takes contentid as an int.
     */
    public void goodsDetail(String contentid, Callback<AbsObject<ProductDetailModel>> cb) {
        GbServer.goodsDetail(contentid, cb);
    }

    /**
     * Pages and PageNum are sent under those same key names, alongside the search condition and
     * the sort options.
     */
    public void searchgoods(String condition, String area_id, String sortType, String sortMethod, int Pages,
            int PageNum, Callback<Abs<ListGoods>> cb) {
        GbServer.searchgoods(condition, area_id, sortType, sortMethod, Pages, PageNum, cb);
    }

    /**
     * Takes no arguments. The response is read as Abs<Country>.
     */
    public void countryList(Callback<Abs<Country>> cb) {
        GbServer.countryList(cb);
    }

    /**
     * The wrapper's contented argument is posted under the form key "contentid".
     */
    public void addShopCart(int user_id, String contented, int goods_number, Callback<Abs<String>> cb) {
        GbServer.addShopCart(user_id, contented, goods_number, cb);
    }

    /**
     * money_paid is formatted with Double's string form. For example, 12.5 is sent as "12.5", and
     * values of 10,000,000 or more are sent in exponent form, such as "1.0E7".
     */
    public void singleOrderSubmit(int user_id, int address_id, int goods_id, int goods_amount, double money_paid,
            Callback<Abs<String>> cb) {
        GbServer.singleOrderSubmit(user_id, address_id, goods_id, goods_amount, money_paid, cb);
    }

    /**
     * method and reason_content are posted unchanged to the after-sale endpoint. The reply is the
     * raw Abs type.
     */
    public void orderOperation(int user_id, String order_sn, String method, String reason_content,
            Callback<Abs> callback) {
        GbServer.orderOperation(user_id, order_sn, method, reason_content, callback);
    }

    /**
     * Posts to /praise/add, which is outside the /qxgoods prefix, on the same host.
     */
    public void GotoPraise(int user_id, int pid, int status, Callback<Abs<String>> cb) {
        GbServer.GotoPraise(user_id, pid, status, cb);
    }

    /**
     * A no-argument GET of the category buttons.
     */
    public void home_button(Callback<Abs<Home_Button>> cb) {
        GbServer.home_button(cb);
    }

    /**
     * A no-argument GET of the customer-service information.
     */
    public void feed_service(Callback<Abs<Feed_Service>> cb) {
        GbServer.feed_service(cb);
    }

    /**
     * The reply is parsed as AbsObject<List<Area>>, not the Abs wrapper that countryList uses.
     */
    public void getArea(int area_id, Callback<AbsObject<List<Area>>> cb) {
        GbServer.getArea(area_id, cb);
    }

    /**
     * The reply is parsed as AbsObject<ProductDetailModel>, the same type goodsDetail uses.
     */
    public void getPanicBuy(Callback<AbsObject<ProductDetailModel>> cb) {
        GbServer.getPanicBuy(cb);
    }

    /**
     * contentid and address_id are ints, but goods_number is passed as a String.
     */
    public void getWuLiuFromBuy(int contentid, String goods_number, int address_id, Callback<Abs<String>> cb) {
        GbServer.getWuLiuFromBuy(contentid, goods_number, address_id, cb);
    }

    /**
     * Every id is a String. The reply is parsed as Abs<WuLiuResult>, not the Abs<String> that
     * getWuLiuFromBuy returns.
     */
    public void getWuLiuFromCart(String user_id, String address_id, String cart_id, Callback<Abs<WuLiuResult>> cb) {
        GbServer.getWuLiuFromCart(user_id, address_id, cart_id, cb);
    }

    /**
     * retrofit server interface
     */
    public interface GbServer {

        // 1、首页 广告以及发现好礼 半图半文 好物推荐3图2文
        @GET("/qxgoods/front/index/top")
        void home_address(@Query("area_id") String area_id,
                Callback<Abs<Home_Address>> cb);

        /**
         * Same path as the home_address above, but it sends no area_id query parameter.
         */
        @GET("/qxgoods/front/index/top")
        void home_address(
                Callback<Abs<Home_Address>> cb);
        
        // 2、首页 兑换区
        @GET("/qxgoods/front/mall/list")
        void home_goods(@Query("area_id") String area_id,
                Callback<Abs<Home_Goods>> cb);

        /**
         * Same mall list path, but it sends no area_id query parameter.
         */
        @GET("/qxgoods/front/mall/list")
        void home_goods(
                Callback<Abs<Home_Goods>> cb);

        // 4、首页 分类按钮
        @GET("/qxgoods/front/index/category")
        void home_button(
                   Callback<Abs<Home_Button>> cb);

        // 5、在线反馈 地址 电话
        @GET("/qxgoods/front/customer/service")
        void feed_service(
                   Callback<Abs<Feed_Service>> cb);

        // 9、地址列表
        @GET("/qxgoods/uc/ship/address")
        void GetAddress(@Query("user_id") String user_id,
                Callback<Abs<Address>> cb);

        // 可选省市县地址列表
        @GET("/qxgoods/front/area/user/list")
        void GetNewAddress(@Query("user_id") String user_id,
                        Callback<Abs<Address>> cb);
        // 10、地址删除
        @FormUrlEncoded
        @POST("/qxgoods/uc/ship/address/del")
        void DeleteAddress(@Field("id") int id,
                Callback<Abs<String>> cb);

        // 11、地址添加
        @FormUrlEncoded
        @POST("/qxgoods/uc/ship/address/add")
        void AddAddress(@Field("user_id") int user_id,
                @Field("user_name") String user_name, @Field("tel") String tel,
                @Field("area") String area,
                @Field("address_content") String address_content,
                @Field("default") int moren,
                Callback<Abs<String>> cb);

        //可选省市县地址添加
        @FormUrlEncoded
        @POST("/qxgoods/front/area/add/address")
        void AddNewAddress(@Field("province_id") int province_id,
                        @Field("city_id") int city_id, @Field("county_id") int county_id,
                        @Field("user_id") int user_id,
                        @Field("user_name") String user_name, @Field("tel") String tel,
                        @Field("area") String area,
                        @Field("address_content") String address_content,
                        @Field("default") int moren,
                        Callback<Abs<String>> cb);

        // 12、地址修改
        @FormUrlEncoded
        @POST("/qxgoods/uc/ship/address/edit")
        void updateAddress(@Field("user_id") int user_id,
                @Field("id") int id, @Field("user_name") String user_name,
                @Field("tel") String tel, @Field("area") String area,
                @Field("address_content") String address_content,
                @Field("default") int default_add, Callback<Abs<String>> cb);

        // 13、可选省市县地址更新介面
        @FormUrlEncoded
        @POST("/qxgoods/front/area/update/address")
        void updateNewAddress(@Field("province_id") int province_id,
                        @Field("city_id") int city_id, @Field("county_id") int county_id,
                        @Field("user_id") int user_id, @Field("id") int id,
                        @Field("user_name") String user_name, @Field("tel") String tel,
                        @Field("area") String area,
                        @Field("address_content") String address_content,
                        @Field("default") int default_add, Callback<Abs<String>> cb);

        // 8、商城选项
        @GET("/qxgoods/front/mall/list")
        void goodlist(@Query("category_id") String category_id,
                @Query("area_id") String area_id, @Query("Pages") int Pages,
                @Query("PageNum") int PageNum, Callback<Abs<ListGoods>> cb);

        // 14、刷新商品
        @GET("/qxgoods/front/mall/list")
        void refreshGoods(@Query("area_id") String area_id,
                @Query("category_id") String category_id,
                @Query("sortType") String sortType,
                @Query("sortMethod") String sortMethod,
                @Query("Pages") int Pages, @Query("PageNum") int PageNum,
                Callback<Abs<ListGoods>> cb);

        // 15、完善用户信息
        @FormUrlEncoded
        @POST("/quxian/user/improve")
        void userprofile(@Field("user_id") int user_id,
                @Field("name") String name, @Field("sex") int sex,
                @Field("head_picture") String head_picture, Callback<Abs> cb);

        // 用户中心
        @GET("/quxian/user/center")
        void usercenter(@Query("user_id") int user_id, Callback<Userdata> cb);

        // 16、购物车
        @GET("/qxgoods/goodscart/list")
        void GetShopCartData(@Query("user_id") int user_id, Callback<Abs<Merchant>> cb);

        // 17、购物车删除
        @FormUrlEncoded
        @POST("/qxgoods/goodscart/del")
        void DeletCartData(@Field("user_id") int user_id,
                @Field("id") String id, Callback<Abs<String>> cb);

        // 18、购物车更新
        @FormUrlEncoded
        @POST("/qxgoods/goodscart/update/multi")
        void UpdateCartData(@Field("user_id") int user_id,
                @Field("ids") String ids, Callback<Abs<String>> cb);

        //立即提交订单
        @FormUrlEncoded
        @POST("/qxgoods/front/order/cart/submit/n1")
        void submit(@Field("user_id") int user_id,
                    @Field("address_id") int address_id, @Field("cart_id") String cart_id, Callback<Abs> callback);

        /**
         *
         * gotoPay
         * 发起支付
         *@param user_id 用户id
         *@param order_sn 订单号
         * @param cb
         */
        @FormUrlEncoded
        @POST("/qxgoods/front/order/alipay/request")
        void gotoPay(@Field("user_id") int user_id,
                     @Field("order_sn") String order_sn, Callback<AbsObject<PayModel>> cb);

        /**
         *getMineOrders
         * 我的订单列表获取
         */
        @GET("/qxgoods/uc/order/list")
        void getMineOrders(@Query("user_id") int user_id,
                           @Query("Page")int Page,
                           @Query("PageSize")int PageSize,
                           Callback<Abs<MineOrderResult>> callback);

        /**
         *getOrderDetail
         * 我的订单详情获取
         */
        @GET("/qxgoods/uc/order/detail")
        void getOrderDetail(@Query("user_id") int user_id,
                            @Query("order_sn")String order_sn,
                            Callback<AbsObject<MineOrderDetailedModel>> callback);

        /***
         * goodsDetail
         * 商品详情
         * @param contentid 商品id
         * @param cb
         */
        @GET("/qxgoods/front/mall/goods/detail")
        void goodsDetail(@Query("contentid") String contentid,
                         Callback<AbsObject<ProductDetailModel>> cb);

        /**
         * Product search. It shares the sort and "Pages"/"PageNum" paging keys with refreshGoods.
         */
        @GET("/qxgoods/front/search")
        void searchgoods(@Query("condition") String condition,
                @Query("area_id") String area_id,
                @Query("sortType") String sortType,
                @Query("sortMethod") String sortMethod, @Query("Pages") int Pages,
                @Query("PageNum") int PageNum, Callback<Abs<ListGoods>> cb);

        /**
         *获取省份列表
         */
        @GET("/qxgoods/front/area/list")
        void countryList( Callback<Abs<Country>> cb);

        /**
         * 加入购物车
         * @param user_id 用户id
         * @param contentid 商品id
         * @param goods_number 商品数量
         */
        @FormUrlEncoded
        @POST("/qxgoods/goodscart/add/n1")
        void addShopCart(@Field("user_id") int user_id,
                         @Field("contentid") String contentid, @Field("goods_number") int goods_number,
                         Callback<Abs<String>> cb);

        /**
         * 商品单独下单(立即购买)
         * @param user_id 用户id
         * @param address_id 地址id
         * @param goods_id 商品id
         * @param goods_amount 商品数量
         * @param money_paid 支付钱数
         * @param cb
         */
        @FormUrlEncoded
        @POST("/qxgoods/front/order/submit/n1")
        void singleOrderSubmit(@Field("user_id") int user_id,
                               @Field("address_id") int address_id, @Field("goods_id") int goods_id,
                               @Field("goods_amount") int goods_amount, @Field("money_paid") double money_paid,
                               Callback<Abs<String>> cb);

        /**
         * 订单售后
         * @param user_id 用户id
         * @param order_sn 订单id
         * @param method 处理方式(cancel refund change)
         * @param reason_content 原因
         * @param callback
         */
        @FormUrlEncoded
        @POST("/qxgoods/front/order/after/deal")
        void orderOperation(@Field("user_id") int user_id,
                            @Field("order_sn") String order_sn, @Field("method") String method,
                            @Field("reason_content") String reason_content,
                            Callback<Abs> callback);

        /**
         * 点赞
         * @param user_id 用户id
         * @param pid       商品id
         * @param status   状态(1赞0取消赞)
         */
        @FormUrlEncoded
        @POST("/praise/add")
        void GotoPraise(@Field("user_id") int user_id,
                        @Field("pid") int pid, @Field("status") int status,
                        Callback<Abs<String>> cb);

        /**
         *获取省市列表
         */
        @GET("/qxgoods/front/get/area/list")
        void getArea(@Query("area_id") int area_id,
                     Callback<AbsObject<List<Area>>> cb);

        /***
         * getPanicBuy
         * 获取限时抢购列表
         * @param cb
         */
        @GET("/qxgoods/front/mall/time/limit/index")
        void getPanicBuy(Callback<AbsObject<ProductDetailModel>> cb);

        /**
         * The Java parameter names differ from the wire keys: contentedId goes out as "contentid"
         * and customerAddressCode as "address_id".
         */
        @GET("/front/logistics/cost/chose/address")
        void getWuLiuFromBuy(@Query("contentid") int contentedId,
                             @Query("goods_number") String goods_number,
                             @Query("address_id") int customerAddressCode,
                             Callback<Abs<String>> cb);

        /**
         * Cart counterpart of getWuLiuFromBuy, sending user, address and cart ids as strings.
         */
        @GET("/front/logistics/cost/chose/cart")
        void getWuLiuFromCart(@Query("user_id") String user_id,
                              @Query("address_id") String address_id,
                              @Query("cart_id") String cart_id,
                              Callback<Abs<WuLiuResult>> cb);


    }
}
