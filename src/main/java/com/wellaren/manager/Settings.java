/*
 * Reads the app-wide settings from one JSON object. The "Theme" object is required (JSONException
 * otherwise), while a missing WifiOnlyDownload reads as false.
 */
package com.wellaren.manager;

import com.wellaren.data.Theme;

import org.json.JSONException;
import org.json.JSONObject;

public final class Settings {

    public final Theme theme;
    private final boolean wifiOnlyDownload;

    public Settings(JSONObject data) throws JSONException {
        this.theme = new Theme(data.getJSONObject("Theme"));
        this.wifiOnlyDownload = data.optBoolean("WifiOnlyDownload");
    }

    public boolean isWifiOnlyDownload() {
        return this.wifiOnlyDownload;
    }
}
