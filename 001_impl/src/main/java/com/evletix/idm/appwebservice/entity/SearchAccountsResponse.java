/*
 * Outcome of searchAccounts with the accounts found, ordered by id. The list stays null if the
 * search fails before it is set.
 */
package com.evletix.idm.appwebservice.entity;

import java.util.List;

public class SearchAccountsResponse extends AccountResponse {

	private List<AccountRequest> accounts;

	public List<AccountRequest> getAccounts() {
		return accounts;
	}

	public void setAccounts(List<AccountRequest> accounts) {
		this.accounts = accounts;
	}
}
