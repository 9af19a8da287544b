/*
 * Serializable holder for one user's profile details, filled and read through plain setters and
 * getters with no checking or conversion, so each field stays null (uid 0) until set.
 */
package com.norvazo.android.business.User;

import java.io.Serializable;

/**
 * 用户资料（服务器资料的本地缓存，对应HycsUserProfile表）
 */
public class MUserProfile implements Serializable {
	/**
	 * Numeric account id, the only non-text field of the profile.
	 */
	private int uid;
	private String name;
	private String nick;
	private String sex;
	private String district;
	/**
	 * Kept as text, not a date type; whatever format the setter receives is stored unchanged.
	 */
	private String birthday;
	private String astrology;
	private String signature;
	private String image;// 头像地址
	private String phone;
	/**
	 * Stored as a string rather than a boolean, so callers compare its text themselves.
	 */
	private String phone_activated;
	private String email;

	public MUserProfile() {

	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAstrology() {
		return astrology;
	}

	public void setAstrology(String astrology) {
		this.astrology = astrology;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone_activated() {
		return phone_activated;
	}

	public void setPhone_activated(String phone_activated) {
		this.phone_activated = phone_activated;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
