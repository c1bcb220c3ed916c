/*
 * Tests the encryption and SSO helpers of AuthenticationTools with key files under
 * src/test/resources and mocked servlet objects. Round trips check that JSON encrypted with the
 * keystore and certificate decrypts back to equal JSON. A token changed in one character must
 * decrypt to null. The SSO tests capture the redirect and session attribute with Mockito and
 * decrypt the token in the redirect to see what was sent. userAcquisition gets its token through a
 * stubbed request parameter.
 */
package com.evletix.idm.clientTools;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class AuthenticationToolsTest {

	// one 1024-bit RSA key pair: the keystore of the application and its exported certificate
	static final String CERT = "src/test/resources/tokenserver.cer";
	static final String KEYSTORE = "src/test/resources/app.p12";
	/**
	 * The mocked response only records the redirect, so no server is needed at this address.
	 */
	static final String SSO_URL = "http://localhost:8080/tokenserveradapter";

	final AuthenticationTools tools = new AuthenticationTools();
	/**
	 * The same five settings as the helpers below, in the map form that ssoAuth, userAcquisition
	 * and ssoDistory take.
	 */
	final Map<String, String> certMap = Map.of("tokenServerCertPath", CERT, "appKeyStorePath", KEYSTORE,
			"appKeyStoreAlias", "app", "appKeyStoreAliasPwd", "changeit", "keyStoreType", "PKCS12");
	final HttpServletRequest request = mock(HttpServletRequest.class);
	final HttpSession session = mock(HttpSession.class);
	final HttpServletResponse response = mock(HttpServletResponse.class);

	@BeforeEach
	void session() {
		// The code under test reaches the session through getSession(), so this routes it to the
		// mock that the tests verify or stub.
		when(request.getSession()).thenReturn(session);
	}

	private String encrypt(JSONObject json) {
		return tools.encryptData(json, CERT, KEYSTORE, "app", "changeit", "PKCS12");
	}

	private JSONObject decrypt(String token) {
		return tools.decryptData(token, CERT, KEYSTORE, "app", "changeit", "PKCS12");
	}

	private static String tamper(String token) {
		// Replaces the first character with a different one: "AbC" becomes "BbC" and "xyz" becomes
		// "Ayz", so the token differs in exactly one place.
		return (token.charAt(0) == 'A' ? 'B' : 'A') + token.substring(1);
	}

	private String redirectToken() throws IOException {
		ArgumentCaptor<String> location = ArgumentCaptor.forClass(String.class);
		// verify also fails unless sendRedirect was called exactly once.
		verify(response).sendRedirect(location.capture());
		String prefix = SSO_URL + "?requestToken=";
		assertTrue(location.getValue().startsWith(prefix), location.getValue());
		// The token is URL-encoded in the query string, so it is decoded before decrypting.
		return URLDecoder.decode(location.getValue().substring(prefix.length()), UTF_8);
	}

	@Test
	void dataRoundTripOverSeveralBlocksAndTamperedToken() {
		// The 300-character note makes the JSON far longer than a short token. similar compares
		// contents regardless of key order.
		JSONObject json = new JSONObject().put("userName", "alice").put("note", "x".repeat(300));
		String token = encrypt(json);
		assertTrue(json.similar(decrypt(token)));
		// A changed token must give null, not an exception.
		assertNull(decrypt(tamper(token)));
	}

	@Test
	void cookieRoundTripAndEmptyOrTamperedCookie() {
		// encryptCookie takes only keystore settings, and cookieAcquisition only the certificate
		// path.
		String cookie = tools.encryptCookie(new JSONObject().put("userName", "alice"), KEYSTORE, "app", "changeit", "PKCS12");
		JSONObject user = tools.cookieAcquisition(cookie, CERT);
		assertEquals("alice", user.getString("userName"));
		// The acquired JSON has an extra CNTPAuth entry holding its own name.
		assertEquals("CNTPAuth", user.getString("CNTPAuth"));
		assertNull(tools.cookieAcquisition("", CERT));
		assertNull(tools.cookieAcquisition(tamper(cookie), CERT));
	}

	@Test
	void dataAndCookieWithA2048BitKeyPair() {
		// The same round trips with a second key pair of 2048 bits.
		String cert = "src/test/resources/tokenserver2048.cer", keyStore = "src/test/resources/app2048.p12";
		JSONObject json = new JSONObject().put("userName", "alice").put("note", "x".repeat(300));
		String token = tools.encryptData(json, cert, keyStore, "app", "changeit", "PKCS12");
		assertTrue(json.similar(tools.decryptData(token, cert, keyStore, "app", "changeit", "PKCS12")));
		String cookie = tools.encryptCookie(json, keyStore, "app", "changeit", "PKCS12");
		assertEquals("alice", tools.cookieAcquisition(cookie, cert).getString("userName"));
	}

	@Test
	void ssoAuthRedirectsWithTheRequestIdKeptInTheSession() throws IOException {
		// ssoAuth should store a request id in the session and redirect with a token carrying the
		// given JSON plus that id.
		tools.ssoAuth(new JSONObject().put("app", "example"), certMap, request, response, SSO_URL);
		ArgumentCaptor<String> requestId = ArgumentCaptor.forClass(String.class);
		verify(session).setAttribute(eq("ssoRequestId"), requestId.capture());
		JSONObject sent = decrypt(redirectToken());
		assertEquals("example", sent.getString("app"));
		// The id in the token must equal the one kept in the session, which userAcquisition later
		// compares.
		assertEquals(requestId.getValue(), sent.getString("requestId"));
	}

	private JSONObject acquire(boolean checkRequestId, String requestId) {
		// Builds the token the token server would send back: user, flag for checking the session
		// id, and the request id.
		when(request.getParameter("responseToken")).thenReturn(encrypt(new JSONObject().put("userName", "alice")
				.put("isCheckSessionRequestId", checkRequestId).put("requestId", requestId)));
		return tools.userAcquisition(request, certMap);
	}

	@Test
	void userAcquisitionChecksTheSessionRequestId() {
		// The session holds id-1, so tokens carrying id-1 pass the check.
		when(session.getAttribute("ssoRequestId")).thenReturn("id-1");
		JSONObject user = acquire(true, "id-1");
		assertEquals("alice", user.getString("userName"));
		// The request id is removed from the returned user.
		assertFalse(user.has("requestId"));
		// Mismatching id with the check on gives null.
		assertNull(acquire(true, "id-2"));
		// With the check off, the mismatch is ignored.
		assertEquals("alice", acquire(false, "id-2").getString("userName"));
		// Overrides the earlier stub: with no responseToken the result is null.
		when(request.getParameter("responseToken")).thenReturn(null);
		assertNull(tools.userAcquisition(request, certMap));
	}

	@Test
	void ssoDistoryRedirectsWithTheToken() throws IOException {
		tools.ssoDistory(new JSONObject().put("userName", "alice"), certMap, request, response, SSO_URL);
		// The redirect goes to the same address, with the given JSON as requestToken.
		assertEquals("alice", decrypt(redirectToken()).getString("userName"));
	}
}
