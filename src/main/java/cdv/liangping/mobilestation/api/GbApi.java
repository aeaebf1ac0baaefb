/*
 * Gives the app one place to call its remote shop server over HTTP with Retrofit 1. A nested
 * annotated interface declares each request's verb, path and parameter names, and the constructor
 * turns it into a live proxy. Each public method passes its arguments and callback unchanged to
 * that proxy. Every call is asynchronous: the method returns at once and the result or error
 * arrives later through the supplied Callback. Callers normally get the shared instance through
 * getGbApi, so one adapter and proxy serve the whole app.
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
import cdv.liangping.mobilestation.data.PayResult;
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

public class GbApi {

    /**
     * Proxy built once in the constructor and used by every forwarding method. Inside this class a
     * call such as GbServer.home_goods(...) reaches this field, because Java resolves a simple
     * name to a variable before a type of the same name.
     */
    private GbServer GbServer;
    /**
     * Shared instance returned by getGbApi. Like the field above, its name hides the class name
     * inside this class, so GbApi written here reads this field.
     */
    private static GbApi GbApi;

    /**
     * The first call finds the field null and builds the instance; each later call returns that
     * same object.
     */
    public static GbApi getGbApi(){

        if (GbApi == null) {

            GbApi = new GbApi();
        }

        return GbApi;
    }

    /**
     * Each construction builds its own RestAdapter and proxy, so calling new GbApi() directly
     * yields an instance separate from the one getGbApi shares.
     */
    public GbApi() {

        RestAdapter.Builder   Builder          = new RestAdapter.Builder();
        // Every path in GbServer starts with "/" and is appended to this base. For example,
        // goodsDetail requests /qxgoods/front/mall/goods/detail on this host and port.
        Builder.setEndpoint("https://api.example:8090");
        // FULL makes Retrofit format the headers and bodies of each request and response for
        // logging. The Log set next drops every message, so nothing is printed; to see traffic,
        // write the message out in log(String).
        Builder.setLogLevel(RestAdapter.LogLevel.FULL) ;         //设置Level

        Builder.setLog(new RestAdapter.Log() {

            @Override
            public void log(String msg) {
                // 不输出日志
            }
        });                                         //设置 log 类

        RestAdapter    adapterNew = Builder.build();

        // GbServer.class is a class literal, so here the name means the nested interface, not the
        // field. create returns a proxy that turns each annotated method call into an HTTP
        // request.
        GbServer =adapterNew.create(GbServer.class);
    }

    /**
     * Posts to alipay/quick/request. It differs from gotoPay only in that path and in delivering a
     * PayResult instead of a PayModel.
     */
    public void gotoPayWithSdk(int user_id, String order_sn, Callback<AbsObject<PayResult>> cb){

        GbServer.gotoPayWithSdk(user_id, order_sn, cb);

    }

    /**
     * area_id becomes a query parameter. The interface also has an overload at the same path that
     * sends no area_id; this method calls the one with it.
     */
    public void home_address(String area_id, Callback<Abs<Home_Address>> cb){

        GbServer.home_address(area_id, cb);

    }

    /**
     * Takes no area and posts with no parameters to /kjh/index/scroll/img, yet yields the same
     * Home_Address type as home_address.
     */
    public void kjh_home_address(Callback<Abs<Home_Address>> cb){

        GbServer.kjh_home_address(cb);

    }

    public void home_goods(String area_id, Callback<Abs<Home_Goods>> cb){

        GbServer.home_goods(area_id, cb);

    }

    public void kjh_home_goods(Callback<Abs<Home_Goods>> cb){

        GbServer.kjh_home_goods(cb);
    }

    /**
     * Sent form-encoded as user_id, name, sex and head_picture; sex is an int code whose values
     * are not defined here. The callback's Abs carries no element type.
     */
    public void userprofile(int user_id, String name, int sex, String head_picture, Callback<Abs> cb){

        GbServer.userprofile(user_id, name, sex, head_picture, cb);

    }


    /**
     * page and pagesize go out under the query names Pages and PageNum. The path is the same one
     * home_goods and refreshGoods use.
     */
    public void goodlist(String category_id, String area_id, int page, int pagesize, Callback<Abs<ListGoods>> cb){

        GbServer.goodlist(category_id, area_id, page, pagesize, cb);

    }


    public void refreshGoods(String area_id, String category_id, String sortType, String sortMethod, int page, int pagesize, Callback<Abs<ListGoods>> cb){

        GbServer.refreshGoods(area_id, category_id, sortType, sortMethod, page, pagesize, cb);

    }

    /**
     * Same parameters as refreshGoods, but a GET to /kjh/index/mall, the path that kjh_home_goods
     * reaches with POST.
     */
    public void kjh_refreshGoods(String area_id, String category_id, String sortType, String sortMethod, int page, int pagesize, Callback<Abs<ListGoods>> cb){

        GbServer.kjh_refreshGoods(area_id, category_id, sortType, sortMethod, page, pagesize, cb);

    }

    public void GetShopCartData(int user_id, Callback<Abs<Merchant>> cb){

        GbServer.GetShopCartData(user_id, cb);

    }

    public void DeletCartData(int user_id, String id, Callback<Abs<String>> cb){

        GbServer.DeletCartData(user_id, id, cb);

    }


    /**
     * ids travels as one form field. Because the body is form-encoded, any & and = inside it (see
     * the format note on the interface method) are percent-encoded and arrive as part of the
     * single ids value, not as separate fields.
     */
    public void UpdateCartData(int user_id, String ids, Callback<Abs<String>> cb){

        GbServer.UpdateCartData(user_id, ids, cb);

    }


    /**
     * user_id is a String here, while the address write calls take an int.
     */
    public void GetAddress(String user_id, Callback<Abs<Address>> cb){

        GbServer.GetAddress(user_id, cb);

    }


    /**
     * Same result type as GetAddress, but read from /qxgoods/front/area/user/list instead of
     * /qxgoods/uc/ship/address.
     */
    public void GetNewAddress(String user_id, Callback<Abs<Address>> cb){

        GbServer.GetNewAddress(user_id, cb);

    }


    public void DeleteAddress(int id, Callback<Abs<String>> cb){

        GbServer.DeleteAddress(id, cb);

    }


    /**
     * moren is sent under the form name default; its meaning is set by the server.
     */
    public void AddAddress(int user_id, String user_name, String tel, String area, String address_content, int moren, Callback<Abs<String>> cb){

        GbServer.AddAddress(user_id, user_name, tel, area, address_content, moren, cb);

    }

    /**
     * The New variants put province_id, city_id and county_id before the other fields. They post
     * to /qxgoods/front/area/... paths instead of /qxgoods/uc/ship/address/....
     */
    public void AddNewAddress(int province_id, int city_id, int county_id, int user_id, String user_name, String tel, String area, String address_content, int moren, Callback<Abs<String>> cb){

        GbServer.AddNewAddress(province_id, city_id, county_id, user_id, user_name, tel, area, address_content, moren, cb);

    }


    /**
     * id selects the stored address to edit. The other fields mirror AddAddress, including moren
     * sent as default.
     */
    public void updateAddress(int user_id, int id, String user_name, String tel, String area, String address_content, int moren, Callback<Abs<String>> cb){

        GbServer.updateAddress(user_id, id, user_name, tel, area, address_content, moren, cb);

    }

    public void updateNewAddress(int province_id, int city_id, int county_id, int user_id, int id, String user_name, String tel, String area, String address_content, int moren, Callback<Abs<String>> cb){

        GbServer.updateNewAddress(province_id, city_id, county_id, user_id, id, user_name, tel, area, address_content, moren, cb);

    }
    /**
     * Unlike the other calls, the callback receives Userdata directly, not wrapped in Abs or
     * AbsObject, so the response body must map straight onto that type.
     */
    public void usercenter(int user_id, Callback<Userdata> cb){

        GbServer.usercenter(user_id, cb);

    }

    /**
     *
     * @param user_id
     * @param address_id
     * @param cart_id		格式：cart_id=1,2,3(购物车id用逗号分隔)
     * @param cb
     */
    public void submit(int user_id, int address_id, String cart_id, Callback<Abs> cb){

        // cart_id goes out as one form field. For a value like "1,2,3", form encoding writes the
        // commas as %2C, and standard form decoding restores them as one value.
        GbServer.submit(user_id, address_id, cart_id, cb);

    }

    /**
     *
     * @param user_id
     * @param order_sn		数据类型：string 示例值：order_20170224125436
     * 						订单编号
     * @param cb
     */
    public void gotoPay(int user_id, String order_sn, Callback<AbsObject<PayModel>> cb){

        // Posts to alipay/request. gotoPayWithSdk instead uses alipay/quick/request with a
        // PayResult model.
        GbServer.gotoPay(user_id, order_sn, cb);

    }

    /**
     * 获取订单列表
     * @param userId 用户Id
     * @param page 页码
     * @param pagesize 每页条目数目
     * @param callback
     */
    public void getMineOrders(int userId, int page, int pagesize, Callback<Abs<MineOrderResult>> callback) {
        // Paging names differ from the goods lists: here they go out as Page and PageSize, not
        // Pages and PageNum. Copying query names between these methods would change what the
        // server receives.
        GbServer.getMineOrders(userId, page, pagesize, callback);
    }

    /**
     * 获取我的订单详情
     * @param userId 用户Id
     * @param orderId 订单Id
     * @param callback 回调接口
     */
    public void getOrderDetail(int userId, String orderId, Callback<AbsObject<MineOrderDetailedModel>> callback) {
        // orderId is sent under the query name order_sn.
        GbServer.getOrderDetail(userId, orderId, callback);
    }

    /**
     * 商品详情
     * @param contentid
     * @param cb
     */
    public void goodsDetail(String contentid, Callback<AbsObject<ProductDetailModel>> cb){

        GbServer.goodsDetail(contentid, cb);

    }

    public void searchgoods(String condition, String area_id, String sortType, String sortMethod, int Pages, int PageNum, Callback<Abs<ListGoods>> cb){

        GbServer.searchgoods(condition, area_id, sortType, sortMethod, Pages, PageNum, cb);

    }


    /**
     * Same path as searchgoods with one extra kjh query parameter, whose accepted values are not
     * defined here.
     */
    public void kjh_searchgoods(String condition, String area_id, String kjh, String sortType, String sortMethod, int Pages, int PageNum, Callback<Abs<ListGoods>> cb){

        GbServer.kjh_searchgoods(condition, area_id, kjh, sortType, sortMethod, Pages, PageNum, cb);

    }

    public void countryList( Callback<Abs<Country>> cb){

        GbServer.countryList(cb);

    }


    /**
     *
     * @param user_id
     * @param contented			商品id
     * @param goods_number		加购的商品数量
     * @param cb
     */
    public void addShopCart(int user_id, String contented, int goods_number, Callback<Abs<String>> cb){

        // The contented argument is sent under the form name contentid.
        GbServer.addShopCart(user_id, contented, goods_number, cb);

    }


    /**
     * money_paid is a double, so the form encoder writes it in Java's double text form. For
     * example 12.5 is sent as "12.5", while 10000000.0 is sent as "1.0E7".
     */
    public void singleOrderSubmit(int user_id, int address_id, int goods_id, int goods_amount, double money_paid, Callback<Abs<String>> cb){

        GbServer.singleOrderSubmit(user_id, address_id, goods_id, goods_amount, money_paid, cb);

    }


    /**
     * 订单售后处理
     * @param user_id  用户Id
     * @param order_sn  订单编号
     * @param method	操作方法标识:退换货:want_after,取消退换货:cancel_after,取消退款:cancel_refund,取消订单:cancel_order,退款:want_refund
     * @param reason_content 申请理由
     * @param callback
     */
    public void orderOperation(int user_id, String order_sn, String method ,String reason_content, Callback<Abs> callback) {
        // method is sent as a plain string, so a value outside the identifiers in the javadoc is
        // not rejected on this side.
        GbServer.orderOperation(user_id, order_sn, method, reason_content, callback);
    }

    /**
     * Posts user_id, pid and status to /praise/add, the one path here outside the /qxgoods,
     * /quxian, /kjh and /front prefixes.
     */
    public void GotoPraise(int user_id, int pid, int status, Callback<Abs<String>> cb){

        GbServer.GotoPraise(user_id, pid, status, cb);

    }


    //底部所有按钮
    public void home_button(Callback<Abs<Home_Button>> cb){

        GbServer.home_button(cb);
    }


    /**
     * Uses POST at /kjh/index/icon, whereas home_button uses GET at /qxgoods/front/index/category;
     * both yield Home_Button.
     */
    public void kjh_home_button(Callback<Abs<Home_Button>> cb){

        GbServer.kjh_home_button(cb);
    }

    //反馈客服电话
    public void feed_service(Callback<Abs<Feed_Service>> cb){

        GbServer.feed_service(cb);
    }

    /**
     * area_id is an int here. Unlike countryList, the result wraps a List<Area> inside AbsObject.
     */
    public void getArea(int area_id, Callback<AbsObject<List<Area>>> cb){

        GbServer.getArea(area_id, cb);
    }


    /**
     * 抢购页面商品
     * @param cb
     */
    public void getPanicBuy(Callback<AbsObject<ProductDetailModel>> cb){

        // Takes no parameters and yields a single ProductDetailModel wrapped in AbsObject, the
        // same wrapper goodsDetail uses.
        GbServer.getPanicBuy(cb);
    }


    /**
     * goods_number is a String here, although addShopCart takes the count as an int. The result
     * comes back as Abs<String>.
     */
    public void getWuLiuFromBuy(int contentid, String goods_number, int address_id, Callback<Abs<String>> cb){

        GbServer.getWuLiuFromBuy(contentid, goods_number, address_id, cb);
    }



    /**
     * All three ids are Strings here, whereas submit takes user_id and address_id as ints.
     */
    public void getWuLiuFromCart(String user_id, String address_id, String cart_id, Callback<Abs<WuLiuResult>> cb){

        GbServer.getWuLiuFromCart(user_id, address_id, cart_id, cb);
    }

    public interface GbServer {

        @POST("/kjh/index/scroll/img")
        void kjh_home_address(Callback<Abs<Home_Address>> cb);

        @POST("/kjh/index/mall")
        void kjh_home_goods(Callback<Abs<Home_Goods>> cb);

        @GET("/kjh/index/mall")
        void kjh_refreshGoods(@Query("area_id") String area_id, @Query("category_id") String category_id, @Query("sortType") String sortType, @Query("sortMethod") String sortMethod, @Query("Pages") int page, @Query("PageNum") int pagesize, Callback<Abs<ListGoods>> cb);

        /**
         * Two overloads share this path, and Java picks between them by signature. The second
         * sends no area_id.
         */
        @GET("/qxgoods/front/index/top")
        void home_address(@Query("area_id") String area_id, Callback<Abs<Home_Address>> cb);

        @GET("/qxgoods/front/index/top")
        void home_address(Callback<Abs<Home_Address>> cb);


        @GET("/qxgoods/front/mall/list")
        void home_goods(@Query("area_id") String area_id, Callback<Abs<Home_Goods>> cb);

        @GET("/qxgoods/front/mall/list")
        void home_goods(Callback<Abs<Home_Goods>> cb);

        @FormUrlEncoded
        @POST("/quxian/user/improve")
        void userprofile(@Field("user_id") int user_id, @Field("name") String name, @Field("sex") int sex, @Field("head_picture") String head_picture, Callback<Abs> cb);

        /**
         * home_goods, goodlist and refreshGoods all read /qxgoods/front/mall/list and differ only
         * in which query parameters they attach.
         */
        @GET("/qxgoods/front/mall/list")
        void goodlist(@Query("category_id") String category_id, @Query("area_id") String area_id, @Query("Pages") int page, @Query("PageNum") int pagesize, Callback<Abs<ListGoods>> cb);

        @GET("/qxgoods/front/mall/list")
        void refreshGoods(@Query("area_id") String area_id, @Query("category_id") String category_id,@Query("sortType") String sortType,  @Query("sortMethod") String sortMethod, @Query("Pages") int page, @Query("PageNum") int pagesize, Callback<Abs<ListGoods>> cb);

        @GET("/qxgoods/goodscart/list")
        void GetShopCartData(@Query("user_id") int user_id, Callback<Abs<Merchant>> cb);

        @FormUrlEncoded
        @POST("/qxgoods/goodscart/del")
        void DeletCartData(@Field("user_id") int user_id, @Field("id") String id, Callback<Abs<String>> cb);

        /**
         *
         * @param user_id
         * @param ids 格式：id1=1&id2=1
         * 					id1=商品id&id2= 数量
         * @param cb
         */
        @FormUrlEncoded
        @POST("/qxgoods/goodscart/update/multi")
        void UpdateCartData(@Field("user_id") int user_id, @Field("ids") String ids, Callback<Abs<String>> cb);

        @GET("/qxgoods/uc/ship/address")
        void GetAddress(@Query("user_id") String user_id, Callback<Abs<Address>> cb);


        @GET("/qxgoods/front/area/user/list")
        void GetNewAddress(@Query("user_id") String user_id, Callback<Abs<Address>> cb);

        @FormUrlEncoded
        @POST("/qxgoods/uc/ship/address/del")
        void DeleteAddress(@Field("id") int id, Callback<Abs<String>> cb);

        /**
         * The Java parameter moren is bound to the form name default, which is a Java keyword and
         * so cannot be the parameter's own name.
         */
        @FormUrlEncoded
        @POST("/qxgoods/uc/ship/address/add")
        void AddAddress(@Field("user_id") int user_id, @Field("user_name") String user_name, @Field("tel") String tel, @Field("area") String area,@Field("address_content") String address_content, @Field("default") int moren, Callback<Abs<String>> cb);


        @FormUrlEncoded
        @POST("/qxgoods/front/area/add/address")
        void AddNewAddress(@Field("province_id") int province_id,@Field("city_id") int city_id,@Field("county_id") int county_id,@Field("user_id") int user_id, @Field("user_name") String user_name, @Field("tel") String tel, @Field("area") String area,@Field("address_content") String address_content, @Field("default") int moren, Callback<Abs<String>> cb);



        @FormUrlEncoded
        @POST("/qxgoods/uc/ship/address/edit")
        void updateAddress(@Field("user_id") int user_id,@Field("id") int id, @Field("user_name") String user_name, @Field("tel") String tel, @Field("area") String area,@Field("address_content") String address_content, @Field("default") int moren, Callback<Abs<String>> cb);


        @FormUrlEncoded
        @POST("/qxgoods/front/area/update/address")
        void updateNewAddress(@Field("province_id") int province_id,@Field("city_id") int city_id,@Field("county_id") int county_id,@Field("user_id") int user_id,@Field("id") int id, @Field("user_name") String user_name, @Field("tel") String tel, @Field("area") String area,@Field("address_content") String address_content, @Field("default") int moren, Callback<Abs<String>> cb);

        @GET("/quxian/user/center")
        void usercenter(@Query("user_id") int user_id, Callback<Userdata> cb);

        /**
         *
         * @param user_id
         * @param address_id
         * @param cart_id		格式：cart_id=1,2,3(购物车id用逗号分隔)
         * @param cb
         */
        @FormUrlEncoded
        @POST("/qxgoods/front/order/cart/submit/n1")
        void submit(@Field("user_id") int user_id, @Field("address_id") int address_id, @Field("cart_id") String cart_id, Callback<Abs> cb);

        /**
         *
         * @param user_id
         * @param order_sn		数据类型：string 示例值：order_20170224125436
         * 						订单编号
         * @param cb
         */
        @FormUrlEncoded
        @POST("/qxgoods/front/order/alipay/request")
        void gotoPay(@Field("user_id") int user_id, @Field("order_sn") String order_sn, Callback<AbsObject<PayModel>> cb);

        /**
         *
         * @param user_id
         * @param order_sn		数据类型：string 示例值：order_20170224125436
         * 						订单编号
         * @param cb
         */
        @FormUrlEncoded
        @POST("/qxgoods/front/order/alipay/quick/request")
        void gotoPayWithSdk(@Field("user_id") int user_id, @Field("order_sn") String order_sn, Callback<AbsObject<PayResult>> cb);

        /**
         * 获取订单列表
         * @param userId 用户Id
         * @param page 页码
         * @param pagesize 每页条目数目
         * @param callback
         */
        @GET("/qxgoods/uc/order/list")
        void getMineOrders(@Query("user_id") int userId, @Query("Page") int page, @Query("PageSize") int pagesize, Callback<Abs<MineOrderResult>> callback);

        /**
         * 获取订单详情
         * @param userId 用户Id
         * @param orderId 订单Id
         * @param callback
         */
        @GET("/qxgoods/uc/order/detail")
        void getOrderDetail(@Query("user_id") int userId, @Query("order_sn") String orderId, Callback<AbsObject<MineOrderDetailedModel>> callback);

        /**
         * 商品详情
         * @param contentid
         * @param cb
         */
        @GET("/qxgoods/front/mall/goods/detail")
        void goodsDetail(@Query("contentid") String contentid, Callback<AbsObject<ProductDetailModel>> cb);

        /**
         * searchgoods and kjh_searchgoods share this path; only the kjh query parameter tells them
         * apart.
         */
        @GET("/qxgoods/front/search")
        void searchgoods(@Query("condition") String condition, @Query("area_id") String area_id, @Query("sortType") String sortType, @Query("sortMethod") String sortMethod, @Query("Pages") int Pages, @Query("PageNum") int PageNum, Callback<Abs<ListGoods>> cb);

        @GET("/qxgoods/front/search")
        void kjh_searchgoods(@Query("condition") String condition, @Query("area_id") String area_id, @Query("kjh") String kjh, @Query("sortType") String sortType, @Query("sortMethod") String sortMethod, @Query("Pages") int Pages, @Query("PageNum")int PageNum, Callback<Abs<ListGoods>> cb);


        @GET("/qxgoods/front/area/list")
        void countryList( Callback<Abs<Country>> cb);

        /**
         *
         * @param user_id
         * @param contented			商品id
         * @param goods_number		加购的商品数量
         * @param cb
         */
        @FormUrlEncoded
        @POST("/qxgoods/goodscart/add/n1")
        void addShopCart(@Field("user_id") int user_id, @Field("contentid") String contented, @Field("goods_number") int goods_number, Callback<Abs<String>> cb);

        /**
         * 单独购买提交订单
         * @param user_id
         * @param address_id
         * @param goods_id
         * @param goods_amount
         * @param money_paid
         * @param cb
         */
        @FormUrlEncoded
        @POST("/qxgoods/front/order/submit/n1")
        void singleOrderSubmit(@Field("user_id") int user_id, @Field("address_id") int address_id, @Field("goods_id") int goods_id, @Field("goods_amount") int goods_amount, @Field("money_paid") double money_paid,Callback<Abs<String>> cb);

        /**
         * 订单售后处理
         * @param user_id  用户Id
         * @param order_sn  订单编号
         * @param method	操作方法标识:退换货:want_after,取消退换货:cancel_after,取消退款:cancel_refund,取消订单:cancel_order,退款:want_refund
         * @param reason_content 申请理由
         * @param callback
         */
        @FormUrlEncoded
        @POST("/qxgoods/front/order/after/deal")
        void orderOperation(@Field("user_id") int user_id, @Field("order_sn") String order_sn, @Field("method") String method ,@Field("reason_content") String reason_content, Callback<Abs> callback);


        @FormUrlEncoded
        @POST("/praise/add")
        void GotoPraise(@Field("user_id") int user_id, @Field("pid") int pid, @Field("status") int status, Callback<Abs<String>> callback);


        //底部所有按钮
        @GET("/qxgoods/front/index/category")
        void home_button(Callback<Abs<Home_Button>> cb);

        /**
         * Posted with no parameters, matching the other kjh_ endpoints that use POST.
         */
        @POST("/kjh/index/icon")
        void kjh_home_button(Callback<Abs<Home_Button>> cb);

        //反馈客服电话
        @GET("/qxgoods/front/customer/service")
        void feed_service(Callback<Abs<Feed_Service>> cb);

        @GET("/qxgoods/front/get/area/list")
        void getArea(@Query("area_id") int area_id, Callback<AbsObject<List<Area>>> cb);


        /**
         * 抢购页面商品
         * @param cb
         */
        @GET("/qxgoods/front/mall/time/limit/index")
        void getPanicBuy(Callback<AbsObject<ProductDetailModel>> cb);


        /**
         *
         * @param contentid		商品id
         * @param goods_number	购买的商品数量
         * @param address_id	所选择的用户收货地址id
         * @param cb
         */
        @GET("/front/logistics/cost/chose/address")
        void getWuLiuFromBuy(@Query("contentid") int contentid, @Query("goods_number") String goods_number, @Query("address_id") int address_id, Callback<Abs<String>> cb);



        /**
         * Like getWuLiuFromBuy, this path starts with /front without the /qxgoods prefix.
         */
        @GET("/front/logistics/cost/chose/cart")
        void getWuLiuFromCart(@Query("user_id") String user_id, @Query("address_id") String address_id, @Query("cart_id") String cart_id, Callback<Abs<WuLiuResult>> cb);

    }

}
