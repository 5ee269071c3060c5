package io.influx.app.watermelondiscount.model;

import java.io.Serializable;

/**
 * A forum topic or a feedback, or one reply to it: the same shape in the PForum and PFeedback
 * lists, details and replies. Gson fills the fields by their JSON keys; toSendKey and
 * toSendStatus are only set on entries made from a local send queue (key and status of its row).
 */
public class ForumPost<U extends ForumUser> implements Serializable {

	private static final long serialVersionUID = -4818340417367391925L;

	private String id;
	private String uid;
	private String title;
	private String content;
	private String pic_url;
	private String display_time;
	// "1" when the current user may delete it
	private String allow_remove;
	private String bid;
	private String res_type;
	private String res_id;
	private U users;

	private String toSendKey;
	// 0 not sent (failed), 1 sending
	private int toSendStatus;

	public String getId() {
		return id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getDisplay_time() {
		return display_time;
	}

	public String getAllow_remove() {
		return allow_remove;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public void setRes_type(String res_type) {
		this.res_type = res_type;
	}

	public void setRes_id(String res_id) {
		this.res_id = res_id;
	}

	public U getUsers() {
		return users;
	}

	public String getToSendKey() {
		return toSendKey;
	}

	public void setToSendKey(String toSendKey) {
		this.toSendKey = toSendKey;
	}

	public int getToSendStatus() {
		return toSendStatus;
	}

	public void setToSendStatus(int toSendStatus) {
		this.toSendStatus = toSendStatus;
	}
}
