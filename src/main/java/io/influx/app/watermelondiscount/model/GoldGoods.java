package io.influx.app.watermelondiscount.model;

import java.io.Serializable;

/**
 * 金币商城礼品 (PGoldMall List/BuyList/HistoryList). Passed to the exchange-success screen, so it is
 * Serializable.
 */
public class GoldGoods implements Serializable {

	private static final long serialVersionUID = 4420917533126845101L;
	private String id;
	private String name;
	// 图片地址
	private String pic;
	// 兑换所需金币
	private String gold;
	// 价值
	private String price;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getGold() {
		return gold;
	}

	public String getPrice() {
		return price;
	}
}
