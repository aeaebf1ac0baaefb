/*
 * Public-field record for a login reply; uid is a string here, unlike the int uid in User.
 */
package cdv.liangping.mobilestation.data;

/**
 * 登录结果 (/home/login)
 */
public class LoginResult {
	public String uid;
	public String name;
	public String head_picture;
	public int sex;// 1 男
}
