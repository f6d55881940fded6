/*
 * Holds one ForumAccount per module and one pair of cookies shared by all modules. Every call goes
 * through request. request opens the module's Data address plus a path, adds the cookies once both
 * are set, posts a form when one is given, and parses the body as JSON whatever the status. signIn
 * and signUp return the server's "error" text, or null on success, when they also set the cookies
 * and load the account's user.
 */
package com.wellaren.manager;

import com.wellaren.common.ErrorLogger;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumUser;
import com.wellaren.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to each forum module's server over HTTP: form posts in, JSON out, an answer with "error"
 * for a refusal. The signed-in user's two cookies go with every request.
 */
public final class ForumRepository {

    public String userCookie;
    public String sessionCookie;
    private final DataManager dataManager;
    /**
     * One account per module id, created on demand by getAccount.
     */
    private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();

    public ForumRepository(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * Synchronized because it is called from both doInBackground and UI code. The same object
     * comes back for a given id, so fields set on it are seen by every later caller.
     */
    public synchronized ForumAccount getAccount(long moduleId) {
        ForumAccount account = this.accounts.get(moduleId);
        if (account == null) {
            account = new ForumAccount(moduleId);
            this.accounts.put(moduleId, account);
        }
        return account;
    }

    /**
     * Both cookies are needed; with either one missing, no Cookie header is sent.
     */
    public boolean hasCookies() {
        return this.userCookie != null && this.sessionCookie != null;
    }

    public void setCookies(String userCookie, String sessionCookie) {
        this.userCookie = userCookie;
        this.sessionCookie = sessionCookie;
    }

    public void loadForumConfig(long moduleId) throws IOException, JSONException {
        getAccount(moduleId).forumConfig = new ForumConfig(get(moduleId, "/config"));
    }

    /** Sets the account's user to the one the cookies sign in, or null. */
    public void loadUser(long moduleId) throws IOException, JSONException {
        // Without cookies no request is made and the user becomes null; an "error" answer also
        // gives null.
        JSONObject answer = hasCookies() ? get(moduleId, "/user") : null;
        getAccount(moduleId).user = answer == null || answer.has("error") ? null : new ForumUser(answer);
    }

    /** Signs in and loads the user; gives the server's refusal, or null on success. */
    public String signIn(long moduleId, String userName, String password) throws IOException, JSONException {
        // A refusal returns before the cookies change, so a failed sign-in leaves the previous
        // cookies in place.
        JSONObject answer = request(moduleId, "/login", form(userName, password));
        if (answer.has("error")) {
            return answer.getString("error");
        }
        setCookies(answer.getString("userCookie"), answer.getString("sessionCookie"));
        loadUser(moduleId);
        return null;
    }

    /** Registers the user, then signs in as it; gives the server's refusal, or null on success. */
    public String signUp(long moduleId, String userName, String password) throws IOException, JSONException {
        JSONObject answer = request(moduleId, "/register", form(userName, password));
        // Success costs a second form post, because signIn sends the same name and password again,
        // followed by the user load.
        return answer.has("error") ? answer.getString("error") : signIn(moduleId, userName, password);
    }

    public boolean signOut(long moduleId) {
        try {
            // The empty string makes this a POST with an empty body; any exception counts as
            // failure.
            return !request(moduleId, "/logout", "").has("error");
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return false;
        }
    }

    public JSONObject get(long moduleId, String path) throws IOException, JSONException {
        // A null form means no body, so the request stays a GET.
        return request(moduleId, path, null);
    }

    private static String form(String userName, String password) throws IOException {
        // Encoded form-style: name "a b" and password "p&q" give "name=a+b&password=p%26q".
        return "name=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
    }

    private JSONObject request(long moduleId, String path, String form) throws IOException, JSONException {
        // Data "S" with path "/config" gives the URL "S/config"; the module id must exist in
        // DataManager.
        HttpURLConnection connection = (HttpURLConnection) new URL(this.dataManager.getModule(moduleId).getData() + path).openConnection();
        try {
            if (hasCookies()) {
                // Sent as "user=" plus userCookie, "; session=" plus sessionCookie.
                connection.setRequestProperty("Cookie", "user=" + this.userCookie + "; session=" + this.sessionCookie);
            }
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // Codes 400 and above read the error stream, so a refusal with a JSON body still
            // reaches has("error").
            boolean ok = connection.getResponseCode() < 400;
            return new JSONObject(FileUtils.readText(ok ? connection.getInputStream() : connection.getErrorStream()));
        } finally {
            // Runs in finally, so the connection is released even when writing, reading or parsing
            // throws.
            connection.disconnect();
        }
    }
}
