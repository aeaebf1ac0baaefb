/*
 * Cart goods entry with a getter and setter for every field except the public isChecked flag.
 * Quantity and prices are strings, so any total has to parse them first, e.g. number "2" and
 * shop_price "9.50" give 19.00. New instances start checked.
 */
package cdv.liangping.mobilestation.data;

import java.io.Serializable;

/**
 * 购物车中的商品
 */
public class Merchandise implements Serializable {
	private static final long serialVersionUID = 2415070469555053366L;
	private int id;// 购物车记录id（立即购买时为商品id）
	private String name;
	private String img_url;
	private String number;// 数量
	private String shop_price;
	private String paid_price;
	private String erro_msg;
	public boolean isChecked = true;// 默认选中

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return img_url;
	}

	public void setImgUrl(String img_url) {
		this.img_url = img_url;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getShopPrice() {
		return shop_price;
	}

	public void setShopPrice(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getPaidPrice() {
		return paid_price;
	}

	public void setPaidPrice(String paid_price) {
		this.paid_price = paid_price;
	}

	public String getErroMsg() {
		return erro_msg;
	}

	public void setErroMsg(String erro_msg) {
		this.erro_msg = erro_msg;
	}
}
