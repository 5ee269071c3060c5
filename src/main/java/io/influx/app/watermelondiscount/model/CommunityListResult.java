/*
 * Serializable page of CommunityTopic items with an int next_index. The list stays null and
 * next_index stays 0 until they are set. The setters store values without checks or copies.
 */
package io.influx.app.watermelondiscount.model;

import java.io.Serializable;
import java.util.List;

public class CommunityListResult implements Serializable {
	private static final long serialVersionUID = 8235191670479072525L;
	private List<CommunityTopic> ITEMS;
	private int next_index;

	public List<CommunityTopic> getITEMS() {
		return ITEMS;
	}

	public void setITEMS(List<CommunityTopic> iTEMS) {
		ITEMS = iTEMS;
	}

	public int getNext_index() {
		return next_index;
	}

	public void setNext_index(int next_index) {
		this.next_index = next_index;
	}

}
