/*
 * Stand-in for the upgrade server of the upgrade SDK (com.galtedex.GaltedexUpgradeImp: the path
 * GaltedexUpgradeConfig.getServerPath() + packageName), which can't be had. It listens on
 * 127.0.0.1 on a free port and answers each request from upgrade/upgrade.json (the latest and the
 * minimum release of each package it holds, with a download URL per channel) and the APK files
 * beside it, read from the class path; "{base}" in the data becomes this server's address:
 *   GET /update/app/stb/<packageName>  the UpgradeInfo json of the package; 404 if it holds none
 *   GET /apk/<file>                    an upgrade APK
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpgradeServer {
	private static final String UPDATE_PATH = "/update/app/stb/";

	private final HttpServer mServer;
	private final String mBaseUrl;
	private final JsonElement mPackages;

	private UpgradeServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
		String json = new String(PortalServer.read("upgrade/upgrade.json"), StandardCharsets.UTF_8);
		mPackages = JsonParser.parseString(json.replace("{base}", mBaseUrl));
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		mServer.start();
	}

	/** Starts an upgrade server on a free loopback port. */
	public static UpgradeServer start() throws IOException {
		return new UpgradeServer();
	}

	/** "http://127.0.0.1:<port>/update/app/stb/", the path for GaltedexUpgradedAgent.setServerAddress. */
	public String getServerPath() {
		return mBaseUrl + UPDATE_PATH;
	}

	public void stop() {
		mServer.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		String type = "application/json; charset=utf-8";
		if (path.startsWith("/apk/")) {
			body = PortalServer.read("upgrade/" + path.substring(5));
			type = "application/vnd.android.package-archive";
		} else if (path.startsWith(UPDATE_PATH)) {
			String packageName = path.substring(UPDATE_PATH.length());
			for (JsonElement info : mPackages.getAsJsonArray()) {
				if (info.getAsJsonObject().get("packageName").getAsString().equals(packageName)) {
					body = info.toString().getBytes(StandardCharsets.UTF_8);
				}
			}
		}
		PortalServer.send(exchange, body, type);
	}
}
