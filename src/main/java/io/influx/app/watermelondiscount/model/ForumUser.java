package io.influx.app.watermelondiscount.model;

import java.io.Serializable;

/**
 * The author of a topic or feedback, or of one of its replies, as the server sends it under
 * "users".
 */
public class ForumUser implements Serializable {

	private static final long serialVersionUID = -2360127485129034518L;

	private String nickname;

	// 头像地址
	private String avator;

	public String getNickname() {
		return nickname;
	}

	public String getAvator() {
		return avator;
	}
}
