/*
 * Serializable page of LotteryBean items plus an int next_index. The list is null and next_index
 * is 0 until set. Accessors only store and return what they are given.
 */
package io.influx.app.watermelondiscount.model;

import java.io.Serializable;
import java.util.List;

public class LotteryListResult implements Serializable {
	private static final long serialVersionUID = 8132153412832650059L;
	private List<LotteryBean> ITEMS;
	private int next_index;

	public List<LotteryBean> getITEMS() {
		return ITEMS;
	}

	public void setITEMS(List<LotteryBean> iTEMS) {
		ITEMS = iTEMS;
	}

	public int getNext_index() {
		return next_index;
	}

	public void setNext_index(int next_index) {
		this.next_index = next_index;
	}

}
