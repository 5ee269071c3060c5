/*
 * Serializable holder for one page of a user's feedback: ITEMS carries the entries and next_index
 * an int returned alongside them, and the accessors store and hand back the same references with
 * no copying or checks.
 */
package io.influx.app.watermelondiscount.model;

import java.io.Serializable;
import java.util.List;

/**
 * 得到某个用户的某页的反馈代表的类
 * 
 */
public class UserFeedBackListResult implements Serializable{

	private static final long serialVersionUID = -5424803423917883176L;

	// 用户的反馈集合
	private List<UserFeedBack> ITEMS;
	
	/**
	 * Stays 0 until setNext_index is called.
	 */
	private int next_index;

	public List<UserFeedBack> getITEMS() {
		return ITEMS;
	}

	public void setITEMS(List<UserFeedBack> iTEMS) {
		this.ITEMS = iTEMS;
	}

	public int getNext_index() {
		return next_index;
	}

	public void setNext_index(int next_index) {
		this.next_index = next_index;
	}
}
