package com.zendanor.client.android.bsa.dao.model;

/**
 * The account a bookshelf row belongs to (bookshelf.account_Id).
 */
public class Account {

	private String accountId;

	public String getAccountId() {
		return accountId;
	}
}
