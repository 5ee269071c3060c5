package io.influx.app.watermelondiscount.model;

/**
 * The item of a recently drawn period, in the same shape as a listed item.
 */
public class LotteryRecentWinnerProductBean extends LotteryBean {
	private static final long serialVersionUID = 2319724388333390735L;
}
