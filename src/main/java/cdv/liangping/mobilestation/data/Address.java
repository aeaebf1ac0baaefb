/*
 * Delivery address with read-only accessors, except for the three public region ids. The JSON key
 * default cannot be a Java field name, so @SerializedName maps it onto moren. It is Serializable
 * with a fixed serialVersionUID.
 */
package cdv.liangping.mobilestation.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 收货地址，键名与新增/修改地址接口提交的字段一致
 */
public class Address implements Serializable {
	private static final long serialVersionUID = 8379335942076795773L;
	private int id;
	private String user_name;
	private String tel;
	private String area;// 省市区
	private String address_content;// 详细地址
	@SerializedName("default")
	private int moren;// 1 为默认地址
	public int province_id;
	public int city_id;
	public int county_id;

	public int getId() {
		return id;
	}

	public String getUserName() {
		return user_name;
	}

	public String getTel() {
		return tel;
	}

	public String getArea() {
		return area;
	}

	public String getDetailContent() {
		return address_content;
	}

	public int getMoren() {
		return moren;
	}
}
