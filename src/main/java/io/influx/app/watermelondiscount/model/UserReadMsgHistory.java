/*
 * One stored read-message row, in which key names the row and uid and mid tie a user to a message.
 * type keeps system and personal message ids apart.
 */
package io.influx.app.watermelondiscount.model;

/**
 * 已读消息记录 (表 user_read_msg_history)
 */
public class UserReadMsgHistory {

	private String key;

	private String uid;

	// 消息id
	private String mid;

	// 0 系统消息, 1 个人消息
	private int type;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
