/*
 * Plain serializable holder for one saved login account: numeric id, name, the password as
 * entered, and last login time; every field starts at 0 or null until its setter is called.
 */
package com.norvazo.android.business.User;

import java.io.Serializable;

/**
 * 本地保存的用户账号（对应HycsUser表）
 */
public class MUser implements Serializable {
	private int uid;
	private String name;
	private String password;// 明文，登录时再做MD5
	private long lastLoginTime;

	public MUser() {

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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
}
