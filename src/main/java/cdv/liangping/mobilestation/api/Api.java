/*
 * Wraps the station server's HTTP API for the app: a shared Api instance builds one Retrofit
 * RestAdapter against a fixed HTTPS endpoint, generates a Server proxy from the annotated
 * interface, and exposes one method per endpoint. Each public method forwards its arguments to the
 * matching Server method, sometimes adding values from MyApplication or MyConfiguration such as
 * the app version, client and terminus type, or the logged-in user's id. Calls are asynchronous:
 * the result or failure reaches the caller's Callback, parsed into Abs for list replies and
 * AbsObject for single-object replies.
 */
package cdv.liangping.mobilestation.api;

import cdv.liangping.mobilestation.MyApplication;
import cdv.liangping.mobilestation.MyConfiguration;
import cdv.liangping.mobilestation.data.About;
import cdv.liangping.mobilestation.data.DownVideoResult;
import cdv.liangping.mobilestation.data.FtpData;
import cdv.liangping.mobilestation.data.GraphicResult;
import cdv.liangping.mobilestation.data.LoginResult;
import cdv.liangping.mobilestation.data.MenuButton;
import cdv.liangping.mobilestation.data.News;
import cdv.liangping.mobilestation.data.NewsDetail;
import cdv.liangping.mobilestation.data.NewsFirstCatalog;
import cdv.liangping.mobilestation.data.Password;
import cdv.liangping.mobilestation.data.Pinglun;
import cdv.liangping.mobilestation.data.PraiseResult;
import cdv.liangping.mobilestation.data.QiDongTu;
import cdv.liangping.mobilestation.data.RecommendResult;
import cdv.liangping.mobilestation.data.Rolling;
import cdv.liangping.mobilestation.data.User;
import cdv.liangping.mobilestation.data.VideoDetailResult;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Front for every server call; callers normally reach it through get() so one RestAdapter and
 * proxy are reused.
 */
public class Api {
	private static Api sApi;

	/**
	 * Creates the instance on the first call and returns that same instance on later calls.
	 */
	public static Api get() {
		if (sApi == null) {
			sApi = new Api();
		}
		return sApi;
	}

	private Server mServer;
	private User mUser;

	/**
	 * Builds the adapter and proxy once, so the endpoint and log settings apply to every request
	 * made through this instance.
	 */
	public Api() { 
		RestAdapter.Builder builder = new RestAdapter.Builder();

		// All relative paths in Server are resolved against this base address, including its port.
		builder.setEndpoint("https://station.example:8089");
		// FULL asks Retrofit to log headers and bodies, but the log sink below receives the lines
		// and drops them.
		builder.setLogLevel(RestAdapter.LogLevel.FULL);
		// request logging is discarded
		builder.setLog(new RestAdapter.Log() {
			
			@Override
			public void log(String arg0) {
			}
		});
		// Retrofit generates the Server implementation from its annotations; every public method
		// below delegates to this proxy.
		mServer = builder.build().create(Server.class);
	}
	
	// 获取 新闻栏目
	public void GetNewsTitle(int client,String homeid,Callback<Abs<NewsFirstCatalog>> cb){
		mServer.GetNewsTitle(client, homeid, cb);
	}
	
	// 直播列表
	public void GetLiveList(Callback<Abs<News>> cb){
		// The client type always comes from MyConfiguration, so callers pass only the callback.
		mServer.GetLiveList(MyConfiguration.clientType, cb);
	}
	
	// 新闻，图片,视频 列表
	public void GetNewsList(int catid, int page,int pagesize,Callback<Abs<News>> cb)
	{
		mServer.GetNewsList(catid, page, pagesize,cb);
	}
	
	// 获取推荐信息
	public void GetRecommendInfo(int catid,Callback<Abs<RecommendResult>> cb)
	{
		mServer.GetRecommendInfo(catid, cb);
	}
	
	// 上传用户点击记录
	public void PostBehaviorRecord(String contentid,String title,Callback<Abs> cb){
		// Reads the current login on each call, so a user who signs in or out is reflected on the
		// next record.
		mUser = MyApplication.getLoginUser();
		// Anonymous clicks are reported with uid "0"; otherwise the logged-in user's numeric uid
		// is sent as text.
		String uid = "0";
		if(mUser != null){
			uid = String.valueOf(mUser.uid);
		}
		mServer.PostBehaviorRecord(uid, contentid, title, MyConfiguration.terminusType, MyConfiguration.clientType, MyConfiguration.VersionName, cb);
	}
	
	// 获取新闻详情
	public void GetNewsDetail(int id,Callback<NewsDetail> cb)
	{
		// Unlike the other calls, the reply is parsed straight into NewsDetail with no Abs or
		// AbsObject wrapper.
		mServer.GetNewsDetail(id, cb);
	}
	
	// 图片新闻详情
	public void GetGraphicDetail(String id,Callback<AbsObject<GraphicResult>> cb){
		mServer.GetGraphicDetail(id, cb);
	}
	
	// 点播视频详情
	public void GetVodDetail(String catid,String id,Callback<AbsObject<VideoDetailResult>> cb){
		mServer.GetVodDetail(catid, id, cb);
	}
	
	// 直播视频详情
	public void GetLiveDetail(String id,Callback<AbsObject<VideoDetailResult>> cb){
		// Client and terminus type are filled from MyConfiguration; only the id comes from the
		// caller.
		mServer.GetLiveDetail(id, MyConfiguration.clientType, MyConfiguration.terminusType, cb);
	}
	
	
	// 注册
	public void regist(String phone,String password,String email,int userType,Callback<Abs> cb){
		// The app version and the fixed platform string "android" are added before phone,
		// password, email and user type.
		mServer.regist(MyApplication.getVersionName(),  "android", phone, password, email, userType, cb);
	}
	
	// 登录
	public void signIn(String phone,String password,Callback<AbsObject<LoginResult>> cb){
		// Sends the same version and platform fields as registration, followed by the credentials;
		// the reply carries a LoginResult.
		mServer.signIn(MyApplication.getVersionName(),  "android", phone, password, cb);
	}
	
	// 统计 下载使用
	public void statisticalDownloads(int clientType, String machineId, String phoneModel, String platformType, Callback<Abs<String>> cb) {
		// The type field is fixed at "1", and the clientType argument is sent in the form field
		// named userType.
		mServer.StatisticalDownloads("1",clientType, machineId, phoneModel, platformType, cb);
	}
	
	
	// 搜索
	public void  GetSearch(int client, String search, int page, int pagesize,Callback<Abs<News>> cb){
		mServer.GetSearch(client, search, page, pagesize, cb);
	}
	
	// 点赞
	public void GoToPraise(String id, int operation, String uid,Callback<Abs<PraiseResult>> cb){
		// The uid is passed through as given, unlike PostBehaviorRecord, which looks the user up
		// itself.
		mServer.GoToPraise(id,operation,uid,cb);
	}
	
	// 获取点赞数量
	public void GetPraiseCount(String id,Callback<AbsObject<PraiseResult>> cb){
		mServer.GetPraiseCount(id, cb);
	}
	
	// 下载流程
	public void downVideo(String id,Callback<AbsObject<DownVideoResult>> cb){
		mServer.downVideo(id, cb);
	}
	
	// 评论列表
	public void GetPinglun(String contentid, int uid, int page,
			int pagesize, Callback<Abs<Pinglun>> cb) {
		mServer.GetPinglun(contentid, uid, page, pagesize, cb);
	}
	
	// 发表评论
	public void PostPinglun(String id,String content,int clientType,int uid,Callback<Abs> cb){
		// The raw Abs reply type leaves its data elements untyped, so callers can rely only on the
		// status and message fields.
		mServer.PostPinglun(id, content, clientType, uid, cb);
	}
	
	// 意见反馈
	public void feedback(int uid,String content,int client,Callback<Abs> cb){
		mServer.feedback(uid, content, client, cb);
	}
	
	// 关于我们
	public void aboutus(Callback<AbsObject<About>> cb){
		mServer.aboutus(cb);
	}
	
	// 找回密码
	public void findpassword(String phone,String email,Callback<AbsObject<Password>> cb){
		// Sends version and platform like registration and login, plus the phone and email
		// identifying the account.
		mServer.findpassword(MyApplication.getVersionName(),  "android", phone, email, cb);
	}
	
	// 广告
	public void getAdvert(int positionid,Callback<Abs<QiDongTu>> cb){
		// The position id picks the advert slot; the client type is taken from MyConfiguration.
		mServer.getAdvert(positionid, MyConfiguration.clientType, cb);
	}
	
	/**
	 * Posts a form with position id and client to /home/gethome; the reply is a list of Rolling
	 * items.
	 */
	public void postRolling(int positionid,int client,Callback<Abs<Rolling>> cb){
		mServer.postRolling(positionid, client, cb);
	}
	
	// 底部菜单
	public void postMenu(int client,Callback<Abs<MenuButton>> cb){
		mServer.postMenu(client, cb);
	}
	/**
	 * Posts the client id as a form to /home/getmore and returns MenuButton entries in the same
	 * shape as the bottom menu.
	 */
	public void postMORE(int client,Callback<Abs<MenuButton>> cb){
		mServer.postMORE(client, cb);
	}
	
	//获取ftp
	public void postFtp(Callback<AbsObject<FtpData>> cb){
		// Needs only the app version and platform; the reply holds a single FtpData object.
		mServer.postFtp(MyApplication.getVersionName(),"android",cb);
	}
	

	public interface Server {
		/**
		 * The Java parameter is named regType but is sent under the form key userType.
		 */
		@FormUrlEncoded
		@POST("/home/regist")
		void regist(@Field("version") String version, @Field("clienttype") String clienttype, @Field("phone") String phone ,
				@Field("password") String password,@Field("email") String email,@Field("userType") int regType,
				Callback<Abs> cb);
		
		@FormUrlEncoded
		@POST("/home/login")
		void signIn(@Field("version") String version, @Field("clienttype") String clienttype, @Field("phone") String phone ,
				@Field("password") String password,Callback<AbsObject<LoginResult>> cb);
		
		/**
		 * Posts a download/usage statistics record; every argument becomes one form field.
		 */
		@FormUrlEncoded
		@POST("/home/downPv")
		void StatisticalDownloads(@Field("type") String type, @Field("userType") int userType, @Field("machineId") String machineId,
				@Field("phoneModel") String phoneModel, @Field("platformType") String platformType, Callback<Abs<String>> cb);
		
		/**
		 * Fetches the news column titles from /home/getMenu for a client and home id.
		 */
		@GET("/home/getMenu")
		void GetNewsTitle(@Query("client") int client,
				@Query("homeid") String homeid, Callback<Abs<NewsFirstCatalog>> cb);
		
		/**
		 * Returns the live channel list for a client type as News items.
		 */
		@GET("/home/getChannels")
		void GetLiveList(@Query("client") int client,Callback<Abs<News>> cb);

		// 获取 新闻 专栏具体内容
		@GET("/home/getList")
		void GetNewsList(@Query("catid") int catid,
				@Query("page") int page,@Query("pagesize") int pagesize, Callback<Abs<News>> cb);

		// 获取 推荐列表
		@GET("/home/getRecommend")
		void GetRecommendInfo(@Query("catid") int catid,
				Callback<Abs<RecommendResult>> cb);

		/**
		 * Every field, uid included, is sent as form text except the integer client.
		 */
		@FormUrlEncoded
		@POST("/home/clickRecord")
		void PostBehaviorRecord(@Field("uid") String uid,@Field("contentid") String contentid,@Field("title") String title,@Field("terminusType") String terminusType, @Field("client") int client,
				@Field("version") String version, Callback<Abs> cb);
		
		// 获取新闻 详情
		@GET("/cms/index.php?r=mobile/article")
		void GetNewsDetail(@Query("id") int id, Callback<NewsDetail> cb);
		
		/**
		 * Fetches a picture article by id; the id is sent as a string query parameter.
		 */
		@GET("/home/artice")
		void GetGraphicDetail(@Query("id") String id, Callback<AbsObject<GraphicResult>> cb);
		
		// 获取 点播 视频 详情
		@GET("/home/video")
		void GetVodDetail(@Query("catid") String catid, @Query("id") String id, Callback<AbsObject<VideoDetailResult>> cb);
		
		// 获取 直播 视频 详情
		@GET("/home/live")
		void GetLiveDetail(@Query("id") String id, @Query("client") int client,@Query("terminusType") String terminusType, Callback<AbsObject<VideoDetailResult>> cb);
		
		// 搜索
		@GET("/home/search")
		void GetSearch(@Query("client") int client,
				@Query("search") String search,@Query("page") int page,@Query("pagesize") int pagesize, Callback<Abs<News>> cb);
		
		// 点赞
		@FormUrlEncoded
		@POST("/home/praise")
		void GoToPraise(@Field("id") String id,@Field("operation") int operation,@Field("uid") String uid,Callback<Abs<PraiseResult>> cb);
		
		// 获取点赞数量
		@GET("/home/getPraise")
		void GetPraiseCount(@Query("id") String id, Callback<AbsObject<PraiseResult>> cb);
		
		// 下载流程
		@GET("/home/downVideo")
		void downVideo(@Query("id") String id,Callback<AbsObject<DownVideoResult>> cb);
		
		// 评论
		@GET("/home/commentlist")
		void GetPinglun(@Query("contentid") String contentid,@Query("uid") int uid,@Query("page") int page,@Query("pagesize") int pagesize,Callback<Abs<Pinglun>> cb);
		
		// 发表评论
		@FormUrlEncoded
		@POST("/home/comment")
		void PostPinglun(@Field("id") String id,@Field("content") String content,@Field("clientType") int clientType,
				@Field("uid") int uid,Callback<Abs> cb);
		
		// 意见反馈
		@FormUrlEncoded
		@POST("/home/feedBack")
		void feedback(@Field("uid") int uid,@Field("content") String content,@Field("client") int client,
				Callback<Abs> cb);
		
		// 关于我们
		@GET("/home/about")
		void aboutus(Callback<AbsObject<About>> cb);
		
		// 找回密码
		@FormUrlEncoded
		@POST("/home/getPwd")
		void findpassword(@Field("version") String version, @Field("clienttype") String clienttype, @Field("phone") String phone ,
				@Field("email") String email,Callback<AbsObject<Password>> cb);
		
		// 广告
		@GET("/home/getadvert")
		void getAdvert(@Query("positionid") int code, @Query("client") int client, Callback<Abs<QiDongTu>> cb);
		
		/**
		 * Uses a POST form even though it only reads home page data, so the arguments travel in
		 * the body, not the URL.
		 */
		@FormUrlEncoded
		@POST("/home/gethome")
		void postRolling(@Field("positionid") int positionid,@Field("client") int client,Callback<Abs<Rolling>> cb);
		
		//底部菜单栏
		@FormUrlEncoded
		@POST("/home/gethomemenu")
		void postMenu(@Field("client") int client, Callback<Abs<MenuButton>> cb);
		
		/**
		 * Same form shape as postMenu, posted to /home/getmore instead.
		 */
		@FormUrlEncoded
		@POST("/home/getmore")
		void postMORE(@Field("client") int client, Callback<Abs<MenuButton>> cb);
		
		//获取Ftp
		@FormUrlEncoded
		@POST("/ftp/getftp")
		void postFtp(@Field("version") String version, @Field("clienttype") String clienttype,Callback<AbsObject<FtpData>> cb);
	
	}
}
