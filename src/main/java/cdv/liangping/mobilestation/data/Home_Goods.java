/*
 * Category block with a type string that picks its layout style, the category id and name, and the
 * list of goods in it as Home_Address items.
 */
package cdv.liangping.mobilestation.data;

import java.util.List;

/**
 * 商城首页分类商品块，type: "1" 旅游样式，"2" 特产样式
 */
public class Home_Goods {
	private String type;
	private String category_id;
	private String category_name;
	private List<Home_Address> data; // its goods, in the carousel's shape

	public String getType() {
		return type;
	}

	public String getCategory_id() {
		return category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public List<Home_Address> getData() {
		return data;
	}
}
