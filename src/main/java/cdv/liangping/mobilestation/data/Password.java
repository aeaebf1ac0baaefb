package cdv.liangping.mobilestation.data;

/**
 * 找回密码 (/home/getPwd)
 */
public class Password {
	public String message;// 提示，如新密码已发送到的邮箱
}
