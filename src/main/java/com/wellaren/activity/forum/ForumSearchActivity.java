/*
 * Encodes the search extra as UTF-8 form text before appending it, so "red car" is requested as
 * "/search?q=red+car".
 */
package com.wellaren.activity.forum;

import com.wellaren.manager.ForumRepository;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Lists the forum's topics that match the query of the extra ARG_SEARCH_QUERY.
 */
public class ForumSearchActivity extends ForumListActivity {

    @Override
    protected JSONObject load(ForumRepository repository) throws Exception {
        return repository.get(this.moduleId, "/search?q=" + URLEncoder.encode(getIntent().getStringExtra("ARG_SEARCH_QUERY"), "UTF-8"));
    }
}
