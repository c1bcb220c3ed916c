/*
 * Servlet that keeps the signed-in user in an encrypted cookie. Without a valid cookie, it reads a
 * responseToken sent back by the token server; failing that, it redirects there through ssoAuth.
 * /logout clears the cookie and calls ssoDistory. main must fill the static settings before
 * requests arrive.
 */
package com.evletix.idm.clientTools.example;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.evletix.idm.clientTools.AuthenticationTools;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.json.JSONObject;

/**
 * Example web application that signs its users in through AuthenticationTools, on embedded Jetty
 * at http://localhost:8081/. Settings are system properties: the five certMap entries and ssoUrl,
 * the token server's address.
 */
public class ExampleApp extends HttpServlet {

	static final String COOKIE = "exampleUser";
	/**
	 * Static because Jetty creates the servlet instance from the class itself; main fills it
	 * before starting.
	 */
	static final Map<String, String> certMap = new HashMap<String, String>();
	static String ssoUrl;
	final AuthenticationTools tools = new AuthenticationTools();

	public static void main(String[] args) throws Exception {
		for (String key : new String[] {"tokenServerCertPath", "appKeyStorePath", "appKeyStoreAlias", "appKeyStoreAliasPwd", "keyStoreType"}) {
			certMap.put(key, System.getProperty(key));
		}
		ssoUrl = System.getProperty("ssoUrl", "http://localhost:8080/tokenserveradapter");
		Server server = new Server(8081);
		// SESSIONS enables HTTP sessions, where the SSO request id is kept.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(ExampleApp.class, "/*");
		server.setHandler(context);
		server.start();
		// join blocks main until the server stops.
		server.join();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The cookie is read before the path check so logout can pass the signed-in user to
		// ssoDistory.
		JSONObject user = tools.cookieAcquisition(cookie(request), certMap.get("tokenServerCertPath"));
		if ("/logout".equals(request.getPathInfo())) {
			Cookie cleared = new Cookie(COOKIE, "");
			// Max age 0 tells the browser to delete the cookie.
			cleared.setMaxAge(0);
			response.addCookie(cleared);
			tools.ssoDistory(user == null ? new JSONObject() : user, certMap, request, response, ssoUrl);
			return;
		}
		if (user == null) {
			user = tools.userAcquisition(request, certMap);
			if (user == null) {
				tools.ssoAuth(new JSONObject(), certMap, request, response, ssoUrl);
				// Returning here writes nothing after the redirect.
				return;
			}
			String cookie = tools.encryptCookie(user, certMap.get("appKeyStorePath"), certMap.get("appKeyStoreAlias"),
					certMap.get("appKeyStoreAliasPwd"), certMap.get("keyStoreType"));
			// URL-encoded so every character of the token fits a cookie value; cookie() decodes it
			// again.
			response.addCookie(new Cookie(COOKIE, URLEncoder.encode(cookie, UTF_8)));
		}
		response.setContentType("text/plain;charset=UTF-8");
		response.getWriter().println("Signed in as " + user.getString("userName"));
	}

	private static String cookie(HttpServletRequest request) {
		// getCookies returns null when the request carries no cookies.
		if (request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				if (COOKIE.equals(cookie.getName())) {
					return URLDecoder.decode(cookie.getValue(), UTF_8);
				}
			}
		}
		return null;
	}
}
