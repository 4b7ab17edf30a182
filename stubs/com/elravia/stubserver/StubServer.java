// Stand-in for the servers the app calls (hosts under .example that can't be had): the report server
// (info.php, active.php, batteryinfo.php, loginfo.php), the update server and its package, the version
// kill switch, the cloud defence verdict, the promotion prices and the pages shown in WebViews. It stands
// in for the vendor's billing and licence service too, as a plain stand-in: the payment status is always
// unpaid and no page hands out a key. The app reaches it through the JVM's http.proxyHost/http.proxyPort;
// it answers by path and ignores the host. Its data: version.properties (the offered version, its package
// and the kill switch), defence.txt (package names of the verdict), prices.properties (the promotion).
package com.elravia.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class StubServer implements HttpHandler {

	private final HttpServer server;
	private final File dataDir;
	private final File keepDir;
	/** Every request received: "path" and the fields of its query and body, decoded. */
	public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	/** Listens on this machine's loopback (port 0: a free one); keeps what it receives in keepDir/received.log. */
	public StubServer(int port, File dataDir, File keepDir) throws IOException {
		this.dataDir = dataDir;
		this.keepDir = keepDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("path", path);
		// batteryinfo.php sends Base64 values, not URL-encoded ones
		boolean base64 = path.endsWith("/batteryinfo.php");
		parse(exchange.getRequestURI().getRawQuery(), false, fields);
		parse(new String(readAll(exchange.getRequestBody()), "UTF-8"), base64, fields);
		keep(fields);
		Properties version = load("version.properties");
		String answer;
		if (path.endsWith("/batterypro/info.php")) {
			answer = "info".equals(fields.get("type")) ? "info=ok" : "error";
		} else if (path.endsWith("/batterypro/active.php")) {
			answer = "alive".equals(fields.get("type")) ? "alive=ok" : "error";
		} else if (base64) {
			answer = fields.containsKey("data") ? "batteryinfo=ok" : "error";
		} else if (path.endsWith("/batterypro/loginfo.php")) {
			answer = fields.containsKey("log") ? "loginfo=ok" : "error";
		} else if (path.endsWith("/batteryversionupdate.php")) {
			String name = version.getProperty("package", "");
			answer = "version=" + version.getProperty("version", "") + "\nname=" + version.getProperty("name", "")
					+ "\nsize=" + new File(dataDir, name).length() + "\nurl=http://" + exchange.getRequestHeaders().getFirst("Host")
					+ "/batterypro/download/" + name + "\ninfo=" + version.getProperty("info", "") + "\n";
		} else if (path.startsWith("/batterypro/download/")) {
			File file = new File(dataDir, new File(path).getName());
			if (!file.isFile() || !file.getName().equals(version.getProperty("package"))) {
				send(exchange, 404, "not found".getBytes("UTF-8"));
			} else {
				send(exchange, 200, Files.readAllBytes(file.toPath()));
			}
			return;
		} else if (path.endsWith("/pro/version/disableversion.php")) {
			answer = version.getProperty("disabled", "0") + "\n" + version.getProperty("disabledupto", "0") + "\n";
		} else if (path.endsWith("/cloud/defence.php")) {
			String name = fields.get("packagename");
			boolean listed = Files.readAllLines(new File(dataDir, "defence.txt").toPath(), StandardCharsets.UTF_8).contains(name);
			answer = page(name + (listed ? ": on the list of harmful apps." : ": not on the list of harmful apps."));
		} else if (path.endsWith("/pro/key/paymentspecial.php")) {
			Properties prices = load("prices.properties");
			String lang = fields.get("lang") == null ? "" : "." + fields.get("lang");
			String old = prices.getProperty("old" + lang, prices.getProperty("old"));
			String now = prices.getProperty("new" + lang, prices.getProperty("new"));
			answer = old == null || now == null ? "0\n" : "1\n" + old + "\n" + now + "\n";
		} else if (path.endsWith("/paymentstatus.php")) {
			answer = "0";
		} else {
			// the WebView pages (ranking, payment, key and restore pages)
			answer = page("Stand-in page. Payment status: unpaid; no key is handed out.");
		}
		send(exchange, 200, answer.getBytes("UTF-8"));
	}

	private static String page(String text) {
		return "<html><body><p>" + text.replace("<", "&lt;") + "</p></body></html>";
	}

	/** Splits on "&" and each part on its first "="; values are URL-decoded, or Base64-decoded. */
	private static void parse(String text, boolean base64, Map<String, String> fields) throws IOException {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = base64 ? new String(Base64.getDecoder().decode(value), "UTF-8") : URLDecoder.decode(value, "UTF-8");
			} catch (IllegalArgumentException e) {
				// kept as sent
			}
			fields.put(eq < 0 ? pair : pair.substring(0, eq), value);
		}
	}

	private void keep(Map<String, String> fields) throws IOException {
		received.add(fields);
		if (keepDir != null) {
			keepDir.mkdirs();
			FileWriter writer = new FileWriter(new File(keepDir, "received.log"), true);
			try {
				writer.write(new java.util.Date() + " " + fields + "\n");
			} finally {
				writer.close();
			}
		}
	}

	private Properties load(String name) throws IOException {
		Properties properties = new Properties();
		InputStreamReader reader = new InputStreamReader(new FileInputStream(new File(dataDir, name)), "UTF-8");
		try {
			properties.load(reader);
		} finally {
			reader.close();
		}
		return properties;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0;) {
			buffer.write(chunk, 0, n);
		}
		return buffer.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		// 0 would mean a chunked answer, -1 none
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
