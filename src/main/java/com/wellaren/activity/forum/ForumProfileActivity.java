/*
 * Fetches "/profile?id=" followed by the ARG_USER_ID extra as given. The screen is titled with
 * ARG_USER_NAME after the base onCreate has already started that fetch.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.manager.ForumRepository;

import org.json.JSONObject;

/**
 * Shows the user of the extras ARG_USER_ID and ARG_USER_NAME (the title).
 */
public class ForumProfileActivity extends ForumListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("ARG_USER_NAME"));
    }

    @Override
    protected JSONObject load(ForumRepository repository) throws Exception {
        return repository.get(this.moduleId, "/profile?id=" + getIntent().getStringExtra("ARG_USER_ID"));
    }
}
