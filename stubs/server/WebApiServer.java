package stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's web API, which the SDK reaches through the serverUrl setting. It is
 * not part of the SDK. It answers the paths that the SDK's call classes build, computes each
 * answer from what it was sent and keeps its state in memory, one state per consumer key.
 * Every JSON answer is an envelope {"meta":{"code":N,...},"response":{...}}.
 *
 * Run, with Gson on the class path (mvn -B test fetches it):
 * java -cp ~/.m2/repository/com/google/code/gson/gson/2.13.2/gson-2.13.2.jar stubs/server/WebApiServer.java [port]
 * (default 8080, on 127.0.0.1)
 */
public final class WebApiServer {

	/** What the server holds for one consumer key */
	private static final class App {
		final Map<String, Integer> users = new HashMap<>();              // oudid -> user id
		final Map<Integer, String> nicknames = new HashMap<>();          // user id -> nickname
		final Map<Integer, Map<Integer, Integer>> boards = new LinkedHashMap<>(); // id -> uid -> best
		final Map<Integer, Integer> schemaBoards = new HashMap<>();      // schema id -> board id
		final Map<Integer, Integer> boardSchemas = new HashMap<>();      // board id -> schema id
		final List<Map<String, Object>> events = new ArrayList<>();
		final List<Object> positions = new ArrayList<>();
		int scores;
	}

	private static final Gson GSON = new Gson();

	private final Map<String, App> apps = new HashMap<>();
	private final HttpServer server;

	private WebApiServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static WebApiServer start(int port) throws IOException {
		return new WebApiServer(port);
	}

	public void stop() {
		server.stop(0);
	}

	/** The events received for a consumer key: name, data (as sent) and uid */
	public synchronized List<Map<String, Object>> events(String ckey) {
		return new ArrayList<>(app(ckey).events);
	}

	/** The positions received for a consumer key, each the location block that was sent */
	public synchronized List<Object> positions(String ckey) {
		return new ArrayList<>(app(ckey).positions);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port);
		System.out.println("Web API stand-in listening on http://127.0.0.1:" + port);
	}

	private App app(String ckey) {
		return apps.computeIfAbsent(ckey, k -> new App());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = ex.getRequestURI().getPath();
		try {
			if (q.getOrDefault("ckey", "").isEmpty() || q.getOrDefault("csecret", "").isEmpty())
				throw new ApiError(401, "Unauthorized", "ckey and csecret are required");
			App app = app(q.get("ckey"));
			Object response;
			switch (ex.getRequestMethod() + " " + path) {
			case "GET /v1/base/user":
				response = Map.of("object", Map.of("id", app.users.computeIfAbsent(required(q, "oudid"), k -> app.users.size() + 1)));
				break;
			case "POST /v1/leaderboards/score":
				response = postScore(app, q, GSON.fromJson(body, Object.class));
				break;
			case "GET /v1/leaderboards/leaderboard":
				int lid = board(app, required(q, "lid"));
				if ("html".equals(q.get("format"))) {
					send(ex, 200, "text/html", html(app, lid));
					return;
				}
				response = Map.of("leaderboard", structure(app, lid), "scores", table(app, lid));
				break;
			case "GET /v1/leaderboards/leaderboard/hierarchy":
			case "GET /v1/leaderboards/leaderboard/nearest":
				int id = path.endsWith("nearest") ? board(app, app.schemaBoards.get(Integer.parseInt(required(q, "lsid"))))
						: board(app, required(q, "lid"));
				if ("html".equals(q.get("format"))) {
					send(ex, 200, "text/html", html(app, id));
					return;
				}
				response = structure(app, id);
				break;
			case "POST /v1/user/nickname":
				response = nickname(app, Integer.parseInt(required(q, "uid")), required(q, "nick"));
				break;
			case "POST /v1/track/event":
				Map<String, Object> tracked = asMap(GSON.fromJson(body, Object.class));
				Map<String, Object> event = new LinkedHashMap<>(asMap(tracked.get("event")));
				event.put("uid", asMap(tracked.get("user")).get("uid"));
				app.events.add(event);
				response = Map.of();
				break;
			case "POST /v1/base/position/set":
				app.positions.add(asMap(GSON.fromJson(body, Object.class)).get("location"));
				response = Map.of();
				break;
			case "GET /v1/base/app/info":
				response = Map.of("users", app.users.size(), "leaderboards", app.boards.size(),
						"scores", app.scores, "events", app.events.size(), "positions", app.positions.size());
				break;
			case "GET /v1/base/app/status":
				response = Map.of("status", "running");
				break;
			default:
				throw new ApiError(404, "NotFound", "No service at " + path);
			}
			Map<String, Object> envelope = new LinkedHashMap<>();
			envelope.put("meta", Map.of("code", 200));
			envelope.put("response", response);
			send(ex, 200, "application/json", GSON.toJson(envelope));
		} catch (ApiError e) {
			send(ex, e.code, "application/json", GSON.toJson(Map.of("meta", Map.of("code", e.code, "errorType", e.type, "msgs", e.getMessage()))));
		} catch (RuntimeException e) {
			send(ex, 400, "application/json", GSON.toJson(Map.of("meta", Map.of("code", 400, "errorType", "BadRequest", "msgs", String.valueOf(e.getMessage())))));
		}
	}

	/** Keeps the user's best score on the schema's leaderboard, made on the first score */
	private Object postScore(App app, Map<String, String> q, Object tracked) {
		int schema = Integer.parseInt(required(q, "lsid"));
		int value = Integer.parseInt(required(q, "value"));
		Object uid = asMap(asMap(tracked).get("user")).get("uid");
		if (uid == null)
			throw new ApiError(400, "BadRequest", "user.uid is required");
		int user = ((Number) uid).intValue();
		int lid = app.schemaBoards.computeIfAbsent(schema, s -> {
			int next = app.boards.size() + 1;
			app.boards.put(next, new HashMap<>());
			app.boardSchemas.put(next, s);
			return next;
		});
		Map<Integer, Integer> best = app.boards.get(lid);
		boolean high = !best.containsKey(user) || value > best.get(user);
		if (high)
			best.put(user, value);
		app.scores++;
		return Map.of("leaderboardId", lid, "highScore", high);
	}

	private Object nickname(App app, int uid, String nick) {
		if (nick.equals(app.nicknames.get(uid)))
			return Map.of("result", "This is the nickname already");
		if (app.nicknames.containsValue(nick)) {
			int n = 1;
			while (app.nicknames.containsValue(nick + n))
				n++;
			return Map.of("result", "Nickname not available", "suggestedNickname", nick + n);
		}
		app.nicknames.put(uid, nick);
		return Map.of("result", "Nickname available");
	}

	private int board(App app, Object id) {
		Integer lid = id == null ? null : Integer.valueOf(id.toString());
		if (lid == null || !app.boards.containsKey(lid))
			throw new ApiError(404, "NotFound", "No such leaderboard");
		return lid;
	}

	/** The leaderboard's id, schema and place in the hierarchy (one world level holds them all) */
	private Map<String, Object> structure(App app, int lid) {
		Map<String, Object> s = new LinkedHashMap<>();
		s.put("id", lid);
		s.put("schemaId", app.boardSchemas.get(lid));
		s.put("hierarchy", List.of("world", "schema " + app.boardSchemas.get(lid)));
		s.put("players", app.boards.get(lid).size());
		return s;
	}

	/** Each player's best score, best first */
	private List<Object> table(App app, int lid) {
		List<Map.Entry<Integer, Integer>> rows = new ArrayList<>(app.boards.get(lid).entrySet());
		rows.sort((a, b) -> b.getValue() - a.getValue());
		List<Object> table = new ArrayList<>();
		for (Map.Entry<Integer, Integer> row : rows) {
			Map<String, Object> r = new LinkedHashMap<>();
			r.put("rank", table.size() + 1);
			r.put("uid", row.getKey());
			r.put("nickname", app.nicknames.getOrDefault(row.getKey(), "Player" + row.getKey()));
			r.put("score", row.getValue());
			table.add(r);
		}
		return table;
	}

	private String html(App app, int lid) {
		StringBuilder page = new StringBuilder("<html><body><h1>Leaderboard " + lid + "</h1><table>");
		for (Object row : table(app, lid)) {
			Map<String, Object> r = asMap(row);
			page.append("<tr><td>").append(r.get("rank")).append("</td><td>")
				.append(r.get("nickname").toString().replace("&", "&amp;").replace("<", "&lt;"))
				.append("</td><td>").append(r.get("score")).append("</td></tr>");
		}
		return page.append("</table></body></html>").toString();
	}

	private static String required(Map<String, String> q, String name) {
		if (q.get(name) == null)
			throw new ApiError(400, "BadRequest", name + " is required");
		return q.get(name);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> asMap(Object o) {
		if (!(o instanceof Map))
			throw new ApiError(400, "BadRequest", "a JSON object was expected");
		return (Map<String, Object>) o;
	}

	private static final class ApiError extends RuntimeException {
		final int code;
		final String type;

		ApiError(int code, String type, String message) {
			super(message);
			this.code = code;
			this.type = type;
		}
	}
}
