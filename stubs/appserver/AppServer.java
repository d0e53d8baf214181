package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app server at http://www.appserver.example/service/collection/, on a local
 * port. Runs reach it through the JVM setting -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 * A form POST with "type" is answered {"res":"ok"} or {"res":"fail"}: feedback, getpwd (kept as
 * the mail it would send), register, login and modifypwd.
 */
public class AppServer {
	/** Registered accounts, tel to password. */
	public static final Map<String, String> accounts = new HashMap<String, String>();
	public static final List<String> feedbacks = new ArrayList<String>();
	public static final List<Map<String, String>> mails = new ArrayList<Map<String, String>>();

	private static HttpServer server;

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public static synchronized void start(int port) throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/service/collection/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = parse(exchange.getRequestBody());
				byte[] answer = ("{\"res\":\"" + (answer(form) ? "ok" : "fail") + "\"}").getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static synchronized boolean answer(Map<String, String> form) {
		String type = form.get("type"), tel = form.get("tel"), pwd = form.get("pwd");
		if ("feedback".equals(type) && has(form, "text")) {
			feedbacks.add(form.get("text"));
			return true;
		}
		if ("getpwd".equals(type) && has(form, "masterText") && has(form, "slaverText") && has(form, "email")) {
			mails.add(form);
			return true;
		}
		if ("register".equals(type) && has(form, "tel") && has(form, "pwd") && !accounts.containsKey(tel)) {
			accounts.put(tel, pwd);
			return true;
		}
		if ("login".equals(type))
			return pwd != null && pwd.equals(accounts.get(tel));
		if ("modifypwd".equals(type) && accounts.containsKey(tel) && has(form, "pwd")) {
			accounts.put(tel, pwd);
			return true;
		}
		return false;
	}

	private static boolean has(Map<String, String> form, String key) {
		return form.get(key) != null && form.get(key).length() > 0;
	}

	private static Map<String, String> parse(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;)
			body.write(buf, 0, n);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}
}
