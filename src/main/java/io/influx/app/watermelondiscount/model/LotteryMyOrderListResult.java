/*
 * Serializable page of LotteryMyOrderListBean entries with an int next_index. The list stays null
 * and the index stays 0 until set. Setters assign the given references directly.
 */
package io.influx.app.watermelondiscount.model;

import java.io.Serializable;
import java.util.List;

public class LotteryMyOrderListResult implements Serializable {
	private static final long serialVersionUID = 3715914906438216762L;
	private List<LotteryMyOrderListBean> ITEMS;
	private int next_index;

	public List<LotteryMyOrderListBean> getITEMS() {
		return ITEMS;
	}

	public void setITEMS(List<LotteryMyOrderListBean> iTEMS) {
		ITEMS = iTEMS;
	}

	public int getNext_index() {
		return next_index;
	}

	public void setNext_index(int next_index) {
		this.next_index = next_index;
	}

}
