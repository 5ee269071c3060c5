package io.influx.app.watermelondiscount.model;

/**
 * The item of a period on its detail page, in the same shape as a listed item.
 */
public class LotteryMarketProducts extends LotteryBean {
	private static final long serialVersionUID = 3741603982383516983L;
}
