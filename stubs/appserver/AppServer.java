package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app server at https://www.appserver.example/service/collection/, on a local
 * port. Runs reach it through the JVM settings -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT,
 * which tunnel to it, and trust its certificate through -Djavax.net.ssl.trustStore, the key store
 * that the build makes for www.appserver.example and that this server reads its key from.
 * A form POST with "type" is answered {"res":"ok"} or {"res":"fail"}: feedback, getpwd (kept as
 * the mail it would send), register, login and modifypwd.
 */
public class AppServer {
	/** Registered accounts, tel to password. */
	public static final Map<String, String> accounts = new HashMap<String, String>();
	public static final List<String> feedbacks = new ArrayList<String>();
	public static final List<Map<String, String>> mails = new ArrayList<Map<String, String>>();

	private static HttpsServer server;
	private static ServerSocket proxy;

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public static synchronized void start(int port) throws IOException {
		if (server != null)
			return;
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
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
		proxy = new ServerSocket();
		proxy.setReuseAddress(true);
		proxy.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		final ServerSocket listening = proxy;
		final int target = server.getAddress().getPort();
		new Thread() {
			public void run() {
				try {
					while (true) {
						Socket client = listening.accept();
						try {
							tunnel(client, target);
						} catch (IOException e) {
							client.close();
						}
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			try {
				proxy.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static SSLContext sslContext() throws IOException {
		try {
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
			keys.load(in, password);
			in.close();
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** Answers the client's CONNECT, then passes the bytes both ways between it and the server. */
	private static void tunnel(Socket client, int target) throws IOException {
		InputStream in = client.getInputStream();
		for (int last = 0, c; last != 0x0d0a0d0a && (c = in.read()) >= 0;)
			last = (last << 8) | c;
		Socket upstream = new Socket(InetAddress.getByName("127.0.0.1"), target);
		client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
		pipe(in, upstream);
		pipe(upstream.getInputStream(), client);
	}

	private static void pipe(final InputStream from, final Socket to) {
		new Thread() {
			public void run() {
				byte[] buf = new byte[8192];
				try {
					for (int n; (n = from.read(buf)) > 0;)
						to.getOutputStream().write(buf, 0, n);
				} catch (IOException e) {
					// the other side closed
				}
				try {
					to.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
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
