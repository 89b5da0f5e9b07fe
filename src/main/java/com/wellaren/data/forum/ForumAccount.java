/*
 * Each flag check goes through "1".equals, so a forum not yet loaded, or a flag it left out,
 * counts as off. isSignedIn only asks whether a user has been loaded.
 */
package com.wellaren.data.forum;

/** One forum module's account: the forum's settings and the signed-in user, each null until loaded. */
public class ForumAccount {
    public long moduleId;
    public ForumConfig forum;
    public ForumUser user;

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isSearchEnabled() {
        return forum != null && "1".equals(forum.guestSearchEnabled);
    }

    public boolean isRestricted() {
        return forum != null && "1".equals(forum.restricted);
    }

    public boolean supportsMessages() {
        return forum != null && "1".equals(forum.messagesEnabled);
    }

    public boolean supportsConversations() {
        return forum != null && "1".equals(forum.conversationsEnabled);
    }
}
