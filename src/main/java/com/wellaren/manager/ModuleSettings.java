/*
 * Builds a lookup of per-module settings from a JSON array once, in the constructor, keyed by each
 * entry's "Guid"; after that, getModuleSetting only reads the map. Each entry must carry a
 * "Settings" object and a "Guid" string, or the constructor throws JSONException.
 */
package com.wellaren.manager;

import com.wellaren.data.ModuleSetting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Each module's settings, by the module's guid.
 */
public final class ModuleSettings {

    private final Map<String, ModuleSetting> settings = new HashMap<String, ModuleSetting>();

    public ModuleSettings(JSONArray modules) throws JSONException {
        for (int i = 0; i < modules.length(); i++) {
            JSONObject module = modules.getJSONObject(i);
            ModuleSetting setting = new ModuleSetting();
            // A missing IsShowAd reads as false.
            setting.IsShowAd = module.getJSONObject("Settings").optBoolean("IsShowAd");
            // A repeated Guid replaces the earlier entry.
            this.settings.put(module.getString("Guid"), setting);
        }
    }

    public ModuleSetting getModuleSetting(String guid) {
        // Returns null for a guid that no entry named.
        return this.settings.get(guid);
    }
}
