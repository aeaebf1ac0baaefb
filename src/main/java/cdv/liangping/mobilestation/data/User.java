/*
 * Logged-in user with public fields and a few getters. The no-argument constructor leaves every
 * field at its default, so uid is 0 and the strings are null until set. uid is an int here, while
 * LoginResult keeps it as a string.
 */
package cdv.liangping.mobilestation.data;

import java.io.Serializable;

/**
 * 登录用户，以JSON保存在 Preference "key:user"
 */
public class User implements Serializable {
	private static final long serialVersionUID = 557916579515658543L;
	public int uid;
	public String tel;// 登录账号（手机号）
	public String password;// 加密后的密码
	public String name;
	public String head_picture;
	public int sex;// 1 男

	public User() {
	}

	public User(int uid, String tel, String password, String name,
			String head_picture, int sex) {
		this.uid = uid;
		this.tel = tel;
		this.password = password;
		this.name = name;
		this.head_picture = head_picture;
		this.sex = sex;
	}

	public int getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getHead_picture() {
		return head_picture;
	}
}
