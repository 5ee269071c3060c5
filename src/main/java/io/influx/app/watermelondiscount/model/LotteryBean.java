package io.influx.app.watermelondiscount.model;

import java.io.Serializable;

/**
 * One item on sale in its current period. The cart sorts these and its LotteryCartBean rows by
 * product id alike, then pairs them by index.
 */
public class LotteryBean implements Serializable, Comparable<LotteryBean> {
	private static final long serialVersionUID = 2406325154286911436L;
	private String id;
	private String pic;
	private String title;
	private String display_period;
	private String curr_period;
	private String quantity;
	private String curr_quantity;
	private String price;
	private Process process;

	public String getId() {
		return id;
	}

	public String getPic() {
		return pic;
	}

	public String getTitle() {
		return title;
	}

	public String getDisplay_period() {
		return display_period;
	}

	public String getCurr_period() {
		return curr_period;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getCurr_quantity() {
		return curr_quantity;
	}

	public String getPrice() {
		return price;
	}

	public Process getProcess() {
		return process;
	}

	@Override
	public int compareTo(LotteryBean another) {
		return id.compareTo(another.id);
	}

	/**
	 * Shares sold in a period: total to sell, curr sold so far, remain left; integer strings.
	 */
	public static class Process implements Serializable {
		private static final long serialVersionUID = -4467360372270617722L;
		private String total;
		private String curr;
		private String remain;

		public String getTotal() {
			return total;
		}

		public String getCurr() {
			return curr;
		}

		public String getRemain() {
			return remain;
		}
	}
}
