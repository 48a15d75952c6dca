/*
 * Holds a login response; getData hands back the public data field unchanged, so callers can read
 * either one.
 */
package com.galsara.bean;

/**
 * 登录返回数据：data为登录用户的信息
 */
public class LoginResult extends SuperBean {
	public UserInfo data;

	public UserInfo getData() {
		return data;
	}
}
