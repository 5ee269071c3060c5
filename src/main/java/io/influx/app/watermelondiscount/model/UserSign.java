/*
 * Serializable sign-in record for the settings page made of four String fields; every value, even
 * the signed-in flag, stays a String, so callers compare or parse it themselves.
 */
package io.influx.app.watermelondiscount.model;

import java.io.Serializable;

/**
 * 设置页_签到
 * 
 *
 */
public class UserSign implements Serializable{
	
	private static final long serialVersionUID = 3859626245747985521L;

	// "gold":{成为天才需要的本经验值}
	private String gold;
	
	// "issign":{今天是否签到}
	private String issign;
	
	// "today":{今日已签到字符串}
	private String today;
	
	// "label"
	private String label;

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	/**
	 * Returns the raw string, which is null until set; no boolean conversion happens here.
	 */
	public String getIssign() {
		return issign;
	}

	public void setIssign(String issign) {
		this.issign = issign;
	}

	public String getToday() {
		return today;
	}

	public void setToday(String today) {
		this.today = today;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
