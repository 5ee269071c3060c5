package io.influx.app.watermelondiscount.model;

import java.io.Serializable;

/**
 * A goods category. type "1" is the entry to all categories; the fields are passed on as a map
 * (id, name) to the category's goods list.
 */
public class Catelog implements Serializable {
	private static final long serialVersionUID = -3318840513574702209L;
	private String id;
	private String name;
	private String icon;
	private String type;

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getType() {
		return type;
	}

}
