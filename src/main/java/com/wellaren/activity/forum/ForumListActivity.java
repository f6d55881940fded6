/*
 * Gives each forum screen one background fetch and one ListView. onCreate reads the module id and
 * starts a BackgroundTask. The task calls the subclass's load and turns the JSON answer into
 * strings with rows, and onPostExecute puts those strings in the list. Subclasses supply only
 * load. Any failure, in the request or in parsing, is logged and becomes a single row holding the
 * exception message.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumRepository;
import com.wellaren.util.BackgroundTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The base of the forum's plain screens: loads one answer of the forum module's server (extra
 * ARG_MODULE_ID) in the background and lists it, an item's title a row, or else a row a field.
 */
public abstract class ForumListActivity extends AppCompatActivity {

    protected ApplicationContext appContext;
    protected long moduleId;
    protected ListView listView;

    protected abstract JSONObject load(ForumRepository repository) throws Exception;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appContext = (ApplicationContext) getApplicationContext();
        // A missing extra gives module id 0.
        this.moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        this.listView = new ListView(this);
        setContentView(this.listView);
        new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                try {
                    return rows(load(appContext.forumRepository));
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    List<String> rows = new ArrayList<String>();
                    // String.valueOf turns a null message into the text "null", so an exception
                    // without a message shows that row.
                    rows.add(String.valueOf(ex.getMessage()));
                    return rows;
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object rows) {
                // Both branches of doInBackground return a List<String>, which is what makes this
                // unchecked cast hold.
                listView.setAdapter(new ArrayAdapter<String>(ForumListActivity.this, android.R.layout.simple_list_item_1, (List<String>) rows));
            }
        }.execute();
    }

    private static List<String> rows(JSONObject answer) throws JSONException {
        List<String> rows = new ArrayList<String>();
        // {"items":[{"title":"A"},{"title":"B"}]} lists "A" and "B"; an item without "title"
        // throws JSONException, which is caught above.
        JSONArray items = answer.optJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                rows.add(items.getJSONObject(i).getString("title"));
            }
        } else {
            // Without an items array, each field becomes a row, so {"posts":12} gives "posts: 12".
            for (Iterator<String> keys = answer.keys(); keys.hasNext(); ) {
                String key = keys.next();
                rows.add(key + ": " + answer.get(key));
            }
        }
        return rows;
    }
}
