/*
 * Reads the two theme values from JSON, using "LIGHT" and "#263238" when a key is absent;
 * MainActivity parses ActionBarBgColor for its action bar.
 */
package com.wellaren.data;

import org.json.JSONObject;

public final class Theme {

    /** "DARK" or "LIGHT". */
    public String PrimaryBgColor;
    /** A color such as "#263238". */
    public String ActionBarBgColor;

    public Theme(JSONObject json) {
        this.PrimaryBgColor = json.optString("PrimaryBgColor", "LIGHT");
        this.ActionBarBgColor = json.optString("ActionBarBgColor", "#263238");
    }
}
