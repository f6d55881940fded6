/*
 * Lists the forum config's JSON field by field. The config is fetched from "/config" only on first
 * use and stored on the cached account, so later openings reuse it without a request.
 */
package com.wellaren.activity.forum;

import com.wellaren.manager.ForumRepository;
import com.wellaren.model.forum.ForumAccount;

import org.json.JSONObject;

/**
 * Shows the loaded config of the forum of the extra ARG_MODULE_ID.
 */
public class ForumSettingsActivity extends ForumListActivity {

    @Override
    protected JSONObject load(ForumRepository repository) throws Exception {
        ForumAccount account = repository.getAccount(this.moduleId);
        if (account.forumConfig == null) {
            repository.loadForumConfig(this.moduleId);
        }
        return account.forumConfig.json;
    }
}
