/*
 * Serializable holder pairing a list of LotteryComputeBean entries, ITEMS, with one
 * LotteryComputeCalc object, CALC. Unlike the paged results, it carries no next_index, and both
 * fields start null.
 */
package io.influx.app.watermelondiscount.model;

import java.io.Serializable;
import java.util.List;

public class LotteryComputeResult implements Serializable {
	private static final long serialVersionUID = 9173060402141277919L;
	private List<LotteryComputeBean> ITEMS;
	private LotteryComputeCalc CALC;

	public List<LotteryComputeBean> getITEMS() {
		return ITEMS;
	}

	public void setITEMS(List<LotteryComputeBean> iTEMS) {
		ITEMS = iTEMS;
	}

	public LotteryComputeCalc getCALC() {
		return CALC;
	}

	public void setCALC(LotteryComputeCalc cALC) {
		CALC = cALC;
	}

}
