/*
 * Parses the Modules array once into an ordered module list and a map of Web entries by id. Each
 * item needs Id, Guid, Title, Type and Data, or a JSONException aborts the whole build. Items that
 * also carry a WebType get a Web.
 */
package com.wellaren.manager;

import com.wellaren.data.Module;
import com.wellaren.data.Web;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The modules of the app's data file, in their order.
 */
public final class DataManager {

    public final List<Module> modules = new ArrayList<Module>();
    private final Map<Long, Web> webs = new HashMap<Long, Web>();

    public DataManager(JSONArray items) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            long id = item.getLong("Id");
            this.modules.add(new Module(id, item.getString("Guid"), item.getString("Title"), item.getString("Type"), item.getString("Data")));
            if (item.has("WebType")) {
                // A repeated id keeps the last Web in the map.
                this.webs.put(id, new Web(item.getString("WebType"), item.getString("Data")));
            }
        }
    }

    /**
     * Linear search: the first module with the id wins, and an unknown id gives null.
     */
    public Module getModule(long moduleId) {
        for (Module module : this.modules) {
            if (module.getId() == moduleId) {
                return module;
            }
        }
        return null;
    }

    public Web getWebByModuleId(long moduleId) {
        return this.webs.get(moduleId);
    }
}
