/*
 * Read-only holder of a drawn period, where pid and period say which draw it was, products reuses
 * the listed-item shape and users the shared lottery user type.
 */
package io.influx.app.watermelondiscount.model;

import java.io.Serializable;

/**
 * A recently drawn period with its winning code and winner.
 */
public class LotteryRecentWinnerBean implements Serializable {
	private static final long serialVersionUID = 5182513832886728665L;
	private String pid;
	private String period;
	private String code;
	private String display_time;
	/**
	 * A LotteryBean subtype, so these items also sort by product id like other item lists.
	 */
	private LotteryRecentWinnerProductBean products;
	private LotteryUserBean users;

	public String getPid() {
		return pid;
	}

	public String getPeriod() {
		return period;
	}

	public String getCode() {
		return code;
	}

	public String getDisplay_time() {
		return display_time;
	}

	public LotteryRecentWinnerProductBean getProducts() {
		return products;
	}

	public LotteryUserBean getUsers() {
		return users;
	}
}
