/*
 * Every capability check needs the config loaded: before forumConfig is set each one returns
 * false. A flag counts as on only when it is exactly "1", so "0", null or any other text is off.
 * Signed-in state is just whether user is set; nothing here clears it.
 */
package com.wellaren.model.forum;

/**
 * One forum module's account: the forum's config and the signed-in user, once loaded.
 */
public final class ForumAccount {

    public final long moduleId;
    public ForumConfig forumConfig;
    public ForumUser user;

    public ForumAccount(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return this.user != null;
    }

    public boolean isRestricted() {
        return this.forumConfig != null && "1".equals(this.forumConfig.restricted);
    }

    public boolean isGuestSearchEnabled() {
        return this.forumConfig != null && "1".equals(this.forumConfig.guestSearchEnabled);
    }

    public boolean supportsMessages() {
        return this.forumConfig != null && "1".equals(this.forumConfig.messagesEnabled);
    }

    public boolean supportsConversations() {
        return this.forumConfig != null && "1".equals(this.forumConfig.conversationsEnabled);
    }
}
