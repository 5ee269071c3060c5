/*
 * Serializable page of LotteryBuyHisBean entries with an int next_index. The list is null until
 * set, and next_index is 0 by default. Setters keep the references they are given.
 */
package io.influx.app.watermelondiscount.model;

import java.io.Serializable;
import java.util.List;

public class LotteryBuyHisListResult implements Serializable {
	private static final long serialVersionUID = 4141302584455587203L;
	private List<LotteryBuyHisBean> ITEMS;
	private int next_index;

	public List<LotteryBuyHisBean> getITEMS() {
		return ITEMS;
	}

	public void setITEMS(List<LotteryBuyHisBean> iTEMS) {
		ITEMS = iTEMS;
	}

	public int getNext_index() {
		return next_index;
	}

	public void setNext_index(int next_index) {
		this.next_index = next_index;
	}

}
