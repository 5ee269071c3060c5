package io.influx.app.watermelondiscount.model;

import java.io.Serializable;

/**
 * A period of an item, listed in the history popup.
 */
public class LotteryHisPeriodBean implements Serializable {
	private static final long serialVersionUID = 8490539026135319669L;
	private String pid;
	private String period;

	public String getPid() {
		return pid;
	}

	public String getPeriod() {
		return period;
	}
}
