/*
 * Reuses the whole sign-in screen and its result handling. Only submit changes, to signUp, which
 * registers and then signs in with the same name and password.
 */
package com.wellaren.activity.forum;

import com.wellaren.manager.ForumRepository;

/**
 * Registers a new user on the forum of the extra ARG_MODULE_ID, then signs in as it the way
 * ForumSignInActivity does.
 */
public class ForumSignUpActivity extends ForumSignInActivity {

    @Override
    protected String submit(ForumRepository repository, String userName, String password) throws Exception {
        return repository.signUp(this.moduleId, userName, password);
    }
}
