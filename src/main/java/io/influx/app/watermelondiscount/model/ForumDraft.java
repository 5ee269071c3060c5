package io.influx.app.watermelondiscount.model;

/**
 * A topic or feedback the user wrote, one row of its local send queue (community_send_topic or
 * user_send_feedback) while it is sent or after it failed.
 */
public class ForumDraft {

	private String key;
	private String uid;
	private String title;
	private String content;
	// local path of the picture to upload
	private String pic_url;
	private String bid;
	private String res_type;
	private String res_id;
	// 0 not sent (failed), 1 sending
	private int status;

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

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getRes_type() {
		return res_type;
	}

	public void setRes_type(String res_type) {
		this.res_type = res_type;
	}

	public String getRes_id() {
		return res_id;
	}

	public void setRes_id(String res_id) {
		this.res_id = res_id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
