/*
 * Holds the user's profile, every field a string. Only nickname, gold, avatar, gender and birthday
 * have setters, while level, the favor and history counts and cellphone can only be read.
 */
package io.influx.app.watermelondiscount.model;

/**
 * 用户资料 (PUsers/Profile)
 */
public class UserInfo {

	private String nickname;

	private String level;

	/**
	 * Counts and gold are strings, not numbers; parse them before any arithmetic.
	 */
	private String favor_count;

	private String history_count;

	// 金币数
	private String gold;

	// 头像地址
	private String avator;

	private String cellphone;

	// "0" 男, "1" 女, "" 未设置
	private String gender;

	// 如 "1990-5-20"
	private String birthday;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getLevel() {
		return level;
	}

	public String getFavor_count() {
		return favor_count;
	}

	public String getHistory_count() {
		return history_count;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public String getAvator() {
		return avator;
	}

	public void setAvator(String avator) {
		this.avator = avator;
	}

	public String getCellphone() {
		return cellphone;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
}
