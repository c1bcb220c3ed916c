package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.evletix.idm.clientTools.AuthenticationTools;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.json.JSONObject;

/**
 * Stand-in for the SSO token server, which can't be had here; it is no sign-in service: it signs
 * in the one user named as its first argument, without a password. It serves
 * http://localhost:8080/tokenserveradapter and reads requestToken with the same key pair as the
 * application (the system properties tokenServerCertPath, appKeyStorePath, appKeyStoreAlias,
 * appKeyStoreAliasPwd, keyStoreType). A token with requestId signs in: it redirects to appUrl
 * (by default http://localhost:8081/) with responseToken. One without signs out.
 */
public class TokenServer extends HttpServlet {

	static String userName;
	static String appUrl;
	final AuthenticationTools tools = new AuthenticationTools();

	public static void main(String[] args) throws Exception {
		userName = args[0];
		appUrl = System.getProperty("appUrl", "http://localhost:8081/");
		Server server = new Server(8080);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(TokenServer.class, "/tokenserveradapter");
		server.setHandler(context);
		server.start();
		server.join();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String cert = System.getProperty("tokenServerCertPath"), keyStore = System.getProperty("appKeyStorePath"),
				alias = System.getProperty("appKeyStoreAlias"), password = System.getProperty("appKeyStoreAliasPwd"),
				type = System.getProperty("keyStoreType");
		JSONObject token = tools.decryptData(request.getParameter("requestToken"), cert, keyStore, alias, password, type);
		if (token == null) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "requestToken can't be read");
		} else if (token.has("requestId")) {
			JSONObject answer = new JSONObject().put("requestId", token.get("requestId"))
					.put("isCheckSessionRequestId", true).put("userName", userName);
			String responseToken = tools.encryptData(answer, cert, keyStore, alias, password, type);
			response.sendRedirect(appUrl + "?responseToken=" + URLEncoder.encode(responseToken, UTF_8));
		} else {
			response.setContentType("text/plain;charset=UTF-8");
			response.getWriter().println(userName + " is signed out");
		}
	}
}
