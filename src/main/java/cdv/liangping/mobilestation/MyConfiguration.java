/*
 * Holds app-wide constants: server base URLs, client identifiers, preference keys, content
 * category ids and the type strings found in network responses.
 */
package cdv.liangping.mobilestation;

public class MyConfiguration {
	// ipAddress
	public static final String KJHAPI = "http://app.example:8090";
	public static final String API = "http://client.example:8089";
	public static final String VodUrl = "http://vod.example";
	public static final String LiveUrl = "http://live.example";
	public static final String FtpUrl = "ftp.example";
	public static final String GBAPI = "http://shop.example:8090";
	public static final String WLTAPI = "http://portal.example";

	/**
	 * Evaluated once when this class is first loaded, by calling MyApplication.getVersionName. The
	 * application instance must already be set by then, or that call throws.
	 */
	public static final String VersionName = MyApplication.getVersionName();
	public static final String FTPTYPE = "android";
	public static final String terminusType = "1";
	public static final int clientType = 33;

	public static final String PREFS_SETTING = "Preference_Setting";
	public static final String PREFS_UNIQUE_CODE_KEY = "Unique_code_key";
	public static final String PREFS_FIRST_START_KEY = "First_Start_App_Key";

	/**
	 * Preference key under which MyApplication stores the signed-in user as JSON.
	 */
	public static final String SIGN_USER = "key:user";

	public static final String ENTERTAINMENT = "97"; // 娱乐
	public static final String SPECIALTY = "83"; // 特产
	public static final String LIFE = "95"; // 生活
	public static final String DELICACY = "93"; // 美食
	public static final String TOURISM = "85"; // 旅游

	// 网络请求返回typy类型
	public static final String RESULT_DATA_TYPE_ARTICLE = "article";
	public static final String RESULT_DATA_TYPE_VIDEO = "vod";
	public static final String RESULT_DATA_TYPE_WEB = "link";
	public static final String RESULT_DATA_TYPE_PIC = "pictures";

	/**
	 * Unlike the other values, not final, so it can be reassigned at runtime.
	 */
	public static String key = "YOUR_KEY";

	// 微信支付
	 public static final String WX_APP_ID =
	 "YOUR_WX_APP_ID";
}
