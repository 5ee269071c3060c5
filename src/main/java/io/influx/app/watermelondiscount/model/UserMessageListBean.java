/*
 * Holds two separate UserMessage lists, system and user, with one shared next_index; unlike the
 * feedback page it is not Serializable, and its getters return the stored lists directly.
 */
package io.influx.app.watermelondiscount.model;

import java.util.List;

/**
 * 服务器返回的系统消息列表和用户消息列表
 * 
 *
 */
public class UserMessageListBean {

	private List<UserMessage> ITEMS_SYS; // 系统消息
	
	private List<UserMessage> ITEMS_USER; // 用户消息
	
	/**
	 * One index covers both lists and stays 0 until set.
	 */
	private int next_index;

	public List<UserMessage> getITEMS_SYS() {
		return ITEMS_SYS;
	}

	public void setITEMS_SYS(List<UserMessage> iTEMS_SYS) {
		this.ITEMS_SYS = iTEMS_SYS;
	}

	public List<UserMessage> getITEMS_USER() {
		return ITEMS_USER;
	}

	public void setITEMS_USER(List<UserMessage> iTEMS_USER) {
		this.ITEMS_USER = iTEMS_USER;
	}

	public int getNext_index() {
		return next_index;
	}

	public void setNext_index(int next_index) {
		this.next_index = next_index;
	}
}
