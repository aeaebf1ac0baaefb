package cdv.liangping.mobilestation.data;

import java.util.List;

/**
 * 商城首页分类商品块，type: "1" 旅游样式，"2" 特产样式
 */
public class Home_Goods {
	private String type;
	private String category_id;
	private String category_name;
	private List<Goods> data;

	public String getType() {
		return type;
	}

	public String getCategory_id() {
		return category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public List<Goods> getData() {
		return data;
	}

	public static class Goods {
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
}
