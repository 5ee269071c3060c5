/*
 * Serializable page of LotteryShowOrder items with an int next_index. The list is null and
 * next_index is 0 until set, and the setters keep the passed references.
 */
package io.influx.app.watermelondiscount.model;

import java.io.Serializable;
import java.util.List;

public class LotteryShowOrderList implements Serializable {
	private static final long serialVersionUID = 8235191670479072525L;
	private List<LotteryShowOrder> ITEMS;
	private int next_index;

	public List<LotteryShowOrder> getITEMS() {
		return ITEMS;
	}

	public void setITEMS(List<LotteryShowOrder> iTEMS) {
		ITEMS = iTEMS;
	}

	public int getNext_index() {
		return next_index;
	}

	public void setNext_index(int next_index) {
		this.next_index = next_index;
	}

}
