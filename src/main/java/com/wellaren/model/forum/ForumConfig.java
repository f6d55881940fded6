/*
 * Copies six flags out of the server's JSON into public, mutable fields and keeps the JSON object
 * itself in json. A flag absent from the JSON stays null, which ForumAccount's checks treat as
 * off; callers may overwrite a flag later.
 */
package com.wellaren.model.forum;

import org.json.JSONObject;

/**
 * A forum's flags, each "1" when on, as its server gives them.
 */
public final class ForumConfig {

    public final JSONObject json;
    public String signUpEnabled;
    public String peopleEnabled;
    public String restricted;
    public String guestSearchEnabled;
    public String messagesEnabled;
    public String conversationsEnabled;

    public ForumConfig(JSONObject json) {
        this.json = json;
        this.signUpEnabled = json.optString("signUpEnabled", null);
        this.peopleEnabled = json.optString("peopleEnabled", null);
        this.restricted = json.optString("restricted", null);
        this.guestSearchEnabled = json.optString("guestSearchEnabled", null);
        this.messagesEnabled = json.optString("messagesEnabled", null);
        this.conversationsEnabled = json.optString("conversationsEnabled", null);
    }
}
