/*
 * Holds the user's id, name and avatar URL read from JSON; any key that is absent leaves its field
 * null.
 */
package com.wellaren.model.forum;

import org.json.JSONObject;

public final class ForumUser {

    public String userId;
    public String userName;
    public String avatarUrl;

    public ForumUser(JSONObject json) {
        this.userId = json.optString("userId", null);
        this.userName = json.optString("userName", null);
        this.avatarUrl = json.optString("avatarUrl", null);
    }
}
