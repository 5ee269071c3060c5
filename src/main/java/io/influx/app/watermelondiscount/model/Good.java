package io.influx.app.watermelondiscount.model;

import java.io.Serializable;

/**
 * One good on sale, as the market lists send it. pic_url has no "http://" prefix and ends where
 * the size suffix ("org.jpg", "200.jpg") is appended; baoyou is "1" for free shipping, is_favor
 * "1" when the user keeps it.
 */
public class Good implements Serializable {
	private static final long serialVersionUID = 4125087653029481532L;
	private String id;
	private String num_iid;
	private String title;
	private String pic_url;
	private String discount;
	private String baoyou;
	private String price;
	private String org_price;
	private String is_favor;

	public String getId() {
		return id;
	}

	public String getNum_iid() {
		return num_iid;
	}

	public String getTitle() {
		return title;
	}

	public String getPic_url() {
		return pic_url;
	}

	public String getDiscount() {
		return discount;
	}

	public String getBaoyou() {
		return baoyou;
	}

	public String getPrice() {
		return price;
	}

	public String getOrg_price() {
		return org_price;
	}

	public String getIs_favor() {
		return is_favor;
	}

	public void setIs_favor(String is_favor) {
		this.is_favor = is_favor;
	}

}
