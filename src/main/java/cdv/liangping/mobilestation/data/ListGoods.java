/*
 * Public-field record for a goods list row. Prices and sales count are strings, while the like and
 * dislike counts are ints.
 */
package cdv.liangping.mobilestation.data;

/**
 * 商品列表项（分类/搜索）
 */
public class ListGoods {
	public String contentid;
	public String goods_name;
	public String goods_thumb;
	public String shop_price;
	public String market_price;
	public String goods_sale_number;
	public int praise_num;// 赞
	public int down_num;// 踩
}
