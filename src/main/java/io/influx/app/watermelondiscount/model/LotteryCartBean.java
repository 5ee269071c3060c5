package io.influx.app.watermelondiscount.model;

import java.io.Serializable;

/**
 * A cart row (table lottery_cart): product id, its period and the count of shares. Sorted by
 * product id like LotteryBean, so both lists pair by index.
 */
public class LotteryCartBean implements Serializable, Comparable<LotteryCartBean> {
	private static final long serialVersionUID = -3148745021793508830L;
	private String id;
	private String period;
	private int count;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int compareTo(LotteryCartBean another) {
		return id.compareTo(another.id);
	}
}
