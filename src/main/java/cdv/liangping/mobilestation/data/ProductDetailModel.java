/*
 * Models a product detail reply: sale state and times, text and prices as strings, and nested
 * lists for recommended goods, image URLs and name/description properties. It and every nested
 * class implement Serializable, so the whole tree can be passed as one serialized object; the
 * nested classes are static, so they can be built without an outer instance.
 */
package cdv.liangping.mobilestation.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductDetailModel  implements Serializable{
	public String code;
	public String msg;
	/**
	 * Boxed Long, so these three can hold null, while the int fields default to 0.
	 */
	public Long now_time;
	public int is_on_sale;
	public Long begin_sale_time;
	public Long end_sale_time;
	public String goods_name;
	public String goods_thumb;
	public String shop_price;
	public String market_price;
	public String goods_sale_number;
	public int is_show;
	public int tag;
	public String is_real;
	public String single_quota;
	public String goods_desc;
	public String provider_id;
	public String provider_name;
	public String contentid;
	public String provider_thumb;
	public ProductDetailModel.recommend recommend;
	public Image goods_images;
	public Nature nature;
	
	public static class recommend implements Serializable{
		public String total;
		public ArrayList<ProductDetailModel.goods> data;
	}
	
	public static class goods implements Serializable{
		public String contentid;
		public String goods_name;
		public String goods_thumb;
		public String shop_price;
		public String market_price;
		public String goods_sale_number;
	}
	
	public static class Image implements Serializable{
		public String total;
		public String status;
		public ArrayList<String> data;
	}
	
	public static class Nature implements Serializable{
		public String total;
		public String status;
		public ArrayList<Property> data;
	}
	
	public static class Property implements Serializable{
		public String name;
		public String desc;
	}
}
