/*
 * Fetches "/statistics" for the module id; with no "items" array, each answer field becomes a
 * "key: value" row.
 */
package com.wellaren.activity.forum;

import com.wellaren.manager.ForumRepository;

import org.json.JSONObject;

/**
 * Shows the forum's figures.
 */
public class ForumStatisticsActivity extends ForumListActivity {

    @Override
    protected JSONObject load(ForumRepository repository) throws Exception {
        return repository.get(this.moduleId, "/statistics");
    }
}
