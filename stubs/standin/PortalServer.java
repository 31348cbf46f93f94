/*
 * Stand-in for the operator's portal data server (the "iepg" API that
 * com.galtedex.download.tools.NetUrl builds) and its launch-image method, which can't be had.
 * It listens on 127.0.0.1 on a free port and answers each request from portal/portal.json and the
 * images beside it (read from the class path); "{base}" in the data becomes this server's address,
 * so the image URLs point back at it:
 *   GET /iepg/getRoleTab?roleId=..       the plan id and its roles with their tabs (roleId 0: all)
 *   GET /iepg/getTabCell?tabId=..&planId=..  the cells of a tab of the plan; 404 for another plan
 *                                         or an unknown tab
 *   GET /iepg/getMarquee?marqueeVersion=..  the marquee config; its list is empty when the caller
 *                                         already has the current marqueeVersion
 *   GET <any path>?method=getPic&packName=..  the launch image of the package; 404 if it has none
 *   GET /img/<file>                       an image
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PortalServer {
	private final HttpServer mServer;
	private final String mBaseUrl;
	private final JsonObject mData;

	private PortalServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
		String json = new String(read("portal/portal.json"), StandardCharsets.UTF_8);
		mData = JsonParser.parseString(json.replace("{base}", mBaseUrl)).getAsJsonObject();
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		mServer.start();
	}

	/** Starts a portal on a free loopback port. */
	public static PortalServer start() throws IOException {
		return new PortalServer();
	}

	/** "http://127.0.0.1:<port>", the address for RequestBeen.ip / NetUrl. */
	public String getBaseUrl() {
		return mBaseUrl;
	}

	public void stop() {
		mServer.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		if ("getPic".equals(query.get("method"))) {
			JsonElement file = mData.getAsJsonObject("launch").get(String.valueOf(query.get("packName")));
			send(exchange, file == null ? null : read("portal/" + file.getAsString()), "image/png");
		} else if (path.startsWith("/img/")) {
			send(exchange, read("portal/" + path.substring(5)), "image/png");
		} else if (path.equals("/iepg/getRoleTab")) {
			String roleId = query.get("roleId");
			JsonArray roles = new JsonArray();
			for (JsonElement role : mData.getAsJsonArray("roleInfos")) {
				if ("0".equals(roleId) || role.getAsJsonObject().get("roleId").getAsString().equals(roleId)) {
					roles.add(role);
				}
			}
			JsonObject plan = new JsonObject();
			plan.add("planId", mData.get("planId"));
			plan.add("roleInfos", roles);
			sendJson(exchange, plan);
		} else if (path.equals("/iepg/getTabCell")) {
			JsonElement cells = mData.getAsJsonObject("tabCells").get(String.valueOf(query.get("tabId")));
			boolean samePlan = mData.get("planId").getAsString().equals(query.get("planId"));
			sendJson(exchange, samePlan ? cells : null);
		} else if (path.equals("/iepg/getMarquee")) {
			JsonObject marquee = mData.getAsJsonObject("marquee").deepCopy();
			if (marquee.get("marqueeVersion").getAsString().equals(query.get("marqueeVersion"))) {
				marquee.add("marqueeList", new JsonArray());
			}
			sendJson(exchange, marquee);
		} else {
			send(exchange, null, null);
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
		send(exchange, json == null ? null : json.toString().getBytes(StandardCharsets.UTF_8),
				"application/json; charset=utf-8");
	}

	/** Sends body, or a 404 when it is null. */
	static void send(HttpExchange exchange, byte[] body, String contentType) throws IOException {
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	/** A data file beside this class, or null when there is none. */
	static byte[] read(String name) throws IOException {
		InputStream in = PortalServer.class.getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}
