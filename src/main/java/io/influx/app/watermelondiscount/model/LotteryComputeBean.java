package io.influx.app.watermelondiscount.model;

import java.io.Serializable;

/**
 * One order in the draw computation. is_forcalc is "1" for the orders whose code enters the
 * sum, "0" otherwise.
 */
public class LotteryComputeBean implements Serializable {
	private static final long serialVersionUID = 968196408185819179L;
	private String is_forcalc;
	private String display_date;
	private String display_time;
	private String calc_code;
	private LotteryUserBean users;

	public String getIs_forcalc() {
		return is_forcalc;
	}

	public String getDisplay_date() {
		return display_date;
	}

	public String getDisplay_time() {
		return display_time;
	}

	public String getCalc_code() {
		return calc_code;
	}

	public LotteryUserBean getUsers() {
		return users;
	}
}
