package io.influx.app.watermelondiscount.model;

/**
 * The item of an order in the order lists, in the same shape as a listed item.
 */
public class LotteryMyOrderListProductsBean extends LotteryBean {
	private static final long serialVersionUID = 892723338049442008L;
}
