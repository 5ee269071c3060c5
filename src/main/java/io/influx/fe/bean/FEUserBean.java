package io.influx.fe.bean;

import java.io.Serializable;

/**
 * The points user (Users/UserInfo, filled by Gson): id, points and the bound Alipay name, account and QQ.
 */
public class FEUserBean implements Serializable {
	private static final long serialVersionUID = 4723315540734873716L;
	private String id;
	private String name;
	private String account;
	private String qq;
	private String points;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAccount() {
		return account;
	}

	public String getQq() {
		return qq;
	}

	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}
}
