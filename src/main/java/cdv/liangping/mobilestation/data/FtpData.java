/*
 * Three strings for an upload target: link, user name and password as received, read through
 * getters only.
 */
package cdv.liangping.mobilestation.data;

/**
 * FTP 上传参数 (/ftp/getftp)，password 为 Base64 编码的加密串
 */
public class FtpData {
	private String link;
	private String username;
	private String password;

	public String getLink() {
		return link;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
