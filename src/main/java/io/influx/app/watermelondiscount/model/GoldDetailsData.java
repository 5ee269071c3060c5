/*
 * Serializable pairing of a gold value held as a String with a list of GoldDetailsListItem
 * entries. The accessors store and return both references unchanged and add no validation.
 */
package io.influx.app.watermelondiscount.model;

import java.io.Serializable;
import java.util.List;

public class GoldDetailsData implements Serializable {

	private static final long serialVersionUID = 8882821178857623198L;
	private String gold;
	private List<GoldDetailsListItem> list;

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public List<GoldDetailsListItem> getList() {
		return list;
	}

	public void setList(List<GoldDetailsListItem> list) {
		this.list = list;
	}
}
