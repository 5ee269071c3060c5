/*
 * Serializable page of Good items carrying an int next_index and a LayoutBean. The list and layout
 * stay null until set, and next_index stays 0. The setters keep the passed references rather than
 * copies, so later changes to the list show through getITEMS.
 */
package io.influx.app.watermelondiscount.model;

import java.io.Serializable;
import java.util.List;

public class GoodListJson implements Serializable {
	private static final long serialVersionUID = -215547971091924219L;
	private List<Good> ITEMS;
	private int next_index;
	private LayoutBean layout;

	public List<Good> getITEMS() {
		return ITEMS;
	}

	public void setITEMS(List<Good> iTEMS) {
		ITEMS = iTEMS;
	}

	public int getNext_index() {
		return next_index;
	}

	public void setNext_index(int next_index) {
		this.next_index = next_index;
	}

	public LayoutBean getLayout() {
		return layout;
	}

	public void setLayout(LayoutBean layout) {
		this.layout = layout;
	}

}
