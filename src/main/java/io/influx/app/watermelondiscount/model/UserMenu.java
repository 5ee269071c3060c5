/*
 * Holds one user-centre menu entry read through getters, where type tells how value is to be read.
 */
package io.influx.app.watermelondiscount.model;

/**
 * 用户中心菜单项 (PUsers/Menu)
 */
public class UserMenu {

	private String name;

	// 图标地址
	private String icon;

	// "0" value 是网页地址, "1" value 是界面类名
	private String type;

	private String value;

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
