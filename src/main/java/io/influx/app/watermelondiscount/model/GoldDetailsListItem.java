/*
 * Groups one date's gold-coin entries; getList returns the stored list itself, so changing it
 * changes this item.
 */
package io.influx.app.watermelondiscount.model;

import java.io.Serializable;
import java.util.List;

/**
 * 金币明细中的一天：日期和当天的收支列表
 */
public class GoldDetailsListItem implements Serializable {

	private static final long serialVersionUID = -3169024566138792301L;
	private String date;
	private List<GoldDetailsDesc> list;

	public String getDate() {
		return date;
	}

	public List<GoldDetailsDesc> getList() {
		return list;
	}
}
