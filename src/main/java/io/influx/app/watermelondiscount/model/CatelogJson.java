/*
 * Serializable holder for one list of Catelog objects under ITEMS; the setter keeps the passed
 * list reference itself, and the getter returns null until it is set.
 */
package io.influx.app.watermelondiscount.model;

import java.io.Serializable;
import java.util.List;

public class CatelogJson implements Serializable {
	private static final long serialVersionUID = 8761699398482115246L;
	private List<Catelog> ITEMS;

	public List<Catelog> getITEMS() {
		return ITEMS;
	}

	public void setITEMS(List<Catelog> iTEMS) {
		ITEMS = iTEMS;
	}

}
