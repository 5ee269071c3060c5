/*
 * Holds one balance bill line as strings read through getters, with money and display_time kept
 * exactly as received.
 */
package io.influx.app.watermelondiscount.model;

import java.io.Serializable;

/**
 * One balance bill entry. event: "0" top-up, "1" purchase, "2" refund, "3" withdrawal.
 */
public class LotteryMyBalanceBean implements Serializable {
	private static final long serialVersionUID = 2080241222855773941L;
	private String note;
	private String money;
	private String display_time;
	/**
	 * A string code, so compare it with equals, for example "2", not as a number.
	 */
	private String event;

	public String getNote() {
		return note;
	}

	public String getMoney() {
		return money;
	}

	public String getDisplay_time() {
		return display_time;
	}

	public String getEvent() {
		return event;
	}
}
