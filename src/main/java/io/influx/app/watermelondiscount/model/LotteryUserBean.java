package io.influx.app.watermelondiscount.model;

import java.io.Serializable;

/**
 * A user as the lottery screens show one; id is sent back as the "usid" of their home page.
 */
public class LotteryUserBean implements Serializable {
	private static final long serialVersionUID = 8842514861359412280L;
	private String id;
	private String avator;
	private String nickname;
	private String username;
	private String level;

	public String getId() {
		return id;
	}

	public String getAvator() {
		return avator;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUsername() {
		return username;
	}

	public String getLevel() {
		return level;
	}
}
