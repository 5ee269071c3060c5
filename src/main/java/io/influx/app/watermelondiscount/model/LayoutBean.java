/*
 * Serializable wrapper for a single String, list_type, that GoodListJson carries as its layout. It
 * is null until set.
 */
package io.influx.app.watermelondiscount.model;

import java.io.Serializable;

public class LayoutBean implements Serializable {
	private static final long serialVersionUID = -9084339174242112694L;
	private String list_type;
	public String getList_type() {
		return list_type;
	}
	public void setList_type(String list_type) {
		this.list_type = list_type;
	}

}
