/*
 * Stand-in for the web hosts that the code reaches by whatever URL it is handed (none is fixed in
 * the code): the pages and images of the web browser's `url` extra, the APK file of the download
 * prompt's model, and the page host's address-report action of VasBrowserActivity
 * (/ufresh/address!saveDataByViewForm.action?url=<page>&phone=<number>). It listens on loopback
 * only, on a free port; it serves the files under standin/webhost/ from the class path and keeps
 * each report it gets, answering 201 Created (as the browser expects of a saved report) with what it
 * saved.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebHost {

	public static final String REPORT_PATH = "/ufresh/address!saveDataByViewForm.action";

	private final HttpServer server;
	/** The reports received, each as { url, phone }. */
	private final List<String[]> reports = new CopyOnWriteArrayList<String[]>();

	public WebHost() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The address of a path on this host, e.g. url("/page.html"). */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public List<String[]> reports() {
		return reports;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (REPORT_PATH.equals(path)) {
			// the page address is sent unencoded and may hold '?' and '&' itself: it runs from
			// "url=" to the last "&phone="
			String query = exchange.getRequestURI().getRawQuery();
			int phone = query == null ? -1 : query.lastIndexOf("&phone=");
			if (phone < 0 || !query.startsWith("url=")) {
				exchange.sendResponseHeaders(400, -1);
			} else {
				String[] report = { query.substring(4, phone), query.substring(phone + 7) };
				reports.add(report);
				byte[] body = ("saved " + report[0] + " " + report[1]).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(201, body.length);
				exchange.getResponseBody().write(body);
			}
		} else {
			InputStream in = path.contains("..") ? null : WebHost.class.getResourceAsStream("webhost" + path);
			if (in == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = in.readAllBytes();
				in.close();
				exchange.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=utf-8"
						: path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		}
		exchange.close();
	}
}
