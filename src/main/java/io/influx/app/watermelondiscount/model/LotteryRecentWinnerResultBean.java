/*
 * Serializable page of LotteryRecentWinnerBean entries with an int next_index. Both are plain
 * fields with unchecked accessors; the list is null and the index is 0 until set.
 */
package io.influx.app.watermelondiscount.model;

import java.io.Serializable;
import java.util.List;

public class LotteryRecentWinnerResultBean implements Serializable {
	private static final long serialVersionUID = 7683508706298863277L;
	private List<LotteryRecentWinnerBean> ITEMS;
	private int next_index;
	
	public List<LotteryRecentWinnerBean> getITEMS() {
		return ITEMS;
	}
	public void setITEMS(List<LotteryRecentWinnerBean> iTEMS) {
		ITEMS = iTEMS;
	}
	public int getNext_index() {
		return next_index;
	}
	public void setNext_index(int next_index) {
		this.next_index = next_index;
	}


}
