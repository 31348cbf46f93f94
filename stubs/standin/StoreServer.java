/*
 * Stand-in for the app store's own HTTP server (the API that Constant.URLUtil builds on
 * AppServer.getURL(), "http://<ip>:<port>/api/"), which can't be had. It listens on 127.0.0.1 on a
 * free port and computes each reply from store/catalogue.json (apps with their types, subjects,
 * recommend panels, implicit apps, launch images and the store's own release) and the images and APK
 * files beside it, read from the class path; "{base}" in the data becomes this server's address.
 *
 * Start: StoreServer.start(); point the app at it with the ConfigServerUrlReceiver broadcast
 * (extra APP_URL = appUrl()) or AppServer.getInstance().setAddr("127.0.0.1", port) followed by
 * Constant.URLUtil.setAllUrl(context); stop() at the end.
 *
 * Replies: {"respseStatus":0 ok|1 failure|3 no data, "respseDesc":..., "resultObject":...}; a
 * failure is an unknown app (but doDetail), subject or method, or a missing parameter. Paged replies hold
 * hasNextPage, hasPrePage, currentPage, totalPage, totalCount, pageSize and resultList; "start" is
 * the page number (below 1 is page 1), "limit" the page size (all when absent). Query and form
 * parameters are both read (the form wins). The method is the "method" parameter, or <name> in
 * /api/appStore!<name>.action:
 *   getTypeAppInfoList     typeId, orderBy (1 downloads, 2 newest, 3 score, 4 free, 5 paid,
 *                          else catalogue order), paged
 *   getAppListByKeyword    keyWord found in the name or description, any case, paged
 *   doDetail               packageName: resultObject is the app, {} when there is no such app
 *   getAppRelate           appPackageName: the other apps of its parent type, its own type first
 *   getSubjectAppInfoList  subjectId: its apps paged, with its image, poster and rewardList
 *   getAppSubjectList      the subjects, paged
 *   getAppTypeList         resultObject is the list of types, each with appTotal
 *   AppRecommendPanelList  the panels, each with its apps as resultList, paged
 *   getUpdateAppList       appIds, appPackageNames (comma lists): the current release of each of
 *                          those apps, paged (the client compares the version codes)
 *   getAppStoreUpgradeInfo appStorePkgName, appStoreVersion: the store's release when its version
 *                          code is higher, else {}; a client below the release's forcedbelow
 *                          version code gets updatetype 1 (forced)
 *   getImplicitAppList     resultObject is the list of the catalogue's implicitApps (apps a box
 *                          installs or removes silently), each with the app's packageName,
 *                          versionCode, certificateId, downloadUrl and its executeAction
 *   addMyApp, addAppScore, submitUserOpera, submitDeviceInfo: reports, kept for reports(method);
 *                          addMyApp and addAppScore need a known appId (addMyApp: or packageName);
 *                          addAppScore (userId, score) answers isRepeatScore, avgScore and
 *                          scoreCount of the scores it received for the app
 *   getPic                 packName: the launch image of the package (the catalogue's launch),
 *                          404 where it has none
 *   GET /files/<name>      an icon or APK with Content-Length; Range bytes=a- or a-b gives 206
 * failWith(status) makes every answer that HTTP status with no body, until failWith(0).
 * holdFiles(true) keeps file answers waiting (at most 10 s) until holdFiles(false).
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StoreServer {
	private final HttpServer mServer;
	private final String mAppUrl;
	private final JsonObject mCatalogue;
	private final Map<String, List<Map<String, String>>> mReports = new HashMap<String, List<Map<String, String>>>();
	/** appId -> userId -> score */
	private final Map<String, Map<String, Integer>> mScores = new HashMap<String, Map<String, Integer>>();
	private volatile int mFailStatus;
	private boolean mHoldFiles;

	private StoreServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mAppUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
		String json = new String(read("catalogue.json"), StandardCharsets.UTF_8);
		mCatalogue = JsonParser.parseString(json.replace("{base}", mAppUrl)).getAsJsonObject();
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		mServer.start();
	}

	/** Starts a store server on a free loopback port. */
	public static StoreServer start() throws IOException {
		return new StoreServer();
	}

	/** "http://127.0.0.1:<port>", the APP_URL extra of ConfigServerUrlReceiver. */
	public String appUrl() {
		return mAppUrl;
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** Answers every request with this HTTP status and no body; 0 answers normally again. */
	public void failWith(int httpStatus) {
		mFailStatus = httpStatus;
	}

	/** The parameters of each report received for this method, oldest first. */
	public synchronized List<Map<String, String>> reports(String method) {
		List<Map<String, String>> list = mReports.get(method);
		return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
	}

	/** While held, GET /files/ answers wait until released (at most 10 s). */
	public synchronized void holdFiles(boolean hold) {
		mHoldFiles = hold;
		notifyAll();
	}

	private synchronized void awaitFiles() throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; mHoldFiles && System.currentTimeMillis() < end;) {
			wait(100);
		}
	}

	public void stop() {
		mServer.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (mFailStatus != 0) {
				send(exchange, mFailStatus, new byte[0], null);
			} else if (path.startsWith("/files/")) {
				awaitFiles();
				sendFile(exchange, path.substring("/files/".length()));
			} else {
				Map<String, String> params = params(exchange);
				String method = params.get("method");
				if (method == null && path.startsWith("/api/appStore!") && path.endsWith(".action")) {
					method = path.substring("/api/appStore!".length(), path.length() - ".action".length());
				}
				JsonElement launch = mCatalogue.getAsJsonObject("launch").get(String.valueOf(params.get("packName")));
				if (!path.startsWith("/api/") || method == null || (method.equals("getPic") && launch == null)) {
					send(exchange, 404, new byte[0], null);
				} else if (method.equals("getPic")) {
					sendFile(exchange, launch.getAsString());
				} else {
					send(exchange, 200, reply(method, params).toString().getBytes(StandardCharsets.UTF_8),
							"application/json; charset=utf-8");
				}
			}
		} catch (RuntimeException | InterruptedException e) {
			e.printStackTrace();
			send(exchange, 500, new byte[0], null);
		} finally {
			exchange.close();
		}
	}

	private synchronized JsonObject reply(String method, Map<String, String> params) {
		JsonArray apps = mCatalogue.getAsJsonArray("apps");
		if ("getTypeAppInfoList".equals(method)) {
			String typeId = params.get("typeId");
			if (typeId == null) {
				return status(1, "typeId missing");
			}
			List<JsonElement> list = new ArrayList<JsonElement>();
			String order = String.valueOf(params.get("orderBy"));
			for (JsonElement app : apps) {
				boolean free = "0".equals(text(app, "price"));
				if (typeId.equals(text(app, "appType")) && !("4".equals(order) && !free)
						&& !("5".equals(order) && free)) {
					list.add(app);
				}
			}
			final String key = "1".equals(order) ? "downloadCount" : "2".equals(order) ? "publishTime"
					: "3".equals(order) ? "averageScore" : null;
			if (key != null) {
				list.sort(new Comparator<JsonElement>() {
					@Override
					public int compare(JsonElement a, JsonElement b) {
						JsonElement x = a.getAsJsonObject().get(key), y = b.getAsJsonObject().get(key);
						return key.equals("publishTime") ? y.getAsString().compareTo(x.getAsString())
								: Double.compare(y.getAsDouble(), x.getAsDouble());
					}
				});
			}
			return page(list, params);
		} else if ("getAppListByKeyword".equals(method)) {
			String keyWord = params.get("keyWord");
			if (keyWord == null || keyWord.trim().isEmpty()) {
				return status(1, "keyWord missing");
			}
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (JsonElement app : apps) {
				String words = (text(app, "name") + " " + text(app, "description")).toLowerCase();
				if (words.contains(keyWord.trim().toLowerCase())) {
					list.add(app);
				}
			}
			return page(list, params);
		} else if ("doDetail".equals(method)) {
			JsonObject app = find("appFilePackage", params.get("packageName"));
			// an app the store does not know: success with an empty app, which the client's
			// detail parser reads as "not found"
			return ok(app == null ? new JsonObject() : app);
		} else if ("getAppRelate".equals(method)) {
			JsonObject self = find("appFilePackage", params.get("appPackageName"));
			if (self == null) {
				return status(1, "no such app");
			}
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (JsonElement app : apps) {
				if (app != self && text(app, "parentTypeCode").equals(text(self, "parentTypeCode"))) {
					// its own type first
					list.add(text(app, "appType").equals(text(self, "appType")) ? 0 : list.size(), app);
				}
			}
			return page(list, params);
		} else if ("getSubjectAppInfoList".equals(method)) {
			JsonObject subject = null;
			for (JsonElement s : mCatalogue.getAsJsonArray("subjects")) {
				if (text(s, "subjectId").equals(params.get("subjectId"))) {
					subject = s.getAsJsonObject();
				}
			}
			if (subject == null) {
				return status(1, "no such subject");
			}
			JsonObject reply = page(appsOf(subject.getAsJsonArray("apps")), params);
			if (reply.has("resultObject")) {
				for (String key : new String[] { "image", "poster", "rewardList" }) {
					if (subject.has(key)) {
						reply.getAsJsonObject("resultObject").add(key, subject.get(key));
					}
				}
			}
			return reply;
		} else if ("getAppSubjectList".equals(method)) {
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (JsonElement s : mCatalogue.getAsJsonArray("subjects")) {
				JsonObject subject = s.getAsJsonObject().deepCopy();
				subject.remove("apps");
				list.add(subject);
			}
			return page(list, params);
		} else if ("getAppTypeList".equals(method)) {
			JsonArray types = new JsonArray();
			for (JsonElement t : mCatalogue.getAsJsonArray("types")) {
				JsonObject type = t.getAsJsonObject().deepCopy();
				int total = 0;
				for (JsonElement app : apps) {
					total += text(app, "appType").equals(text(type, "id")) ? 1 : 0;
				}
				type.addProperty("appTotal", total);
				types.add(type);
			}
			return ok(types);
		} else if ("AppRecommendPanelList".equals(method)) {
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (JsonElement p : mCatalogue.getAsJsonArray("panels")) {
				JsonObject panel = new JsonObject();
				panel.add("id", p.getAsJsonObject().get("id"));
				panel.add("name", p.getAsJsonObject().get("name"));
				JsonArray resultList = new JsonArray();
				for (JsonElement app : appsOf(p.getAsJsonObject().getAsJsonArray("apps"))) {
					resultList.add(app);
				}
				panel.add("resultList", resultList);
				list.add(panel);
			}
			return page(list, params);
		} else if ("getUpdateAppList".equals(method)) {
			List<String> ids = Arrays.asList(String.valueOf(params.get("appIds")).split(","));
			List<String> packages = Arrays.asList(String.valueOf(params.get("appPackageNames")).split(","));
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (JsonElement app : apps) {
				if (ids.contains(text(app, "appId")) || packages.contains(text(app, "appFilePackage"))) {
					list.add(app);
				}
			}
			return page(list, params);
		} else if ("getAppStoreUpgradeInfo".equals(method)) {
			JsonObject release = mCatalogue.getAsJsonObject("store").deepCopy();
			if (!text(release, "packageName").equals(params.get("appStorePkgName"))) {
				return status(1, "unknown package");
			}
			release.remove("packageName");
			int client = number(params.get("appStoreVersion"), 0);
			boolean newer = number(text(release, "updateversioncode"), 0) > client;
			JsonElement forcedBelow = release.remove("forcedbelow");
			if (forcedBelow != null && client < number(forcedBelow.getAsString(), 0)) {
				release.addProperty("updatetype", "1");
			}
			return ok(newer ? release : new JsonObject());
		} else if ("getImplicitAppList".equals(method)) {
			JsonArray list = new JsonArray();
			for (JsonElement entry : mCatalogue.getAsJsonArray("implicitApps")) {
				JsonObject app = find("appFilePackage", text(entry, "packageName"));
				if (app != null) {
					JsonObject item = entry.getAsJsonObject().deepCopy();
					item.add("versionCode", app.get("versionCode"));
					item.add("certificateId", app.get("certificateId"));
					item.add("downloadUrl", app.get("apkFileUrl"));
					list.add(item);
				}
			}
			return ok(list);
		} else if ("addMyApp".equals(method) || "addAppScore".equals(method)
				|| "submitUserOpera".equals(method) || "submitDeviceInfo".equals(method)) {
			return report(method, params);
		}
		return status(1, "method not served: " + method);
	}

	private JsonObject report(String method, Map<String, String> params) {
		JsonObject result = new JsonObject();
		if (method.equals("addMyApp") || method.equals("addAppScore")) {
			JsonObject app = find("appId", params.get("appId"));
			if (app == null && method.equals("addMyApp")) {
				app = find("appFilePackage", params.get("packageName"));
			}
			if (app == null) {
				return status(1, "no such app");
			}
			result.add("appId", app.get("appId"));
			result.add("appFilePackage", app.get("appFilePackage"));
			if (method.equals("addAppScore")) {
				int score = number(params.get("score"), -1);
				if (score < 0) {
					return status(1, "score missing");
				}
				Map<String, Integer> scores = mScores.get(text(app, "appId"));
				if (scores == null) {
					scores = new HashMap<String, Integer>();
					mScores.put(text(app, "appId"), scores);
				}
				boolean repeat = scores.put(String.valueOf(params.get("userId")), score) != null;
				double sum = 0;
				for (int s : scores.values()) {
					sum += s;
				}
				result.addProperty("isRepeatScore", String.valueOf(repeat));
				result.addProperty("avgScore", sum / scores.size());
				result.addProperty("scoreCount", scores.size());
			}
		} else if (method.equals("submitUserOpera") && params.get("optType") == null) {
			return status(1, "optType missing");
		}
		List<Map<String, String>> list = mReports.get(method);
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
			mReports.put(method, list);
		}
		list.add(params);
		return ok(result);
	}

	private JsonObject page(List<JsonElement> items, Map<String, String> params) {
		if (items.isEmpty()) {
			return status(3, "no data");
		}
		int size = items.size();
		long limit = Math.max(1, number(params.get("limit"), size));
		long current = Math.max(1, number(params.get("start"), 1));
		long totalPage = (size + limit - 1) / limit;
		JsonArray resultList = new JsonArray();
		for (long i = (current - 1) * limit; i < Math.min(size, current * limit); i++) {
			resultList.add(items.get((int) i));
		}
		JsonObject result = new JsonObject();
		result.addProperty("hasNextPage", current < totalPage);
		result.addProperty("hasPrePage", current > 1);
		result.addProperty("currentPage", current);
		result.addProperty("totalPage", totalPage);
		result.addProperty("totalCount", size);
		result.addProperty("pageSize", limit);
		result.add("resultList", resultList);
		return ok(result);
	}

	private List<JsonElement> appsOf(JsonArray packages) {
		List<JsonElement> list = new ArrayList<JsonElement>();
		for (JsonElement name : packages) {
			JsonObject app = find("appFilePackage", name.getAsString());
			if (app != null) {
				list.add(app);
			}
		}
		return list;
	}

	private JsonObject find(String key, String value) {
		for (JsonElement app : mCatalogue.getAsJsonArray("apps")) {
			if (text(app, key).equals(value)) {
				return app.getAsJsonObject();
			}
		}
		return null;
	}

	private static String text(JsonElement object, String key) {
		JsonElement value = object.getAsJsonObject().get(key);
		return value == null ? "" : value.getAsString();
	}

	private static int number(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static JsonObject ok(JsonElement resultObject) {
		JsonObject reply = status(0, "success");
		reply.add("resultObject", resultObject);
		return reply;
	}

	private static JsonObject status(int status, String desc) {
		JsonObject reply = new JsonObject();
		reply.addProperty("respseStatus", status);
		reply.addProperty("respseDesc", desc);
		return reply;
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		decode(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void decode(String query, Map<String, String> params) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private void sendFile(HttpExchange exchange, String name) throws IOException {
		byte[] body = read(name);
		if (body == null) {
			send(exchange, 404, new byte[0], null);
			return;
		}
		String type = name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=")) {
			send(exchange, 200, body, type);
			return;
		}
		String[] bounds = range.substring("bytes=".length()).split("-", 2);
		int from = number(bounds[0], 0);
		int to = bounds.length > 1 ? Math.min(number(bounds[1], body.length - 1), body.length - 1) : body.length - 1;
		if (from >= body.length || from > to) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
			send(exchange, 416, new byte[0], null);
			return;
		}
		exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
		send(exchange, 206, Arrays.copyOfRange(body, from, to + 1), type);
	}

	private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	/** A file of store/ from the class path, or null. */
	static byte[] read(String name) throws IOException {
		InputStream in = StoreServer.class.getClassLoader().getResourceAsStream("standin/store/" + name);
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
