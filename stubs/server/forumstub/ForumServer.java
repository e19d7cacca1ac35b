// Stand-in for the forum's server, which can't be had here: a small working forum on the JDK's HTTP server. It answers
// the app's forum protocol (form fields posted to <forum URL><action>, JSON answers, a session cookie) from its data
// file, read again on every request, and from its live sessions; avatars are the placeholder avatar.png beside it.
package forumstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
	private static final String[] FLAGS = {"signUpEnabled", "peopleVisibleToGuests", "guestSearchEnabled",
			"messageEnabled", "conversationEnabled", "peopleHidden"};
	private final HttpServer http;
	private final String url;
	private final Path data;
	// Live sessions: session id -> the signed-in member's name, "" for a guest
	public final Map<String, String> sessions = new ConcurrentHashMap<>();

	public ForumServer(String url, Path data) throws IOException {
		this.url = url;
		this.data = data;
		final URI uri = URI.create(url);
		http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		http.createContext(uri.getPath(), new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, exchange.getRequestURI().getPath().substring(uri.getPath().length()));
			}
		});
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private void answer(HttpExchange exchange, String action) throws IOException {
		if (action.startsWith("avatar/")) {
			send(exchange, 200, Files.readAllBytes(Paths.get("stubs/server/avatar.png")));
			return;
		}
		Properties forum = new Properties();
		try (Reader in = Files.newBufferedReader(data)) {
			forum.load(in);
		}
		Map<String, String> form = new HashMap<>();
		try (Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8")) {
			for (String field : body.useDelimiter("\\A").hasNext() ? body.next().split("&") : new String[0]) {
				String[] pair = field.split("=", 2);
				form.put(pair[0], URLDecoder.decode(pair.length > 1 ? pair[1] : "", "UTF-8"));
			}
		}
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String session = cookie == null ? null : cookie.substring(cookie.indexOf('=') + 1);
		if (session == null || !sessions.containsKey(session)) {
			session = UUID.randomUUID().toString();
			sessions.put(session, "");
			exchange.getResponseHeaders().add("Set-Cookie", "session=" + session);
		}
		StringBuilder json = new StringBuilder("{\"success\":true");
		if (action.equals("config")) {
			for (String flag : FLAGS) {
				json.append(",\"").append(flag).append("\":").append(quote(forum.getProperty(flag, "0")));
			}
		} else if (action.equals("login")) {
			String user = form.get("user");
			String[] member = find(list(forum, "members"), user);
			if (user == null || user.isEmpty() || form.get("password") == null || form.get("password").isEmpty()) {
				json = failure("Enter your user name and password.");
			} else if (member == null || !member[2].equals(form.get("password"))) {
				json = failure("Wrong user name or password.");
			} else {
				sessions.put(session, user);
				json.append(",\"userId\":").append(member[0]).append(",\"userName\":").append(quote(user))
						.append(",\"avatarUrl\":").append(quote(url + "avatar/" + user + ".png"));
			}
		} else if (action.equals("logout")) {
			sessions.remove(session);
		} else if (action.equals("statistics")) {
			if ("0".equals(forum.getProperty("statisticsForGuests")) && sessions.get(session).isEmpty()) {
				json = failure("Statistics are open to members only.");
			} else {
				String[] threads = list(forum, "threads");
				if (threads.length > 0) {
					long posts = 0;
					for (String thread : threads) {
						posts += Long.parseLong(thread);
					}
					json.append(",\"totalThreads\":").append(threads.length).append(",\"totalPosts\":").append(posts);
				}
				int members = list(forum, "members").length;
				int active = list(forum, "activeMembers").length;
				json.append(members > 0 ? ",\"totalMembers\":" + members : "");
				json.append(active > 0 ? ",\"activeMembers\":" + active : "");
				json.append(",\"totalOnline\":").append(sessions.size())
						.append(",\"guestOnline\":").append(Collections.frequency(sessions.values(), ""));
			}
		} else {
			send(exchange, 404, new byte[0]);
			return;
		}
		send(exchange, 200, json.append('}').toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String[] list(Properties forum, String name) {
		String value = forum.getProperty(name, "").trim();
		return value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
	}

	private static String[] find(String[] members, String name) {
		for (String member : members) {
			String[] fields = member.split(" ");
			if (fields.length == 3 && fields[1].equals(name)) {
				return fields;
			}
		}
		return null;
	}

	private static StringBuilder failure(String message) {
		return new StringBuilder("{\"success\":false,\"message\":").append(quote(message));
	}

	private static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
