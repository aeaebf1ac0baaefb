/*
 * Models an order detail reply: main_msg holds one order's fields as strings, and goods_msg lists
 * the goods in it with ids and amounts as ints. GoodsMsg and MainMsg are inner, non-static
 * classes, so creating one directly needs an enclosing MineOrderDetailedModel instance.
 */
package cdv.liangping.mobilestation.data;

import java.util.List;

public class MineOrderDetailedModel {
	
	public MainMsg main_msg;
	
	 /**
	  * One GoodsMsg per goods line; goods_amount is an int here, while MainMsg keeps its own
	  * goods_amount as a String.
	  */
	 public List<GoodsMsg> goods_msg;  
	 
	 public class GoodsMsg{
         public int goods_id ;
         public String shop_price;  
         public String goods_name;  
         public int goods_amount; 
         public String goods_thumb;
         public String money_paid;
	 }
	
	 /**
	  * Every field here is a String, including ids, times and amounts, so callers parse them
	  * before comparing or computing.
	  */
	 public  class MainMsg{// 订单详情 
         public String order_status;  
         public String buyer_tel;//买家电话   
         public String order_tag;
         public String business_tel;//商家电话   
         public String refund_refuse_reason;
         public String delay_result;
         public String pay_back_status;//退款状态   
         public String goods_id;
         public String refund_address;
         public String shipping_name;//配送公司   
         public String goods_name;
         public String delay_refuse_reason;
         public String delay_time;
         public String order_des;  
         public String business_name ; 
         public String goods_thumb;
         public String money_paid;
         public String refund_reason;
         public String order_sn;
         public String add_time;//下单时间  
         public String buyer_address;//买家收货地址   
         public String buyer_name;
         public String logistics_paying;//配送费  
         public String goods_amount;
         public String invoice_number;//发票抬头 
         public String des_content;  
         public String delivery_id;
         public String des_note; 
         public String delivery_time;
         public String delivery_str;
         public String consignee_id;
         public String des_name; 
         
	 }
}
