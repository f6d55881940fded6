/*
 * Keeps two cookies per forum account in the app's private "preferences" SharedPreferences. The
 * keys end in the account's moduleId, so accounts of different modules never share a value; a read
 * gives null when nothing was stored.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumAccount;

/**
 * Each forum account's sign-in cookies, kept across starts.
 */
public final class Preferences {

    private final SharedPreferences preferences;

    public Preferences(Context context) {
        this.preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public String getUserCookie(ForumAccount account) {
        return this.preferences.getString("forum_user_cookie_" + account.moduleId, null);
    }

    public void setUserCookie(ForumAccount account, String cookie) {
        // apply() writes to disk in the background but updates the in-memory values at once, so a
        // get right after sees the new cookie. Putting a null cookie removes the key, after which
        // the get returns null again.
        this.preferences.edit().putString("forum_user_cookie_" + account.moduleId, cookie).apply();
    }

    public String getSessionCookie(ForumAccount account) {
        return this.preferences.getString("forum_session_cookie_" + account.moduleId, null);
    }

    public void setSessionCookie(ForumAccount account, String cookie) {
        this.preferences.edit().putString("forum_session_cookie_" + account.moduleId, cookie).apply();
    }
}
