/*
 * Serializable page of LotteryMyBalanceBean entries with an int next_index. The list is null and
 * next_index is 0 until set. Setters keep the passed references unchanged.
 */
package io.influx.app.watermelondiscount.model;

import java.io.Serializable;
import java.util.List;

public class LotteryMyBalanceResult implements Serializable {
	private static final long serialVersionUID = 8313729038551425180L;
	private List<LotteryMyBalanceBean> ITEMS;
	private int next_index;

	public List<LotteryMyBalanceBean> getITEMS() {
		return ITEMS;
	}

	public void setITEMS(List<LotteryMyBalanceBean> iTEMS) {
		ITEMS = iTEMS;
	}

	public int getNext_index() {
		return next_index;
	}

	public void setNext_index(int next_index) {
		this.next_index = next_index;
	}

}
