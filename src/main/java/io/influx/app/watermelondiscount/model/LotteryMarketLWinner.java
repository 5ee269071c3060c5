package io.influx.app.watermelondiscount.model;

import java.io.Serializable;

/**
 * The winner of a period: the user, the winning code, the winning order and the draw time
 * ("yyyy-MM-dd HH:mm:ss").
 */
public class LotteryMarketLWinner implements Serializable {
	private static final long serialVersionUID = 7674918311415852851L;
	private LotteryUserBean users;
	private String code;
	private Order order;
	private String display_time;

	public LotteryUserBean getUsers() {
		return users;
	}

	public String getCode() {
		return code;
	}

	public Order getOrder() {
		return order;
	}

	public String getDisplay_time() {
		return display_time;
	}

	/**
	 * The winner's order in that period: shares bought and when ("yyyy-MM-dd HH:mm:ss").
	 */
	public static class Order implements Serializable {
		private static final long serialVersionUID = 545363681616962640L;
		private String amount;
		private String display_time;

		public String getAmount() {
			return amount;
		}

		public String getDisplay_time() {
			return display_time;
		}
	}
}
