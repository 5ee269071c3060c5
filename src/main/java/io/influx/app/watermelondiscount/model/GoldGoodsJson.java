/*
 * Serializable holder for three independent String values, HOT, NEW and MORE, each with its own
 * getter and setter. Any value never set stays null, and nothing ties the three together.
 */
package io.influx.app.watermelondiscount.model;

import java.io.Serializable;

public class GoldGoodsJson implements Serializable {
	private static final long serialVersionUID = -9159154468692227335L;
	private String HOT;
	private String NEW;
	private String MORE;

	public String getHOT() {
		return HOT;
	}

	public void setHOT(String hOT) {
		HOT = hOT;
	}

	public String getNEW() {
		return NEW;
	}

	public void setNEW(String nEW) {
		NEW = nEW;
	}

	public String getMORE() {
		return MORE;
	}

	public void setMORE(String mORE) {
		MORE = mORE;
	}

}
