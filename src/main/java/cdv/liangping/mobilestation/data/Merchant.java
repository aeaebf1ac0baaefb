/*
 * Cart merchant that holds its goods list, its freight and a checked flag; ConfirmOrderAdapterOne
 * reads the name, freight and goods from it. Freight starts as "0", so a merchant whose freight
 * was never set shows zero, not null. isChecked starts true.
 */
package cdv.liangping.mobilestation.data;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车中的商家及其商品
 */
public class Merchant implements Serializable {
	private static final long serialVersionUID = -1272952914210662694L;
	private int id;// 商家id（立即购买时为商品id）
	private String name;
	private List<Merchandise> merchandises;
	private String wuliu = "0";// 物流费用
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

	public List<Merchandise> getMerchandises() {
		return merchandises;
	}

	public void setMerchandises(List<Merchandise> merchandises) {
		this.merchandises = merchandises;
	}

	public String getWuliu() {
		return wuliu;
	}

	public void setWuliu(String wuliu) {
		this.wuliu = wuliu;
	}
}
