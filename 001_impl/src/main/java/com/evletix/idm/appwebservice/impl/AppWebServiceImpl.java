/*
 * Account operations on one ACCOUNT table over JDBC, where failures come back in the response
 * instead of being thrown. Every public method passes a Job lambda to run. run loads the
 * connection settings and opens a fresh connection. It creates the table if absent, marks the
 * response successful and then lets the job mark it failed. Each write goes through update, which
 * binds the account id last and treats zero changed rows as an unknown account. The class keeps no
 * fields, so all state between calls lives in the database.
 */
package com.evletix.idm.appwebservice.impl;

import com.evletix.idm.appwebservice.entity.AccountRequest;
import com.evletix.idm.appwebservice.entity.AccountResponse;
import com.evletix.idm.appwebservice.entity.SearchAccountsResponse;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The accounts of this application, kept in the database named by appwebservice.properties
 * (url, user, password). Every failure comes back as success false with a message.
 */
public class AppWebServiceImpl {

	/**
	 * Work done by run on an open connection. It reports failure by calling fail on the response,
	 * and run turns anything it throws into a failure.
	 */
	interface Job<T extends AccountResponse> {
		void run(Connection connection, T response) throws Exception;
	}

	public AccountResponse addAccount(AccountRequest accountRequest) {
		return run(new AccountResponse(), (connection, response) -> {
			try {
				// The values are password, then user name; update binds the id last, which matches
				// the third placeholder.
				update(connection, response, "INSERT INTO ACCOUNT (PASSWORD, USER_NAME, SUSPENDED, ACCOUNT_ID) VALUES (?, ?, FALSE, ?)",
						accountRequest.getAccountId(), accountRequest.getPassword(), accountRequest.getUserName());
			} catch (SQLIntegrityConstraintViolationException e) {
				// A duplicate ACCOUNT_ID breaks the primary key; reported by the driver as this
				// subclass, it names the account. Other errors, such as a value longer than 255
				// characters, reach run and come back as e.toString().
				fail(response, "account " + accountRequest.getAccountId() + " exists already");
			}
		});
	}

	public AccountResponse modifyAccount(AccountRequest accountRequest) {
		// Only USER_NAME changes; password and suspension stay as they were.
		return run(new AccountResponse(), (connection, response) -> update(connection, response,
				"UPDATE ACCOUNT SET USER_NAME = ? WHERE ACCOUNT_ID = ?", accountRequest.getAccountId(), accountRequest.getUserName()));
	}

	public AccountResponse changePassword(AccountRequest accountRequest) {
		return run(new AccountResponse(), (connection, response) -> update(connection, response,
				"UPDATE ACCOUNT SET PASSWORD = ? WHERE ACCOUNT_ID = ?", accountRequest.getAccountId(), accountRequest.getPassword()));
	}

	public AccountResponse deleteAccount(AccountRequest accountRequest) {
		return run(new AccountResponse(), (connection, response) -> update(connection, response,
				"DELETE FROM ACCOUNT WHERE ACCOUNT_ID = ?", accountRequest.getAccountId()));
	}

	public AccountResponse restoreAccount(AccountRequest accountRequest) {
		return run(new AccountResponse(), (connection, response) -> update(connection, response,
				"UPDATE ACCOUNT SET SUSPENDED = FALSE WHERE ACCOUNT_ID = ?", accountRequest.getAccountId()));
	}

	/**
	 * Suspension is read only by validatePassword; search still lists the account and the password
	 * is kept.
	 */
	public AccountResponse suspendAccount(AccountRequest accountRequest) {
		return run(new AccountResponse(), (connection, response) -> update(connection, response,
				"UPDATE ACCOUNT SET SUSPENDED = TRUE WHERE ACCOUNT_ID = ?", accountRequest.getAccountId()));
	}

	public AccountResponse validatePassword(AccountRequest accountRequest) {
		return run(new AccountResponse(), (connection, response) -> {
			// Checks run in order: unknown id, then suspended, then password. So a suspended
			// account fails even with the right password.
			try (PreparedStatement statement = connection.prepareStatement("SELECT PASSWORD, SUSPENDED FROM ACCOUNT WHERE ACCOUNT_ID = ?")) {
				statement.setString(1, accountRequest.getAccountId());
				ResultSet result = statement.executeQuery();
				// If none of the branches fails the response, the success set by run stands.
				if (!result.next()) {
					fail(response, "unknown account " + accountRequest.getAccountId());
				} else if (result.getBoolean(2)) {
					fail(response, "account " + accountRequest.getAccountId() + " is suspended");
				} else if (!result.getString(1).equals(accountRequest.getPassword())) {
					fail(response, "wrong password");
				}
			}
		});
	}

	/**
	 * Empty job: success only means the settings loaded, the connection opened and the table
	 * exists. The request is never read, so null works.
	 */
	public AccountResponse testConnection(AccountRequest accountRequest) {
		return run(new AccountResponse(), (connection, response) -> {
		});
	}

	public SearchAccountsResponse searchAccounts(AccountRequest accountRequest) {
		return run(new SearchAccountsResponse(), (connection, response) -> {
			String accountId = accountRequest.getAccountId();
			List<AccountRequest> accounts = new ArrayList<AccountRequest>();
			// LOCATE(?, ACCOUNT_ID) > 0 keeps ids containing the text anywhere, e.g. "life-" finds
			// life-1 and life-2.
			try (PreparedStatement statement = connection.prepareStatement(
					"SELECT ACCOUNT_ID, USER_NAME FROM ACCOUNT WHERE LOCATE(?, ACCOUNT_ID) > 0 ORDER BY ACCOUNT_ID")) {
				// A null id is searched as an empty string.
				statement.setString(1, accountId == null ? "" : accountId);
				ResultSet result = statement.executeQuery();
				while (result.next()) {
					AccountRequest account = new AccountRequest();
					account.setAccountId(result.getString(1));
					// PASSWORD is not selected, so found accounts carry no password.
					account.setUserName(result.getString(2));
					accounts.add(account);
				}
			}
			// Set only after every row is read, so a failure partway leaves accounts null.
			response.setAccounts(accounts);
		});
	}

	/**
	 * Connects, creates the table when absent and runs the job; success unless the job fails it
	 * or throws.
	 */
	private <T extends AccountResponse> T run(T response, Job<T> job) {
		Properties settings = new Properties();
		// getResourceAsStream gives null when the file is missing; load then throws, and that ends
		// up as a failure message like any other.
		try (InputStream in = getClass().getResourceAsStream("/appwebservice.properties")) {
			settings.load(in);
			// The whole Properties object, user and password included, goes to the driver as
			// connection properties.
			try (Connection connection = DriverManager.getConnection(settings.getProperty("url"), settings)) {
				// Runs before every job so a fresh database needs no setup; IF NOT EXISTS makes
				// later runs do nothing.
				connection.createStatement().execute("CREATE TABLE IF NOT EXISTS ACCOUNT (ACCOUNT_ID VARCHAR(255) PRIMARY KEY,"
						+ " PASSWORD VARCHAR(255), USER_NAME VARCHAR(255), SUSPENDED BOOLEAN NOT NULL)");
				// Set before the job so the job only reports failures; set afterwards, it would
				// overwrite them.
				response.setSuccess(true);
				job.run(connection, response);
			}
		} catch (Exception e) {
			// Catches failures of loading, connecting, creating the table or the job. That
			// includes a null request, whose getter call throws NullPointerException. success is
			// left false and the exception text becomes the message.
			fail(response, e.toString());
		}
		return response;
	}

	/**
	 * Runs sql with the values and then the accountId as parameters; no row changed means an
	 * unknown account.
	 */
	private static void update(Connection connection, AccountResponse response, String sql, String accountId, String... values) throws SQLException {
		// Binding order: values at 1 to n, then accountId at n+1. E.g. SET PASSWORD = ? WHERE
		// ACCOUNT_ID = ? with one value puts the password at 1 and the id at 2.
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				statement.setString(i + 1, values[i]);
			}
			statement.setString(values.length + 1, accountId);
			// executeUpdate returns the changed row count; 0 means no row had that id.
			if (statement.executeUpdate() == 0) {
				fail(response, "unknown account " + accountId);
			}
		}
	}

	private static void fail(AccountResponse response, String message) {
		response.setSuccess(false);
		response.setMessage(message);
	}
}
