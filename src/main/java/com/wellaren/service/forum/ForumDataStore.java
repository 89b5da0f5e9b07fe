/*
 * Client for one forum. Each call builds a request with open, sends it to the base URL plus a
 * path, and turns the answer into JSON with read; check adds the rule that only 2xx answers count.
 * Loaded config and user land on the module's ForumAccount from getAccount, where screens read
 * them. session and cookies are one pair for the whole store, not one per module, so once signIn
 * sets them every module's requests carry the same cookie. Calls block on the network and belong
 * on a background thread.
 */
package com.wellaren.service.forum;

import com.wellaren.data.forum.ForumAccount;
import com.wellaren.data.forum.ForumConfig;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.forum.ForumUser;
import com.wellaren.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the forum at one URL with JSON over HTTP, and keeps each module's account. Once signed
 * in, the session cookie goes with every request.
 */
public class ForumDataStore {
    public String session;
    public String cookies;
    private final String url;
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();

    public ForumDataStore(String url) {
        this.url = url;
    }

    /**
     * synchronized because the map is a plain HashMap that background loads and UI-thread callers
     * both reach; without it, one id could end up with two accounts.
     */
    public synchronized ForumAccount getAccount(long moduleId) {
        ForumAccount account = accounts.get(moduleId);
        if (account == null) {
            account = new ForumAccount();
            account.moduleId = moduleId;
            accounts.put(moduleId, account);
        }
        return account;
    }

    public void loadForum(long moduleId) throws IOException, JSONException {
        // The module id only picks which account gets the result; the request is the same for
        // every module. optString with a null fallback leaves a missing flag null, which
        // ForumAccount reads as off.
        JSONObject json = check(open("GET", "config", null));
        ForumConfig forum = new ForumConfig();
        forum.registrationEnabled = json.optString("registrationEnabled", null);
        forum.guestMemberListEnabled = json.optString("guestMemberListEnabled", null);
        forum.guestSearchEnabled = json.optString("guestSearchEnabled", null);
        forum.restricted = json.optString("restricted", null);
        forum.messagesEnabled = json.optString("messagesEnabled", null);
        forum.conversationsEnabled = json.optString("conversationsEnabled", null);
        getAccount(moduleId).forum = forum;
    }

    public boolean hasSession() {
        return session != null;
    }

    /** Throws when there are no credentials or the forum refuses them. */
    public void signIn(String userName, String password) throws IOException, JSONException {
        if (userName == null || password == null) {
            throw new IOException("No stored credentials");
        }
        // URLEncoder turns "a b&c" into "a+b%26c", so a password holding & or = cannot split the
        // form's fields.
        HttpURLConnection connection = open("POST", "signin", "userName=" + URLEncoder.encode(userName, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8"));
        session = check(connection).getString("session");
        // Keeps only the cookie's name=value, the part before the first ";", e.g. "sid=abc" from
        // "sid=abc; Path=/"; open sends it back as the Cookie header.
        cookies = connection.getHeaderField("Set-Cookie").split(";")[0];
    }

    public void loadUser(long moduleId) throws IOException, JSONException {
        JSONObject json = check(open("GET", "user", null));
        ForumUser user = new ForumUser();
        // userId and userName are required: getLong and getString throw JSONException when they
        // are absent, leaving the account's user as it was.
        user.userId = json.getLong("userId");
        user.userName = json.getString("userName");
        user.avatarUrl = json.optString("avatarUrl", null);
        getAccount(moduleId).user = user;
    }

    /** Returns whether the forum ended the session; a failure is logged, never thrown. */
    public boolean signOut(long moduleId) {
        try {
            // An empty form rather than null, so the POST goes out with a body and the form
            // content type. session and cookies are left as they are.
            check(open("POST", "signout", ""));
            return true;
        } catch (Exception e) {
            AppLogger.log(e);
            return false;
        }
    }

    public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
        HttpURLConnection connection = open("GET", "statistics", null);
        JSONObject json = read(connection);
        ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
        // Unlike check, a non-2xx answer is returned, not thrown: 503 / 100 is 5, so success is
        // false and message carries the forum's text.
        result.success = connection.getResponseCode() / 100 == 2;
        if (result.success) {
            ForumStatistics statistics = new ForumStatistics();
            statistics.totalThreads = count(json, "totalThreads");
            statistics.totalPosts = count(json, "totalPosts");
            statistics.totalMembers = count(json, "totalMembers");
            statistics.activeMembers = count(json, "activeMembers");
            statistics.totalOnline = count(json, "totalOnline");
            statistics.guestOnline = count(json, "guestOnline");
            result.data = statistics;
        } else {
            result.message = json.optString("message", null);
        }
        return result;
    }

    private static Integer count(JSONObject json, String name) throws JSONException {
        // isNull is true both for a missing key and for JSON null; getInt takes a number or a
        // numeric string and throws on anything else.
        return json.isNull(name) ? null : json.getInt(name);
    }

    private HttpURLConnection open(String method, String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
        connection.setRequestMethod(method);
        if (cookies != null) {
            connection.setRequestProperty("Cookie", cookies);
        }
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
        }
        return connection;
    }

    /** The answer's JSON; throws with the forum's message unless the request succeeded. */
    private static JSONObject check(HttpURLConnection connection) throws IOException, JSONException {
        JSONObject json = read(connection);
        if (connection.getResponseCode() / 100 != 2) {
            throw new IOException(json.optString("message", "HTTP " + connection.getResponseCode()));
        }
        return json;
    }

    private static JSONObject read(HttpURLConnection connection) throws IOException, JSONException {
        // Codes from 400 up carry their body on the error stream, which can be null; the loop then
        // reads nothing.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String text = body.toString("UTF-8");
        // An empty body, as from an answer with no content, becomes an empty object rather than a
        // parse error; a body that is not JSON still throws.
        return new JSONObject(text.isEmpty() ? "{}" : text);
    }
}
