/*
 * Carries the winner of an order's period and the display time, both read-only through getters.
 */
package io.influx.app.watermelondiscount.model;

import java.io.Serializable;

/**
 * The winner of an order's period, once drawn.
 */
public class LotteryMyOrderListWinnerBean implements Serializable {
	private static final long serialVersionUID = 3956957380441106266L;
	private LotteryUserBean users;
	private String display_time;

	public LotteryUserBean getUsers() {
		return users;
	}

	public String getDisplay_time() {
		return display_time;
	}
}
