package com.zendanor.client.bookstore.dao.model;

/**
 * The signed-in user as the server's login or register reply names it.
 */
public class AuthSettings {

	private String uId;

	public AuthSettings(String uId) {
		this.uId = uId;
	}

	public String getuId() {
		return uId;
	}
}
