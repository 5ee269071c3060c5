package io.influx.app.watermelondiscount.model;

import java.io.Serializable;

/**
 * How the winning code was computed: des explains it, des_calc shows the sum with its terms in
 * parentheses.
 */
public class LotteryComputeCalc implements Serializable {
	private static final long serialVersionUID = 5475270654777870840L;
	private String des;
	private String des_calc;

	public String getDes() {
		return des;
	}

	public String getDes_calc() {
		return des_calc;
	}
}
