/*
 * Runs the account service against its real database. It covers a full add, change, suspend,
 * search and delete cycle, failures that must come back as messages, and a SOAP call through the
 * published endpoint. Each test uses its own account ids, and searches go by prefixes of them, so
 * other tests' rows do not change the exact counts.
 */
package com.evletix.idm.appwebservice.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evletix.idm.appwebservice.entity.AccountRequest;
import com.evletix.idm.appwebservice.entity.AccountResponse;
import com.evletix.idm.appwebservice.entity.SearchAccountsResponse;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class AppWebServiceITest {

	private final AppWebServiceI service = new AppWebServiceI();

	/**
	 * Any field may be null where the operation ignores it.
	 */
	private static AccountRequest request(String accountId, String password, String userName) {
		AccountRequest request = new AccountRequest();
		request.setAccountId(accountId);
		request.setPassword(password);
		request.setUserName(userName);
		return request;
	}

	@Test
	void accountLifeAndSearch() {
		// Expected to succeed even with a null request.
		assertTrue(service.testConnection(null).isSuccess());
		assertTrue(service.addAccount(request("life-1", "pw1", "One")).isSuccess());
		assertTrue(service.addAccount(request("life-2", "pw2", "Two")).isSuccess());
		assertTrue(service.modifyAccount(request("life-1", null, "Uno")).isSuccess());
		assertTrue(service.changePassword(request("life-1", "new", null)).isSuccess());
		assertTrue(service.validatePassword(request("life-1", "new", null)).isSuccess());
		// The old password must now fail.
		assertFalse(service.validatePassword(request("life-1", "pw1", null)).isSuccess());
		assertTrue(service.suspendAccount(request("life-2", null, null)).isSuccess());
		// Right password but suspended account: must fail.
		assertFalse(service.validatePassword(request("life-2", "pw2", null)).isSuccess());
		assertTrue(service.restoreAccount(request("life-2", null, null)).isSuccess());
		assertTrue(service.validatePassword(request("life-2", "pw2", null)).isSuccess());

		SearchAccountsResponse found = service.searchAccounts(request("life-", null, null));
		// Prefix search: "life-" occurs in life-1 and life-2.
		assertEquals(2, found.getAccounts().size());
		// Results are ordered by id, so index 0 is life-1 with its modified name.
		assertEquals("Uno", found.getAccounts().get(0).getUserName());
		// Search results carry no password.
		assertNull(found.getAccounts().get(0).getPassword());
		// A null id searches all accounts; rows from other tests may add to the count, hence at
		// least two.
		assertTrue(service.searchAccounts(request(null, null, null)).getAccounts().size() >= 2);

		assertTrue(service.deleteAccount(request("life-2", null, null)).isSuccess());
		// A deleted account reads as unknown.
		assertFalse(service.validatePassword(request("life-2", "pw2", null)).isSuccess());
		assertEquals(1, service.searchAccounts(request("life-", null, null)).getAccounts().size());
	}

	@Test
	void failuresComeBackAsMessages() {
		assertTrue(service.addAccount(request("twice", "pw", "Twice")).isSuccess());
		AccountResponse again = service.addAccount(request("twice", "other", "Other"));
		assertFalse(again.isSuccess());
		// The second add with the same id must fail with the duplicate message.
		assertEquals("account twice exists already", again.getMessage());

		AccountResponse unknown = service.suspendAccount(request("nobody", null, null));
		assertFalse(unknown.isSuccess());
		assertEquals("unknown account nobody", unknown.getMessage());
		// validatePassword reports the same text as a write that changed no row.
		assertEquals("unknown account nobody", service.validatePassword(request("nobody", "pw", null)).getMessage());

		// 300 characters exceed USER_NAME's 255, so the driver's own error text comes back as the
		// message. The test expects that text to contain "too long".
		AccountResponse tooLong = service.addAccount(request("long", "pw", "x".repeat(300)));
		assertFalse(tooLong.isSuccess());
		assertTrue(tooLong.getMessage().contains("too long"), tooLong.getMessage());
		// A null request fails instead of throwing.
		assertFalse(service.addAccount(null).isSuccess());
	}

	@Test
	void publishedEndpointAnswersSoap() throws Exception {
		int port;
		// Port 0 lets the system choose a free port; the socket is closed so the endpoint can bind
		// it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String address = "http://localhost:" + port + "/appwebservice";
		AppWebServicePublisher.main(new String[] {address});
		// Hand-written SOAP envelope: the operation element is in the impl package namespace, and
		// the request travels as arg0 with one child per field.
		String body = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><a:addAccount xmlns:a=\"http://impl.appwebservice.idm.evletix.com/\">"
				+ "<arg0><accountId>soap</accountId><password>pw</password><userName>Soap</userName></arg0>"
				+ "</a:addAccount></soap:Body></soap:Envelope>";
		HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(address))
				.header("Content-Type", "text/xml").POST(HttpRequest.BodyPublishers.ofString(body)).build(),
				HttpResponse.BodyHandlers.ofString());
		// The second argument prints the whole reply if the check fails.
		assertTrue(response.body().contains("<success>true</success>"), response.body());
		// The account written through SOAP must be readable through the direct service, so both
		// use one database.
		assertEquals("Soap", service.searchAccounts(request("soap", null, null)).getAccounts().get(0).getUserName());
	}
}
