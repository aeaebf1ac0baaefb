/*
 * Category entry with id, name and image address, all strings with getters only.
 */
package cdv.liangping.mobilestation.data;

/**
 * 商城首页分类按钮
 */
public class Home_Button {
	private String category_id;
	private String category_name;
	private String image_url;

	public String getCategory_id() {
		return category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public String getImage_url() {
		return image_url;
	}
}
