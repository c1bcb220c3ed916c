/*
 * Fields of one account, sent in to every service call and also used by searchAccounts for each
 * account it finds, there with the password left null.
 */
package com.evletix.idm.appwebservice.entity;

public class AccountRequest {

	private String accountId;
	/**
	 * validatePassword compares this text as is with the stored password.
	 */
	private String password;
	private String userName;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
