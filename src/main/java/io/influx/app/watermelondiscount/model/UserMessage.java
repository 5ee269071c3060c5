package io.influx.app.watermelondiscount.model;

/**
 * 消息 (PNotify/Index)
 */
public class UserMessage {

	// "S" 开头为系统消息, "U" 开头为个人消息
	private String id;

	private String title;

	// 点击后打开的地址
	private String url;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
