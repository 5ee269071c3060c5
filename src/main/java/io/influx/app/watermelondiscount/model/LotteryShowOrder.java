package io.influx.app.watermelondiscount.model;

import java.io.Serializable;

/**
 * A winner show in the show square: its title and picture, the item shown and who posted it.
 */
public class LotteryShowOrder implements Serializable {
	private static final long serialVersionUID = 645198181100374566L;
	private String id;
	private String title;
	private String display_time;
	private String pic_url;
	private LotteryMarketProducts product;
	private LotteryUserBean users;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDisplay_time() {
		return display_time;
	}

	public String getPic_url() {
		return pic_url;
	}

	public LotteryMarketProducts getProduct() {
		return product;
	}

	public LotteryUserBean getUsers() {
		return users;
	}
}
