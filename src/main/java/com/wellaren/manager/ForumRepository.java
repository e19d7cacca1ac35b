/*
 * Keeps one ForumSession per module id and makes that module's forum calls. Every call goes
 * through post, which sends form fields to the configured forum URL plus the action, replays and
 * updates the session cookie, and parses the JSON answer. The public methods turn that JSON into
 * Result objects and session state. The credentials are single fields shared by all modules and
 * must be set before signIn.
 */
package com.wellaren.manager;

import com.wellaren.manager.forum.Result;
import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumSession;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.model.forum.ForumUser;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Each module's forum session, and the calls to its forum server: form fields posted to the forum URL plus the action,
 * JSON answers, and the server's session cookie sent back.
 */
public class ForumRepository {
	/**
	 * Public and unsynchronized; the last values set are the ones the next signIn sends, for any
	 * module.
	 */
	public String userName;
	public String password;
	private final ConfigManager configManager;
	private final Map<Long, ForumSession> sessions = new HashMap<>();

	public ForumRepository(ConfigManager configManager) {
		this.configManager = configManager;
	}

	/**
	 * Synchronized because the worker thread, through post, and the main thread both call it; one
	 * id always maps to the same object.
	 */
	public synchronized ForumSession getForum(long moduleId) {
		ForumSession session = sessions.get(moduleId);
		if (session == null) {
			session = new ForumSession();
			session.moduleId = moduleId;
			sessions.put(moduleId, session);
		}
		return session;
	}

	public boolean hasCredentials() {
		return userName != null && password != null;
	}

	public void setCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Opens a session on the server: its first answer, the config, carries the session cookie.
	 */
	public void connect(long moduleId) throws IOException, JSONException {
		loadConfig(moduleId);
	}

	public void loadConfig(long moduleId) throws IOException, JSONException {
		JSONObject json = post(moduleId, "config");
		ForumConfig config = new ForumConfig();
		// A missing key gives null rather than an empty string, and ForumSession's checks read
		// null as off.
		config.signUpEnabled = json.optString("signUpEnabled", null);
		config.peopleVisibleToGuests = json.optString("peopleVisibleToGuests", null);
		config.guestSearchEnabled = json.optString("guestSearchEnabled", null);
		config.messageEnabled = json.optString("messageEnabled", null);
		config.conversationEnabled = json.optString("conversationEnabled", null);
		config.peopleHidden = json.optString("peopleHidden", null);
		getForum(moduleId).config = config;
	}

	/**
	 * Signs in with the credentials held here; on success the session's user is set.
	 */
	public Result<ForumUser> signIn(long moduleId) throws IOException, JSONException {
		JSONObject json = post(moduleId, "login", "user", userName, "password", password);
		Result<ForumUser> result = result(json);
		if (result.success) {
			result.data = new ForumUser();
			// On success, userId and userName are required: getLong and getString throw
			// JSONException when they are absent, and the session's user is then left unset.
			result.data.userId = json.getLong("userId");
			result.data.userName = json.getString("userName");
			result.data.avatarUrl = json.optString("avatarUrl", null);
			getForum(moduleId).user = result.data;
		}
		return result;
	}

	/**
	 * Any failure, network or JSON, is logged and reported as false; neither the session's user
	 * nor the credential fields change.
	 */
	public boolean signOut(long moduleId) {
		try {
			return post(moduleId, "logout").optBoolean("success");
		} catch (Exception e) {
			ErrorLogger.log(e);
			return false;
		}
	}

	public Result<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
		JSONObject json = post(moduleId, "statistics");
		Result<ForumStatistics> result = result(json);
		if (result.success) {
			result.data = new ForumStatistics();
			// count keeps an absent number as null, so a missing count stays distinct from 0.
			result.data.totalThreads = count(json, "totalThreads");
			result.data.totalPosts = count(json, "totalPosts");
			result.data.totalMembers = count(json, "totalMembers");
			result.data.activeMembers = count(json, "activeMembers");
			result.data.totalOnline = count(json, "totalOnline");
			result.data.guestOnline = count(json, "guestOnline");
		}
		return result;
	}

	/**
	 * A missing success reads as false and a missing message as null, so an unexpected answer
	 * counts as a failure.
	 */
	private static <T> Result<T> result(JSONObject json) {
		Result<T> result = new Result<>();
		result.success = json.optBoolean("success");
		result.message = json.optString("message", null);
		return result;
	}

	private static Long count(JSONObject json, String name) throws JSONException {
		return json.has(name) ? json.getLong(name) : null;
	}

	/**
	 * fields alternate name and value, so ("user", "alice", "password", "a b") gives the body
	 * user=alice&password=a+b. Only the values are URL-encoded, and a null value is sent empty.
	 */
	private JSONObject post(long moduleId, String action, String... fields) throws IOException, JSONException {
		ForumSession session = getForum(moduleId);
		HttpURLConnection connection = (HttpURLConnection) new URL(configManager.getForumUrl(moduleId) + action)
				.openConnection();
		if (session.connection != null) {
			connection.setRequestProperty("Cookie", session.connection);
		}
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			String value = fields[i + 1] == null ? "" : fields[i + 1];
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
		// Reading a header makes the connection send the body written above and wait for the
		// response, so this step must come after the write.
		String cookie = connection.getHeaderField("Set-Cookie");
		if (cookie != null) {
			// Only the name=value part before the first semicolon is kept, so "sid=abc; Path=/"
			// becomes "sid=abc". An answer without Set-Cookie keeps the earlier cookie.
			session.connection = cookie.split(";")[0];
		}
		try (Scanner answer = new Scanner(connection.getInputStream(), "UTF-8")) {
			// The \A delimiter matches only at the start of the input, so next() returns the whole
			// body as one token; an empty body throws NoSuchElementException.
			return new JSONObject(answer.useDelimiter("\\A").next());
		}
	}
}
