/*
 * One order in the order list: order number, status tag and text, refund status, merchant name,
 * item count, amount paid and goods. The goods sit one level down in Item.data, so a reader goes
 * through getGoods().data to reach the Goods list. isChecked is the only writable field and starts
 * false.
 */
package cdv.liangping.mobilestation.data;

import java.util.List;

/**
 * 我的订单列表项 (/qxgoods/uc/order/list)
 */
public class MineOrderResult {
	private String order_sn;
	private String order_tag;// "0001".."0014" 订单状态
	private String order_des;// 状态描述
	private String pay_back_status;// 退款状态
	private String business_name;
	private String goods_amount;// 商品件数
	private String money_paid;
	private Item goods;
	public boolean isChecked;// 合并付款时是否选中

	public String getOrder_sn() {
		return order_sn;
	}

	public String getOrder_tag() {
		return order_tag;
	}

	public String getOrder_des() {
		return order_des;
	}

	public String getPay_back_status() {
		return pay_back_status;
	}

	public String getBusiness_name() {
		return business_name;
	}

	public String getGoods_amount() {
		return goods_amount;
	}

	public String getMoney_paid() {
		return money_paid;
	}

	public Item getGoods() {
		return goods;
	}

	public static class Item {
		public List<Goods> data;
	}

	public static class Goods {
		private String goods_thumb;
		private String goods_name;
		private String shop_price;
		/**
		 * An int here, while the order-level goods_amount is a string.
		 */
		private int goods_amount;

		public String getGoods_thumb() {
			return goods_thumb;
		}

		public String getGoods_name() {
			return goods_name;
		}

		public String getShop_price() {
			return shop_price;
		}

		public int getGoods_amount() {
			return goods_amount;
		}
	}
}
