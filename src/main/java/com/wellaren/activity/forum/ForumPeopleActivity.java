/*
 * Fetches "/members" for the module id and leaves loading, display and error rows to
 * ForumListActivity.
 */
package com.wellaren.activity.forum;

import com.wellaren.manager.ForumRepository;

import org.json.JSONObject;

/**
 * Lists the forum's members.
 */
public class ForumPeopleActivity extends ForumListActivity {

    @Override
    protected JSONObject load(ForumRepository repository) throws Exception {
        return repository.get(this.moduleId, "/members");
    }
}
