/*
 * Holds one line of the gold-coin details, read only through getters.
 */
package io.influx.app.watermelondiscount.model;

import java.io.Serializable;

/**
 * 一条金币收支：type 大于 0 为收入，否则为支出；value 为金币数
 */
public class GoldDetailsDesc implements Serializable {

	private static final long serialVersionUID = 6253187740495617309L;
	private String title;
	/**
	 * Compared with zero, so 1 is income while 0 or -1 is spending.
	 */
	private int type;
	private int value;

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public int getValue() {
		return value;
	}
}
