/*
 * Goods entry with content id, name and thumbnail, all strings; Home_Goods reuses it for the goods
 * inside each block.
 */
package cdv.liangping.mobilestation.data;

/**
 * 商城首页轮播商品
 */
public class Home_Address {
	private String contentid;
	private String goods_name;
	private String goods_thumb;

	public String getContentid() {
		return contentid;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getGoods_thumb() {
		return goods_thumb;
	}
}
