package io.influx.app.watermelondiscount.model;

/**
 * 赚金币任务 (PGold/Menu ITEMS). type "0": value is a web page; "1": value is an activity class
 * name; "2": value is the link to share, with share_key and share_mode (comma-separated).
 */
public class UserTask {

	private String icon;
	private String name;
	private String description;
	// 奖励金币，可为空
	private String gold;
	private String type;
	private String value;
	private String share_key;
	private String share_mode;
	private int share_id;

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getGold() {
		return gold;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public String getShare_key() {
		return share_key;
	}

	public String getShare_mode() {
		return share_mode;
	}

	public int getShare_id() {
		return share_id;
	}
}
